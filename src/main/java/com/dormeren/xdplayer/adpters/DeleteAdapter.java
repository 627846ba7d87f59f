/*
 * Drives the multi-select list shown in delete mode. The selection lives in
 * MainActivity.deleteVideoFiles, and its size is copied into MainActivity.select_vid_num whenever
 * it changes. Row checkboxes, the select-all toggle on MainActivity.select_vid and the one-shot
 * preselected position sPos all write into that list. deleteAlert then reads the list to delete
 * each file and close delete mode. videoFiles, sPos and selectAll are static, so every instance
 * shares them, and each new adapter replaces the list for all.
 */
package com.dormeren.xdplayer.adpters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.models.VideoFile;
import com.dormeren.xdplayer.preference.PreferenceHelper;
import com.dormeren.xdplayer.utils.Prodects;

import java.io.File;
import java.util.ArrayList;

public class DeleteAdapter extends RecyclerView.Adapter<DeleteAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Static: each constructor call replaces the list seen by every instance.
     */
    static ArrayList<VideoFile> videoFiles;
    private ContentResolver contentResolver;
    /**
     * Holds only the most recently inflated row; each onCreateViewHolder overwrites it.
     */
    View view;
    /**
     * Position to preselect on the next bind of that row; -1 means none. It is set back to -1 once
     * used or when the select-all toggle is pressed.
     */
    public static int sPos = -1;
    /**
     * While true, binding only mirrors list membership and the preselect branch is skipped.
     */
    public static boolean selectAll = false;


    /**
     * The shared selection is cleared here, so each new adapter starts with nothing selected.
     */
    public DeleteAdapter(Context mContext, ContentResolver contentResolver, ArrayList<VideoFile> videoFiles) {
        this.mContext = mContext;
        this.videoFiles = videoFiles;
        this.contentResolver = contentResolver;
        MainActivity.deleteVideoFiles.clear();

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        view = LayoutInflater.from(mContext).inflate(R.layout.video_item_selector, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeleteAdapter.MyViewHolder holder, int position) {


        holder.filename.setText(videoFiles.get(position).getTitle());
        Glide.with(mContext)
                .load(new File(videoFiles.get(position).getPath()))
                .into(holder.thumb);
        // The row whose id equals the stored video id gets blue text (#2196F3); every other row is
        // white.
        PreferenceHelper preferenceHelper = new PreferenceHelper(mContext);
        if (preferenceHelper.getVideoId().equals(videoFiles.get(position).getId())) {
            holder.filename.setTextColor(Color.parseColor("#2196F3"));
        } else {
            holder.filename.setTextColor(Color.parseColor("#FFFFFF"));
        }
        long dur = videoFiles.get(position).getDuration();
        // The raw duration value is turned into display text by Prodects.timerMaker.
        holder.videoDuration.setText(Prodects.timerMaker(dur));
        // A recycled holder still has the listener of the row it showed before, which must not
        // hear the check set here.
        holder.select.setOnCheckedChangeListener(null);
        if (selectAll) {
            // After seletAll the shared list holds every row, so each checkbox comes out checked
            // until the user unchecks one.
            holder.select.setChecked(MainActivity.deleteVideoFiles.contains(videoFiles.get(position)));

        } else {

                // The first time the preselected row is bound, the selection is reset to just that
                // file and the counter shows 1. Every other bind shows whether the row is selected.
                if (sPos != -1 && position == sPos) {

                    holder.select.setChecked(true);
                    MainActivity.deleteVideoFiles.clear();
                    MainActivity.deleteVideoFiles.add(videoFiles.get(position));
                    // Concatenating with "" turns the int size into the text for the counter.
                    MainActivity.select_vid_num.setText(MainActivity.deleteVideoFiles.size() + "");
                    // Clearing sPos stops later rebinds of this row, such as scrolling back to it,
                    // from resetting the selection again.
                    sPos = -1;

                } else {

                    holder.select.setChecked(MainActivity.deleteVideoFiles.contains(videoFiles.get(position)));
                }

        }


        // The listener uses the position captured at bind time; each notifyDataSetChanged rebinds
        // every row, which keeps it current.
        holder.select.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {

                    holder.select.setSelected(false);

                    // ArrayList.remove(Object) drops the first equal entry and does nothing if the
                    // file is absent.
                    MainActivity.deleteVideoFiles.remove(videoFiles.get(position));
                    MainActivity.select_vid_num.setText(MainActivity.deleteVideoFiles.size() + "");

                } else {

                    holder.select.setSelected(true);
                    // The contains check keeps a file from being added twice when it is checked
                    // again, so the counter matches the checked rows.
                    if (!MainActivity.deleteVideoFiles.contains(videoFiles.get(position))) {
                        MainActivity.deleteVideoFiles.add(videoFiles.get(position));
                        MainActivity.select_vid_num.setText(MainActivity.deleteVideoFiles.size() + "");
                    }
                }
            }

        });

        // This listener is reassigned on every bind, but it does not use position, so the last
        // assignment acts the same as the first.
        MainActivity.select_vid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prodects.isAllSelecte holds the toggle state: when it is true the tap clears
                // everything, otherwise it adds every row. Both branches reset sPos and rebind all
                // rows so the checkboxes match the list.
                if (Prodects.isAllSelecte) {
                    selectAll = false;
                    deSeletAll();
                    sPos = -1;
                    MainActivity.select_vid.setImageResource(R.drawable.ic_baseline_uncheck);
                    Prodects.isAllSelecte = false;
                    notifyDataSetChanged();

                } else {
                    selectAll = true;
                    seletAll();
                    MainActivity.select_vid.setImageResource(R.drawable.ic_baseline_check_box);
                    Prodects.isAllSelecte = true;
                    sPos = -1;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Adds each row not already selected. For example, with 5 rows and 2 already selected it adds
     * 3, and the counter shows 5.
     */
    public void seletAll() {

        for (VideoFile video : videoFiles) {

            if (!MainActivity.deleteVideoFiles.contains(video)) {
                MainActivity.deleteVideoFiles.add(video);
            }
        }
        MainActivity.select_vid_num.setText(MainActivity.deleteVideoFiles.size()+"");
    }

    /**
     * Clears the whole shared list, including entries this adapter did not add, and the counter
     * shows 0.
     */
    public void deSeletAll() {

        MainActivity.deleteVideoFiles.clear();
        MainActivity.select_vid_num.setText(MainActivity.deleteVideoFiles.size()+"");

    }

    /**
     * Static so it can be shown without an adapter instance. On Yes, each selected path is deleted
     * and delete mode is closed; the toast tells whether every file went. On No, nothing changes.
     */
    public static void deleteAlert(Context mContext, ContentResolver contentResolver) {
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(mContext);
        alerBuilder.setTitle("Are You Sure ?");
        alerBuilder.setMessage("Do You Want To Delete This Videos");
        alerBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Starts true and is ANDed with each result. One failure makes the toast say
                // "Files Not Deleted", yet &= does not short-circuit, so every file is still
                // tried. With an empty selection the loop never runs and the toast says "Files
                // Deleted".
                boolean deleted = true;
                for (int j = 0; j < MainActivity.deleteVideoFiles.size(); j++) {
                    String path = MainActivity.deleteVideoFiles.get(j).getPath();
                    deleted &= Prodects.deleteItem(path, contentResolver);

                }
                dialogInterface.dismiss();
                Toast.makeText(mContext, deleted ? "Files Deleted" : "Files Not Deleted", Toast.LENGTH_LONG).show();
                // Delete mode is closed after the loop whether or not every file was removed.
                MainActivity.hideDeleteUI(mContext);

            }
        });
        alerBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        AlertDialog alertDialog = alerBuilder.create();
        alertDialog.show();


    }




    @Override
    public int getItemCount() {
        return videoFiles.size();
    }

    /**
     * Caches the row's views so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        TextView filename, videoDuration;
        CheckBox select;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            select = itemView.findViewById(R.id.select);
            filename = itemView.findViewById(R.id.video_file_name);
            videoDuration = itemView.findViewById(R.id.video_duration);
        }

    }

    /**
     * Appends to the current list and marks row pos as preselected before the rows are redrawn.
     */
    public void addVideo(ArrayList<VideoFile> videoFiles, int pos) {
        this.videoFiles.addAll(videoFiles);
        sPos = pos;
        notifyDataSetChanged();
    }

    public void removeVideos() {
        // The size is read before clear, because after clear it would be 0 and the removal notice
        // would cover no rows.
        int size = this.videoFiles.size();
        this.videoFiles.clear();
        notifyItemRangeRemoved(0, size);
        notifyDataSetChanged();
    }

}
