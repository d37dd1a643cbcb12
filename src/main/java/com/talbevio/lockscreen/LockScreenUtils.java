package com.talbevio.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.provider.MediaStore;
import android.util.Log;

import com.talbevio.launcher.Launcher;

import java.util.Locale;

/**
 * Locale, system sizes and the phone and camera shortcuts of the lock screen.
 */
public class LockScreenUtils {

    private static Locale curLocale;

    /**
     * Remembers the locale the lock screen shows its date and texts in.
     */
    public static void setCurLocale() {
        Context context = getContext();
        curLocale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
    }

    /**
     * Null until setCurLocale has run.
     */
    public static Locale getCurLocale() {
        return curLocale;
    }

    /**
     * The system navigation bar height in pixels, 0 when the system has no such dimen.
     */
    public static int getNavigationBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Opens the camera over the lock; secure keeps the device locked (the camera's secure mode).
     */
    public static void openCamera(boolean secure) {
        open(new Intent(secure ? MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE
                : MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    /**
     * Opens the dialer over the lock; secure opens the emergency dialer only.
     */
    public static void openPhone(boolean secure) {
        open(new Intent(secure ? "com.android.phone.EmergencyDialer.DIAL" : Intent.ACTION_DIAL));
    }

    /**
     * The opened app's package is allowed on top of the lock before it starts.
     */
    private static void open(Intent intent) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            Log.i(LockScreenManager.TAG, "nothing opens " + intent.getAction());
            return;
        }
        LockScreenManager.getInstance(context).addAllowedPackage(info.activityInfo.packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Context getContext() {
        if (LockScreenActivity.getInstance() != null) {
            return LockScreenActivity.getInstance();
        }
        return Launcher.getInstance();
    }
}
