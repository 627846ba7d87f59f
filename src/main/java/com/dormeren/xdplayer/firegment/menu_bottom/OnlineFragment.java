/*
 * Shows a text field for a stream address and a play button that starts OnlinePlayer with the
 * trimmed text, or shows a toast when the field is blank. A second button hands the host activity
 * to MainActivity.openSetting to open the settings screen. Both listeners are set up once in
 * onCreateView and read the field only when tapped.
 */
package com.dormeren.xdplayer.firegment.menu_bottom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.playes.OnlinePlayer;

/**
 * Online tab. The typed stream address opens OnlinePlayer with the "Url" extra, and the settings
 * button opens the settings screen of this tab.
 */
public class OnlineFragment extends Fragment {

    EditText online_url;
    TextView play_online;
    ImageView open_setting;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online, container, false);
        online_url = view.findViewById(R.id.online_url);
        play_online = view.findViewById(R.id.play_online);
        open_setting = view.findViewById(R.id.open_setting);

        play_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty, so it shows the
                // toast instead of starting the player.
                String url = online_url.getText().toString().trim();
                if (url.equals("")) {
                    Toast.makeText(getContext(), "Please Enter the Url", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getContext(), OnlinePlayer.class);
                    intent.putExtra("Url", url);
                    startActivity(intent);
                }
            }
        });
        open_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.openSetting(getActivity());
            }
        });
        return view;
    }
}
