/*
 * Computes the factor by which widgets scale their sizes, comparing the real screen size stored by
 * ResolutionFileResolver with the default size of its chosen descriptor. Each scale method first
 * re-reads a user setting into the static USING_SCALE flag and returns 1 when scaling is off.
 * Orientation comes from the configuration, except that landscape is reported as portrait unless
 * the device has a large screen and no phone radio. The context is set once and is needed for the
 * orientation and tablet checks.
 */
package com.talbevio.graphics.system;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.talbevio.launcher.Launcher;
import com.talbevio.settings.Settings;

public class ScreenScaleHelper {

    public static final String TAG = "ScreenScaleHelper";

    static ScreenScaleHelper mInstance = null;

    protected Context context;

    /**
     * Static, so the most recent refresh from settings applies to every caller.
     */
    protected static boolean USING_SCALE = true;

    protected int mOrientation;

    public static ScreenScaleHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ScreenScaleHelper();
        }
        return mInstance;
    }

    public void setContext(Context ctx) {
        if (context == null) {
            context = ctx;
        }
    }

    /**
     * Portrait and unknown orientations use the width ratio; landscape moves one third of the way
     * from the height ratio toward the width ratio, e.g. x 1.5 and y 0.9 give 0.9 + 0.2 = 1.1.
     */
    public float getCurrentScale() {

        float res = 1;

        refreshUsingScale();

        if (USING_SCALE) {

            int curOr = getOrientation();

            switch (curOr) {

                case Configuration.ORIENTATION_PORTRAIT:
                    res = getCurrentXScale();
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    // Blend between the Y and X scales
                    float resx = getCurrentXScale();
                    float resy = getCurrentYScale();
                    float resu = resx - resy;
                    resu /= 3;
                    res = resy + resu;
                    break;
                default:
                    res = getCurrentXScale();
                    break;
            }
        }

        Log.i(TAG, "cur scale = " + res);

        return res;
    }

    public float getCurrentXScale() {

        float res = 1;

        refreshUsingScale();

        if (USING_SCALE) {

            Log.i(TAG, "getCurrentXScale screenWidht= " + ResolutionFileResolver.getInstance().getScreenWidht() + " getCurrentDPI().defaultScreenWidth=" + ResolutionFileResolver.getInstance().getCurrentDPI().defaultScreenWidth);

            // Calling getCurrentDPI runs chooseDPI on first use, which stores the screen width the
            // division below reads; e.g. 1440 over 1080 gives 1.33.
            float defailtWidth = ResolutionFileResolver.getInstance().getCurrentDPI().defaultScreenWidth;

            res = ResolutionFileResolver.getInstance().getScreenWidht() / defailtWidth;

            Log.i(TAG, "getCurrentXScale screenWidht= " + ResolutionFileResolver.getInstance().getScreenWidht() + " getCurrentDPI().defaultScreenWidth=" + ResolutionFileResolver.getInstance().getCurrentDPI().defaultScreenWidth);

        }

        Log.i(TAG, "xscale = " + res);
        return res;
    }

    public float getCurrentYScale() {
        float res = 1;

        refreshUsingScale();

        if (USING_SCALE) {

            // Divides the stored screen height by the descriptor height. For example, 2560 over
            // 1920 gives 1.33.
            float defailtHeight = ResolutionFileResolver.getInstance().getCurrentDPI().defaultScreenHeight;
            Log.i(TAG, "defailtHeight " + defailtHeight + " screenHeight " + ResolutionFileResolver.getInstance().getScreenHeight());

            res = ResolutionFileResolver.getInstance().getScreenHeight() / defailtHeight;
        }

        Log.i(TAG, "yscale = " + res);

        return res;
    }

    /**
     * Reads the setting through the Launcher instance on every call, so toggling it takes effect
     * on the next scale request.
     */
    public void refreshUsingScale(){
        if (Settings.getScale(Launcher.getInstance())){
            USING_SCALE = true;
        }else{
            USING_SCALE = false;
        }
    }


    /**
     * Converts the shorter real side to dp, e.g. 1600 px at density 2 is 800 dp, and allows
     * landscape only at 600 dp or more on a device reporting no phone type.
     */
    public boolean landscapeAvail() {

        Log.i(TAG, "landscapeAvail");

        boolean res = false;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        int smallDp = (int) (Math.min(size.x, size.y) / ResolutionFileResolver.getInstance().getScreenDensity());

        if (smallDp >= 600) {
            if (isTablet()) {
                res = true;
            }
        }

        return res;
    }

    /**
     * Counts a device as a tablet when it reports no phone radio type.
     */
    public boolean isTablet() {
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = manager.getPhoneType();

        return type == TelephonyManager.PHONE_TYPE_NONE;

    }

    /**
     * Returns 0 without a context, which getCurrentScale handles in its default branch; a
     * landscape configuration is downgraded to portrait when landscapeAvail is false.
     */
    public int getOrientation() {
        int orientation = 0;
        if (context != null) {
            int configOrientation = context.getResources().getConfiguration().orientation;
            orientation = configOrientation;
            if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!landscapeAvail()) {
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                }
            }
        }
        return orientation;
    }
}
