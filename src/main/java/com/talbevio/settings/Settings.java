/*
 * Keeps the launcher's preferences in the shared preferences file named by
 * LauncherAppState.getSharedPreferencesKey(). Each read goes through prefs() with a fixed default,
 * and each write is committed before the setter returns. A missing key never fails a read; it
 * yields that key's default. So a fresh install has sounds and character animation on, no custom
 * lock screen (-1), start tab 0 and an empty pattern.
 */
package com.talbevio.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbevio.launcher.LauncherAppState;

/**
 * The app's preferences, all in the shared file of LauncherAppState.
 */
public class Settings {

    private static final String SOUNDS = "settings_sounds";
    private static final String CHAR_ANIMATION = "settings_char_animation";
    private static final String LOCK_SCREEN = "settings_lock_screen";
    private static final String LAST_LOCK_SCREEN = "settings_last_lock_screen";
    private static final String NEXT_LOCK_SCREEN = "settings_next_lock_screen";
    private static final String NEW_PATTERN = "settings_need_new_pattern";
    private static final String PASS = "settings_pattern_pass";
    private static final String START_TAB = "settings_start_tab";
    private static final String TUTORIAL_SHOW = "tutorial_show";
    private static final String TUTORIAL_HIDE = "tutorial_hide";
    /**
     * AppLinkWidgetsTest reads this key straight from the same file, so its string must stay as it
     * is.
     */
    private static final String REMEMBER_CLICK = "remember_click";
    private static final String SCALE = "settings_scale";
    private static final String WEATHER_SERVER = "weather_server";

    /**
     * Every accessor looks the file up again by name; Context.getSharedPreferences returns the
     * same instance for the same name within a process, so all calls see one map.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
    }

    public static boolean soundsAvailable(Context context) {
        return prefs(context).getBoolean(SOUNDS, true);
    }

    /**
     * commit() writes to disk before returning, and its boolean result is dropped, as in every
     * setter of this class.
     */
    public static void setSoundsSwitcher(Context context, boolean on) {
        prefs(context).edit().putBoolean(SOUNDS, on).commit();
    }

    public static boolean getCharAnimation(Context context) {
        return prefs(context).getBoolean(CHAR_ANIMATION, true);
    }

    public static void setCharAnimation(Context context, boolean on) {
        prefs(context).edit().putBoolean(CHAR_ANIMATION, on).commit();
    }

    /**
     * -1 the system lock, 0 swipe, 1 pattern.
     */
    public static int getLockSreen(Context context) {
        // The default -1 means no custom lock screen, and isUseLockSreen tests exactly this value.
        return prefs(context).getInt(LOCK_SCREEN, -1);
    }

    public static void setLockSreen(Context context, int type) {
        prefs(context).edit().putInt(LOCK_SCREEN, type).commit();
    }

    public static boolean isUseLockSreen(Context context) {
        return getLockSreen(context) != -1;
    }

    public static int getLastLockSreen(Context context) {
        return prefs(context).getInt(LAST_LOCK_SCREEN, -1);
    }

    public static void setLastLockSreen(Context context, int type) {
        prefs(context).edit().putInt(LAST_LOCK_SCREEN, type).commit();
    }

    /**
     * contains() is needed because getNextLockScreenType returns -1 both for a missing key and for
     * a stored -1. removeNextLockScreenType makes this false again.
     */
    public static boolean isNextLockScreenTypeSet(Context context) {
        return prefs(context).contains(NEXT_LOCK_SCREEN);
    }

    public static int getNextLockScreenType(Context context) {
        return prefs(context).getInt(NEXT_LOCK_SCREEN, -1);
    }

    public static void setNextLockScreenType(Context context, int type) {
        prefs(context).edit().putInt(NEXT_LOCK_SCREEN, type).commit();
    }

    public static void removeNextLockScreenType(Context context) {
        prefs(context).edit().remove(NEXT_LOCK_SCREEN).commit();
    }

    public static boolean isNeedNewPattern(Context context) {
        return prefs(context).getBoolean(NEW_PATTERN, false);
    }

    public static void setFlagForNewPattern(Context context) {
        prefs(context).edit().putBoolean(NEW_PATTERN, true).commit();
    }

    /**
     * The flag is only ever stored as true; removing the key lets isNeedNewPattern fall back to
     * its default false.
     */
    public static void deleteFlagForNewPass(Context context) {
        prefs(context).edit().remove(NEW_PATTERN).commit();
    }

    /**
     * The stored pattern as its cell digits; empty when none is stored.
     */
    public static String getPass(Context context) {
        return prefs(context).getString(PASS, "");
    }

    public static void setNewPass(Context context, String pass) {
        prefs(context).edit().putString(PASS, pass).commit();
    }

    /**
     * SettingsDialog reads this once and writes 0 back, so a stored tab applies to a single
     * opening.
     */
    public static int getSettingsStartTab(Context context) {
        return prefs(context).getInt(START_TAB, 0);
    }

    public static void setSettingsStartTab(Context context, int tab) {
        prefs(context).edit().putInt(START_TAB, tab).commit();
    }

    public static boolean getTutorialShowStatus(Context context) {
        return prefs(context).getBoolean(TUTORIAL_SHOW, false);
    }

    public static void setTutorialShowStatus(Context context, boolean show) {
        prefs(context).edit().putBoolean(TUTORIAL_SHOW, show).commit();
    }

    public static boolean getTutorialHideStatus(Context context) {
        return prefs(context).getBoolean(TUTORIAL_HIDE, false);
    }

    public static void setTutorialHideStatus(Context context, boolean hide) {
        prefs(context).edit().putBoolean(TUTORIAL_HIDE, hide).commit();
    }

    public static void rememberClick(Context context, boolean clicked) {
        prefs(context).edit().putBoolean(REMEMBER_CLICK, clicked).commit();
    }

    /**
     * Whether the graphics are scaled to the screen; on when no launcher context is given.
     */
    public static boolean getScale(Context context) {
        // A null context short-circuits before prefs() is reached. Otherwise the stored value is
        // used, with default true.
        return context == null || prefs(context).getBoolean(SCALE, true);
    }

    /**
     * The base address of the weather and reverse-geocoding server.
     */
    public static String getWeatherServer(Context context) {
        // StartApp writes the address of the server it starts here before it updates the weather
        // widget.
        return prefs(context).getString(WEATHER_SERVER, "http://api.openweathermap.org");
    }

    public static void setWeatherServer(Context context, String url) {
        prefs(context).edit().putString(WEATHER_SERVER, url).commit();
    }
}
