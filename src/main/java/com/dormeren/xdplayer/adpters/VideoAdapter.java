/*
 * Shows video files as rows with a thumbnail, title, duration and overflow menu, and a row tap
 * opens PlayerActivty. onCreateViewHolder inflates a row and MyViewHolder caches its views.
 * onBindViewHolder fills those views from the list and attaches click, long-click and menu
 * listeners, each of which captures the row's position. The backing list is a static field, so
 * every instance of this adapter reads and edits the same list, and the latest constructor call
 * decides which list that is. Deletion removes the file, then the list entry, then its MediaStore
 * row, in that order.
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
import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.models.VideoFile;
import com.dormeren.xdplayer.playes.PlayerActivty;
import com.dormeren.xdplayer.preference.PreferenceHelper;
import com.dormeren.xdplayer.utils.KillNotificationsService;
import com.dormeren.xdplayer.utils.Prodects;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Static but assigned through this in the constructor, so it is one list shared by all
     * instances. addVideo, removeVideos and deletions change whatever list the last constructor
     * received.
     */
    static ArrayList<VideoFile> videoFiles;
    /**
     * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    View view;
    private ContentResolver contentResolver;

    /**
     * contentResolver is used only to remove MediaStore rows when a file is deleted.
     */
    public VideoAdapter(Context mContext,ContentResolver contentResolver, ArrayList<VideoFile> videoFiles) {
        this.mContext = mContext;
        this.videoFiles = videoFiles;
        this.contentResolver = contentResolver;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.video_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.filename.setText(videoFiles.get(position).getTitle());

        // Glide decodes the thumbnail straight from the file at the row's path.
        Glide.with(mContext).load(new File(videoFiles.get(position).getPath())).into(holder.thumb);

        // The stored video id marks one row in blue, and every other row is set back to white,
        // because a recycled holder keeps the colour of the row it showed before.
        PreferenceHelper preferenceHelper = new PreferenceHelper(mContext);
        String id = preferenceHelper.getVideoId();

        if (id.equals(videoFiles.get(position).getId())){
            holder.filename.setTextColor(Color.parseColor("#2196F3"));
        }else {
            holder.filename.setTextColor(Color.parseColor("#FFFFFF"));
        }

        long duration = videoFiles.get(position).getDuration();

        holder.videoDuration.setText(Prodects.timerMaker(duration));

        // position is captured when the row is bound. It still matches the row after a deletion
        // only because deleteItem makes the later rows rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While MainActivity reports picture-in-picture, a tap shows a toast and opens
                // nothing.
                if (MainActivity.isPIP){
                    Toast.makeText(mContext,"First Please close PIP Mode To Open An Other Video",Toast.LENGTH_SHORT).show();

                }else {

                String path = videoFiles.get(position).getPath();
                String vTitle = videoFiles.get(position).getTitle();
                Intent startPlayer = new Intent(mContext, PlayerActivty.class);
                startPlayer.putExtra("path",path);
                startPlayer.putExtra("title",vTitle);
                startPlayer.putExtra("type","v");
                startPlayer.putExtra("p",position);
                startPlayer.putExtra("id",videoFiles.get(position).getId());
                mContext.startActivity(startPlayer);

                // Audio is stopped after the video player starts, and notification 8 is cancelled,
                // but only if it is playing. The mini player is hidden either way.
                if (MainActivity.mediaPlayer != null){
                    if (MainActivity.mediaPlayer.isPlaying()){
                        MainActivity.mediaPlayer.stop();
                        SongsAdapter.notificationManagerCompat.cancel(KillNotificationsService.NOTIFICATION_ID);
                    }
                }
                MainActivity.mini_palyer.setVisibility(View.GONE);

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
                                // deleteItem does all the work; the toast only reports its boolean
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

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press hands the row to MainActivity.showDeleteUI with "v" and the
                // position, separate from the popup menu's delete.
                MainActivity.showDeleteUI("v",mContext,position);

                return true;
            }
        });

    }

    /**
     * Does nothing unless the file exists and the device is on API 26 (O) or later, because Files
     * and Paths need that level. If deleteIfExists throws, the list and MediaStore are left
     * unchanged. Returns whether the file was deleted.
     */
    private boolean deleteItem (String path,int position) {
        File file = new File(path);
        if(file.exists()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.deleteIfExists(Paths.get(path));
                    videoFiles.remove(position);
                    notifyItemRemoved(position);
                    // Rebinding the rows from position onward refreshes the positions their click
                    // listeners captured. For example, after deleting row 2 of 5, the old row 3
                    // becomes row 2 and is rebound with position 2.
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
     * Removes the MediaStore row whose data column equals the file's path. It tries the canonical
     * path first, then the absolute path if that matched nothing and the two differ; they differ,
     * for example, when the path runs through a symbolic link, and the index may hold either form.
     * If resolving the canonical path throws, both values are the absolute path, so only one
     * delete runs. Returns the number of rows removed, 0 when neither matched.
     */
    public static int deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The external Files collection covers all media types, so a video's row is found here;
        // MediaStore.Audio.Media.DATA names the same data column shared by every media table.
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
    public void removeVideos(){

            // The count is read before clear, because afterwards size() is 0 and the removal range
            // would be empty.
            int size = videoFiles.size();
            videoFiles.clear();
            notifyItemRangeRemoved(0, size);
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
