/*
 * The start: runs XD Player in its host, Robolectric, as a device would. It registers the MediaStore
 * and media decoder stand-ins (stubs/host) over the folder given as xd.media, grants the storage
 * permission as a tap on Allow would, starts the launcher activity and follows the activities the
 * app starts. After each step it prints what the shown screen holds and saves it as a PNG in
 * xd.screens. The steps are a user's, read one a line from standard input (see README):
 *   tap TEXT | long TEXT | touch | type TEXT | enter | back | menu TITLE | notify ACTION | wait MS | launch | quit
 * TEXT names a shown view by its text or its description; the nearest clickable view gets the tap,
 * else, in a list row, the row's clickable view.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.xdplayer.utils.KillNotificationsService;
import com.dormeren.xdplayer.utils.Prodects;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import stubs.media.MediaDecoderStandIn;
import stubs.media.MediaStoreProvider;

/**
 * The class is a JUnit test, so that Robolectric builds the Android environment it runs in. NATIVE
 * graphics mode lets Bitmap and Canvas draw real pixels for the saved pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * One frame, about 60 per second. It is used as the choreographer's frame delay and as the
     * idle step in frame and advance.
     */
    private static final Duration FRAME = Duration.ofMillis(16);
    /**
     * Controllers of the opened activities, with the shown one on top. open pushes to it and
     * advance pops finishing ones. An empty stack means the app has closed, and current() needs it
     * non-empty.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Numbers the saved pictures. It grows only when a picture is written, giving 00.png, 01.png
     * and so on.
     */
    private int step;
    /**
     * The toast text printed last, so show prints a toast only once while it stays the latest.
     */
    private String lastToast;
    private File screens;

    /**
     * Runs the test class through JUnitCore, prints the trace of each failure to standard error,
     * and exits with 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The native graphics library looks up its Java classes on first use: let that happen on
        // this thread, not on a loader thread of the app's image library.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // The media folder defaults to the working directory.
        File media = new File(System.getProperty("xd.media", "."));
        screens = new File(System.getProperty("xd.screens", "target/screens"));
        screens.mkdirs();
        // Frames come at a device's pace; running animations (the mini player's marquee) take frames,
        // and so time, without end: the looper is only ever run for a bounded time.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);
        MediaStoreProvider.install(media);
        MediaDecoderStandIn.install(app);
        // Granting both storage permissions up front lets the app's permission checks pass without
        // a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Android starts the services the app binds: the one it binds is KillNotificationsService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, KillNotificationsService.class),
                Robolectric.setupService(KillNotificationsService.class).onBind(null));
        // The launcher intent names the launcher activity's component, which open needs in order
        // to load the class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher);
        show("start");
        // Letting the splash time pass runs the splash's delayed task, so the second screen shows
        // what it opened.
        advance(Duration.ofMillis(Prodects.SPLASH_TIME));
        show("after the splash");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped; quit or the end of input ends the
            // session.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            try {
                perform(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            // After every step, 300 ms pass so posted work and started activities settle before
            // the screen is printed.
            advance(Duration.ofMillis(300));
            show(line);
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            // The shown activity is paused, not stopped, as it would be under a new activity.
            stack.peek().pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // The controller is pushed before setup, so the new activity is already current() while it
        // is created, started and resumed.
        stack.push(controller);
        controller.setup();
    }

    /** Lets time pass, starting what the app asks for and returning from what finishes. */
    private void advance(Duration time) throws ClassNotFoundException {
        // Draws a frame, lets the time pass on the main looper, and draws again. It then repeats
        // until nothing changes: it opens the activities the top one started, prints those outside
        // the app, and pops the top while it is finishing.
        frame();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        frame();
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            changed = false;
            // Only the top activity's started intents and finishing state are read. For example,
            // SplashActivity starts MainActivity and finishes, but it stays under MainActivity
            // until MainActivity finishes and it comes back to the top.
            Intent next = shadowOf(current()).getNextStartedActivity();
            while (next != null) {
                // Only intents for the app's own package are opened; others, such as a chooser or
                // a share, are printed instead.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(current().getPackageName())) {
                    open(next);
                    changed = true;
                } else {
                    System.out.println("  [the app asks Android to " + describe(next) + "]");
                }
                next = shadowOf(current()).getNextStartedActivity();
            }
            while (!stack.isEmpty() && current().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                // The finished activity is taken through pause, stop and destroy, and the one
                // below is resumed, as on a device.
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().resume();
                }
                changed = true;
            }
            // Each round gives one frame of time, so work posted by a newly opened or resumed
            // activity runs before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
        if (stack.isEmpty()) {
            System.out.println("  [the app has closed; launch starts it again]");
        }
    }

    /** A frame lets sliding views (the drawer) move on, as a device's frames do. */
    private void frame() {
        if (!stack.isEmpty()) {
            // View.draw calls computeScroll, where settling views step on. The 1 by 1 bitmap only
            // receives the drawing, so its size does not matter.
            current().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
    }

    private static String describe(Intent intent) {
        // A chooser wraps the real intent in EXTRA_INTENT, so the chooser's title is printed and
        // then the inner intent is described.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            return "show a chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" for " + describe(inner);
        }
        // Prints the action, the data, the type and each extra as key=value. A null action prints
        // as "null". Example: a send with type text/plain and a text extra gives
        // "android.intent.action.SEND type text/plain, android.intent.extra.TEXT=hi".
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) s.append(' ').append(intent.getData());
        if (intent.getType() != null) s.append(" type ").append(intent.getType());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                s.append(", ").append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return s.toString();
    }

    private Dialog dialog() {
        // Only the latest dialog counts, and only while it is still showing; a dialog under it is
        // not looked at.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private PopupMenu popup() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        return popup != null && shadowOf(popup).isShowing() ? popup : null;
    }

    private View root() {
        Dialog dialog = dialog();
        // A showing dialog takes the place of the activity's window, so find, tap, type and back
        // act on the dialog while it is up.
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    private void perform(String line) throws Exception {
        // The verb is the text before the first space and the argument is the trimmed rest.
        // Example: "tap  Play all" gives verb "tap" and argument "Play all". An unknown verb
        // prints the list of steps and throws nothing.
        int space = line.indexOf(' ');
        String verb = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? "" : line.substring(space + 1).trim();
        switch (verb) {
            case "tap":
                PopupMenu popup = popup();
                if (popup != null) {
                    // While a popup menu shows, tap picks one of its items by title. The popup is
                    // dismissed before its listener runs, as a real popup closes on a click.
                    MenuItem item = item(popup.getMenu(), arg);
                    popup.dismiss();
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                } else {
                    View view = find(root(), arg);
                    // A text field is focused rather than clicked, so type and enter then act on
                    // it.
                    if (view instanceof EditText) {
                        view.requestFocus();
                    } else {
                        clickable(view).performClick();
                    }
                }
                break;
            case "long":
                // clickable also accepts a long-clickable ancestor, which is the one a long press
                // needs.
                clickable(find(root(), arg)).performLongClick();
                break;
            case "touch":
                // A finger on the middle of the screen: down, then up a moment later.
                View screen = root();
                long down = SystemClock.uptimeMillis();
                // Both events carry the same down time, and the up comes 80 ms later at the same
                // point in the middle of the root.
                screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
                screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
                break;
            case "type":
                View focus = root().findFocus();
                // The focused text field is used, else the first shown one. setText replaces the
                // whole text at once, firing the field's text watchers once.
                EditText field = focus instanceof EditText ? (EditText) focus : (EditText) first(root(), v -> v instanceof EditText);
                field.requestFocus();
                field.setText(arg);
                break;
            case "enter":
                ((EditText) root().findFocus()).onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            case "back":
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    current().onBackPressed();
                }
                break;
            case "menu":
                // A tap on the item in the toolbar's overflow, which holds the options menu.
                Menu menu = ((Toolbar) first(current().getWindow().getDecorView(), v -> v instanceof Toolbar)).getMenu();
                // The title matches regardless of case, and performIdentifierAction runs the item
                // as a tap on it would.
                menu.performIdentifierAction(item(menu, arg).getItemId(), 0);
                break;
            case "notify":
                // A tap on a notification's button: Android delivers its broadcast to the receiver.
                for (StatusBarNotification n : current().getSystemService(NotificationManager.class).getActiveNotifications()) {
                    for (Notification.Action action : n.getNotification().actions) {
                        if (action.title.toString().equalsIgnoreCase(arg)) {
                            // The button's pending intent holds the broadcast intent. The receiver
                            // named by its component is built with its no-argument constructor and
                            // gets onReceive directly, with the current activity as context.
                            Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                            ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor()
                                    .newInstance()).onReceive(current(), intent);
                            // Only the first button with a matching title is pressed. If none
                            // matches, the exception below is printed by run.
                            return;
                        }
                    }
                }
                throw new IllegalArgumentException("no notification button \"" + arg + "\"");
            case "launch":
                // A tap on the app's icon.
                Context app = RuntimeEnvironment.getApplication();
                // Opens the launcher again on top of whatever is still on the stack.
                open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "wait":
                // A non-number argument throws NumberFormatException, which run prints. run then
                // adds its usual 300 ms after the wait.
                advance(Duration.ofMillis(Long.parseLong(arg)));
                break;
            default:
                System.out.println("! steps: tap TEXT, long TEXT, touch, type TEXT, enter, back, menu TITLE, notify ACTION, wait MS, launch, quit");
        }
    }

    private static MenuItem item(Menu menu, String title) {
        // Only the menu's top-level items are searched, and the first title equal to the argument,
        // regardless of case, wins.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(title)) {
                return menu.getItem(i);
            }
        }
        throw new IllegalArgumentException("no menu item \"" + title + "\"");
    }

    private static String label(View view) {
        // Text comes first, then the hint, then the content description, else "". Example: an
        // empty field with the hint "Search" is labelled "Search".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof TextView && ((TextView) view).getHint() != null) {
            return ((TextView) view).getHint().toString();
        }
        return view.getContentDescription() == null ? "" : view.getContentDescription().toString();
    }

    /** The shown view whose text or description is name; else the first that holds it. */
    private static View find(View root, String name) {
        // All shown views are searched for an exact match, regardless of case, before any
        // substring match. Example: "Play" picks a view labelled "Play" even if "Play all" comes
        // first.
        View exact = first(root, v -> label(v).equalsIgnoreCase(name));
        View found = exact != null ? exact : first(root, v -> label(v).toLowerCase().contains(name.toLowerCase()));
        if (found == null) {
            throw new IllegalArgumentException("nothing shown is called \"" + name + "\"");
        }
        return found;
    }

    private static View clickable(View view) {
        View row = null;
        // Walks up from the view and returns the first ancestor, or the view itself, that is
        // clickable or long-clickable. It remembers the last one found whose parent is a
        // RecyclerView, as the row.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.isLongClickable()) {
                return v;
            }
            if (v.getParent() instanceof RecyclerView) {
                row = v;
            }
        }
        // With nothing clickable above, the first shown clickable view inside the row is used,
        // else the view itself.
        View inRow = row == null ? null : first(row, View::isClickable);
        return inRow != null ? inRow : view;
    }

    /** The first shown view, from view down, that passes test. */
    private static View first(View view, Predicate<View> test) {
        // Depth first, each view before its children and the children in order. A view that is not
        // shown never matches, and neither does any view inside it.
        if (view.isShown() && test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the shown screen and saves it as a PNG. */
    private void show(String title) throws Exception {
        // Prints nothing and saves nothing once the app has closed.
        if (stack.isEmpty()) {
            return;
        }
        Activity activity = current();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + title + ")");
        View decor = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        print(decor, out, "  ");
        System.out.print(out);
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  -- dialog:");
            StringBuilder d = new StringBuilder();
            print(dialog.getWindow().getDecorView(), d, "    ");
            System.out.print(d);
        }
        PopupMenu popup = popup();
        if (popup != null) {
            StringBuilder items = new StringBuilder("  -- popup menu:");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                items.append(" [").append(popup.getMenu().getItem(i).getTitle()).append(']');
            }
            System.out.println(items);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // Repeating the same text in a new toast is not printed again, since only a change from
        // the last text is printed.
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  -- toast: " + toast);
        }
        lastToast = toast;
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            // The title and text come from the notification's extras under the keys of
            // Notification.EXTRA_TITLE and EXTRA_TEXT.
            System.out.println("  -- notification " + n.getId() + ": "
                    + n.getNotification().extras.getCharSequence("android.title") + " / "
                    + n.getNotification().extras.getCharSequence("android.text") + buttons(n.getNotification()));
        }
        View shot = dialog != null ? dialog.getWindow().getDecorView() : decor;
        // A picture is saved only once the window has a size, and step grows only then.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            if (shot != decor) {
                // A dialog is drawn centred over the activity. Example: a 320 by 470 window and a
                // 280 by 200 dialog put the dialog at (20, 135).
                canvas.translate((decor.getWidth() - shot.getWidth()) / 2f, (decor.getHeight() - shot.getHeight()) / 2f);
                shot.draw(canvas);
            }
            File png = new File(screens, String.format("%02d.png", step++));
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("  -- picture: " + png.getPath());
        }
    }

    private static String buttons(Notification notification) {
        // Each button title is put in brackets, for example " [Play] [Next]", and a notification
        // without buttons gives "".
        StringBuilder out = new StringBuilder();
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                out.append(" [").append(action.title).append(']');
            }
        }
        return out.toString();
    }

    /** Shown texts and the descriptions of shown image buttons, one a line; list rows as rows. */
    private static void print(View view, StringBuilder out, String indent) {
        // A view that is not shown is skipped together with everything inside it.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            out.append(indent).append("title: ").append(((Toolbar) view).getTitle()).append('\n');
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // The count is the adapter's items, but only the rows laid out as children are
            // printed. Example: 40 items with 8 rows on screen give "list of 40 rows:" followed by
            // 8 rows.
            out.append(indent).append("list of ").append(list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()).append(" rows:\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                print(list.getChildAt(i), row, "");
                // Each row's texts are joined on one line with | between them. The loop then
                // returns, so the row's views are not printed again.
                out.append(indent).append("  row ").append(i + 1).append(": ").append(row.toString().trim().replace('\n', '|')).append('\n');
            }
            return;
        }
        // A text equal to its toolbar's title is skipped, since it was already printed as
        // "title:".
        if (view instanceof TextView && !(view.getParent() instanceof Toolbar
                && ((TextView) view).getText().equals(((Toolbar) view.getParent()).getTitle()))) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty() || view instanceof CompoundButton) {
                String kind = view instanceof EditText ? "field " : view instanceof CompoundButton
                        ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
                out.append(indent).append(kind).append(shown).append('\n');
            }
        } else if (view.isClickable() && view.getContentDescription() != null) {
            out.append(indent).append('<').append(view.getContentDescription()).append(">\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out, indent);
            }
        }
    }
}
