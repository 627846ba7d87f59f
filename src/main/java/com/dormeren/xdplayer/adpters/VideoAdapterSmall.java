/*
 * Lists videos and, on a tap, swaps the video that PlayerActivty's static player is showing
 * instead of opening a new screen. onBindViewHolder fills each row as VideoAdapter does and
 * highlights the stored video id. The click handler writes straight into PlayerActivty's static
 * fields: it releases the player, builds a new track selector, player and media source, and
 * attaches them to the player view. It then either seeks to the saved time for a reopened video or
 * records the new id, and rebinds all rows so the highlight follows. The backing list is again a
 * static field shared by all instances.
 */
package com.dormeren.xdplayer.adpters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.models.VideoFile;
import com.dormeren.xdplayer.playes.PlayerActivty;
import com.dormeren.xdplayer.preference.PreferenceHelper;
import com.dormeren.xdplayer.utils.Prodects;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class VideoAdapterSmall extends RecyclerView.Adapter<VideoAdapterSmall.MyViewHolder> {
    private Context mContext;
    /**
     * Static but assigned through this in the constructor, so all instances share the list the
     * last constructor received.
     */
    static ArrayList<VideoFile> videoFiles;
    View view;
    private ContentResolver contentResolver;

    public VideoAdapterSmall(Context mContext, ContentResolver contentResolver, ArrayList<VideoFile> videoFiles) {
        this.mContext = mContext;
        this.videoFiles = videoFiles;
        this.contentResolver = contentResolver;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.video_item_small,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.filename.setText(videoFiles.get(position).getTitle());

        // Glide decodes the thumbnail straight from the file at the row's path.
        Glide.with(mContext).load(new File(videoFiles.get(position).getPath())).into(holder.thumb);

        PreferenceHelper preferenceHelper = new PreferenceHelper(mContext);
        String id = preferenceHelper.getVideoId();

        // Rows are set to blue or back to white on every bind, because recycled holders keep their
        // old colour.
        if (id.equals(videoFiles.get(position).getId())){
            holder.filename.setTextColor(Color.parseColor("#2196F3"));
        }else {
            holder.filename.setTextColor(Color.parseColor("#FFFFFF"));
        }

        long duration = videoFiles.get(position).getDuration();

        holder.videoDuration.setText(Prodects.timerMaker(duration));

        // Uses PlayerActivty's static player, title view and player view directly, so they must
        // already be set when a row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String id = videoFiles.get(position).getId();
                String path = videoFiles.get(position).getPath();
                String vTitle = videoFiles.get(position).getTitle();

                // The old player is released before a new one takes its place in the same static
                // field.
                PlayerActivty.simpleExoPlayer.release();

                // Titles longer than 55 characters are cut to their first 55: a 60-character title
                // keeps characters 0 to 54, and one of exactly 55 is shown whole.
                if (vTitle.length() > 55){
                    String newTitle = vTitle.substring(0,55);
                    PlayerActivty.titleC.setText(newTitle);
                }else {
                    PlayerActivty.titleC.setText(vTitle);
                }

                if (path!=null){

                    // A bare file path parses to a URI without a scheme, which the data source
                    // from DefaultDataSourceFactory reads as a local file.
                    Uri uri = Uri.parse(path);

                    DefaultLoadControl loadControl = new DefaultLoadControl();

                    // Default parameters go onto a fresh selector, so track choices made on the
                    // previous player are not carried over.
                    PlayerActivty.trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
                    PlayerActivty.trackSelector = new DefaultTrackSelector();
                    PlayerActivty.trackSelector.setParameters(PlayerActivty.trackSelectorParameters);

                    // The new player must exist before setPlayer, prepare and seekTo below, all of
                    // which act on this static field.
                    PlayerActivty.simpleExoPlayer = new SimpleExoPlayer.Builder(mContext)
                            .setTrackSelector(PlayerActivty.trackSelector)
                            .setLoadControl(loadControl)
                            .build();
                    PlayerActivty.lastSeenTrackGroupArray = null;

                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext,"My App Name"));
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,extractorsFactory).createMediaSource(uri);

                    PlayerActivty.playerView.setPlayer(PlayerActivty.simpleExoPlayer);
                    PlayerActivty.playerView.setKeepScreenOn(true);
                    // prepare starts loading the source, and setPlayWhenReady(true) starts
                    // playback once it is ready.
                    PlayerActivty.simpleExoPlayer.prepare(mediaSource);
                    PlayerActivty.simpleExoPlayer.setPlayWhenReady(true);

                    PlayerActivty.p = position;

                    // Resume from the saved time when the same video is reopened
                    PreferenceHelper preferenceHelper = new PreferenceHelper(mContext);
                    String vId = preferenceHelper.getVideoId();
                    // The saved time must parse as a decimal long or parseLong throws, and seekTo
                    // reads it as milliseconds. For a different video, the new id is stored
                    // instead, so this row becomes the highlighted one.
                    if (vId.equals(id)){
                        String time = preferenceHelper.getVideoTime();
                        long timeL = Long.parseLong(time);
                        PlayerActivty.simpleExoPlayer.seekTo(timeL);
                    }else {
                        preferenceHelper.putVideoId(id);
                    }
                    // Rebinds every row so the blue highlight moves to the chosen row, since
                    // highlighting reads the stored id at bind time.
                    notifyDataSetChanged();
                }

            }
        });

        holder.menumore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext,v);
                popupMenu.getMenuInflater().inflate(R.menu.pop_up,popupMenu.getMenu());
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()){
                            case R.id.deleteFile :
                                // deleteItem does the work; the toast only reports its boolean
                                // result.
                                Toast.makeText(mContext,deleteItem(videoFiles.get(position).getPath(),position) ? "File Deleted" : "File Not Deleted",Toast.LENGTH_LONG).show();
                                break;
                            case R.id.shareFile :
                                String videoPath =  videoFiles.get(position).getPath();
                                String subject = "Share";
                                String body = "I Found This Super Cool Video Player App With No Ads ;), \n And"+" You Can Free download this App Form PlayStore. \n\n"
                                        +"https://play.google.com/store/app/details?id=com.dormeren.xdplayer\n\n";
                                Intent shareWithIntent = new Intent(Intent.ACTION_SEND);
                                shareWithIntent.setType("text/plain");
                                shareWithIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                shareWithIntent.putExtra(Intent.EXTRA_TEXT, body);
                                // A content URI from the FileProvider, read through the granted permission
                                shareWithIntent.putExtra(Intent.EXTRA_STREAM, Prodects.shareUri(mContext, videoPath));
                                shareWithIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareWithIntent.setType("video/*");
                                mContext.startActivity(Intent.createChooser(shareWithIntent,"ShareVia"));
                                break;
                        }
                        // Returning true marks every menu click as handled, including ids that
                        // match neither case.
                        return true;
                    }
                });

            }
        });

    }

    /**
     * Deletes the file only when it exists and the device is on API 26 or later, where Files and
     * Paths exist. Otherwise, or if deletion throws, nothing changes and false is returned. On
     * success the list entry goes, rows from position onward are rebound so their captured
     * positions shift down, and the MediaStore row is removed.
     */
    private boolean deleteItem (String path,int position) {
        File file = new File(path);
        if(file.exists()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.deleteIfExists(Paths.get(path));
                    videoFiles.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, videoFiles.size());
                    deleteFileFromMediaStore(contentResolver, file);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Removes the MediaStore row by data column: canonical path first, then the absolute path only
     * when nothing matched and the two differ. Returns the number of rows removed.
     */
    public static int deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        String where = MediaStore.Audio.Media.DATA + "=?";
        String[] args = new String[] { canonicalPath };
        int deletedRows = contentResolver.delete(uri, where, args);
        if (deletedRows == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                args = new String[] { absolutePath };
                deletedRows = contentResolver.delete(uri, where, args);
            }
        }
        return deletedRows;
    }

    @Override
    public int getItemCount() {
        return videoFiles.size();
    }

    public void addVideo(ArrayList<VideoFile> list) {
        videoFiles.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Clears the list and rebinds everything; getItemCount then returns 0.
     */
    public void removeVideos(){
        videoFiles.clear();
        notifyDataSetChanged();
    }
    /**
     * Rebinds every row, so the highlight is recomputed from the currently stored video id.
     */
    public void update(){
        notifyDataSetChanged();
    }

    /**
     * Looks up the four row views once per holder, so binding does not search the layout each
     * time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView filename,videoDuration;
        ImageView thumb , menumore;

        public MyViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            menumore = itemView.findViewById(R.id.menu_more);
            filename = itemView.findViewById(R.id.video_file_name);
            videoDuration = itemView.findViewById(R.id.video_duration);
        }
    }
}
