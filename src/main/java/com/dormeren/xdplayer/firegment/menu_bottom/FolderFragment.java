/*
 * Lists the folders that hold videos. It queries each video's folder name and path from
 * MediaStore, ordered by folder name, and keeps each name once if its file exists. It then stores
 * the list in MainActivity.folderList and gives that same list to the adapter.
 */
package com.dormeren.xdplayer.firegment.menu_bottom;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.adpters.FolderAdpter;

import java.io.File;
import java.util.ArrayList;

public class FolderFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.RVFolder);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Each folder that holds a video is listed once.
        ArrayList<String> folders = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA};
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // The name is skipped when the file is gone or the name is already listed.
                // Example: rows (Camera, file present), (Camera, file present), (Movies, file
                // gone) give [Camera]. Two folders with the same display name at different paths
                // become one entry.
                if (new File(cursor.getString(1)).exists() && !folders.contains(name)) {
                    folders.add(name);
                }
            }
            cursor.close();
        }
        // The adapter gets this same list object, not a copy.
        MainActivity.folderList = folders;
        recyclerView.setAdapter(new FolderAdpter(MainActivity.folderList, getContext()));
        return view;
    }
}
