package com.renvirix.tmair.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.renvirix.tmair.R;
import com.renvirix.tmair.utils.PrefsUtils;

/**
 * Launcher: shows the app's name for a moment, then starts HomeActivity and finishes. It passes
 * no "fragment" extra, since "splash" would make HomeActivity start this activity again.
 */
public class SplashActivity extends AppCompatActivity {

    private static final long SPLASH_DISPLAY_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mShowHome = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first preferences access of a launch. On a store not written by this app version it
        // clears every preference, so it must run before HomeActivity writes any; its result (the
        // setup flag) is not used here.
        PrefsUtils.getEulaAccepted(this);
        setContentView(R.layout.activity_splash);
        mHandler.postDelayed(mShowHome, SPLASH_DISPLAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early does not start the home screen afterwards.
        mHandler.removeCallbacks(mShowHome);
        super.onDestroy();
    }
}
