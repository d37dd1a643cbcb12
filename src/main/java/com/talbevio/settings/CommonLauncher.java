package com.talbevio.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.DPIUtils;

import com.talbevio.tutorial.Tutorial;

public class CommonLauncher {

    /**
     * Starts the tutorial when it is armed, then drops this app as the preferred home and opens
     * the HOME chooser.
     */
    public static void resetDefaultLauncher(Context context) {
        Tutorial.startTutorialIfrequired(context);
        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }

    /**
     * Whether HOME resolves to this app. When no home is preferred yet (the chooser answers),
     * the answer is ifNoDefault.
     */
    public static boolean isMyLauncherDefault(Context context, boolean ifNoDefault) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return ifNoDefault;
        }
        String pkg = info.activityInfo.packageName;
        if ("android".equals(pkg)) {
            return ifNoDefault;
        }
        return context.getPackageName().equals(pkg);
    }

    public static int dpToPx(Context context, int dp) {
        return DPIUtils.dpToPx(context, dp);
    }
}
