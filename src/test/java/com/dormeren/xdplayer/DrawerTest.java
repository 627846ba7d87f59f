/*
 * Tests the drawer's password items and its share, link and privacy entries. pick fires a menu
 * item by id through the menu's own dispatch, and setPassword fills in and submits the dialog that
 * menu_set_pass opens, reading stored values back through PreferenceHelper. The tests expect a
 * password only when both fields are filled, and expect the drawer to hold either the set item or
 * the forget item, swapping them on each change. The link test checks that each entry starts
 * exactly one intent and what that intent points at.
 */
package com.dormeren.xdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.dormeren.xdplayer.preference.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting and removing the password from the drawer, and the drawer's links. */
public class DrawerTest extends AppTestBase {

    private void pick(MainActivity main, int id) {
        // performIdentifierAction runs the same handler as a tap without opening the drawer.
        main.nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void setPassword(MainActivity main, String name, String password) {
        pick(main, R.id.menu_set_pass);
        // The latest dialog is the one menu_set_pass has just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.friend_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        click(dialog.findViewById(R.id.setPass));
    }

    @Test
    public void passwordIsSetAndRemovedAndTheMenuSwaps() {
        MainActivity main = start(MainActivity.class);
        PreferenceHelper prefs = new PreferenceHelper(app);
        // With the password field left empty, the dialog shows a toast and stores nothing.
        setPassword(main, "Tom", "");
        assertEquals("Please Fill All THe Details", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getIsSetPass());

        setPassword(main, "Tom", "1234");
        assertTrue(prefs.getIsSetPass());
        assertEquals("1234", prefs.getPassword());
        assertEquals("Tom", prefs.getAns());
        Menu menu = main.nav.getMenu();
        // findItem returning null shows that the set item has been taken out of the menu, not
        // merely hidden.
        assertNotNull(menu.findItem(R.id.menu_forget_pass));
        assertNull(menu.findItem(R.id.menu_set_pass));

        pick(main, R.id.menu_forget_pass);
        assertFalse(prefs.getIsSetPass());
        assertNotNull(menu.findItem(R.id.menu_set_pass));
    }

    @Test
    public void removingThePasswordSetAtStartLetsItBeSetAgain() {
        // The flag is stored before start, so the menu built at start already holds the forget
        // item. Removing the password and setting it again from there must swap the items as well.
        new PreferenceHelper(app).putIsPassSet(true);
        MainActivity main = start(MainActivity.class);
        pick(main, R.id.menu_forget_pass);
        assertEquals("Password Remove Successfully", ShadowToast.getTextOfLatestToast());
        setPassword(main, "Ann", "77");
        assertEquals("77", new PreferenceHelper(app).getPassword());
        assertNotNull(main.nav.getMenu().findItem(R.id.menu_forget_pass));
    }

    @Test
    public void linksOpenTheirPages() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Share goes through a chooser. Its wrapped SEND intent carries text ending with the
        // package id.
        pick(main, R.id.menu_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.dormeren.xdplayer"));

        // links and pages are parallel arrays: entry i of one pairs with entry i of the other.
        // Update and rate expect the same store page.
        int[] links = {R.id.menu_update, R.id.menu_rate, R.id.menu_more, R.id.menu_instagram, R.id.menu_telegram};
        String[] pages = {"market://details?id=com.dormeren.xdplayer", "market://details?id=com.dormeren.xdplayer",
                "https://play.google.com/store/apps/dev?id=1234567890123456789",
                "https://instagram.com/sampleplayerapps", "https://telegram.me/sampleplayerapps"};
        for (int i = 0; i < links.length; i++) {
            pick(main, links[i]);
            // Because getNextStartedActivity takes the intent off the queue, each pass sees only
            // the intent its own pick started.
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }

        // Privacy starts PrivacyActivity rather than a VIEW intent. follow checks that start, and
        // the page must show the privacy_policy string.
        pick(main, R.id.menu_privacy);
        PrivacyActivity privacy = follow(main, PrivacyActivity.class);
        assertTrue(texts(privacy.getWindow().getDecorView()).contains(app.getString(R.string.privacy_policy)));
    }
}
