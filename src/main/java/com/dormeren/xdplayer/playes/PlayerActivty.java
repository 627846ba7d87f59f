/* SKELETON: compile placeholder, to be written. */
package com.dormeren.xdplayer.playes;

import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

public class PlayerActivty extends AppCompatActivity {
    public static SimpleExoPlayer simpleExoPlayer;
    public static TextView titleC;
    public static DefaultTrackSelector trackSelector;
    public static DefaultTrackSelector.Parameters trackSelectorParameters;
    public static TrackGroupArray lastSeenTrackGroupArray;
    public static PlayerView playerView;
    public static int p;
}
