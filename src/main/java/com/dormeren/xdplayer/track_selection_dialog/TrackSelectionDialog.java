/* SKELETON: compile placeholder, to be written. */
package com.dormeren.xdplayer.track_selection_dialog;

import android.content.DialogInterface;
import androidx.fragment.app.DialogFragment;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class TrackSelectionDialog extends DialogFragment {
    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        return false;
    }

    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        return new TrackSelectionDialog();
    }
}
