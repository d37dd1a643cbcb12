/*
 * A started-only service whose polling routine checks once a second whether this app is still the
 * default launcher. When it is not, the routine sends a stop-default broadcast through the
 * Launcher instance and stops rescheduling. onDestroy sets a flag that ends the polling at its
 * next tick.
 */
package com.talbevio.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.talbevio.launcher.Launcher;
import com.talbevio.settings.CommonLauncher;

public class CheckDefaultService extends Service {
	
	boolean stopService = false;

	@Override
	public void onCreate() {
	    return;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service can only be started.
		return null;
	}
	
	@Override
    public void onDestroy() {
        Log.e("CheckDefaultService", "onDestroy");
        stopService = true;
    }
	
	private void reCheckIfIamAlive()
	{
	    // Checked before each poll, so a destroyed service stops after at most one more scheduled
	    // run.
	    if (stopService) return;
	    Log.i("CheckDefaultService","check default");
	    if (!CommonLauncher.isMyLauncherDefault(this, false)) {
	        Log.i("CheckDefaultService","!!!!!!!! check default");
	        Intent intent = new Intent();
	        intent.setAction("com.talbevio.launcher.stopdefault");
	        Launcher.getInstance().sendBroadcast(intent);
	        return;
	    }
	    // still the default launcher: check again in a second
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                reCheckIfIamAlive();
            }
        }, 1000);
	}
}
