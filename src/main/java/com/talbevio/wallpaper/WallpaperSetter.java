/*
 * Stores the chosen wallpaper theme in the launcher's shared preferences, steers the device toward
 * one fixed live wallpaper, and announces theme changes by broadcast. getCurrentWallpaperID and
 * setCurrentWallpaperID read and write "current_wallpaper_id" in the preferences file named by
 * LauncherAppState, and switchTheme writes both that ID and the theme position to the same file.
 * checkLauncherWallpaper stands apart: it compares the active live wallpaper's package with a
 * fixed one and opens a system wallpaper screen when they differ or an update is forced. Every
 * method is static and the class keeps no state of its own.
 */
package com.talbevio.wallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.R;
import com.talbevio.tmanager.ThemeManager;

import java.io.IOException;

public class WallpaperSetter {

    public static final String EXTRA_PAGE_INDEX = "pageIndex";
    public static final String EXTRA_PAGE_COUNT = "pageCount";
    /**
     * switchTheme sends the chosen theme title under this key, whose string is "themeName".
     */
    public static final String EXTRA_WALLPAPER_TYPE = "themeName";
    public static final String EXTRA_WALLPAPER_CHAR_STATE = "charState";
    public static String ACTION_PAGE_SCROLL = "com.talbevio.wallpaper.scrollpage";
    public static String ACTION_PAGE_SNAP = "com.talbevio.wallpaper.snaptopage";
    /**
     * Action of the broadcast switchTheme sends once a valid theme has been picked.
     */
    public static String ACTION_WALLPAPER_TYPE = "com.talbevio.wallpaper.changedtype";
    public static String ACTION_WALLPAPER_CHAR_ANIMATED = "com.talbevio.wallpaper.char_animated";

    public WallpaperSetter(){

    }

    /**
     * Returns "" when no ID has been saved yet, so callers get an empty string rather than null.
     */
    public static String getCurrentWallpaperID(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        return prefs.getString("current_wallpaper_id","");
    }

    /**
     * commit blocks until the write finishes and then returns. switchTheme stores the theme title
     * through this method.
     */
    public static void setCurrentWallpaperID(Context context, String wallpaper_id){
        SharedPreferences prefs = context.getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_wallpaper_id", wallpaper_id);
        editor.commit();
    }

    /**
     * Request code 20 is passed to startActivityForResult, so the calling activity gets the result
     * of the first two screens. The Nook action uses plain startActivity and returns no result.
     */
    public static void checkLauncherWallpaper(Activity context, boolean forceUpdate){

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        WallpaperInfo info = wallpaperManager.getWallpaperInfo();

        String packageName = "com.talbevio.candycrush";
        String classPath =  "com.talbevio.candycrush.wallpaper.HillsWallpaperServiceLibGdx";

        final ComponentName component = new ComponentName(packageName,classPath);
        // When forced, a static bitmap from resources is set as the wallpaper before any chooser
        // opens. An IOException is only printed, and the method goes on to the chooser.
        if(forceUpdate){
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.apps_customize_bg);
            try {
                wallpaperManager.setBitmap(bmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Traced cases: no live wallpaper gives null info and opens the screen. A live wallpaper
        // from another package also opens it. The same package with forceUpdate false does
        // nothing.
        if (info == null || (info != null && !info.getPackageName().equals(packageName)) || forceUpdate) {
            try {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
                context.startActivityForResult(intent, 20);
            } catch (Exception ex) {
                try {
                    Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                    context.startActivityForResult(intent, 20);
                } catch (ActivityNotFoundException anf) {
                    try { // Nook fallback
                        Intent intent = new Intent();
                        intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                        context.startActivity(intent);

                    } catch (ActivityNotFoundException ex2) {

                    }
                }
            }
        }
    }
    public static void switchTheme(Context context, int position){
        ThemeManager themeManager = ThemeManager.getInstance(context);
        String[] theme_ages_titles = themeManager.getThemeStringArray("theme_ages_titles");

        // With 4 titles, positions 0 to 3 are valid. A position of 4 or -1 returns before any
        // tracking, saving or broadcast.
        if (position >= theme_ages_titles.length || position < 0) {
            return;
        }

        String theme = theme_ages_titles[position];

        TrackingHelper.wallpapersSet(context, position);

        Log.i("billing", "switchTheme theme "+theme+" position "+ position);
        // The ID is committed synchronously before the broadcast goes out. The position is saved
        // afterwards with apply, which writes in the background.
        WallpaperSetter.setCurrentWallpaperID(context,theme);
        final Intent sendIntent = new Intent();
        sendIntent.setAction(ACTION_WALLPAPER_TYPE);
        sendIntent.putExtra(WallpaperSetter.EXTRA_WALLPAPER_TYPE, theme);
        try {
            context.sendBroadcast(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences prefs = context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        prefs.edit().putInt("Launcher.AGE_THEME_POSITION", position).apply();
    }

}
