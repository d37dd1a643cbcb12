/*
 * Shows a one-time-style welcome activity. Each creation marks the welcome as shown and the
 * wallpaper for forced update in "LauncherCustomPrefs", builds the layout, and starts background
 * music. Layouts and views are looked up by resource name through ResourcesUtils, and initClick
 * rewires the button and agreement text after every layout inflate. Configuration changes rebuild
 * the layout only when the orientation really changed, and landscape is pushed back to portrait
 * when ScreenScaleHelper reports it unavailable. Music follows the lifecycle: it pauses in
 * onPause, resumes in onResume and stops in onDestroy.
 */
package com.talbevio.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.ResourcesUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.settings.CommonLauncher;
import com.talbevio.settings.Settings;
import com.talbevio.sounds.MediaPlayerManager;
import com.talbevio.sounds.SoundsType;
import com.talbevio.tutorial.Tutorial;
import com.talbevio.welcome.util.SystemUiHider;

/**
 * Welcome screen shown on launch. The static instance is set in onCreate and cleared in its
 * onDestroy; the listeners open the browser and finish through their own screen.
 */
public class WelcomeScreen extends Activity {

    private static final boolean AUTO_HIDE = true;
    final private static boolean TOGGLE_ON_CLICK = true;

    final private static int AUTO_HIDE_DELAY_MILLIS = 3000;

    final private static int HIDER_FLAGS = 6;

    /**
     * Holds the current activity. onDestroy clears it only if it still points at the instance
     * being destroyed, so a newer instance created before the old one ends keeps its reference.
     */
    private static WelcomeScreen instance;

    /**
     * Last orientation seen, recorded in onCreate. onConfigurationChanged compares against it to
     * decide whether to rebuild.
     */
    private int orientation;

    private SystemUiHider mSystemUiHider;

    View layout;
    View sweetButton;
    View agreementView;

    private float screenHeight;

    private float previousY;
    private boolean moveStarted;

