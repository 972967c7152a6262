/*
 * Forwards process lifecycle events to AppOpenManager: only ON_START is passed on, to onStart.
 */
package com.mimenia.cinemagraph.pro.adutils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager manager;

    AppOpenManager_LifecycleAdapter(AppOpenManager priInsessionobject) {
        manager = priInsessionobject;
    }


    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event handler, boolean onlyIfMissing, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // On the onlyIfMissing pass nothing runs, so onStart is not called twice for one event.
        if (onlyIfMissing) {
            return;
        }
        if (handler == Lifecycle.Event.ON_START) {
            // With a logger, onStart runs only if the logger approves the call; without one it
            // always runs.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                manager.onStart();
            }
        }

    }
}
