/*
 * Application class that installs MultiDex in attachBaseContext, before the app's other classes
 * load. onCreate keeps a static reference to this instance, initializes PreferenceHelper once and
 * creates an AppOpenManager. The two static lists are handed to every NativeAdLoader.load call in
 * Home1 and ProgressActivity, so those screens share the same list objects.
 */
package com.mimenia.cinemagraph.pro;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.mimenia.cinemagraph.pro.adutils.AppOpenManager;

import java.util.ArrayList;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs; getInstance returns it unchanged.
     */
    private static MyApplication instance;

    public static ArrayList<Object> sharedListOne = new ArrayList();

    public static ArrayList<Object> sharedListTwo = new ArrayList();

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    public static ArrayList<Object> getSharedListTwo() {
        return sharedListTwo;
    }

    public static ArrayList<Object> getSharedListOne() {
        return sharedListOne;
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Initialized before any activity starts, so activities can call PreferenceHelper's static
        // getters.
        PreferenceHelper.init(getApplicationContext());
        new AppOpenManager(this);
    }
}
