package com.talbevio.launcher;

public class LauncherAppState {

    /**
     * The preferences file every part of the app shares.
     */
    public static String getSharedPreferencesKey() {
        return "LauncherCustomPrefs";
    }
}
