/*
 * Runs the lock screen as an activity and keeps other apps from covering it while the lock is on.
 * onScreenOff records the app that was on top and starts LockScreenActivity; onScreenOn starts a
 * handler loop that sends the user home whenever a disallowed app is on top. A ringing phone or
 * open camera sets mCameraOn, which pauses the home redirect. onCloseLockScreen relaunches the app
 * recorded at lock time.
 */
package com.talbevio.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class LockScreenManagerKitKat extends LockScreenManager {

    private boolean mCameraOn = false;
    String mPackageOnLock = null;

    LockScreenManagerKitKat(Context context) {
        super(context);
    }

    @Override
    public void onScreenOn() {
        super.onScreenOn();
        startTopActivityCheck();
    }

    @Override
    public void onScreenOff() {
        super.onScreenOff();
        // Read after the base screen-off work but before the lock activity starts, so it records
        // the app the user was in.
        mPackageOnLock = getTopPackageName();
        Log.e(TAG, "onScreenOff= " + mPackageOnLock);
        Intent i3 = new Intent(mContext, LockScreenActivity.class);
        i3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_FROM_BACKGROUND
        );
        mContext.startActivity(i3);
    }

    @Override
    public void onCloseLockScreen() {
        super.onCloseLockScreen();
        Log.i(TAG, "onCloseLockScreen");
        if (mPackageOnLock != null
                && !mPackageOnLock.equals(mContext.getPackageName())) {
            // The package's launch intent brings its task back; a package without one is left.
            Intent i = mContext.getPackageManager().getLaunchIntentForPackage(mPackageOnLock);
            if (i != null) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.i(TAG, "onCloseLockScreen FLAG_ACTIVITY_REORDER_TO_FRONT mPackageOnLock="
                        + mPackageOnLock);
                mContext.startActivity(i);
            }
        }
    }

    @Override
    public void onCameraOn() {
        mCameraOn = true;
    }

    @Override
    public void onCameraClose() {
        mCameraOn = false;
    }

    /**
     * A ringing call reuses the camera flag so the call screen is not sent home.
     */
    @Override
    public void onPhoneRing() {
        mCameraOn = true;
    }

    @Override
    public void onPhoneEndCall() {
        mCameraOn = false;
    }

    /**
     * Each run reposts itself through startTopActivityCheck while mLockOn holds, so checks repeat
     * until onCloseLockScreen clears the flag.
     */
    private Runnable topCheckRun = new Runnable() {
        @Override
        public void run() {
            if (!isMyActivityOnTop() && !mCameraOn) {
                simulateHomeClick();
            }

            if (mLockOn) {
                startTopActivityCheck();
            }
        }
    };

    /**
     * Created with the looper of the thread that constructs the manager, where topCheckRun then
     * runs.
     */
    private Handler handler = new Handler();

    public void startTopActivityCheck() {
        if (mLockOn) {
            handler.removeCallbacks(topCheckRun);
            // Removing the pending run first keeps a single loop alive when screen-on fires again;
            // the 1 ms delay makes checking near continuous.
            handler.postDelayed(topCheckRun, 1);
        }
    }

    private Intent buildHomeIntent() {
        Intent localIntent = new Intent();
        localIntent.setAction("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        localIntent.addCategory("android.intent.category.DEFAULT");
        return localIntent;
    }

    /**
     * Starts the home activity in a new task, which moves any other app out of the foreground.
     */
    private void simulateHomeClick() {
        Intent localIntent = buildHomeIntent();
        localIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        mContext.startActivity(localIntent);
    }
}
