/*
 * Static entry points that use flags stored in Settings to decide when the tutorial overlay
 * service runs, and that talk to it. startTutorialIfrequired starts TutorialViewService1 only
 * while the show flag is set, and clears the flag before starting it. showTutorial and
 * hideTutorial reach the running service only through broadcasts, and the service stops itself
 * when it receives the hide broadcast. removeTutorialIfRequired acts on a separate hide flag: it
 * clears the flag, hides the overlay and stops the service.
 */
package com.talbevio.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.settings.Settings;

public class Tutorial{
	public static WindowManager windowManager;

	/**
	 * Inflates the layout named tutorial1, looked up by name at run time, and stores it in
	 * TutorialViewService1.layout.
	 */
	public static void initTutorialLayout(Activity a) {
		Context context = a.getApplicationContext();
	    Resources res = context.getResources();
	    String resName = "tutorial1";
	    int resId = res.getIdentifier(resName, "layout", context.getPackageName());
	    View view = a.getLayoutInflater().inflate(resId, null);
	    Log.i("tutor", "initTutorialLayout view="+view);
		TutorialViewService1.layout = view;
		Log.i("tutor", "initTutorialLayout TutorialViewService1.layout="+TutorialViewService1.layout);
	}	
	
	/**
	 * Sets the show flag so that the next startTutorialIfrequired call starts the overlay.
	 */
	public static void needStartTutorial(Context context) {

		Settings.setTutorialShowStatus(context, true);
		Settings.getTutorialShowStatus(context);
	}

	public static boolean isNeedToShow(Context context){
		Log.i("tutor", "isNeedToShow context="+context);
		return Settings.getTutorialShowStatus(context);
	}

	public static boolean isNeedToHide(Context context){
		Log.i("tutor", "isNeedToHide context="+context);
		return Settings.getTutorialHideStatus(context);
	}
	
	/**
	 * While the show flag is set, records the first launch with TrackingHelper and starts the
	 * service; startTutorial1 clears the flag, so repeated calls start it once.
	 */
	public static void startTutorialIfrequired(Context context){		
		if(isNeedToShow(context)){
			TrackingHelper.firstLaunch(context);
			startTutorial1(context);			
		}
	}

	public static void startTutorial1(Context context) {
		Log.i("tutor", "setTutorial1 context="+context);
		if (context != null) {
			// The flag is cleared before the service starts, so a start that fails is not retried
			// on the next call.
			Settings.setTutorialShowStatus(context, false);		
			context.startService(new Intent(context, TutorialViewService1.class));
		}
	}

	/**
	 * Only a running service has its receiver registered; if the service is not running, the
	 * broadcast has no effect.
	 */
	public static void showTutorial(Context context){
		context.sendBroadcast(new Intent(TutorialViewService1.TUTORIAL_ACTION_SHOW));
	}
	
	public static void hideTutorial(Context context) {
		Log.i("tutor", "hideTutorial content="+context);
		// On this action the service's receiver also stops the service.
		context.sendBroadcast(new Intent(TutorialViewService1.TUTORIAL_ACTION_HIDE));
	}
	
	public static void removeTutorial1(Context context) {
		Log.i("tutor", "removeTutorial1 context="+context);
		if (context != null) 
			context.stopService(new Intent(context, TutorialViewService1.class));
	  }			 
	
	/**
	 * Hides through the broadcast and clears the hide flag; the service stops through its
	 * receiver's hide handling, not through a direct call here.
	 */
	public static void removeTutorial(Context context){
		hideTutorial(context);
		Settings.setTutorialHideStatus(context, false);
	}
	
	/**
	 * Runs only when the hide flag is set; the service gets stopped both through the hide
	 * broadcast and directly, and stopService on a service that is not running just returns false.
	 */
	public static void removeTutorialIfRequired(Context context){
	    Log.i("tutor", "removeTutorialIfRequired content="+context);
		if(isNeedToHide(context)){
			hideTutorial(context);
			Settings.setTutorialHideStatus(context, false);
			removeTutorial1(context);
		}
	}
	
}
