/* SKELETON: compile placeholder, to be written. */
package com.dormeren.xdplayer.firegment.folders;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dormeren.xdplayer.adpters.FolderVideoAdapter;
import com.dormeren.xdplayer.models.VideoFile;
import java.util.ArrayList;

public class FolderVideosFragment extends Fragment {
    public static FolderVideoAdapter videoFolderAdapter;
    public static SwipeRefreshLayout swip;
    public static ArrayList<VideoFile> videoFileArrayList = new ArrayList<>();
    public static String myFolderName;

    public static ArrayList<VideoFile> getAllVideos(Context context, String folderName) {
        return new ArrayList<>();
    }
}
