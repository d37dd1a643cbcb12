/*
 * Holds a static application context, set once at app start, and resolves named string and integer
 * resources through it; the getters need setContext to have run first.
 */
package com.talbevio;

import android.content.Context;
import android.util.ResourcesUtils;

import com.talbevio.settings.CommonLauncher;

/**
 * Resource lookups by name in the app-wide context that LauncherApplication hands in.
 */
public class Utils {

    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static String getResString(String name) {
        return ResourcesUtils.getResStringByStrId(context, name);
    }

    public static int getResInt(String name) {
        int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        return context.getResources().getInteger(id);
    }

    /**
     * The parameter shadows the static field, so the check uses the context passed in, and false
     * is handed on to CommonLauncher as given.
     */
    public static boolean isMyLauncherDefault(Context context) {
        return CommonLauncher.isMyLauncherDefault(context, false);
    }
}
