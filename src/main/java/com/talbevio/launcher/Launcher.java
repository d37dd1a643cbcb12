/*
 * Hosts a five-page ViewPager of blank views whose scroll position drives the live wallpaper's
 * offsets and is broadcast to it as scroll and snap events. onCreate sets the static instance,
 * wires the pager and settings button, and registers the screen on/off receiver that onDestroy
 * unregisters. Each resume first applies a pending wallpaper request from the shared preferences,
 * then broadcasts home-on; each pause broadcasts home-off. The lock screen code reaches this
 * activity through getInstance to show the disable dialog or open settings.
 */
package com.talbevio.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.MPackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.talbevio.candycrush.R;
import com.talbevio.lockscreen.LockScreenManager;
import com.talbevio.lockscreen.LockScreenReceiver;
import com.talbevio.settings.SettingsDialog;
import com.talbevio.wallpaper.WallpaperSetter;

/**
 * The home screen: empty pages over the live wallpaper, told where they scroll, and one button that
 * opens the settings. It finishes what the welcome screen leaves for it and tells the widgets when
 * the home screen is shown.
 */
public class Launcher extends Activity {

    /**
     * Broadcast on every resume and pause, in that order; neither intent carries extras.
     */
    public static final String ACTION_HOME_SCREEN_ON = "com.talbevio.launcher.action.HOME_SCREEN_ON";
    public static final String ACTION_HOME_SCREEN_OFF = "com.talbevio.launcher.action.HOME_SCREEN_OFF";

    public enum LauncherState { LockScreen, HomeScreen }

    /**
     * The wallpaper offset math divides by PAGE_COUNT - 1, so this must stay above 1.
     */
    private static final int PAGE_COUNT = 5;

    private static Launcher instance;

    private LauncherState launcherMode = LauncherState.HomeScreen;

    private LockScreenReceiver lockScreenReceiver;

    /**
     * The running home activity; null when it is not running.
     */
    public static Launcher getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any listener can run, so getInstance works for the lock screen code while
        // this activity lives; a newer Launcher overwrites it.
        instance = this;
        setContentView(R.layout.launcher);
        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        final WallpaperManager wallpaper = WallpaperManager.getInstance(this);
        // A step of 1/(5-1) = 0.25 tells the wallpaper there are five evenly spaced x positions:
        // 0, 0.25, 0.5, 0.75 and 1. y has no steps.
        wallpaper.setWallpaperOffsetSteps(1f / (PAGE_COUNT - 1), 0);
        final ViewPager pages = (ViewPager) findViewById(R.id.workspace);
        pages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_COUNT;
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                // instantiateItem returns the view itself as the page key, so an identity
                // comparison is enough.
                return view == page;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are blank Views, so only the wallpaper shows through them. The pager adds
                // and removes them as it scrolls.
                View page = new View(Launcher.this);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }
        });
        pages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Maps the fractional scroll position to 0..1. For example, halfway between pages
                // 1 and 2 gives (1 + 0.5) / 4 = 0.375.
                wallpaper.setWallpaperOffsets(pages.getWindowToken(), (position + positionOffset) / (PAGE_COUNT - 1), 0);
                // Fires on every scroll callback and carries the pager's current item rather than
                // the scrolled position.
                sendPage(WallpaperSetter.ACTION_PAGE_SCROLL, pages.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The snap broadcast goes out only once the pager settles, with the page it rested
                // on.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    sendPage(WallpaperSetter.ACTION_PAGE_SNAP, pages.getCurrentItem());
                }
            }
        });
        // Screen on/off reach only receivers registered at run time: the lock screen listens while
        // the home runs.
        LockScreenManager.init(this);
        lockScreenReceiver = new LockScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(lockScreenReceiver, filter);
    }

    /**
     * Tells the live wallpaper the page and the page count.
     */
    private void sendPage(String action, int index) {
        sendBroadcast(new Intent(action).putExtra(WallpaperSetter.EXTRA_PAGE_INDEX, index)
                .putExtra(WallpaperSetter.EXTRA_PAGE_COUNT, PAGE_COUNT));
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingsDialog.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        // ShouldSetWallpaper gates the check. ForceUpdateWallpaper defaults to false and is passed
        // on as force.
        if (prefs.getBoolean("ShouldSetWallpaper", false)) {
            boolean force = prefs.getBoolean("ForceUpdateWallpaper", false);
            // Both flags are removed and committed before the check runs, so each request is
            // handled at most once even if the check throws.
            prefs.edit().remove("ShouldSetWallpaper").remove("ForceUpdateWallpaper").commit();
            WallpaperSetter.checkLauncherWallpaper(this, force);
        }
        // Sent on every resume, after any wallpaper check; onPause sends the matching off
        // broadcast.
        sendBroadcast(new Intent(ACTION_HOME_SCREEN_ON));
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendBroadcast(new Intent(ACTION_HOME_SCREEN_OFF));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate, so the receiver does not outlive this
        // activity.
        unregisterReceiver(lockScreenReceiver);
        // A newer Launcher may already have replaced instance in its own onCreate; clearing only
        // when it is still this one keeps that newer one reachable.
        if (instance == this) {
            instance = null;
        }
    }

    public boolean isPackageInstalled(String packageName) {
        return MPackageManager.isPackageInstalled(this, packageName);
    }

    public void setLauncherMode(LauncherState mode) {
        launcherMode = mode;
    }

    /**
     * Asks the user to turn off the system screen lock, so that it does not show over this app's
     * own; with delayed the dialog comes a moment later, once the screen is back.
     */
    public void showDisableDialog(boolean delayed) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // On the delayed path the activity may be finishing by the time this runs, and
                // then no dialog is built.
                if (isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(Launcher.this)
                        .setMessage(R.string.avoid_double_lockscreen)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startLockScreenSettings();
                            }
                        })
                        .setNegativeButton(R.string.keep_native_lockscreen, null)
                        .show();
            }
        };
        if (delayed) {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(show, 1000);
        } else {
            show.run();
        }
    }

    /**
     * Opens the system's lock type chooser, or the general settings when it can't be started.
     */
    public void startLockScreenSettings() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // This names the system Settings app's component explicitly. If that component cannot
            // be started, startActivity throws and the catch opens the general settings screen
            // instead.
            intent.setClassName("com.android.settings", "com.android.settings.ChooseLockGeneric");
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent("android.settings.SETTINGS"));
        }
    }
}
