package com.dormeren.xdplayer.firegment.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.adpters.HistoryAdapter;
import com.dormeren.xdplayer.models.VideoFile;

import java.util.ArrayList;

/**
 * Settings screen of the online tab: the history of played videos, newest first. PlayerActivty
 * steps through historyList when it was opened from here.
 */
public class SettingFragment extends Fragment {
    /**
     * Made again on every attach, so a new MainActivity gets a working one after the last was
     * closed on exit.
     */
    public static HistoryDB historyDB;
    public static ArrayList<VideoFile> historyList = new ArrayList<>();
    static HistoryAdapter historyAdapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        historyDB = new HistoryDB(context.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        ImageView back = view.findViewById(R.id.back_setting);
        RecyclerView RVHistory = view.findViewById(R.id.RVHistory);
        historyAdapter = new HistoryAdapter(getContext(), getContext().getContentResolver(), historyList);
        RVHistory.setAdapter(historyAdapter);
        RVHistory.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.colseSetting(getContext());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the player, the video just played moves to the top.
        updateHistory();
    }

    public static void updateHistory() {
        historyAdapter.removeVideos();
        historyAdapter.addVideo(historyDB.getHistory());
    }
}
