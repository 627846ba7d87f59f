package com.dormeren.xdplayer.firegment.menu_bottom;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.adpters.SongsAdapter;
import com.dormeren.xdplayer.models.SongModel;

import java.util.ArrayList;

/**
 * The music tab: every song from MainActivity.allMusice, or the search result while isSearch is set.
 */
public class MusiceFragment extends Fragment {

    public static RecyclerView RVMusice;
    public static SongsAdapter songsAdapter;
    EditText search_musice;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_musice, container, false);
        RVMusice = view.findViewById(R.id.RVMusice);
        search_musice = view.findViewById(R.id.search_musice);
        RVMusice.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        removeMusice(getContext());
        addMusice(getContext(), MainActivity.allMusice);

        search_musice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MainActivity.isSearch = true;
                MainActivity.searchMusice = MainActivity.getSearchMusice(getContext(), s.toString());
                removeMusice(getContext());
                addMusice(getContext(), MainActivity.searchMusice);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /**
     * Puts in a new adapter with an empty list of its own: the old list stays whole, because the
     * completion listener of the song playing may still step through it.
     */
    public static void removeMusice(Context context) {
        songsAdapter = new SongsAdapter(context, context.getContentResolver(), new ArrayList<SongModel>());
        RVMusice.setAdapter(songsAdapter);
    }

    /**
     * Copies songs into the adapter's own list, so clearing it never clears allMusice or searchMusice.
     */
    public static void addMusice(Context context, ArrayList<SongModel> songs) {
        songsAdapter.addSongs(songs);
    }
}
