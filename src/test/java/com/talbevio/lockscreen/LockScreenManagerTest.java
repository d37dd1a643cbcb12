package com.talbevio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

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
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        launcher.destroy();
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffShowsTheChosenLockScreen() {
        Settings.setLockSreen(app, 0);
        Intent started = screenOff();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(LockScreenManager.getInstance(app).getLockOn());
    }

    @Test
    public void screenOffLeavesTheSystemLockWithoutAChoiceOrWhenAnotherAppIsHome() {
        assertNull(screenOff());
        assertFalse(LockScreenManager.getInstance(app).getLockOn());

        Settings.setLockSreen(app, 1);
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.home";
        other.activityInfo.name = "org.example.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), other);
        assertNull(screenOff());
        assertFalse(LockScreenManager.getInstance(app).getLockOn());
    }

    @Test
    public void closeAppliesTheNextTypeFiresTheListenerOnceAndFinishes() {
        Settings.setLockSreen(app, 1);
        Settings.setNextLockScreenType(app, 0);
        final int[] fired = {0, -2};
        LockScreenManager manager = LockScreenManager.getInstance(app);
        manager.setOnChangeLockScreenListener(type -> {
            fired[0]++;
            fired[1] = type;
        });
        manager.onScreenOff();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).get();

        lock.closeLockScreen();
        manager.onCloseLockScreen();

        assertTrue(lock.isFinishing());
        assertFalse(manager.getLockOn());
        assertEquals(0, Settings.getLockSreen(app));
        assertFalse(Settings.isNextLockScreenTypeSet(app));
        assertEquals(1, fired[0]);
        assertEquals(0, fired[1]);
    }
}
