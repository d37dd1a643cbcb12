/*
 * Looks up the context's own package through the package manager and turns three of its fields
 * into values. Each public getter makes its own fresh lookup, so nothing is cached between calls.
 */
package android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Date;

/**
 * This app's package data; null when the package manager does not know the package.
 */
public class AppInfo {

    /**
     * Flags 0 asks for the basic package record only; a failed lookup is folded into null for the
     * getters.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static Date getInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        // firstInstallTime is in milliseconds since the epoch, which is the unit Date takes.
        return info == null ? null : new Date(info.firstInstallTime);
    }

    public static Date getUpdateTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : new Date(info.lastUpdateTime);
    }
}
