/*
 * Shows video entries in a RecyclerView: each row has the title, a Glide thumbnail loaded from the
 * file, and the formatted duration. The row whose id matches the id stored by PreferenceHelper is
 * tinted blue. Tapping a row starts PlayerActivty with that entry's details, then stops any
 * playing song and hides MainActivity's mini player; this is refused while MainActivity reports
 * PIP mode. Each row's menu either deletes the file from disk, from the list and from MediaStore,
 * or shares it through a chooser. The list lives in a static field, so each constructor call
 * replaces the list that every instance reads.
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

import androidx.annotation.NonNull;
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

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private Context mContext;
    private ContentResolver contentResolver;
    /**
     * Holds the caller's list object itself, not a copy. Removals here, addVideo and removeVideos
     * therefore also change the caller's list, and a later constructor call swaps the list under
     * any older adapter.
     */
    static ArrayList<VideoFile> videoFilesH;
    View view;

    public HistoryAdapter(Context mContext, ContentResolver contentResolver, ArrayList<VideoFile> videoFilesH) {
        this.mContext = mContext;
        this.videoFilesH = videoFilesH;
        this.contentResolver = contentResolver ;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        view = LayoutInflater.from(mContext).inflate(R.layout.video_item,parent,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        holder.filename.setText(videoFilesH.get(position).getTitle());
        Glide.with(mContext)
                .load(new File(videoFilesH.get(position).getPath()))
                .into(holder.thumb);

        // A new helper is built on every bind, so a changed stored id shows up the next time rows
        // are rebound. equals is called on the stored id, so getVideoId has to return a non-null
        // value.
        PreferenceHelper preferenceHelper = new PreferenceHelper(mContext);
        String id = preferenceHelper.getVideoId();

        // Both branches set a colour because holders are recycled; without the else, a reused row
        // that was once blue would stay blue.
        if(id.equals(videoFilesH.get(position).getId())){
            holder.filename.setTextColor(Color.parseColor("#2196F3"));
        }else{
            holder.filename.setTextColor(Color.parseColor("#FFFFFF"));
        }
        long duration = videoFilesH.get(position).getDuration();
        holder.videoDuration.setText(Prodects.timerMaker(duration));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(MainActivity.isPIP){
                    Toast.makeText(mContext,"First Please close PIP Mode To Open An Other Video",Toast.LENGTH_SHORT).show();
                }else{
                    String path = videoFilesH.get(position).getPath();
                    String name = videoFilesH.get(position).getTitle();
                    // position here is the index captured when the row was bound, and it is also
                    // sent as "p".
                    Intent intent = new Intent(mContext, PlayerActivty.class);
                    intent.putExtra("path",path);
                    intent.putExtra("title",name);
                    intent.putExtra("type","h");
                    intent.putExtra("p",position);
                    intent.putExtra("id",videoFilesH.get(position).getId());
                    mContext.startActivity(intent);
                    // Opening a video stops a playing song and cancels notification id 8. It uses
                    // SongsAdapter's static manager, which stays null until a SongsAdapter has
                    // been constructed.
                    if(MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()){
                        MainActivity.mediaPlayer.stop();
                        SongsAdapter.notificationManagerCompat.cancel(KillNotificationsService.NOTIFICATION_ID);
                    }

                    // The mini player is hidden whether or not a song was playing.
                    MainActivity.mini_palyer.setVisibility(View.GONE);

                }


            }
        });
        holder.menumore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //displaying the popup
                PopupMenu popupMenu = new PopupMenu(mContext, view);

                popupMenu.getMenuInflater().inflate(R.menu.pop_up, popupMenu.getMenu());
                popupMenu.show();
                //adding click listener
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {

                            case R.id.deleteFile:

                                // deleteItem's boolean picks the toast text, and it uses the index
                                // captured at bind time.
                                Toast.makeText(mContext,deleteItem(videoFilesH.get(position).getPath(),position) ? "File Deleted" : "File Not Deleted",Toast.LENGTH_LONG).show();
                                break;
                            case R.id.shareFile:
                                String path = videoFilesH.get(position).getPath();
                                String text = "I Found This Super Cool Video Player App With No Ads ;), \n And" +" You Can Free download this App Form PlayStore. \n\n" + "https://play.google.com/store/app/details?id=com.dormeren.xdplayer" + "\n\n";

                                Intent sharint = new Intent(Intent.ACTION_SEND);
                                sharint.setType("text/plain");
                                sharint.putExtra(Intent.EXTRA_SUBJECT,"Share");
                                sharint.putExtra(Intent.EXTRA_TEXT, text);

                                // A content URI from the FileProvider, read through the granted permission
                                Uri chareUri = Prodects.shareUri(mContext, path);
                                sharint.putExtra(Intent.EXTRA_STREAM, chareUri);
                                sharint.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                sharint.setType("video/*");
                                mContext.startActivity(Intent.createChooser(sharint, "ShareVia"));

                                break;


                        }
                        return true;
                    }
                });
            }
        });

    }

    /**
     * Nothing happens below API 26, where java.nio.file is unavailable, or when the file is
     * missing. In those cases the list, the adapter and MediaStore are all left unchanged.
     * Returns whether the file was deleted.
     */
    private boolean deleteItem(String path, int position) {
        // The file is removed first, and the list and adapter are updated only if that delete did
        // not throw. Deleting index 1 of 5 leaves 4 items, and rows from index 1 on are rebound so
        // their listeners capture their new indices. The MediaStore row count is ignored, so true
        // is returned even when no row matched.
        File file = new File(path);

        if (file.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.deleteIfExists(Paths.get(path));
                videoFilesH.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, videoFilesH.size());
                deleteFileFromMediaStore(contentResolver, file);
                return true;


            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return false;

    }
    /**
     * Deletes rows in the external Files collection whose DATA column equals the file's path and
     * returns how many were removed, 0 when none matched. The canonical path is tried first, with
     * symbolic links and ".." resolved; if resolving throws, it falls back to the absolute path.
     */
    public static int deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (final IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");

        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

        // retry with the absolute path when it differs from the canonical one
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();

            // If both paths are the same string, a second query would match nothing again, so
            // result (0) is returned.
            if (!absolutePath.equals(canonicalPath)) {

                return contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});

            }
        }

        return result;
    }


    @Override
    public int getItemCount() {
        return videoFilesH.size();
    }

    /**
     * Caches the row's four views so binding does not search the layout again.
     */
    public  class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView thumb ,menumore;
        TextView filename, videoDuration;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            menumore = itemView.findViewById(R.id.menu_more);
            filename = itemView.findViewById(R.id.video_file_name);
            videoDuration = itemView.findViewById(R.id.video_duration);
        }
    }

    /**
     * Appends and redraws every row. removeVideos empties the shared list, which is also the
     * caller's list.
     */
    public void addVideo(ArrayList<VideoFile> videoFiles){
        videoFilesH.addAll(videoFiles);
        notifyDataSetChanged();
    }
    public void removeVideos(){
        videoFilesH.clear();
        notifyDataSetChanged();
    }
}
