/*
 * A started service that lays a two-row tutorial panel over other apps through WindowManager and
 * removes itself once another app comes to the foreground. onCreate collects the home-screen
 * activities, builds the panel in code, adds it as a system overlay window, registers a receiver
 * for the show, hide and update actions, and starts a polling loop on the main thread. Every 500
 * ms the loop asks ActivityManager whether the first running process is in the foreground with a
 * package other than "android". When it is, Tutorial.removeTutorial broadcasts hide, and the
 * receiver hides the panel and stops the service. onDestroy cancels the loop, takes the panel off
 * the screen and unregisters the receiver.
 */
package com.talbevio.tutorial;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.util.DPIUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevio.settings.Settings;

import java.util.Iterator;
import java.util.List;

public class TutorialViewService1 extends Service {

  /**
   * Root of the overlay; null until initMainLayout runs, and the same view that onDestroy removes
   * from WindowManager.
   */
  LinearLayout mainLayout;
  /**
   * Actions the receiver listens for; Tutorial sends show and hide, and update arrives but
   * triggers nothing.
   */
  public static String TUTORIAL_ACTION_SHOW = "ccs.tutorial.show";
  public static String TUTORIAL_ACTION_HIDE = "ccs.tutorial.hide";
  public static String TUTORIAL_ACTION_UPDATE = "ccs.tutorial.update";
  
  /**
   * Polling task; it reschedules itself through startCheck until a foreground app is found.
   */
  Runnable checkSelectActivityRun;
  /**
   * The Handler binds to the looper of the thread that creates the service, the main thread, so
   * the poll runs there.
   */
  Handler mHandler = new Handler();
  /**
   * Set to this service in onCreate so the anonymous Runnable can pass it on to Tutorial.
   */
  public Context context;		
  /**
   * Activities that answer the home intent, gathered in onCreate before initMainLayout reads their
   * count.
   */
  private List<ResolveInfo> launcherList;
  /**
   * Filled by Tutorial.initTutorialLayout.
   */
  public static View layout = null;
  
  // onBind is abstract method for Service class so we have to Override it.
  @Override
  public IBinder onBind( Intent intent ){
    // Binding throws, so the service can only be started, not bound.
    throw new UnsupportedOperationException( "Not yet implemented" );
  }
  
