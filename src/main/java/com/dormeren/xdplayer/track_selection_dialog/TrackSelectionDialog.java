/*
 * Builds a dialog from the player's mapped tracks and writes the chosen tracks back into a
 * DefaultTrackSelector. willHaveContent lets the caller skip opening it when nothing qualifies,
 * and createForTrackSelector hands over the selector and a dismiss callback. onCreateDialog lays
 * out one header and one TrackSelectionView for each qualifying renderer. When OK is tapped, it
 * reads each view's disabled flag and overrides into new parameters.
 */
package com.dormeren.xdplayer.track_selection_dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the video, audio and text tracks of the player, one TrackSelectionView per renderer. OK
 * writes the choice into the selector's parameters.
 */
public class TrackSelectionDialog extends DialogFragment {

    /**
     * Both fields are set only by createForTrackSelector; the selector is used when the dialog is
     * built, and the listener when it is dismissed.
     */
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * True only when the player has mapped tracks of a type this dialog offers.
     */
    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                if (showRenderer(mappedTrackInfo, i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A renderer qualifies when it has at least one track group and is of type video, audio or
     * text. A metadata renderer, or an audio renderer with no groups, is left out.
     */
    private static boolean showRenderer(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int i) {
        int type = mappedTrackInfo.getRendererType(i);
        return mappedTrackInfo.getTrackGroups(i).length > 0
                && (type == C.TRACK_TYPE_VIDEO || type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_TEXT);
    }

    /**
     * Uses a plain constructor and sets the fields directly; the caller shows the returned dialog
     * through a FragmentManager.
     */
    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
        trackSelectionDialog.trackSelector = trackSelector;
        trackSelectionDialog.onDismissListener = onDismissListener;
        return trackSelectionDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects mapped track info to exist; PlayerActivty shows this dialog only after
        // willHaveContent has returned true.
        final MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // renderers and views grow together, so entry k of one belongs to entry k of the other.
        // The OK handler depends on this pairing to match views to renderer indexes.
        final List<Integer> renderers = new ArrayList<>();
        final List<TrackSelectionView> views = new ArrayList<>();
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (!showRenderer(mappedTrackInfo, i)) {
                continue;
            }
            int type = mappedTrackInfo.getRendererType(i);
            TextView header = new TextView(getContext());
            header.setText(type == C.TRACK_TYPE_VIDEO ? "Video" : type == C.TRACK_TYPE_AUDIO ? "Audio" : "Text");
            // Padding is in pixels: 24 on the sides and 16 on top, with none below so the header
            // sits close to its list.
            header.setPadding(24, 16, 24, 0);
            TrackSelectionView view = new TrackSelectionView(getContext());
            // The disable option lets the user turn off the whole renderer, for example to hide
            // all subtitles.
            view.setShowDisableOption(true);
            // An existing override preselects its tracks. With none, the view starts with no
            // override, which leaves the choice to the selector.
            DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(i, mappedTrackInfo.getTrackGroups(i));
            // The two nulls are the track ordering comparator and the change listener. Tracks keep
            // their mapped order, and the choices are only read back when OK is tapped.
            view.init(mappedTrackInfo, i, parameters.getRendererDisabled(i),
                    override == null ? Collections.<DefaultTrackSelector.SelectionOverride>emptyList() : Collections.singletonList(override),
                    null, null);
            list.addView(header);
            list.addView(view);
            renderers.add(i);
            views.add(view);
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(list);
        return new AlertDialog.Builder(requireContext())
                .setTitle("Tracks")
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds on the selector's current parameters, so renderers that are not
                        // shown keep their settings.
                        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
                        for (int k = 0; k < renderers.size(); k++) {
                            int i = renderers.get(k);
                            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                            List<DefaultTrackSelector.SelectionOverride> overrides = views.get(k).getOverrides();
                            // Each shown renderer is reset first: its disabled flag is taken from
                            // the view, and old overrides are cleared. With no selection, the
                            // renderer returns to the selector's automatic choice.
                            builder.setRendererDisabled(i, views.get(k).getIsDisabled()).clearSelectionOverrides(i);
                            if (!overrides.isEmpty()) {
                                // Only the first override from the view is applied to this
                                // renderer's track groups.
                                builder.setSelectionOverride(i, trackGroups, overrides.get(0));
                            }
                        }
                        // New parameters make the selector choose tracks again for the current
                        // media.
                        trackSelector.setParameters(builder);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwards every dismissal, whether by OK, cancel or a tap outside; PlayerActivty uses it
        // to clear isShowingTrackSelectionDialog.
        onDismissListener.onDismiss(dialog);
    }
}
