/*
 * Tests the music tab against three fixture songs: the list, search, playback, the mini player,
 * the notification and the song row menu. openMusic starts MainActivity on the music tab and keeps
 * its list, search types into the search field, and tap clicks a row by adapter position. press
 * hands a notification action's intent to NotifationReceiver, and endSong advances the clock by
 * the current song's length so the next one starts. assertPlaying checks that the mini player, the
 * notification and the shared player all agree. The tests trace next, previous and song-end moves,
 * including wrap-around at either end and which list they follow.
 */
package com.dormeren.xdplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.xdplayer.utils.KillNotificationsService;
import com.dormeren.xdplayer.utils.NotifationReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubs.media.MediaDecoderStandIn;
import stubs.media.MediaStoreProvider;

/** Music list and search, playback with mini player and notification, and the song row menu. */
public class MusicTest extends AppTestBase {
    /**
     * This is the full title. The list cuts it to "Zebra Night Over The ..." while the mini player
     * and notification show it whole.
     */
    static final String ZEBRA = "Zebra Night Over The Long River";
    MainActivity main;
    RecyclerView list;

    void openMusic() {
        main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavView)).setSelectedItemId(R.id.musice);
        idle();
        list = main.findViewById(R.id.RVMusice);
    }

    void search(String text) {
        ((EditText) main.findViewById(R.id.search_musice)).setText(text);
        idle();
    }

    void tap(int row) {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so only
        // shown rows can be tapped.
        click(list.findViewHolderForAdapterPosition(row).itemView);
    }

    Notification note() {
        // Returns null once the notification under that id is gone, which the cancel button leads
        // to.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(KillNotificationsService.NOTIFICATION_ID);
    }

    /** Notification button 0 previous, 1 play/pause, 2 next, 3 cancel. */
    void press(int button) {
        // The action's PendingIntent keeps the intent it wraps, and that intent is delivered
        // straight to a new receiver, as a broadcast would deliver it.
        new NotifationReceiver().onReceive(app, shadowOf(note().actions[button].actionIntent).getSavedIntent());
        idle();
    }

    void endSong() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.mediaPlayer.getDuration()));
    }

    void assertPlaying(String title, String artist, int seconds) {
        assertEquals(View.VISIBLE, MainActivity.mini_palyer.getVisibility());
        assertEquals(title + "/" + artist, MainActivity.song_title_mini.getText() + "/" + MainActivity.song_art_mini.getText());
        assertEquals(title + "/" + artist, note().extras.getCharSequence(Notification.EXTRA_TITLE) + "/"
                + note().extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        // The duration is in milliseconds and is cut to whole seconds, so 4000 ms gives 4.
        assertEquals(seconds, MainActivity.mediaPlayer.getDuration() / 1000);
    }

    @Test
    public void musicTabListsSongsSearchesAndBackListsAll() {
        openMusic();
        assertEquals(View.GONE, MainActivity.toolbar.getVisibility());
        // Layout order gives the header "All Audios", the empty search field, then title, artist
        // and length for each song: 2 + 3 × 3 = 11 texts.
        assertEquals(asList("All Audios", "", "Morning Song", "Ann", "0:04", "Zebra Night Over The ...", "Bo", "0:03",
                "evening", "<unknown>", "0:02"), texts(main.findViewById(R.id.main_fragment)));
        search("zeb");
        assertTrue(MainActivity.isSearch);
        // Lowercase "zeb" matches "Zebra", so the search ignores case.
        assertEquals(asList("Zebra Night Over The ...", "Bo", "0:03"), texts(list));
        main.onBackPressed();
        idle();
        assertFalse(MainActivity.isSearch);
        // Nine texts are three rows of three, since the header lies outside the list.
        assertEquals(9, texts(list).size());
        assertEquals(3, MainActivity.allMusice.size());
    }

    @Test
    public void tapPlaysAndMiniPlayerAndNotificationControlIt() {
        openMusic();
        tap(0);
        assertPlaying("Morning Song", "Ann", 4);
        // From row 0, next gives row 1 and previous gives row 0 again. When Morning Song ends,
        // play moves on to the next row.
        click(MainActivity.play_next);
        assertPlaying(ZEBRA, "Bo", 3);
        click(MainActivity.play_per);
        assertPlaying("Morning Song", "Ann", 4);
        endSong();
        assertPlaying(ZEBRA, "Bo", 3);
        // The mini player button toggles pause and play on the same song.
        click(MainActivity.play_mini);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        click(MainActivity.play_mini);
        assertPlaying(ZEBRA, "Bo", 3);
        // Notification next moves from row 1 to evening. Play/pause pressed twice pauses and
        // resumes, then previous returns to row 1.
        press(2);
        assertPlaying("evening", "<unknown>", 2);
        press(1);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        press(1);
        press(0);
        assertPlaying(ZEBRA, "Bo", 3);
        // Cancel hides the mini player, removes the notification and stops the player.
        press(3);
        assertEquals(View.GONE, MainActivity.mini_palyer.getVisibility());
        assertNull(note());
        assertFalse(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void songRowMenuSharesAndDeletes() {
        openMusic();
        menu(0, R.id.shareFile);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertSharesFile(send, new File(media, "Music/morning.mp3"));
        // Deleting row 2 removes evening's file. Six texts are left, two rows of three, and
        // getMusice, queried again, finds two songs.
        menu(2, R.id.deleteFile);
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(media, "Music/evening.mp3").exists());
        assertEquals(6, texts(list).size());
        assertEquals(2, MainActivity.getMusice(app).size());
    }

    @Test
    public void aSongThatCannotBeDecodedIsRefusedAndPlayingGoesOn() throws Exception {
        Files.write(new File(media, "Music/broken.mp3").toPath(), "not a song".getBytes());
        MediaStoreProvider.install(media);
        MediaDecoderStandIn.install(app);
        openMusic();
        // Row 2 is the broken file, so it is refused with a toast and the mini player stays
        // hidden.
        tap(2);
        assertEquals("Can't Play This Song", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, MainActivity.mini_palyer.getVisibility());
        tap(1);
        assertPlaying(ZEBRA, "Bo", 3);
        ShadowToast.reset();
        // The song after row 1 is the broken one, so when Zebra ends playback is refused, the mini
        // player is hidden and the notification is removed.
        endSong();
        assertEquals("Can't Play This Song", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, MainActivity.mini_palyer.getVisibility());
        assertNull(note());
    }

    @Test
    public void aRecreatedMainScreenKeepsThePlayingSong() {
        // Built directly so that recreate can be called on it, and added to controllers so that
        // teardown still ends it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        idle();
        main = c.get();
        main.bottomNav.setSelectedItemId(R.id.musice);
        idle();
        list = main.findViewById(R.id.RVMusice);
        tap(0);
        MediaPlayer playing = MainActivity.mediaPlayer;
        // recreate replaces the activity. The static player stays the same object and keeps
        // playing.
        c.recreate();
        idle();
        assertSame(playing, MainActivity.mediaPlayer);
        assertTrue(playing.isPlaying());
    }

    void menu(int row, int item) {
        // The row's moreS button opens the popup, and its listener is then called with the chosen
        // item.
        click(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.moreS));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    @Test
    public void notificationWrapsAroundTheSearchListThenTheHomeList() {
        openMusic();
        search("e");
        tap(1);
        // In the "e" search list, next from Zebra reaches evening and previous returns to it.
        assertPlaying(ZEBRA, "Bo", 3);
        press(2);
        assertPlaying("evening", "<unknown>", 2);
        click(MainActivity.play_mini);
        click(MainActivity.play_mini);
        assertPlaying("evening", "<unknown>", 2);
        press(0);
        assertPlaying(ZEBRA, "Bo", 3);
        // Once back clears the search, the home list applies. Previous from row 0 wraps to evening
        // at the end, and next from evening wraps to Morning Song.
        main.onBackPressed();
        idle();
        tap(0);
        press(0);
        assertPlaying("evening", "<unknown>", 2);
        press(2);
        assertPlaying("Morning Song", "Ann", 4);
    }

    @Test
    public void songEndStepsThroughTheListItWasTappedIn() {
        openMusic();
        // Evening is tapped at row 2 of the home list, so its end wraps to row 0 of that list even
        // while the search is shown.
        tap(2);
        search("zeb");
        endSong();
        assertPlaying("Morning Song", "Ann", 4);
        // Zebra is tapped in the one-row search list, so when it ends it wraps onto itself even
        // after back shows the home list again.
        tap(0);
        main.onBackPressed();
        idle();
        endSong();
        assertPlaying(ZEBRA, "Bo", 3);
    }
}
