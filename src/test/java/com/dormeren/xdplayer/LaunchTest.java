package com.dormeren.xdplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormeren.xdplayer.preference.PreferenceHelper;
import com.dormeren.xdplayer.utils.Prodects;

import org.junit.Test;

import java.time.Duration;

/** J1: the splash opens the lock screen when a password is set, else the main screen. */
public class LaunchTest extends AppTestBase {

    @Test
    public void splashOpensMainScreenAfterSplashTime() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Prodects.SPLASH_TIME));
        MainActivity main = follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("All Videos", MainActivity.toolbar.getTitle().toString());
    }

    @Test
    public void splashOpensLockScreenWhenPasswordIsSet() throws Exception {
        new PreferenceHelper(app).putIsPassSet(true);
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Prodects.SPLASH_TIME));
        follow(splash, PasswordActivity.class);
    }
}
