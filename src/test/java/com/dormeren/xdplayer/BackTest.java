/*
 * Tests MainActivity's back handling, its exit dialog and its response to the start-up update
 * check. The back helper calls onBackPressed and then idles, so each press has fully settled
 * before the test asserts. The first test stacks up several screen states and expects each back
 * press to undo exactly one, newest first, before the exit dialog appears. The other tests show
 * that rating lets back exit at once, and that a canceled result for request code 7 finishes the
 * activity while RESULT_OK does not.
 */
package com.dormeren.xdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.dormeren.xdplayer.preference.PreferenceHelper;
import com.dormeren.xdplayer.utils.Prodects;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Back and exit, and the update check at start. */
public class BackTest extends AppTestBase {

    private static void back(MainActivity main) {
        main.onBackPressed();
        idle();
    }

    @Test
    public void backLeavesEachStateInTurnThenAsksBeforeExit() {
        // States are entered in this order: folder tab, Movies folder, delete mode, online tab,
        // settings, music tab, then a search. Back must undo them from the last to the first.
        MainActivity main = start(MainActivity.class);
        main.bottomNav.setSelectedItemId(R.id.folderlist);
        idle();
        MainActivity.openFolder(main, "Movies");
        idle();
        MainActivity.showDeleteUI("f", main, 0);
        main.bottomNav.setSelectedItemId(R.id.online_playe);
        idle();
        MainActivity.openSetting(main);
        main.bottomNav.setSelectedItemId(R.id.musice);
        idle();
        ((EditText) main.findViewById(R.id.search_musice)).setText("zeb");
        idle();

        // The trace runs: search off, delete mode off with main_ui shown again, folder closed,
        // Folders tab, settings left, Online Player, and finally All Videos.
        back(main);
        assertFalse(MainActivity.isSearch);
        back(main);
        assertFalse(Prodects.isDelete);
        assertEquals(View.VISIBLE, MainActivity.main_ui.getVisibility());
        back(main);
        assertTrue(MainActivity.active == MainActivity.folderVideosFragment);
        back(main);
        assertEquals("Folders", MainActivity.toolbar.getTitle().toString());
        back(main);
        assertTrue(MainActivity.active == MainActivity.settingFragment);
        back(main);
        assertEquals("Online Player", MainActivity.toolbar.getTitle().toString());
        back(main);
        assertEquals("All Videos", MainActivity.toolbar.getTitle().toString());

        // With no state left to undo, back shows the exit dialog instead of finishing.
        back(main);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        click(exit.findViewById(R.id.later));
        assertFalse(exit.isShowing());
        // The clock is moved 14 seconds on before the next back press, which then finishes the
        // activity and leaves mediaPlayer null.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 14000);
        back(main);
        assertTrue(main.isFinishing());
        assertNull(MainActivity.mediaPlayer);
    }

    @Test
    public void neverAndRateMakeBackExitAtOnce() {
        MainActivity main = start(MainActivity.class);
        back(main);
        // Rate opens the store page and stores isShow as true.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rate));
        assertEquals("market://details?id=com.dormeren.xdplayer", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(new PreferenceHelper(app).getIsShow());

        // A new MainActivity reads that flag, so back finishes straight away. ShadowDialog.reset
        // clears the earlier dialog so that assertNull looks only at this activity.
        MainActivity again = start(MainActivity.class);
        ShadowDialog.reset();
        back(again);
        assertTrue(again.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDeclinedUpdateClosesTheAppAndNoUpdateLetsItGoOn() {
        MainActivity main = start(MainActivity.class);
        // Runs five seconds of delayed main-looper work from start-up, after which the activity is
        // still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(main.isFinishing());
        // Request code 7 with RESULT_OK leaves the app running, while RESULT_CANCELED finishes it.
        main.onActivityResult(7, Activity.RESULT_OK, null);
        assertFalse(main.isFinishing());
        main.onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
