/*
 * Exercises PlayerActivty with the two videos VideoTestBase puts in MainActivity.videoFiles: Beach
 * at position 0 and Alpha at 1. Each test opens the player through play() with the extras the
 * adapters put. It reads state from PlayerActivty's static views, ExoPlayer and track selector,
 * and leaves the activity by pausing, stopping and destroying its controller. The tests cover the
 * controls and dialogs, stepping through a list set in FolderVideosFragment.videoFileArrayList,
 * resuming from a saved position, and a file that cannot be played.
 */
package com.dormeren.xdplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.xdplayer.firegment.folders.FolderVideosFragment;
import com.dormeren.xdplayer.models.VideoFile;
import com.dormeren.xdplayer.playes.PlayerActivty;
import com.dormeren.xdplayer.preference.PreferenceHelper;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/** The player plays the tapped file, its controls work, and it steps through its list. */
public class PlayerTest extends VideoTestBase {
    PlayerActivty a;

    /**
     * Looks the id up in a, so each test that taps assigns a from its controller first.
     */
    void tap(int id) {
        click(a.findViewById(id));
    }

    @Test
    public void playsTheTappedVideoAndItsControlsWork() throws Exception {
        ActivityController<PlayerActivty> c = play(beach, "v", 0);
        a = c.get();
        assertEquals("Beach", PlayerActivty.titleC.getText().toString());
        assertEquals(beach.getPath(), playing());
        tap(R.id.bt_lock);
        assertFalse(PlayerActivty.playerView.getUseController());
        tap(R.id.bt_unlock);
        assertTrue(PlayerActivty.playerView.getUseController());
        tap(R.id.bt_fit);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, PlayerActivty.playerView.getResizeMode());
        tap(R.id.speed);
        tap(R.id.one5);
        assertEquals(1.5f, PlayerActivty.simpleExoPlayer.getPlaybackParameters().speed, 0);
        assertEquals(View.GONE, a.findViewById(R.id.speed_bar).getVisibility());
        tap(R.id.bt_settings);
        ((SeekBar) a.findViewById(R.id.volume)).setProgress(3);
        // Setting the volume seek bar to 3 must show 3 in its value label.
        assertEquals("3", ((TextView) a.findViewById(R.id.sound_value)).getText().toString());
        tap(R.id.bt_cc);
        assertEquals(View.GONE, a.findViewById(R.id.exo_subtitles).getVisibility());
        tap(R.id.equlizer);
        assertEquals(Player.REPEAT_MODE_ONE, PlayerActivty.simpleExoPlayer.getRepeatMode());

        // Tracks (Video None Auto 64x48, Audio None Auto Mono): audio None turns its renderer off.
        waitFor(() -> PlayerActivty.trackSelector.getCurrentMappedTrackInfo() != null);
        // The track dialog needs the mapped track info, which stays null until ExoPlayer has
        // prepared the media on its own thread, hence the wait above.
        tap(R.id.selectTracksButton);
        // inDialog counts CheckedTextViews depth first across the whole dialog, so index 3 is the
        // first entry after the three video entries.
        click(inDialog(CheckedTextView.class, 3));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(PlayerActivty.trackSelector.getParameters().getRendererDisabled(1));

        tap(R.id.playlist);
        // The playlist dialog shows one row per listed video, two here, Beach first.
        RecyclerView rows = inDialog(RecyclerView.class, 0);
        assertEquals(2, rows.getChildCount());
        click(rows.getChildAt(0).findViewById(R.id.menu_more));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The share item goes straight to the popup's listener; the activity started is a chooser
        // whose wrapped intent must carry the Beach file.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.shareFile));
        assertSharesFile(shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT), new File(beach.getPath()));
        // Tapping the second row switches playback to Alpha in place, changing both the title and
        // the current media item.
        click(rows.getChildAt(1));
        assertEquals("Alpha", PlayerActivty.titleC.getText().toString());
        assertEquals(alpha.getPath(), playing());
        // exo_s is expected to set MainActivity's static isPIP.
        tap(R.id.exo_s);
        assertTrue(MainActivity.isPIP);
        c.pause().stop().destroy();
    }

    @Test
    public void nextAndPreviousStopAtTheEndsOfTheFolderList() {
        // The folder list is set so that Beach is last, at index 1, matching the position handed
        // to play().
        FolderVideosFragment.videoFileArrayList = new ArrayList<>(Arrays.asList(alpha, beach));
        ActivityController<PlayerActivty> c = play(beach, "fv", 1);
        a = c.get();
        // At the last index next only toasts, and the current media item stays Beach.
        tap(R.id.next_vid);
        assertEquals("No Next Video", ShadowToast.getTextOfLatestToast());
        assertEquals(beach.getPath(), playing());
        tap(R.id.per_vid);
        assertEquals("Alpha", PlayerActivty.titleC.getText().toString());
        assertEquals(alpha.getPath(), playing());
        // The first press moves to Alpha at index 0; the second, at the start of the list, only
        // toasts and stays on Alpha.
        tap(R.id.per_vid);
        assertEquals("No Previous Video", ShadowToast.getTextOfLatestToast());
        assertEquals(alpha.getPath(), playing());
        c.pause().stop().destroy();
    }

    @Test
    public void resumesOnlyTheVideoLeftLast() {
        ActivityController<PlayerActivty> c = play(beach, "v", 0);
        // Leaving the player stores the position: a seek to 1200 ms is saved as the string "1200".
        PlayerActivty.simpleExoPlayer.seekTo(1200);
        c.pause().stop().destroy();
        assertEquals("1200", new PreferenceHelper(app).getVideoTime());
        // Reopening the same video resumes within 100 ms of the saved spot.
        c = play(beach, "v", 0);
        assertEquals(1200, PlayerActivty.simpleExoPlayer.getCurrentPosition(), 100);
        c.pause().stop().destroy();
        // A different video starts at 0 even though a time is stored, and the stored id becomes
        // Alpha's id "12".
        c = play(alpha, "v", 1);
        assertEquals(0, PlayerActivty.simpleExoPlayer.getCurrentPosition(), 100);
        assertEquals("12", new PreferenceHelper(app).getVideoId());
        c.pause().stop().destroy();
    }

    @Test
    public void trackDialogStaysShutWithoutTracks() throws Exception {
        // Text in a file named .mp4 makes ExoPlayer fail to prepare, so no track info ever
        // appears; the file is added to the list at position 2, the position passed to play().
        VideoFile notes = new VideoFile("13", "notes", new File(media, "notes.mp4").getPath(), 0);
        Files.write(Paths.get(notes.getPath()), "not a video".getBytes());
        MainActivity.videoFiles.add(notes);
        ActivityController<PlayerActivty> c = play(notes, "v", 2);
        a = c.get();
        // Once the player reports its error, the track button must open no dialog at all.
        waitFor(() -> PlayerActivty.simpleExoPlayer.getPlayerError() != null);
        tap(R.id.selectTracksButton);
        assertNull(ShadowDialog.getLatestDialog());
        c.pause().stop().destroy();
    }
}
