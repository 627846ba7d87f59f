/*
 * Shows the splash layout and posts one delayed task on the main looper. When that task runs, it
 * reads the password flag, starts PasswordActivity or MainActivity, and finishes itself.
 */
package com.dormeren.xdplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.dormeren.xdplayer.preference.PreferenceHelper;
import com.dormeren.xdplayer.utils.Prodects;

/**
 * Launcher. After Prodects.SPLASH_TIME it opens the lock screen when a password is set, else
 * MainActivity, and leaves the back stack.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                PreferenceHelper preferenceHelper = new PreferenceHelper(SplashActivity.this);
                // The flag is read when the delay ends, not in onCreate, so a password set during
                // the splash is already counted.
                if (preferenceHelper.getIsSetPass()) {
                    startActivity(new Intent(SplashActivity.this, PasswordActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                finish();
            }
        }, Prodects.SPLASH_TIME);
    }
}
