/*
 * Tests MainActivity's video lists against real files. Before each test three videos sit under
 * media: Alpha in Camera, and Beach and Cove in Movies, with rising modification times.
 * MediaStoreProvider indexes them as the media store the app queries. The tests read row texts,
 * check boxes and started intents back from the All Videos, Folders and folder-videos lists and
 * from MainActivity's static delete-mode views. They also check the files on disk after deletes.
 * Helpers wrap options-menu items, a row's popup menu, long presses and confirming the latest
 * alert dialog, each followed by idle().
 */
package com.dormeren.xdplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.xdplayer.adpters.DeleteAdapter;
import com.dormeren.xdplayer.adpters.SongsAdapter;
import com.dormeren.xdplayer.firegment.folders.FolderVideosFragment;
import com.dormeren.xdplayer.playes.PlayerActivty;
import com.dormeren.xdplayer.utils.KillNotificationsService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.media.MediaStoreProvider;

/** All Videos and sort, folders, delete mode, and the row menu of video rows. */
public class VideoTabsTest extends AppTestBase {
    MainActivity a;
    File alpha, beach, cove;

    @Before
    public void openMain() throws Exception {
        alpha = new File(media, "Camera/Alpha.mp4");
        beach = new File(media, "Movies/Beach.mp4");
        cove = new File(media, "Movies/Cove.mp4");
        // Cove is a byte copy of Beach, so it has the same 3-second duration that the All Videos
        // rows show for both.
        Files.copy(beach.toPath(), cove.toPath());
        // Times rise from Alpha to Cove, so the time sort below puts Cove, then Beach, then Alpha.
        alpha.setLastModified(1600000000000L);
        beach.setLastModified(1700000000000L);
        cove.setLastModified(1800000000000L);
        // The provider is installed before start(), so the index already holds the three files
        // when MainActivity is created.
        MediaStoreProvider.install(media);
        a = start(MainActivity.class);
    }

    private RecyclerView list(int id) {
        return a.findViewById(id);
    }