  /**
   * Registered in onCreate and unregistered in onDestroy; the hide branch also stops this service,
   * which leads to onDestroy.
   */
  BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {		
    	String action = intent.getAction();    	
	  	Log.i("tutor", "BroadcastReceiver onReceive "+action);
	  	if(action.equals(TUTORIAL_ACTION_SHOW)) 
	  		showTutorial();
	  	if(action.equals(TUTORIAL_ACTION_HIDE)){
	  		hideTutorial();
	  		Tutorial.removeTutorial1(context);
	  	}
	  	if(action.equals(TUTORIAL_ACTION_UPDATE)){
	  		//nothing
	  	}    	
      
    }    
  };
  
  /**
   * Wraps an update broadcast in a PendingIntent with request code 0 and no flags.
   */
  private PendingIntent createClockTickIntent(Context context) {
	    Intent intent = new Intent(TUTORIAL_ACTION_UPDATE);
	    return PendingIntent.getBroadcast(context,
	        0, 
	        intent, 
	        0 /* no flags */);
	}
  
  /**
   * Order matters: launcherList must be filled before initMainLayout reads its size, and the
   * receiver is registered before the first check can send hide. The first check runs
   * synchronously, so if an app is already in the foreground the hide broadcast is sent before
   * onCreate returns.
   */
  @Override
  public void onCreate() {
	  Log.i("tutor", "TutorialViewService1 onCreate ");
	  
	  context = this;
	  Settings.getTutorialHideStatus(this);
	  PackageManager pm = getPackageManager();
	  Intent i = new Intent( Intent.ACTION_MAIN );
	  i.addCategory( Intent.CATEGORY_HOME );
	  launcherList = pm.queryIntentActivities( i, 0 );
	  if ( !launcherList.isEmpty() ) {
          for( ResolveInfo info : launcherList ){
              Log.d("tutor", "New Launcher Found: " + info.activityInfo.packageName );
          }
      }
	  WindowManager windowManager = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
	  initMainLayout(windowManager);
	  if(mainLayout != null){
			// The view has not been laid out yet, so the height is 0 here; it is only logged.
			int height = mainLayout.getHeight();
			Log.i("tutor", "height ="+height);
		    // TYPE_SYSTEM_ERROR places the panel above other windows and needs the system alert
		    // window permission; NOT_FOCUSABLE with NOT_TOUCH_MODAL lets keys and touches outside
		    // the panel reach the apps beneath.
		    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
		        WindowManager.LayoutParams.WRAP_CONTENT,
		        WindowManager.LayoutParams.WRAP_CONTENT,
		        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
		        PixelFormat.TRANSLUCENT
		    );
		    // Pins the panel to the top edge of the screen.
		    params.gravity = Gravity.TOP;
		    windowManager.addView(mainLayout,params);
		}
	  IntentFilter filter = new IntentFilter();
	  filter.addAction(TUTORIAL_ACTION_SHOW);
	  filter.addAction(TUTORIAL_ACTION_HIDE);
	  filter.addAction(TUTORIAL_ACTION_UPDATE);
	  registerReceiver(receiver, filter);
	  
	  // Either triggers the hide-and-stop path or schedules the next check.
	  checkSelectActivityRun = new Runnable() {
		
		@Override
		public void run() {
			Log.i("tutor", "checkSelectActivityRun run");
			boolean isLauncher = selectLauncherIntentRun();
			if(isLauncher)
			   Tutorial.removeTutorial(TutorialViewService1.this.context);	  
			else
		     startCheck();			
		}
	};		  
	checkSelectActivityRun.run();
	
	  super.onCreate();
  }
  
  public void startCheck(){
	  Log.i("tutor", "startCheck");
	  // One Handler on the main looper, so a pending check is replaced here and dropped in
	  // onDestroy. The check runs again 500 ms later.
	  mHandler.removeCallbacks(checkSelectActivityRun);
	  mHandler.postDelayed(checkSelectActivityRun, 500);
  }
  
  /**
   * Example: a foreground process whose pkgList is ["android", "com.example"] returns true at the
   * second entry, while ["android"] alone, or a process that is not in the foreground, returns
   * false.
   */
  public boolean selectLauncherIntentRun() {
	  boolean isLauncher = false;		  
	  ActivityManager mActivityManager;
	  mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	  List<ActivityManager.RunningAppProcessInfo> pids = mActivityManager.getRunningAppProcesses();
	  Iterator<ActivityManager.RunningAppProcessInfo> iterator = pids.iterator();
	  // only the first running process is inspected
	  if (iterator.hasNext()) {
		  ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
		  if(procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
			  for(int i = 0;i < procInfo.pkgList.length; i++){  
				  Log.e("tutor", "selectLauncherIntentRun "+procInfo.pkgList[i]+"  =  "+getPackageName());
				  if(!procInfo.pkgList[i].equals("android")){
						return true;
				  }
			  }
			  return isLauncher;
		  }		
	  }
	  return isLauncher;
  }
  
  /**
   * Only toggles visibility; the window stays attached until onDestroy removes it.
   */
  public void showTutorial(){
      if(mainLayout != null) 	
		 mainLayout.setVisibility(View.VISIBLE);		  	
  }
  
  public void hideTutorial(){
	  Log.i("tutor", "hideTutorial mainLayout="+mainLayout);
      if(mainLayout != null) 			
		 mainLayout.setVisibility(View.INVISIBLE);		  	
  }
  
  /**
   * Defers to Service, so a repeated start only logs, because onCreate runs once per service
   * instance.
   */
  @Override
  public int onStartCommand( Intent intent, int flags, int startId ) {
	  Log.i("tutor", "TutorialViewService1 onStartCommand");
    return super.onStartCommand( intent, flags, startId );
  }
  
  /**
   * The pending poll is cancelled first so it cannot send another hide after teardown; the view is
   * removed through the window service that added it, and unregistering pairs with the
   * registerReceiver call in onCreate.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i("tutor", "TutorialViewService1 onDestroy");
    mHandler.removeCallbacks(checkSelectActivityRun);

	if(mainLayout != null){
      WindowManager windowManager = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
      windowManager.removeView(mainLayout);	  
	}
	unregisterReceiver(receiver);
  }
  
/**
 * Looks up a resource id by name and type in this package; getIdentifier returns 0 when no such
 * resource exists.
 */
