/*
 * Checks the lock screen. Before each test, PreferenceHelper marks a password as set and stores
 * password 1234 and answer Tom, and then a fresh PasswordActivity is started. One test tries an
 * empty and a wrong password, which only toast and leave the activity open, and then the stored
 * password, which opens MainActivity and finishes the lock screen. The other test opens the
 * forgotten-password dialog. It checks that a new password is stored only when both fields are
 * filled and the answer matches.
 */
package com.dormeren.xdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.dormeren.xdplayer.preference.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Unlocking and the forgotten password, on the lock screen. */
public class PasswordTest extends AppTestBase {
    PreferenceHelper prefs;
    PasswordActivity lock;

    /**
     * The preferences are written before start(), so whatever the activity reads on creation
     * already holds them.
     */
    @Before
    public void setPassword() {
        prefs = new PreferenceHelper(app);
        prefs.putIsPassSet(true);
        prefs.putPassword("1234");
        prefs.putAns("Tom");
        lock = start(PasswordActivity.class);
    }

    private void unlockWith(String password) {
        ((EditText) lock.findViewById(R.id.password_c)).setText(password);
        click(lock.findViewById(R.id.oky_c));
    }

    @Test
    public void unlocksOnlyWithTheStoredPassword() throws Exception {
        unlockWith("");
        assertEquals("Please Fill all the Password", ShadowToast.getTextOfLatestToast());
        unlockWith("4321");
        assertEquals("Your Password is Wrong", ShadowToast.getTextOfLatestToast());
        // isFinishing still false after the wrong password shows a failed attempt does not close
        // the lock screen.
        assertFalse(lock.isFinishing());

        unlockWith("1234");
        follow(lock, MainActivity.class);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheRightAnswer() throws Exception {
        click(lock.findViewById(R.id.pass_forget));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.name_f);
        EditText password = dialog.findViewById(R.id.password_f);

        // The answer is left empty first to reach the fill-all check, then Ann gives a wrong
        // answer; after both the stored password must still be 1234.
        password.setText("9999");
        click(dialog.findViewById(R.id.setPassF));
        assertEquals("Please Fill All THe Details", ShadowToast.getTextOfLatestToast());
        name.setText("Ann");
        click(dialog.findViewById(R.id.setPassF));
        assertEquals("The Ans Is Wrong", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getPassword());

        // With the right answer the new password replaces the old one, the dialog closes and
        // MainActivity is started.
        name.setText("Tom");
        click(dialog.findViewById(R.id.setPassF));
        assertEquals("9999", prefs.getPassword());
        assertFalse(dialog.isShowing());
        follow(lock, MainActivity.class);
    }
}
