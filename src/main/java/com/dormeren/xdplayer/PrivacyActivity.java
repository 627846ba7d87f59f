package com.dormeren.xdplayer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy, the plain text of R.string.privacy_policy.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
