/*
 * Launches the app: it shows the splash layout and hands itself to UpdateManager.checkAppVersion.
 * navigateAfterDelay then either waits for the update dialog or, after DELAY_MS, opens appIntro on
 * the first run and Home1 afterwards.
 */
package com.mimenia.cinemagraph.pro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. It checks the stored update data, then opens the intro on the first run and the
 * home screen after that.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Splash time in milliseconds before the next screen opens.
     */
    static final long DELAY_MS = 1500;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        new UpdateManager().checkAppVersion(this);
    }

    /**
     * With updateShown the update dialog is on screen and its button decides what follows, so
     * nothing is scheduled; otherwise the next screen opens after the delay.
     */
    public void navigateAfterDelay(boolean updateShown) {
        if (updateShown) {
            return;
        }
        // Posted on the main looper, so the activity start runs on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read when the delay ends, not when it is scheduled; a missing key counts as a
                // first run.
                boolean firstTime = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE)
                        .getBoolean("isfirsttime", true);
                startActivity(new Intent(SplashActivity.this, firstTime ? appIntro.class : Home1.class));
                // Closing the splash keeps Back from returning to it.
                finish();
            }
        }, DELAY_MS);
    }
}
