/*
 * Lists the videos of one folder. The adapter, the swipe layout, the list and the folder name are
 * static fields, so every instance shares them and they outlive the view. A swipe refresh empties
 * the adapter and reloads the folder named by myFolderName through FilesFragment.getVideos, by way
 * of getAllVideos.
 */
package com.dormeren.xdplayer.firegment.folders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.adpters.FolderVideoAdapter;
import com.dormeren.xdplayer.firegment.menu_bottom.FilesFragment;
import com.dormeren.xdplayer.models.VideoFile;

import java.util.ArrayList;

public class FolderVideosFragment extends Fragment {
    public static FolderVideoAdapter videoFolderAdapter;
    public static SwipeRefreshLayout swip;
    public static ArrayList<VideoFile> videoFileArrayList = new ArrayList<>();
    public static String myFolderName;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_videos, container, false);
        swip = view.findViewById(R.id.swip);
        RecyclerView recyclerView = view.findViewById(R.id.RVFolderVideos);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The rows stay empty until MainActivity.openFolder loads a folder.
        videoFileArrayList = new ArrayList<>();
        // The adapter is built on the fresh empty list set just above.
        videoFolderAdapter = new FolderVideoAdapter(getContext(), getContext().getContentResolver(), videoFileArrayList);
        recyclerView.setAdapter(videoFolderAdapter);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is emptied first. The list is then cleared and replaced by a new
                // one, so the adapter no longer holds videoFileArrayList itself; addVideo hands it
                // the reloaded rows.
                videoFolderAdapter.removeVideos();
                videoFileArrayList.clear();
                videoFileArrayList = getAllVideos(getContext(), myFolderName);
                videoFolderAdapter.addVideo(videoFileArrayList);
            }
        });
        return view;
    }

    /**
     * The videos of one folder in the order of MainActivity.sort. The load ends here, so the
     * refresh spinner stops here.
     */
    public static ArrayList<VideoFile> getAllVideos(Context context, String folderName) {
        // The selection matches the folder name exactly, and folderName is its only argument.
        ArrayList<VideoFile> list = FilesFragment.getVideos(context, "bucket_display_name=?", new String[]{folderName});
        // This needs swip set by onCreateView before any call, since the static field is used
        // here.
        swip.setRefreshing(false);
        return list;
    }
}