    /**
     * Unlike texts(), which also returns each row's duration, this reads only the video_file_name
     * view of each attached row.
     */
    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.video_file_name)).getText().toString());
        }
        return out;
    }

    /**
     * Reads the select box of each attached row of the static RVDelete list, in row order.
     */
    private static List<Boolean> checked() {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < MainActivity.RVDelete.getChildCount(); i++) {
            out.add(((CheckBox) MainActivity.RVDelete.getChildAt(i).findViewById(R.id.select)).isChecked());
        }
        return out;
    }

    /**
     * The activity's shadow dispatches the options-menu item, and idle() lets the new order reach
     * the list before it is read.
     */
    private void menu(int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    private void rowMenu(RecyclerView rv, int row, int item) {
        click(rv.getChildAt(row).findViewById(R.id.menu_more));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /**
     * performLongClick returns true only when a long-click listener handled the press, so a row
     * without one fails here.
     */
    private static void longPress(RecyclerView rv, int row) {
        assertTrue(rv.getChildAt(row).performLongClick());
        idle();
    }

    /**
     * Presses the positive button of the latest AlertDialog, which in these tests is the delete
     * confirmation.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The second folder row is Movies, as the folder list reads Camera then Movies.
     */
    private void openMovies() {
        a.bottomNav.setSelectedItemId(R.id.folderlist);
        idle();
        click(list(R.id.RVFolder).getChildAt(1));
    }

    @Test
    public void allVideosShowsTitlesAndDurationsInMenuOrder() {
        RecyclerView rv = list(R.id.RVFiles);
        // Durations show as m:ss: Alpha 5 s, Beach and Cove 3 s each.
        assertEquals(asList("Alpha", "0:05", "Beach", "0:03", "Cove", "0:03"), texts(rv));
        menu(R.id.s_time);
        assertEquals(asList("Cove", "Beach", "Alpha"), titles(rv));
        menu(R.id.s_az);
        assertEquals(asList("Alpha", "Beach", "Cove"), titles(rv));

        // After the A-Z sort the second row is Beach; its intent carries path, title, type "v",
        // position 1 and the row id "2" that the index gave it.
        click(rv.getChildAt(1));
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivty.class.getName(), play.getComponent().getClassName());
        assertEquals(beach.getAbsolutePath(), play.getStringExtra("path"));
        assertEquals("Beach", play.getStringExtra("title"));
        assertEquals("v", play.getStringExtra("type"));
        assertEquals(1, play.getIntExtra("p", -1));
        assertEquals("2", play.getStringExtra("id"));
    }

    @Test
    public void openingVideoWhileMusicPlaysStopsItAndCancelsMediaNotification() throws Exception {
        // MainActivity's static MediaPlayer is started on a real audio file, so there is playback
        // for the tap to stop.
        MainActivity.mediaPlayer.setDataSource(new File(media, "Music/morning.mp3").getAbsolutePath());
        MainActivity.mediaPlayer.prepare();
        MainActivity.mediaPlayer.start();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A notification is posted and SongsAdapter's static notificationManagerCompat is filled
        // before the tap. After the tap the player must be stopped, with no notification under
        // KillNotificationsService.NOTIFICATION_ID.
        nm.notify(8, new Notification.Builder(app, "c").setSmallIcon(R.drawable.icon).build());
        SongsAdapter.notificationManagerCompat = NotificationManagerCompat.from(app);

        click(list(R.id.RVFiles).getChildAt(0));
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertNull(shadowOf(nm).getNotification(KillNotificationsService.NOTIFICATION_ID));
    }

    @Test
    public void foldersListEachOnceAndOpenTheirVideos() {
        a.bottomNav.setSelectedItemId(R.id.folderlist);
        idle();
        // Each folder appears once, though Movies holds two videos.
        assertEquals(asList("Camera", "Movies"), texts(list(R.id.RVFolder)));
        openMovies();
        RecyclerView rv = list(R.id.RVFolderVideos);
        assertEquals("Movies", MainActivity.toolbar.getTitle().toString());
        // The refresh spinner must be off both after the folder opens and after it is resorted.
        assertFalse(FolderVideosFragment.swip.isRefreshing());
        assertEquals(asList("Beach", "Cove"), titles(rv));
        menu(R.id.s_time);
        assertFalse(FolderVideosFragment.swip.isRefreshing());
        assertEquals(asList("Cove", "Beach"), titles(rv));

        // After the time sort Cove is first, and a click inside a folder opens the player with
        // type "fv".
        click(rv.getChildAt(0));
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(cove.getAbsolutePath(), play.getStringExtra("path"));
        assertEquals("fv", play.getStringExtra("type"));

        // Leaving for All Videos and coming back must restore the open folder and its title; back
        // then returns to the folder list.
        a.bottomNav.setSelectedItemId(R.id.filelist);
        a.bottomNav.setSelectedItemId(R.id.folderlist);
        idle();
        assertTrue(rv.isShown());
        assertEquals("Movies", MainActivity.toolbar.getTitle().toString());
        a.onBackPressed();
        idle();
        assertTrue(list(R.id.RVFolder).isShown());
        assertEquals("Folders", MainActivity.toolbar.getTitle().toString());
    }

    @Test
    public void deleteModeFromAllVideos() {
        RecyclerView rv = list(R.id.RVFiles);
        // A long press on Beach enters delete mode with every video in RVDelete and only the
        // pressed row checked, counted as 1.
        longPress(rv, 1);
        assertEquals(View.VISIBLE, MainActivity.delete_ui.getVisibility());
        assertEquals(asList("Alpha", "Beach", "Cove"), titles(MainActivity.RVDelete));
        assertEquals(asList(false, true, false), checked());
        assertEquals("1", MainActivity.select_vid_num.getText().toString());
        // The first press of select_vid checks all three rows. The second clears them, so delete
        // with nothing selected only toasts.
        click(MainActivity.select_vid);
        assertEquals(asList(true, true, true), checked());
        assertEquals("3", MainActivity.select_vid_num.getText().toString());
        click(MainActivity.select_vid);
        click(MainActivity.delete_vid);
        assertEquals("No File Selected", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        idle();
        assertEquals(View.GONE, MainActivity.delete_ui.getVisibility());

        // Select all, delete and confirm removes all three files from disk, leaves delete mode and
        // empties All Videos.
        longPress(rv, 1);
        click(MainActivity.select_vid);
        click(MainActivity.delete_vid);
        yes();
        assertFalse(alpha.exists() || beach.exists() || cove.exists());
        assertEquals(View.GONE, MainActivity.delete_ui.getVisibility());
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void deleteModeFromFolder() {
        openMovies();
        RecyclerView rv = list(R.id.RVFolderVideos);
        // From a folder, delete mode lists only that folder's videos, with the long-pressed Beach
        // checked.
        longPress(rv, 0);
        assertEquals(asList("Beach", "Cove"), titles(MainActivity.RVDelete));
        assertEquals(asList(true, false), checked());
        // Cancel leaves delete mode and shows the main UI again.
        click(MainActivity.cancel_vid);
        assertEquals(View.VISIBLE, MainActivity.main_ui.getVisibility());

        // Long-pressing Cove checks only Cove, so the delete removes it alone; both the folder
        // list and All Videos drop it.
        longPress(rv, 1);
        click(MainActivity.delete_vid);
        yes();
        assertFalse(cove.exists());
        assertTrue(beach.exists());
        assertEquals(asList("Beach"), titles(rv));
        a.bottomNav.setSelectedItemId(R.id.filelist);
        idle();
        assertEquals(asList("Alpha", "Beach"), titles(list(R.id.RVFiles)));
    }

    @Test
    public void deleteSelectionFollowsTheChecksThroughRebinds() {
        // Beach's holder is kept for the manual rebinds below; Alpha is then checked by hand
        // beside the preselected Beach.
        longPress(list(R.id.RVFiles), 1);
        DeleteAdapter.MyViewHolder beachRow = (DeleteAdapter.MyViewHolder) MainActivity.RVDelete.findViewHolderForAdapterPosition(1);
        click(MainActivity.RVDelete.getChildAt(0).findViewById(R.id.select));
        // The preselected row bound again, as when it scrolls back, keeps the rows checked by hand.
        MainActivity.deleteAdapter.notifyDataSetChanged();
        idle();
        // After the rebind both Alpha and Beach stay checked, and Beach is not counted twice: the
        // count is 2.
        assertEquals(asList(true, true, false), checked());
        assertEquals("2", MainActivity.select_vid_num.getText().toString());
        // A checked row's holder recycled for an unchecked row leaves the checked row selected.
        MainActivity.deleteAdapter.onBindViewHolder(beachRow, 2);
        // Binding Beach's holder to Cove's position must not drop Beach from deleteVideoFiles,
        // which still holds two files. Binding it back to position 1 shows Beach checked again.
        assertEquals(2, MainActivity.deleteVideoFiles.size());
        MainActivity.deleteAdapter.onBindViewHolder(beachRow, 1);
        assertTrue(beachRow.itemView.<CheckBox>findViewById(R.id.select).isChecked());

        // Rows checked by hand after the selection was cleared count and are deleted.
        click(MainActivity.select_vid);
        // Two presses of select_vid select all and then clear all; Cove is then checked by its own
        // box, so the count is 1.
        click(MainActivity.select_vid);
        click(MainActivity.RVDelete.getChildAt(2).findViewById(R.id.select));
        assertEquals("1", MainActivity.select_vid_num.getText().toString());
        click(MainActivity.delete_vid);
        yes();
        // Only the hand-checked Cove is deleted.
        assertEquals("Files Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(cove.exists());
        assertTrue(alpha.exists() && beach.exists());
    }

    @Test
    public void rowMenuSharesAndDeletesVideo() {
        RecyclerView rv = list(R.id.RVFiles);
        // Sharing Beach starts a chooser whose wrapped intent must carry the Beach file.
        rowMenu(rv, 1, R.id.shareFile);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSharesFile(chooser.getParcelableExtra(Intent.EXTRA_INTENT), beach);

        // Alpha is removed from disk outside the app, so deleting its row fails, and the row
        // stays, as the later list Alpha, Cove shows.
        assertTrue(alpha.delete());
        rowMenu(rv, 0, R.id.deleteFile);
        assertEquals("File Not Deleted", ShadowToast.getTextOfLatestToast());
        // Row 1 is still Beach, whose delete removes both the file and its row.
        rowMenu(rv, 1, R.id.deleteFile);
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(beach.exists());
        assertEquals(asList("Alpha", "Cove"), titles(rv));

        // The folder, opened after Beach's delete, lists only Cove; deleting it from the row menu
        // removes the file and empties the folder list.
        openMovies();
        RecyclerView folder = list(R.id.RVFolderVideos);
        assertEquals(asList("Cove"), titles(folder));
        rowMenu(folder, 0, R.id.deleteFile);
        assertFalse(cove.exists());
        assertEquals(0, folder.getChildCount());
    }
}