public int getResIdByStrId(String resId,String type){
	  return getResources().getIdentifier(resId, type, getPackageName());
  }
  
  public int getResId(String resId){
	  return getResIdByStrId(resId,"id");
  }

public int getDrawableResId(String resId){
	  return getResIdByStrId(resId,"drawable");
 }

public int getStringResId(String resId){
	  return getResIdByStrId(resId,"string");
}

/**
 * Builds the panel entirely in code: a full-size root holding a black, screen-wide vertical column
 * with two rows, each a round background image with a short label centred on it, followed by a
 * description text. Margins come from dimension resources looked up by name through DPIUtils.
 */
private void initMainLayout(WindowManager windowManager){
	  Point size = new Point();
	  windowManager.getDefaultDisplay().getSize(size);
	  Log.i("tutor", "display size "+size.x+" "+size.y);
	  
	  ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	  // Screen width in pixels with wrapped height, used for each row so the rows span the
	  // display.
	  ViewGroup.LayoutParams wrapParamsW = new ViewGroup.LayoutParams(size.x,ViewGroup.LayoutParams.WRAP_CONTENT);
	  
	  mainLayout = new LinearLayout(this);
	  LinearLayout.LayoutParams tutorialLayout1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	  tutorialLayout1Params.gravity = Gravity.TOP;
	  mainLayout.setLayoutParams(tutorialLayout1Params);
	  
	  int ltMarginLeft =  DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line_left");
	  int ltMarginRight =  DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line_right");
	  
	  LinearLayout mainSubLayout = new LinearLayout(this);	  
	  LinearLayout.LayoutParams tSubLayout1Params = new LinearLayout.LayoutParams(size.x,ViewGroup.LayoutParams.WRAP_CONTENT);
	  tSubLayout1Params.gravity = Gravity.TOP;
	  int dp = 243 - (launcherList.size() - 2)*55;		  
	  int margin = DPIUtils.dpToPx(this, dp);
	  Log.i("tutor", "margin "+margin);
	  margin = 0;
	  tSubLayout1Params.setMargins(0, margin=0, 0, 0);									  			  
	  mainSubLayout.setLayoutParams(tSubLayout1Params);
	  mainSubLayout.setOrientation(LinearLayout.VERTICAL);
	  mainSubLayout.setBackgroundColor(Color.BLACK);
	  LinearLayout tLLayoutT1 = new LinearLayout(this);
	  // Row one uses the left and right margins it shares with row two, and a top margin from its
	  // own dimension resource.
	  LinearLayout.LayoutParams tLLayoutT1Params = new LinearLayout.LayoutParams(wrapParamsW);
	  int lt1MarginTOP =  DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line1_top");
	  tLLayoutT1Params.setMargins(ltMarginLeft, lt1MarginTOP, ltMarginRight, 0);
	  tLLayoutT1.setLayoutParams(tLLayoutT1Params);
	  tLLayoutT1.setOrientation(LinearLayout.HORIZONTAL);
	  
	  FrameLayout t1FrLayout = new FrameLayout(this);
	  LinearLayout.LayoutParams t1frLParams = new LinearLayout.LayoutParams(wrapParams);
	  t1frLParams.gravity = Gravity.LEFT;
	  t1FrLayout.setLayoutParams(t1frLParams);
	  
	  ImageView t1ImageView = new ImageView(this);
	  FrameLayout.LayoutParams t1ImVParams = new FrameLayout.LayoutParams(wrapParams);
	  t1ImVParams.gravity = Gravity.CENTER;
	  t1ImageView.setLayoutParams(t1ImVParams);
	  t1ImageView.setImageResource(getDrawableResId("tutorial_bg_round"));
	  t1FrLayout.addView(t1ImageView);
	  
	  TextView t1TextView = new TextView(this);
	  FrameLayout.LayoutParams t1TVParams = new FrameLayout.LayoutParams(wrapParams);
	  t1TVParams.gravity = Gravity.CENTER;
	  t1TextView.setLayoutParams(t1TVParams);
	  t1TextView.setTextColor(Color.WHITE);
	  t1TextView.setText(getStringResId("ccs_tutorial_1"));
	  t1FrLayout.addView(t1TextView);
	  tLLayoutT1.addView(t1FrLayout);
	  
	  TextView t1dTextView = new TextView(this);
	  LinearLayout.LayoutParams t1dTVParams = new LinearLayout.LayoutParams(wrapParams);
	  t1dTVParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
	  int t1dLeft =  DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line_desc_left");
	  t1dTVParams.setMargins(t1dLeft, 0, 0, 0);
	  t1dTextView.setLayoutParams(t1dTVParams);
	  t1dTextView.setTextColor(Color.WHITE);
	  // The app name is substituted into the first description's format string.
	  String appName = getResources().getString(getStringResId("application_theme_name"));
	  
	  String t1dText = getResources().getString(getStringResId("ccs_tutorial_1_text_with_app_name"), appName);
	  t1dTextView.setText(t1dText);
	  tLLayoutT1.addView(t1dTextView);
	  
	  mainSubLayout.addView(tLLayoutT1);
	  
	  LinearLayout tLLayoutT2 = new LinearLayout(this);
	  LinearLayout.LayoutParams tLLayoutT2Params = new LinearLayout.LayoutParams(wrapParamsW);
	  int lt2MarginTOP =  DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line2_top");
	  int lt2MarginBottom =  DPIUtils.getPxFromDimenResource(this, "ccs_tutorial_line2_bottom");
	  // Only row two has a bottom margin, which sets the space below the panel's last row.
	  tLLayoutT2Params.setMargins(ltMarginLeft, lt2MarginTOP, ltMarginRight, lt2MarginBottom);
	  tLLayoutT2.setLayoutParams(tLLayoutT2Params);
	  tLLayoutT2.setOrientation(LinearLayout.HORIZONTAL);
	  
	  FrameLayout t2FrLayout = new FrameLayout(this);
	  LinearLayout.LayoutParams t2frLParams = new LinearLayout.LayoutParams(wrapParams);
	  t2frLParams.gravity = Gravity.LEFT;
	  t2FrLayout.setLayoutParams(t2frLParams);
	  
	  ImageView t2ImageView = new ImageView(this);
	  FrameLayout.LayoutParams t2ImVParams = new FrameLayout.LayoutParams(wrapParams);
	  t2ImVParams.gravity = Gravity.CENTER;
	  t2ImageView.setLayoutParams(t2ImVParams);
	  t2ImageView.setImageResource(getDrawableResId("tutorial_bg_round"));
	  t2FrLayout.addView(t2ImageView);
	  
	  TextView t2TextView = new TextView(this);
	  FrameLayout.LayoutParams t2TVParams = new FrameLayout.LayoutParams(wrapParams);
	  t2TVParams.gravity = Gravity.CENTER;
	  t2TextView.setLayoutParams(t2TVParams);
	  t2TextView.setTextColor(Color.WHITE);
	  t2TextView.setText(getStringResId("ccs_tutorial_2"));
	  t2FrLayout.addView(t2TextView);
	  tLLayoutT2.addView(t2FrLayout);
	  
	  TextView t2dTextView = new TextView(this);
	  LinearLayout.LayoutParams t2dTVParams = new LinearLayout.LayoutParams(wrapParams);
	  t2dTVParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
	  // Uses row one's description indent so both descriptions line up.
	  t2dTVParams.setMargins(t1dLeft, 0, 0, 0);
	  t2dTextView.setLayoutParams(t2dTVParams);
	  t2dTextView.setTextColor(Color.WHITE);
	  t2dTextView.setText(getStringResId("ccs_tutorial_2_text"));
	  tLLayoutT2.addView(t2dTextView);
	  
	  
	  mainSubLayout.addView(tLLayoutT2);
	  
	  
	  // This is mainLayout's only child; onCreate adds mainLayout to the window after this method
	  // returns.
	  mainLayout.addView(mainSubLayout);

  }
  
  
   
}
