/* SKELETON: compile placeholder, to be written. */
package com.dormeren.xdplayer.firegment.menu_bottom;

import android.content.Context;
import androidx.fragment.app.Fragment;

public class FilesFragment extends Fragment {
    public static void shortTime(Context context) {
    }

    public static void updateMain(Context context) {
    }
}
