/*
 * Shows the videos of one folder with thumbnail, title and duration, and highlights the row whose
 * id matches the stored video id. A tap starts PlayerActivty with the row's path, title, id and
 * position, then stops MainActivity.mediaPlayer if it is playing and hides the mini player; while
 * MainActivity.isPIP is set, the tap only shows a toast. A long press hands the position to
 * MainActivity.showDeleteUI. The popup menu either shares the file as a content URI or deletes it
 * from disk, from this list and from MediaStore. videoFiles is static, so every instance shares
 * the list last given to a constructor.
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

public class FolderVideoAdapter extends RecyclerView.Adapter<FolderVideoAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Static: each constructor call replaces the list that every instance reads.
     */
    static ArrayList<VideoFile> videoFiles;
    private ContentResolver contentResolver;
    /**
     * Holds only the most recently inflated row.
     */
    View view;
    public FolderVideoAdapter(Context mContext, ContentResolver contentResolver, ArrayList<VideoFile> videoFiles) {
        this.mContext = mContext;
        this.videoFiles = videoFiles;
        this.contentResolver = contentResolver;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        view = LayoutInflater.from(mContext).inflate(R.layout.video_item,parent,false);
        return  new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {


        holder.filename.setText(videoFiles.get(position).getTitle());
        Glide.with(mContext)
                .load(new File(videoFiles.get(position).getPath()))
                .into(holder.thumb);
        PreferenceHelper preferenceHelper=new PreferenceHelper( mContext );
        // The stored video id is compared with each row's id; a match is drawn blue, every other
        // row white.
        if(preferenceHelper.getVideoId().equals(videoFiles.get(position).getId()) ){
            holder.filename.setTextColor(Color.parseColor("#2196F3"));
        }else{
            holder.filename.setTextColor(Color.parseColor("#FFFFFF"));
        }
        long dur=videoFiles.get(position).getDuration();
        holder.videoDuration.setText(Prodects.timerMaker(dur));

        holder.itemView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While picture-in-picture is active, no player is started and nothing else on the
                // tap runs.
                if(MainActivity.isPIP){
                    Toast.makeText(mContext, "First Please close PIP Mode To Open An Other Video", Toast.LENGTH_SHORT).show();

                }else{
                    String videoName=videoFiles.get(position).getTitle();
                    String path=videoFiles.get(position).getPath();

                    Intent intent=new Intent(mContext, PlayerActivty.class);
                    intent.putExtra("path",path);
                    intent.putExtra("title",videoName);
                    intent.putExtra("type","fv");
                    // p is the position at bind time, so it indexes videoFiles as it stood when
                    // this row was last bound.
                    intent.putExtra( "p",position );
                    intent.putExtra( "id",videoFiles.get(position).getId());

                    mContext.startActivity(intent);
                    // Background playback stops only after the player screen has been asked to
                    // start, and only if it is playing.
                    if(MainActivity.mediaPlayer!=null){
                        if(MainActivity.mediaPlayer.isPlaying()){
                            MainActivity.mediaPlayer.stop();
                            SongsAdapter.notificationManagerCompat.cancel(KillNotificationsService.NOTIFICATION_ID);

                        }



                    }
                    // Unlike the folder list, the mini player is null-checked here before it is
                    // hidden.
                    if(MainActivity.mini_palyer!=null){
                        MainActivity.mini_palyer.setVisibility( View.GONE );
                    }
                }
            }
        } );
        holder.menumore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is anchored to the tapped more icon; its listener is set after show,
                // which still works because items can only be tapped later.
                PopupMenu popupMenu = new PopupMenu(mContext,view);
                popupMenu.getMenuInflater().inflate(R.menu.pop_up,popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()){
                            case R.id.shareFile:
                                String path=videoFiles.get(position).getPath();
                                String link="https://play.google.com/store/app/details?id=com.dormeren.xdplayer";

                                // The text body, subject and file stream all go into one
                                // ACTION_SEND intent.
                                String body="I Found This Super Cool Video Player App With No Ads ;), \n And You Can Free download this App Form PlayStore. \n\n"+link+"\n\n";
                                String subject="Share";
                                Intent sharintent=new Intent(Intent.ACTION_SEND);
                                sharintent.setType("text/plain");
                                sharintent.putExtra(Intent.EXTRA_SUBJECT,subject);
                                sharintent.putExtra(Intent.EXTRA_TEXT,body);
                                // A content URI from the FileProvider, read through the granted permission
                                sharintent.putExtra(Intent.EXTRA_STREAM, Prodects.shareUri(mContext, path));
                                sharintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                sharintent.setType("video/*");
                                mContext.startActivity(Intent.createChooser(sharintent,"ShareVia"));
                                break;
                            case R.id.deleteFile:
                                // The toast reports the boolean that deleteItem returns.
                                Toast.makeText(mContext, deleteItem(videoFiles.get(position).getPath(),position) ? "File Deleted" : "File Not Deleted", Toast.LENGTH_LONG).show();
                                break;
                        }
                        // Returning true marks every menu item as handled.
                        return true;
                    }
                });
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no ordinary click fires after it and
                // the player does not open.
                MainActivity.showDeleteUI("f",mContext,position);
                return true;
            }
        });


    }

    /**
     * Files and Paths need API 26, so the whole removal runs only from Android O upward. A path
     * that no longer exists is skipped. Returns whether the file was deleted.
     */
    private boolean deleteItem(String path, int position) {
        File file=new File(path);
        if(file.exists()){
            try {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    Files.deleteIfExists(Paths.get(path));
                    // The list entry is removed only after the file is gone.
                    // notifyItemRangeChanged then rebinds the rows that moved up, so their
                    // listeners capture their new positions. For example, deleting row 2 of 6
                    // leaves 5 rows, and rows from 2 onward are rebound.
                    videoFiles.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position,videoFiles.size());
                    // The row count returned by the MediaStore delete is not used; success here
                    // means only that the file and the list entry were removed.
                    deleteFileFromMediaStore(contentResolver,file);
                    return true;

                }
            } catch (IOException e) {
                // An I/O failure is only logged, and the method falls through to return false.
                e.printStackTrace();
            }
        }
        return false;




    }
    // Removes the MediaStore row by canonical path, retrying with the absolute path when nothing matched.
    public static int deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;

        try {
            // The canonical path resolves links and ".." segments; if that fails, the absolute
            // path is used instead.
            canonicalPath = file.getCanonicalPath();

        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }


        // The "external" files table is matched on its DATA column, with the path bound to the ?
        // placeholder.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });

        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();

            // The retry runs only when nothing matched and the two paths differ, for example when
            // the file sits under a linked directory; otherwise 0 is returned.
            if (!absolutePath.equals(canonicalPath)) {

                return contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
            }
        }

        // The number of MediaStore rows deleted by the first query.
        return result;
    }


    @Override
    public int getItemCount() {
        return videoFiles.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb,menumore;
        TextView filename,videoDuration;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb=itemView.findViewById(R.id.thumb);
            menumore=itemView.findViewById(R.id.menu_more);
            filename=itemView.findViewById(R.id.video_file_name);
            videoDuration=itemView.findViewById(R.id.video_duration);
        }

    }
    public void addVideo(ArrayList<VideoFile> videoFiles) {
        // Appends to the shared list rather than replacing it, so callers clear it with
        // removeVideos first to show a new folder.
        this.videoFiles.addAll(videoFiles);
        notifyDataSetChanged();
    }

    public void removeVideos() {
        // The size is read before clear so the removal notice covers the rows that were there.
        int size = this.videoFiles.size();
        this.videoFiles.clear();
        notifyItemRangeRemoved(0,size);
        notifyDataSetChanged();
    }

}
