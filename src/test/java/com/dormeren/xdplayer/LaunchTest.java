/*
 * Tests the launch path and the storage permission request. SplashActivity starts nothing until
 * Prodects.SPLASH_TIME has passed on the main looper's clock. It then opens PasswordActivity when
 * a password flag is stored, or MainActivity otherwise, and finishes itself. MainActivity asks for
 * storage at start. After a denial it asks again only when Android reports that a rationale should
 * be shown.
 */
package com.dormeren.xdplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dormeren.xdplayer.preference.PreferenceHelper;
import com.dormeren.xdplayer.utils.Prodects;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The splash opens the lock screen when a password is set, else the main screen; storage is asked for. */
public class LaunchTest extends AppTestBase {

    @Test
    public void splashOpensMainScreenAfterSplashTime() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // peekNextStartedActivity looks without taking the intent off the queue, so the later
        // follow still sees the start.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        // Moves the clock forward by exactly SPLASH_TIME, which runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Prodects.SPLASH_TIME));
        MainActivity main = follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("All Videos", MainActivity.toolbar.getTitle().toString());
    }

    @Test
    public void storageIsAskedForAgainOnlyWhileAndroidStillAsksTheUser() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // With storage denied, MainActivity asks for it during start.
        shadowOf(app).denyPermissions(storage);
        MainActivity main = start(MainActivity.class);
        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(storage, first.requestedPermissions);
        // A request cut short gives no results.
        main.onRequestPermissionsResult(first.requestCode, new String[0], new int[0]);
        // Denied with "don't ask again".
        main.onRequestPermissionsResult(first.requestCode, storage, denied);
        // The rationale flag is false here, so no new request is made and the first request stays
        // the latest.
        assertSame(first, shadowOf(main).getLastRequestedPermission());
        // Once the rationale flag is true, a denial triggers a new request object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        main.onRequestPermissionsResult(first.requestCode, storage, denied);
        assertNotSame(first, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void splashOpensLockScreenWhenPasswordIsSet() throws Exception {
        // The flag must be stored before the splash reads it.
        new PreferenceHelper(app).putIsPassSet(true);
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Prodects.SPLASH_TIME));
        follow(splash, PasswordActivity.class);
    }
}
