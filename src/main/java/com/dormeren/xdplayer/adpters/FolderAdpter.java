/*
 * Lists folder names and opens the tapped folder through MainActivity.openFolder. The same tap
 * also stops MainActivity.mediaPlayer when it is playing, cancels that playback's notification
 * through SongsAdapter.notificationManagerCompat, and hides MainActivity.mini_palyer. The list
 * given to the constructor is kept by reference, and addFolders and removeFolders edit it in place
 * before redrawing every row.
 */
package com.dormeren.xdplayer.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.utils.KillNotificationsService;

import java.util.ArrayList;

public class FolderAdpter extends RecyclerView.Adapter<FolderAdpter.MyHolder> {
    private ArrayList<String> folderNames;
    private Context mContext;

    public FolderAdpter(ArrayList<String> folderNames, Context mContext) {
        // The caller's list is kept rather than copied, so addFolders and removeFolders also
        // change the caller's list.
        this.folderNames = folderNames;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.folder_item,parent,false);

        return new FolderAdpter.MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {

        holder.folder.setText(folderNames.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same string shown in the row is passed on as the folder to open.
                MainActivity.openFolder(mContext,folderNames.get(position));
                // The null check covers the case where no player exists yet. The player is
                // stopped, and its notification under KillNotificationsService.NOTIFICATION_ID is
                // cancelled, only while it is playing.
                if(MainActivity.mediaPlayer!=null){
                    if(MainActivity.mediaPlayer.isPlaying()){
                        MainActivity.mediaPlayer.stop();
                        SongsAdapter.notificationManagerCompat.cancel(KillNotificationsService.NOTIFICATION_ID);

                    }
                }
                // The mini player is hidden on every tap, whether or not anything was playing.
                MainActivity.mini_palyer.setVisibility( View.GONE );

            }
        });

    }

    @Override
    public int getItemCount() {
        return folderNames.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView folder;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            folder=itemView.findViewById( R.id.folderName );

        }
    }
    /**
     * Appends rather than replaces, so callers clear with removeFolders first to show a new set.
     */
    public void addFolders(ArrayList<String> folderNames) {
        this.folderNames.addAll(folderNames);
        notifyDataSetChanged();
    }

    public void removeFolders() {
        // Clearing and then redrawing everything leaves an empty list until addFolders is called.
        this.folderNames.clear();
        notifyDataSetChanged();
    }
}
