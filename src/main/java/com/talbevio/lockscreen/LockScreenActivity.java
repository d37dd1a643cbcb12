/*
 * A libGDX Android activity that shows the lock screen above the keyguard and routes touch and key
 * input into a lock screen adapter. onCreate registers the static instance, prepares the
 * resolution, notification, orientation, locale and manager helpers, then picks a swipe or pattern
 * adapter from Settings and starts libGDX with it. The paused flag gates touch input, and power,
 * volume and camera keys hide the overlay view until the next resume. closeLockScreen notifies the
 * manager, finishes the activity and clears the instance.
 */
package com.talbevio.lockscreen;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.settings.Settings;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class LockScreenActivity extends AndroidApplication implements LockScreenCloseListener,View.OnKeyListener {
    
    public static final String TAG = "LockscreenActivity";
    /**
     * Set in onCreate and cleared in closeLockScreen, so getInstance returns null before creation
     * and after closing.
     */
    private static LockScreenActivity instance = null;

    private LockScreenAdapter mAdapter;
    boolean paused = false;
    /**
     * Set when a resume follows a pause; isResumeAfterPause reads it and clears it.
     */
    boolean resumeAfterPause = false;
    private int orientation;
    /**
     * Set by a power key press in onKey; the next onResume clears it and shows the overlay again.
     */
    boolean waitResume = false;
    /**
     * Recomputed on every configuration change; it stays false when landscape is refused and
     * portrait is forced back.
     */
    public boolean changedOrientation;
    
    public static LockScreenActivity getInstance() {
        return instance;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getInstance already returns this activity during the
        // rest of setup.
        LockScreenActivity.instance = this;
        super.onCreate(savedInstanceState);
        Log.i(TAG,"LockScreenActivity onCreate");
        ResolutionFileResolver.getInstance().setContext(this);
        LockScreenNotifications.init(this);
        
        Log.i(TAG,"activity init resize  ");
        // Records the starting orientation that onConfigurationChanged later compares against.
        setCurrentOrientation();
        LockScreenUtils.setCurLocale();
        LockScreenManager.getInstance(this);
           
        // These window flags let the activity appear over the keyguard and dismiss a non-secure
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        // A setting value of 0 selects the swipe adapter and 1 selects the pattern adapter.
        switch(Settings.getLockSreen(this)) {
        case 0:
          mAdapter = new LockScreenAdapterSwipe();
          break;
        case 1:
            mAdapter = new LockScreenAdapterPattern(this);
          break;
        }
        
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Requests 2x multisample antialiasing for the libGDX GL surface.
        config.numSamples = 2;
        initialize(mAdapter, config);
        
        hideNavBar();
       
    }

    @SuppressLint("NewApi")
    private void initContent(boolean doInit) {
        if (doInit) {
            Log.i(TAG,"initContent");
        }
    }
    @SuppressLint("NewApi")
    public void hideNavBar() {
        this.runOnUiThread(
            new Runnable() {
                public void run() {
                    // On API 19 and 20 the flags are cleared to 0; every other version gets sticky
                    // immersive full screen with the navigation bar hidden. The change is posted
                    // to the UI thread because decor view visibility must be set there.
                    getWindow().getDecorView().setSystemUiVisibility(
                        Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH ? 0 : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        );
    }
    
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates and pointer id always come from pointer index 0. For example, a second
        // finger going down still reports the first finger's position and id to touchDown.
        float x = event.getX();
        float y = event.getY();
        boolean eventUsed = false;
        if (!this.paused) {
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                eventUsed = mAdapter.touchDown(x,y,event.getPointerId(0));
                break;
            case MotionEvent.ACTION_MOVE:
                eventUsed = mAdapter.touchMove(x,y,event.getPointerId(0));
                break;
            // Cancel is treated like an up, so the adapter always sees the gesture end.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                eventUsed = mAdapter.touchUp(x,y,event.getPointerId(0));
                break;
            default:
            }
        } else {
            // While paused, the adapter is bypassed and the default activity handling is used.
            eventUsed = super.onTouchEvent(event);
        }
        return eventUsed;
    }

    @Override
    public void onResume() {
        // The first resume after creation leaves resumeAfterPause false, because paused only
        // becomes true in onPause.
        if (this.paused) {
            this.paused = false;
            this.resumeAfterPause = true;
        }
        Log.i(TAG,"LockScreenActivity onResume waitResume="+waitResume);
        if (waitResume ) {
            waitResume = false;
            if (LockScreenOverlayView.instance != null)
                LockScreenOverlayView.instance.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        this.paused =true;
        Log.i(TAG,"LockScreenActivity onPause");
    }
    
    public boolean isResumeAfterPause() {
        // Returns true once per pause and resume cycle; later calls return false until the next
        // such cycle.
        if (this.resumeAfterPause) {
            this.resumeAfterPause = false;
            return true;
        } else {
            return this.resumeAfterPause;
        }
    }
    @Override
    public void onBackPressed() {
        Log.i(TAG,"onBackPressed");
        // super is not called, so Back never finishes the activity by itself; the adapter decides
        // what happens.
        mAdapter.onBackPressed();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventUsed = false;
        Log.i(TAG,"LockScreenActivity onKeyDown "+keyCode);
        switch (keyCode) {
    
        // These keys hide the overlay and then fall through to the consumed case below.
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_CAMERA:
            Log.i(TAG,"LockScreenActivity onKeyDown "+LockScreenOverlayView.instance);
            if (LockScreenOverlayView.instance != null)
                LockScreenOverlayView.instance.setVisibility(View.INVISIBLE);
            // falls through: these keys are consumed as well
        case KeyEvent.KEYCODE_HOME:
            eventUsed = true;
            break;
        case KeyEvent.KEYCODE_BACK:
            eventUsed = mAdapter.onKeyDown(keyCode, event);
            break;
        }
        // Keys not listed return false and are left unhandled.
        return eventUsed;
     }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i(TAG,"dispatchKeyEvent="+event.getKeyCode());
        boolean eventUsed = false;
        // Back goes to the adapter and Home is consumed here; every other key takes the default
        // dispatch, which reaches onKeyDown.
        switch(event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
          eventUsed = mAdapter.dispatchKeyEvent(event);
          break;
        case KeyEvent.KEYCODE_HOME:
            eventUsed = true;
            break;
        default:
          eventUsed = super.dispatchKeyEvent(event);
          break;
        }
        return eventUsed;
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.i(TAG,"LockScreenActivity onKey "+keyCode);
        // Only the down action of the power key counts. It hides the overlay and marks that
        // onResume should restore it, and it returns false so the key is never consumed here.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_POWER && event.getAction() == KeyEvent.ACTION_DOWN) {
            waitResume = true;
            if (LockScreenOverlayView.instance != null)
                LockScreenOverlayView.instance.setVisibility(View.INVISIBLE);
        }
        
        return false;
    }

    @Override
    public void closeLockScreen() {
        // The manager is told before finish(), and the static instance is cleared last.
        LockScreenManager.getInstance(this).onCloseLockScreen();
        finish();
        instance = null;
    }
    
   
    private void setCurrentOrientation() {
       
        int curOr = getResources().getConfiguration().orientation;
        Log.i(TAG,"activity resize  curOr "+curOr);
        int requirOr = ScreenScaleHelper.getInstance().getOrientation();
          
        // Only a required portrait is forced. If landscape is required while the device is in
        // portrait, the current orientation is kept.
        if (requirOr != curOr)
            if (requirOr == Configuration.ORIENTATION_PORTRAIT ) {
              setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
              curOr = requirOr;
          }
          Log.i(TAG,"activity resize  requirOr "+requirOr);
          orientation = curOr;
    }
    
    public int getCurOrientation() {
        return this.orientation;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG,"resize newConfig.orientation="+newConfig.orientation+" inited "+mAdapter.mInited);
        Log.i(TAG,"resize ORIENTATION="+this.orientation);
        changedOrientation = false;
        // Example: stored portrait (1) and new landscape (2) set changedOrientation to true and
        // store 2.
        if (this.orientation != newConfig.orientation) {
            changedOrientation = true;
            this.orientation = newConfig.orientation;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // If the helper does not allow landscape, portrait is requested and the stored
            // orientation is reset to ActivityInfo.SCREEN_ORIENTATION_PORTRAIT. That value is 1,
            // the same as Configuration.ORIENTATION_PORTRAIT, so the next comparison still
            // matches. The flag is also cleared, so the refused rotation is not reported as a
            // change.
            if (ScreenScaleHelper.getInstance().landscapeAvail()) {
                super.onConfigurationChanged(newConfig);
            } else {
                  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                
                  this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                  changedOrientation = false;
                  super.onConfigurationChanged(newConfig);
            }
        }
        else super.onConfigurationChanged(newConfig);
    }
    

}
