/*
 * Tests the watch history that the settings screen lists, building on VideoTestBase's video
 * playing helpers. openHistory opens settings and returns the history RecyclerView. titles reads
 * the titles of its laid-out rows, and menu picks an item from a row's popup. The tests expect
 * history to list each played video once, newest first, to survive the main screen exiting, and to
 * replay, share or delete a video from its row.
 */
package com.dormeren.xdplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.xdplayer.adpters.SongsAdapter;
import com.dormeren.xdplayer.playes.PlayerActivty;
import com.dormeren.xdplayer.preference.PreferenceHelper;
import com.dormeren.xdplayer.utils.Prodects;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Played videos show in Settings newest first and replay; a history row shares and deletes. */
public class HistoryTest extends VideoTestBase {

    /**
     * The idle lets the fragment switch finish before RVHistory is looked up.
     */
    static RecyclerView openHistory(MainActivity main) {
        MainActivity.openSetting(main);
        idle();
        return main.findViewById(R.id.RVHistory);
    }

    static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // getChildCount counts only laid-out rows, which is enough for the short lists used here.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.video_file_name)).getText().toString());
        }
        return out;
    }

    static void menu(RecyclerView rv, int row, int item) {
        // The row's menu button opens a PopupMenu. Its listener is then called directly with the
        // chosen item, just as a tap on that item would.
        click(rv.getChildAt(row).findViewById(R.id.menu_more));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    @Test
    public void playedVideosShowNewestFirstOnceAndReplay() throws Exception {
        // Beach plays, then Alpha is chosen from the second row of the playlist dialog, then Beach
        // plays again. History must read Beach then Alpha, with Beach listed once even though it
        // played twice.
        ActivityController<PlayerActivty> c = play(beach, "v", 0);
        click(c.get().findViewById(R.id.playlist));
        click(inDialog(RecyclerView.class, 0).getChildAt(1));
        c.pause().stop().destroy();
        play(beach, "v", 0).pause().stop().destroy();

        MainActivity main = start(MainActivity.class);
        RecyclerView rv = openHistory(main);
        // The settings screen hides the toolbar.
        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
        assertEquals(Arrays.asList("Beach", "Alpha"), titles(rv));
        // A song playing with its media notification is stopped and the notification goes.
        MainActivity.mediaPlayer.setDataSource(new File(media, "Music/morning.mp3").getPath());
        MainActivity.mediaPlayer.prepare();
        MainActivity.mediaPlayer.start();
        new SongsAdapter(main, main.getContentResolver(), new ArrayList<>());
        Prodects.stopNotifation(main, "x", 0);
        // Tapping Alpha's row stops the playing song, clears every notification and then starts
        // the player for Alpha.
        click(rv.getChildAt(1));
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        follow(main, PlayerActivty.class);
        assertEquals("Alpha", PlayerActivty.titleC.getText().toString());
        assertEquals(alpha.getPath(), playing());

        // The back button on settings returns to Online Player and shows the toolbar again.
        click(main.findViewById(R.id.back_setting));
        assertEquals("Online Player", MainActivity.toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, MainActivity.toolbar.getVisibility());
    }

    @Test
    public void historyRowSharesAndDeletesItsFile() {
        // Beach plays first and Alpha second, so Alpha is row 0 and Beach is row 1.
        play(beach, "v", 0).pause().stop().destroy();
        play(alpha, "v", 1).pause().stop().destroy();
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = openHistory(main);

        menu(rv, 1, R.id.shareFile);
        // The chooser wraps an intent that hands on Beach's file as a content URI.
        assertSharesFile(shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT), new File(beach.getPath()));

        menu(rv, 1, R.id.deleteFile);
        // Delete removes the file itself, and reopening history rebuilds the list without it.
        assertFalse(new File(beach.getPath()).exists());
        rv = openHistory(main);
        assertEquals(Arrays.asList("Alpha"), titles(rv));
        // Alpha's file is deleted outside the app, so deleting its row fails with a toast.
        assertTrue(new File(alpha.getPath()).delete());
        menu(rv, 0, R.id.deleteFile);
        assertEquals("File Not Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyOutlivesExitAndANewMainActivity() {
        // isShow set to true makes back finish with no exit dialog.
        play(beach, "v", 0).pause().stop().destroy();
        new PreferenceHelper(app).putIsShow(true);
        // This controller is built directly rather than through start, so the test destroys it
        // itself.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        idle();

        MainActivity main = start(MainActivity.class);
        // History played before that exit is still listed by a new MainActivity.
        assertEquals(Arrays.asList("Beach"), titles(openHistory(main)));
    }
}
