/* SKELETON: compile placeholder, to be written. */
package com.dormeren.xdplayer.firegment.menu_bottom;

import androidx.fragment.app.Fragment;

public class FolderFragment extends Fragment {
}
