/* SKELETON: compile placeholder, to be written. */
package com.dormeren.xdplayer.firegment.settings;

import android.database.sqlite.SQLiteOpenHelper;
import androidx.fragment.app.Fragment;

public class SettingFragment extends Fragment {
    public static SQLiteOpenHelper historyDB;

    public static void updateHistory() {
    }
}
