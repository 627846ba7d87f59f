package com.dormeren.xdplayer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dormeren.xdplayer.models.VideoFile;
import com.dormeren.xdplayer.playes.PlayerActivty;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** All Videos holds Beach and Alpha; the player is opened with the extras the adapters put. */
public abstract class VideoTestBase extends AppTestBase {
    VideoFile beach, alpha;

    @Before
    public void fillVideos() {
        beach = new VideoFile("11", "Beach", new File(media, "Movies/Beach.mp4").getPath(), 3000);
        alpha = new VideoFile("12", "Alpha", new File(media, "Camera/Alpha.mp4").getPath(), 5000);
        MainActivity.videoFiles = new ArrayList<>(Arrays.asList(beach, alpha));
    }

    static Intent open(VideoFile v, String type, int p) {
        return new Intent().putExtra("path", v.getPath()).putExtra("title", v.getTitle())
                .putExtra("type", type).putExtra("p", p).putExtra("id", v.getId());
    }

    /** Opens the player; the caller leaves it with pause().stop().destroy(). */
    static ActivityController<PlayerActivty> play(VideoFile v, String type, int p) {
        ActivityController<PlayerActivty> c = Robolectric.buildActivity(PlayerActivty.class, open(v, type, p)).setup();
        idle();
        return c;
    }

    static String playing() {
        return PlayerActivty.simpleExoPlayer.getCurrentMediaItem().playbackProperties.uri.getPath();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> List<T> all(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), type, out);
        }
        return out;
    }
}
