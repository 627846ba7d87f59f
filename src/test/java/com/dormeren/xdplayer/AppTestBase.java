package com.dormeren.xdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormeren.xdplayer.adpters.SongsAdapter;
import com.dormeren.xdplayer.utils.KillNotificationsService;
import com.dormeren.xdplayer.utils.Prodects;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import stubs.media.MediaDecoderStandIn;
import stubs.media.MediaStoreProvider;

/**
 * Host for the job tests: a copy of src/test/resources/media indexed by the MediaStore stand-in,
 * storage granted, and the app's static state put back after each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Each test gets its own media copy, so files that one test deletes are still there for the
     * next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Application app;
    protected File media;
    /**
     * Kept in start order so that tearDownHost can end them in reverse.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpHost() throws IOException {
        app = RuntimeEnvironment.getApplication();
        media = tmp.newFolder("media");
        Path from = Paths.get("src/test/resources/media");
        // Files.walk yields each directory before its contents, so createDirectories always runs
        // before any copy into it. The first path walked is the root itself, which relativizes to
        // "" and resolves to media, a folder that already exists.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The layout is kept: for example, src/test/resources/media/Music/morning.mp3
                // lands at media/Music/morning.mp3.
                Path to = media.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        MediaStoreProvider.install(media);
        MediaDecoderStandIn.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Android would start the service that playNotifationFirest binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KillNotificationsService.class),
                Robolectric.setupService(KillNotificationsService.class).onBind(null));
    }

    /** Creates, starts and resumes the activity for intent, then runs what it posted. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded so that tearDownHost can pause, stop and destroy the activity even if the test
        // never does.
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Starts the activity that from asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so a second follow sees only
        // later starts. It returns null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        // The recorded intent is passed on, so its extras reach the new activity.
        return start(expected, next);
    }

    protected static void idle() {
        // idle runs only tasks that are due now. Delayed tasks need idleFor with a duration, as
        // LaunchTest and MusicTest.endSong use.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** The texts of every shown TextView below root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when the view or any ancestor isn't visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Subclasses such as EditText count too, so an empty search field adds "" to the list.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** share hands on file as a content URI, which the app's provider serves, with leave to read it. */
    protected void assertSharesFile(Intent share, File file) {
        // The URI is queried back through the content resolver. Its first row must hold the file
        // name in column 0 and the size in column 1. Joining them into one string makes a failure
        // show both values at once.
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor served = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals(file.getName() + " " + file.length(), served.getString(0) + " " + served.getLong(1));
        }
    }

    @After
    public void tearDownHost() {
        // Reverse order ends activities started on top before those beneath them. The isDestroyed
        // check skips any that a test already destroyed.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = controllers.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Lets posted work from the destroyed activities run before the static fields are reset.
        idle();
        // The player is static and outlives its activity, so it is released here rather than by
        // any activity.
        if (MainActivity.mediaPlayer != null) {
            MainActivity.mediaPlayer.release();
            MainActivity.mediaPlayer = null;
        }
        // These fields live on the classes, not on any activity, so a test's changes would reach
        // the next test. Each one is set back to one fixed value.
        MainActivity.active = MainActivity.fileFragment;
        MainActivity.sort = 2;
        MainActivity.isSearch = false;
        MainActivity.isVideoFolder = false;
        MainActivity.isPIP = false;
        MainActivity.songNumber = true;
        MainActivity.songWhere = false;
        MainActivity.type = "m";
        Prodects.isDelete = false;
        Prodects.isSetting = false;
        Prodects.isAllSelecte = false;
        Prodects.position = 0;
        SongsAdapter.notificationManagerCompat = null;
    }
}
