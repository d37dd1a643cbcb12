package com.talbevio.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The manager LockScreenManager.init builds: the lock screen is its own activity, started on
 * screen off after the base handling. Closing runs the base close.
 */
public class LockScreenManagerLollipop extends LockScreenManager {

    LockScreenManagerLollipop(Context context) {
        super(context);
    }

    @Override
    public void onScreenOff() {
        super.onScreenOff();
        Log.i(TAG, "onScreenOff start LockScreenActivity");
        Intent i = new Intent(mContext, LockScreenActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mContext.startActivity(i);
    }
}
