/*
 * Drives the Online tab under Robolectric and checks each result on the screen or the player it
 * opens. The first test selects the tab and checks the toast for an empty address. It then types a
 * file URI and follows the Play button into OnlinePlayer. It presses each player control and reads
 * the result back from the PlayerView and its SimpleExoPlayer. The second test checks that the
 * settings button swaps the static MainActivity.active to the settings fragment, and that the tab
 * keeps it after a round trip through the file list.
 */
package com.dormeren.xdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.dormeren.xdplayer.playes.OnlinePlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** An address typed on the Online tab plays in OnlinePlayer, with its controls. */
public class OnlineTest extends AppTestBase {

    @Test
    public void typedAddressPlaysWithItsControls() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.bottomNav.setSelectedItemId(R.id.online_playe);
        idle();
        assertEquals("Online Player", MainActivity.toolbar.getTitle().toString());
        // Play is pressed while the address field is still empty, so the latest toast must be the
        // one asking for an address.
        click(main.findViewById(R.id.play_online));
        assertEquals("Please Enter the Url", ShadowToast.getTextOfLatestToast());

        // A file URI of the test video under media stands for a typed address; the same string is
        // compared with the URI of the player's current media item, so it must reach ExoPlayer
        // unchanged.
        String url = Uri.fromFile(new File(media, "Movies/Beach.mp4")).toString();
        ((EditText) main.findViewById(R.id.online_url)).setText(url);
        click(main.findViewById(R.id.play_online));
        // The player is only reachable through the PlayerView of the started OnlinePlayer, so the
        // SimpleExoPlayer is taken from the view.
        OnlinePlayer player = follow(main, OnlinePlayer.class);
        PlayerView view = player.findViewById(R.id.player_view);
        SimpleExoPlayer exo = (SimpleExoPlayer) view.getPlayer();
        assertEquals(url, exo.getCurrentMediaItem().playbackProperties.uri.toString());

        // Choosing a speed both sets the playback speed and hides the bar again.
        click(player.findViewById(R.id.speed));
        assertEquals(View.VISIBLE, player.findViewById(R.id.speed_bar).getVisibility());
        click(player.findViewById(R.id.one5));
        assertEquals(1.5f, exo.getPlaybackParameters().speed, 0f);
        assertEquals(View.GONE, player.findViewById(R.id.speed_bar).getVisibility());
        // 0.5 is chosen without reopening the bar, so this checks only the button's effect on the
        // speed, not the bar.
        click(player.findViewById(R.id.zero5));
        assertEquals(0.5f, exo.getPlaybackParameters().speed, 0f);

        // Lock and unlock are checked through the PlayerView's controller flag rather than through
        // which button is visible.
        click(player.findViewById(R.id.bt_lock));
        assertFalse(view.getUseController());
        click(player.findViewById(R.id.bt_unlock));
        assertTrue(view.getUseController());

        // The first press of the fit button gives fill mode, the equlizer button sets repeat-one,
        // and the CC button hides the subtitle view.
        click(player.findViewById(R.id.bt_fit));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.getResizeMode());
        click(player.findViewById(R.id.equlizer));
        assertEquals(Player.REPEAT_MODE_ONE, exo.getRepeatMode());
        click(player.findViewById(R.id.bt_cc));
        assertEquals(View.GONE, player.findViewById(R.id.exo_subtitles).getVisibility());
    }

    @Test
    public void settingsButtonOpensSettingsAndTheTabReturnsThere() {
        MainActivity main = start(MainActivity.class);
        main.bottomNav.setSelectedItemId(R.id.online_playe);
        idle();
        click(main.findViewById(R.id.open_setting));
        // active is compared by identity; after leaving for the file list and coming back to the
        // Online tab, the settings fragment must still be the shown one and the toolbar stays
        // hidden.
        assertTrue(MainActivity.active == MainActivity.settingFragment);
        main.bottomNav.setSelectedItemId(R.id.filelist);
        idle();
        main.bottomNav.setSelectedItemId(R.id.online_playe);
        idle();
        assertTrue(MainActivity.active == MainActivity.settingFragment);
        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
    }
}
