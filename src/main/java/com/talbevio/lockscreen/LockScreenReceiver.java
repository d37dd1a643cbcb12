package com.talbevio.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hands screen off and screen on to the manager while the app's own lock is in use. Screen
 * broadcasts reach only receivers registered at run time, so the Launcher registers this one.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(LockScreenManager.TAG, "LockScreenReceiver " + action);
        LockScreenManager manager = LockScreenManager.getInstance(context);
        if (!manager.isLockScreenEnable()) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            manager.onScreenOff();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            manager.onScreenOn();
        }
    }
}
