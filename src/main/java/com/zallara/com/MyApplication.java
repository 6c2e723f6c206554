/*
 * Registers the application as an observer of the process lifecycle when it is created, so each
 * process-wide ON_START writes one debug log line.
 */
package com.zallara.com;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Observes the process lifecycle; MyApplication_LifecycleAdapter forwards ON_START to
 * onMoveToForeground.
 */
public class MyApplication extends Application implements LifecycleObserver {
    private static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // Added in onCreate so it is in place before any activity starts.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Log.d(TAG, "onMoveToForeground: App moved to foreground.");
    }
}
