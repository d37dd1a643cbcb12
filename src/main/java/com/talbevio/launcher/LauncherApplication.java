/*
 * Application object that hands itself to Utils as the shared context when the process starts,
 * before any activity is created, and builds one analytics tracker on demand.
 */
package com.talbevio.launcher;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.talbevio.Utils;

public class LauncherApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.setContext(this);
    }

    /**
     * The app's one analytics tracker, made on first use.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = new Tracker(getPackageName());
        }
        return mTracker;
    }
}
