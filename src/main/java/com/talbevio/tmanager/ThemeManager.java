/*
 * Looks up arrays and integers by resource name in one shared context. That context is the
 * application context of the first caller, so values come from this app's package, and contexts
 * passed to later getInstance calls are ignored.
 */
package com.talbevio.tmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.ResourcesUtils;

/**
 * Theme data looked up by name; the current theme is this app's own package.
 */
public class ThemeManager {

    private static ThemeManager instance;

    private final Context themeContext;

    private ThemeManager(Context context) {
        themeContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context);
        }
        return instance;
    }

    public Context getCurrentThemeContext() {
        return themeContext;
    }

    /**
     * Null when the theme has no such array.
     */
    public String[] getThemeStringArray(String name) {
        return ResourcesUtils.getResStringArrayByStrId(themeContext, name);
    }

    public int[] getThemeIntegerArray(String name) {
        int id = getId(name, "array");
        return id == 0 ? null : themeContext.getResources().getIntArray(id);
    }

    /**
     * An unknown name gives id 0, for which getInteger throws Resources.NotFoundException, whereas
     * getThemeIntegerArray returns null in the same case.
     */
    public int getThemeInt(String name) {
        return themeContext.getResources().getInteger(getId(name, "integer"));
    }

    private int getId(String name, String type) {
        Resources res = themeContext.getResources();
        // getIdentifier returns 0 when no resource of that name and type exists.
        return res.getIdentifier(name, type, themeContext.getPackageName());
    }
}
