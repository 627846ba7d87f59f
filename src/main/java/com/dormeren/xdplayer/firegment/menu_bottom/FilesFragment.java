/*
 * Lists every video on the external MediaStore volume. onCreateView keeps its RecyclerView in a
 * static field, so the static shortTime and updateMain can reload the list from outside the
 * fragment. getVideos is the shared query; FolderVideosFragment also uses it with a folder filter.
 */
package com.dormeren.xdplayer.firegment.menu_bottom;

import android.content.Context;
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
import com.dormeren.xdplayer.adpters.VideoAdapter;
import com.dormeren.xdplayer.models.VideoFile;

import java.io.File;
import java.util.ArrayList;

public class FilesFragment extends Fragment {
    /**
     * This is set by onCreateView. shortTime needs it set before it is called.
     */
    static RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);
        recyclerView = view.findViewById(R.id.RVFiles);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        shortTime(getContext());
        return view;
    }

    /**
     * Reloads videoFiles in the order of MainActivity.sort. videoFiles gets a new list, so the
     * list DeleteAdapter was built with is never the one shown here.
     */
    public static void shortTime(Context context) {
        MainActivity.videoFiles = getVideos(context, null, null);
        recyclerView.setAdapter(new VideoAdapter(context, context.getContentResolver(), MainActivity.videoFiles));
    }

    public static void updateMain(Context context) {
        shortTime(context);
    }

    /**
     * Videos that match selection, by title when sort is 2 and newest first when it is 1. Rows
     * whose file is gone are left out.
     */
    public static ArrayList<VideoFile> getVideos(Context context, String selection, String[] args) {
        ArrayList<VideoFile> list = new ArrayList<>();
        // The order of these columns fixes the cursor indexes 0 to 3 read below.
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION
        };
        // Any sort value other than 1 orders by title, not only 2.
        String order = MainActivity.sort == 1 ? MediaStore.Video.Media.DATE_ADDED + " DESC" : MediaStore.Video.Media.TITLE;
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, args, order);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(2);
                // Rows whose file no longer exists are skipped. Example: with three rows and one
                // file gone, the list holds two videos.
                if (new File(path).exists()) {
                    list.add(new VideoFile(cursor.getString(0), cursor.getString(1), path, cursor.getLong(3)));
                }
            }
            // The cursor is closed only when the query returned one; a null cursor gives an empty
            // list.
            cursor.close();
        }
        return list;
    }
}
