/*
 * Tests when the lock screen is started and how closing it ends. Screen-off broadcasts go through
 * the Launcher built in setUp, while closes call the LockScreenManager singleton directly. Natives
 * loading is switched off before anything can load them. Settings written at the start of each
 * test pick the lock type and the type to switch to on close, and Robolectric shadows supply the
 * home app, the running task list and the started activities.
 */
package com.talbevio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talbevio.launcher.Launcher;
import com.talbevio.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * The lock screen shown on screen off through the Launcher's receiver, and closed on unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenManagerTest {

    private Application app;
    private ActivityController<Launcher> launcher;

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        app = RuntimeEnvironment.getApplication();
        launcher = Robolectric.buildActivity(Launcher.class).setup();
        // Forget activities the Launcher started, so screenOff() returns only the lock screen, or
        // null.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // closeWithAListenerWhileNoLauncherExistsGoesOn destroys it itself
        if (Launcher.getInstance() != null) {
            launcher.destroy();
        }
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the main looper so the receiver has handled the broadcast before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffShowsTheChosenLockScreen() {
        Settings.setLockSreen(app, 0);
        Intent started = screenOff();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // Checked by mask: FLAG_ACTIVITY_NEW_TASK must be set, and other flags may be set too.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(LockScreenManager.getInstance(app).getLockOn());
    }

    @Test
    public void screenOffLeavesTheSystemLockWithoutAChoiceOrWhenAnotherAppIsHome() {
        // No lock type is saved yet, which reads as -1, so nothing starts and the lock stays off.
        assertNull(screenOff());
        assertFalse(LockScreenManager.getInstance(app).getLockOn());

        Settings.setLockSreen(app, 1);
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.home";
        other.activityInfo.name = "org.example.home.Home";
        // With another package registered as the home activity, type 1 still leaves the lock
        // screen unstarted.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), other);
        assertNull(screenOff());
        assertFalse(LockScreenManager.getInstance(app).getLockOn());
    }

    @Test
    public void closeAppliesTheNextTypeFiresTheListenerOnceAndFinishes() {
        Settings.setLockSreen(app, 1);
        Settings.setNextLockScreenType(app, 0);
        // Call count and last type passed; -2 shows the listener was never called.
        final int[] fired = {0, -2};
        LockScreenManager manager = LockScreenManager.getInstance(app);
        manager.setOnChangeLockScreenListener(type -> {
            fired[0]++;
            fired[1] = type;
        });
        manager.onScreenOff();
        // Built but not taken through its lifecycle; get() is enough to call closeLockScreen and
        // read isFinishing.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).get();

        lock.closeLockScreen();
        // Both the activity's close and the manager's close run, yet the listener fires once, with
        // the pending type 0, which becomes the lock type and is then cleared.
        manager.onCloseLockScreen();

        assertTrue(lock.isFinishing());
        assertFalse(manager.getLockOn());
        assertEquals(0, Settings.getLockSreen(app));
        assertFalse(Settings.isNextLockScreenTypeSet(app));
        assertEquals(1, fired[0]);
        assertEquals(0, fired[1]);
    }

    @Test
    public void closeWithAListenerWhileNoLauncherExistsGoesOn() {
        LockScreenManager manager = LockScreenManager.getInstance(app);
        manager.setOnChangeLockScreenListener(type -> { });
        manager.onScreenOff();
        // The Launcher is gone before the close, and the close must still clear the lock.
        launcher.destroy();
        manager.onCloseLockScreen();
        assertFalse(manager.getLockOn());
    }

    @Test
    public void closeBringsBackTheAppThatWasOnTopAtScreenOff() throws Exception {
        ComponentName main = new ComponentName("org.example.app", "org.example.app.Main");
        // Registers org.example.app.Main with a MAIN and LAUNCHER filter, then makes it the top
        // running task.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcherFilter);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // A new KitKat manager, not the singleton, sees the top task at screen off.
        LockScreenManager kitKat = new LockScreenManagerKitKat(app);
        kitKat.onScreenOff();
        // Clears what onScreenOff started, so the next started activity is the one the close
        // brings back.
        shadowOf(app).clearNextStartedActivities();
        kitKat.onCloseLockScreen();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void volumeKeyHidesTheOverlayAndIsConsumed() {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).get();
        // Creates the window's decor view before the key is sent.
        lock.getWindow().getDecorView();
        // The overlay is only constructed, never added to the lock activity, yet the volume key
        // sent to the activity must hide it.
        LockScreenOverlayView overlay = new LockScreenOverlayView(app);
        // dispatchKeyEvent returns true, so the volume-up press is consumed.
        assertTrue(lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }
}