    View.OnTouchListener sweetButtonTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Plays the touch sound on press. Returning false lets the event continue to the click
            // listener, which plays its own click sound.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                MediaPlayerManager.playSound(getBaseContext(), SoundsType.BUTTON_TOUCK);
            }
            return false;
        }
    };


    View.OnClickListener sweetButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            {
                // The flag is written with commit, which blocks until it is saved, before the
                // calls below run and the activity finishes.
                SharedPreferences prefs = getSharedPreferences("LauncherCustomPrefs",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ShouldSetWallpaper", true);
                editor.commit();

                Log.i("Player", " tap on enjoy");

                MediaPlayerManager.playSound(getBaseContext(), SoundsType.BUTTON_CLICK);

                Tutorial.needStartTutorial(getBaseContext());
                Settings.setLockSreen(getBaseContext(), 0);

                CommonLauncher.resetDefaultLauncher(getApplicationContext());
                WelcomeScreen.this.finish();
            };
        }
    };

    View.OnClickListener aggrementClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i("welcome", "agreementView click");
            try {
                // Tracking runs before the URL lookup, so it is recorded even if opening the
                // browser fails. Any exception here, including no activity to handle the URL, is
                // caught and printed.
                TrackingHelper.firstLaunchTermsAndConditions(WelcomeScreen.this);
                String aggrUrl = ResourcesUtils.getResStringByStrId(WelcomeScreen.this, "ccs_welcome_scr_agreement_url");
                if (aggrUrl.startsWith("http://") || aggrUrl.startsWith("https://")) {

                } else {
                    aggrUrl = "http://" + aggrUrl;
                }
                Log.i("welcome", "agreementView url=" + aggrUrl);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aggrUrl));
                WelcomeScreen.this.startActivity(browserIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The dialog cannot be cancelled by back or outside taps, so its close button, which finishes
     * the activity, is the only way out.
     */
    public void showAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("CCS Theme");
        alertDialogBuilder.setMessage("Device is not supported!")
                .setCancelable(false)
                .setPositiveButton("close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            WelcomeScreen.this.finish();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }



    public boolean isTablet() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A device is counted as a tablet only when TelephonyManager reports no phone type. Any
        // other phone type counts as a phone.
        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            Log.i("WelcomeScreen", "isTablet=true");
            // Tablet mode
            return true;
        } else {
            // Phone mode
            Log.i("WelcomeScreen", "isTablet=false");
            return false;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        SharedPreferences prefs = getSharedPreferences("LauncherCustomPrefs",
                Context.MODE_PRIVATE);
        boolean shown = prefs.getBoolean("ShownWelcome", false);
        // The first-launch tracking event fires only while "ShownWelcome" is still false. The flag
        // is set just below, so later creations skip the event.
        if (shown == false) {
            TrackingHelper.firstLaunchWelcomeShown(this);
        }
        Context context = getApplicationContext();
        context.getResources();

        // The resolver is given this activity before initContent builds the layout.
        ResolutionFileResolver.getInstance().setContext(this);

        SharedPreferences.Editor editor = getSharedPreferences("LauncherCustomPrefs",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("ShownWelcome", true);
        // Set to true on every creation, not only the first.
        editor.putBoolean("ForceUpdateWallpaper", true);
        editor.commit();

        // The orientation is stored before the first build. initContent(true) always inflates
        // here, whatever the orientation.
        setCurrentOrientation();
        initContent(true);
        MediaPlayerManager.createSound(this, SoundsType.BACKGOUND_MUSIC);
    }

    private void initClick() {
        int resBtn = ResourcesUtils.getResId(this, "button");
        sweetButton = findViewById(resBtn);
        // If the layout has no view with this name, no listeners are attached. The same applies to
        // the agreement view below.
        if (sweetButton != null) {
            sweetButton.setClickable(true);
            sweetButton.setOnClickListener(sweetButtonClick);
            sweetButton.setOnTouchListener(sweetButtonTouch);

        }
        Log.i("tutor", "button=" + sweetButton);
        int aggrViewId = ResourcesUtils.getResId(this, "ccs_welcome_scr_agr_text_view");
        agreementView = findViewById(aggrViewId);
        Log.i("welcome", "agreementView agreementView=" + agreementView);
        if (agreementView != null) {
            agreementView.setClickable(true);
            agreementView.setOnClickListener(aggrementClick);
        }
    }

    private void setCurrentOrientation() {
        orientation = getResources().getConfiguration().orientation;
    }

    private int getCurrentOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        boolean orientationChanged = false;
        Log.i("welcome", "newConfig.orientation=" + newConfig.orientation);
        Log.i("welcome", "ORIENTATION=" + orientation);
        // Turning from portrait to landscape sets orientationChanged and rebuilds. A configuration
        // change that keeps the same orientation leaves the current layout in place.
        if (orientation != newConfig.orientation) {
            orientationChanged = true;
            orientation = newConfig.orientation;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            boolean landscapeAvail = ScreenScaleHelper.getInstance().landscapeAvail();
            Log.e("welcome", "ORIENTATION_LANDSCAPE landscapeAvail=" + landscapeAvail);
            if (landscapeAvail) {
                initContent(orientationChanged);
                super.onConfigurationChanged(newConfig);
            } else {
                // Portrait is requested without rebuilding. The stored orientation already reads
                // landscape, so the change back to portrait counts as an orientation change and
                // rebuilds the layout.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onConfigurationChanged(newConfig);
            }
        } else {
            initContent(orientationChanged);
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * When rebuild is false, nothing happens and the current views and listeners stay as they are.
     */
    private void initContent(boolean rebuild) {
        if (rebuild) {
            int resId = ResourcesUtils.getLayoutResId(this, "welcome_screen");
            setContentView(resId);
            int resID = ResourcesUtils.getResId(this, "ccs_welcome_scr_welcome_textview");
            final TextView textView = (TextView) findViewById(resID);
            ViewTreeObserver observer = textView.getViewTreeObserver();
            // A new listener is added on every rebuild and runs after each layout pass, so the
            // text size follows the view's current height.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Log.e("welcome", "width=" + textView.getWidth() + "height=" + textView.getHeight());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getHeight() * 0.09f);
                    // The second call sets the size that stays: 10% of the height in pixels. For
                    // example, a height of 200 px gives 20 px text.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getHeight() * 0.10f);
                }
            });


            // This must run after setContentView, because the previous layout's views, and the
            // listeners on them, are gone once the content is replaced.
            initClick();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();

        Log.i("welcome", "welcomwscreen onPause");
        MediaPlayerManager.pauseMP(this, SoundsType.BACKGOUND_MUSIC);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("welcome", "welcomwscreen onResume");
        MediaPlayerManager.resumeMP(this, SoundsType.BACKGOUND_MUSIC);
        // onConfigurationChanged is not called when the activity starts already in landscape, so
        // the same availability check runs here too.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            boolean landscapeAvail = ScreenScaleHelper.getInstance().landscapeAvail();
            Log.e("welcome", "ORIENTATION_LANDSCAPE landscapeAvail=" + landscapeAvail);
            if (!landscapeAvail) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("welcome", "welcomwscreen onStop");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("welcome", "welcomwscreen onDestroy");
        MediaPlayerManager.stopSound(this, SoundsType.BACKGOUND_MUSIC);
        // This guard keeps a newer instance's reference from being cleared when an older activity
        // is destroyed late.
        if (instance == this) {
            instance = null;
        }

    }

}
