/* SKELETON: compile placeholder, to be written. */
package com.dormeren.xdplayer.firegment.menu_bottom;

import android.content.Context;
import androidx.fragment.app.Fragment;
import com.dormeren.xdplayer.models.SongModel;
import java.util.ArrayList;

public class MusiceFragment extends Fragment {
    public static void removeMusice(Context context) {
    }

    public static void addMusice(Context context, ArrayList<SongModel> songs) {
    }
}
