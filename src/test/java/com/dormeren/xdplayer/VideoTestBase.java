/*
 * Opens PlayerActivty the way the app's lists do, and gives the tests ways to read and wait for
 * its state. Before each test MainActivity.videoFiles is replaced by Beach and Alpha, files under
 * media with ids 11 and 12. After each test that list and FolderVideosFragment.videoFileArrayList
 * are reset to empty lists, as both are static and would carry over. A test opens the player with
 * play(), reads what it plays, polls with waitFor while ExoPlayer works on its own thread, and
 * finds views of the latest dialog with inDialog.
 */
package com.dormeren.xdplayer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dormeren.xdplayer.firegment.folders.FolderVideosFragment;
import com.dormeren.xdplayer.models.VideoFile;
import com.dormeren.xdplayer.playes.PlayerActivty;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** All Videos holds Beach and Alpha; the player is opened with the extras the adapters put. */
public abstract class VideoTestBase extends AppTestBase {
    VideoFile beach, alpha;

    @Before
    public void fillVideos() {
        beach = new VideoFile("11", "Beach", new File(media, "Movies/Beach.mp4").getPath(), 3000);
        alpha = new VideoFile("12", "Alpha", new File(media, "Camera/Alpha.mp4").getPath(), 5000);
        MainActivity.videoFiles = new ArrayList<>(Arrays.asList(beach, alpha));
    }

    @After
    public void emptyLists() {
        MainActivity.videoFiles = new ArrayList<>();
        FolderVideosFragment.videoFileArrayList = new ArrayList<>();
    }

    /** Opens the player; the caller leaves it with pause().stop().destroy(). */
    static ActivityController<PlayerActivty> play(VideoFile v, String type, int p) {
        Intent open = new Intent().putExtra("path", v.getPath()).putExtra("title", v.getTitle())
                .putExtra("type", type).putExtra("p", p).putExtra("id", v.getId());
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<PlayerActivty> c = Robolectric.buildActivity(PlayerActivty.class, open).setup();
        idle();
        return c;
    }

    static String playing() {
        return PlayerActivty.simpleExoPlayer.getCurrentMediaItem().playbackProperties.uri.getPath();
    }

    /** Runs the main looper until done, while the player works on its own thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s; if done never turns true the loop simply ends,
        // and the caller's next assertion reports the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** The i-th view of type in the latest dialog. */
    static <T extends View> T inDialog(Class<T> type, int i) {
        List<View> out = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, out);
        // get(i) throws when the dialog holds fewer than i+1 views of that type.
        return type.cast(out.get(i));
    }

    private static void collect(View root, Class<?> type, List<View> out) {
        // Pre-order, depth first: a view comes before its children and children in index order, so
        // i follows the layout order.
        if (type.isInstance(root)) out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            collect(((ViewGroup) root).getChildAt(i), type, out);
        }
    }
}
