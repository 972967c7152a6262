package com.mimenia.cinemagraph.pro.adutils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.mimenia.cinemagraph.pro.MyApplication;
import com.mimenia.cinemagraph.pro.PreferenceHelper;
import com.mimenia.cinemagraph.pro.SplashActivity;

import java.util.Date;

/**
 * Observes activity callbacks to track which activity is in front, and an ON_START lifecycle event
 * to decide when to show an app open ad.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Static, so every instance shares one "ad on screen" flag.
     */
    private static boolean showingAd = false;
    private Activity currentActivity;
    private AppOpenAd appOpenAd = null;
    private long loadTime = 0;

    private MyApplication myApplication;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Keeps the application for ad loading and registers for activity callbacks and for the
     * process lifecycle, whose ON_START reaches onStart through the generated adapter.
     */
    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Loading is asynchronous: this returns at once and the loaded ad arrives later in onAdLoaded.
     * Does nothing while an ad that has not expired is held.
     */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            Log.e("TAG", "fetchAd: hello");
            return;
        }
        Log.e("TAG", "fetchAd: hello2");
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                // Called when an app open ad has loaded.
                Log.e("AppOpenManager", "onAppOpenAdLoaded: +++");
                // Keeps the ad until it is shown. Load time is stored in epoch milliseconds.
                AppOpenManager.this.appOpenAd = ad;
               AppOpenManager.this.loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                super.onAdFailedToLoad(e);
                // Called when an app open ad has failed to load.
                Log.e("AppOpenManager", "onAppOpenAdFailedToLoad: ++");
            }
        };
        AdRequest request = createAdRequest();
        AppOpenAd.load(this.myApplication,  AdHelper.adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Check if ad exists and can be shown: an app open ad expires four hours after it loads.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && (new Date()).getTime() - loadTime < 4 * 3600000L;
    }

    /** Shows the ad if one isn't already showing. */
    public void showAdIfAvailable() {
        // When no ad can be shown, a fetch is started so a later start may have one ready.
        if (!showingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenManager.this.appOpenAd = null;
                            // Reset the flag before fetching, so the next start can show the newly
                            // loaded ad.
                            AppOpenManager.showingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // An ad that cannot be shown is dropped, so the next start fetches another.
                            AppOpenManager.this.appOpenAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The flag is set only once content is actually on screen, not when
                            // show() is called.
                            showingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shown on whichever activity was last started or resumed.
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            fetchAd();
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Ads run only while the "show_ads" preference is true, and it defaults to true.
        if (PreferenceHelper.getBoolean("show_ads",true)) {
            AdHelper.setup(currentActivity,false);

            if ("Google".equals(AdHelper.adNetwork)) {

            String message;
            // A start on the splash screen never shows an app open ad from here.
            if (currentActivity instanceof SplashActivity) {
                message = "from Splash";
            } else {
                showAdIfAvailable();
                message = "onStart";
            }

            Log.d("AppOpenManager", message);
        }
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared on any destroy, so this stays null until another activity starts or resumes.
        currentActivity = null;
    }


}
