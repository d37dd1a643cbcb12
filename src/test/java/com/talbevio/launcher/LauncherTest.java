/*
 * Robolectric tests of the Launcher activity's lifecycle. They check that it registers itself as
 * the shared instance, shows its settings button, broadcasts home-screen on and off actions as it
 * resumes and pauses, and starts the live wallpaper picker only when its preferences ask for it.
 * Broadcasts are read through the application shadow, which keeps every broadcast intent sent, so
 * the assertions compare the whole ordered history.
 */
package com.talbevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.talbevio.candycrush.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Maps the broadcast intents recorded so far to their actions, in send order, so a test can
     * compare the full history as one list.
     */
    private static List<String> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void opensWithSettingsButtonAndTellsTheWidgets() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        assertEquals(launcher, Launcher.getInstance());
        assertEquals("Settings", ((Button) launcher.findViewById(R.id.settings_button)).getText().toString());
        // setup() drives create, start and resume; exactly one on action has been sent by then.
        assertEquals(List.of(Launcher.ACTION_HOME_SCREEN_ON), broadcasts());
        // nothing left by the welcome screen: no wallpaper picker
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Pausing adds the off action after the on action, and the list comparison checks order as
        // well as count.
        controller.pause();
        assertEquals(List.of(Launcher.ACTION_HOME_SCREEN_ON, Launcher.ACTION_HOME_SCREEN_OFF), broadcasts());
        controller.stop().destroy();
        // Destroying the activity must clear the static instance, or a later test would find this
        // Launcher through getInstance().
        assertNull(Launcher.getInstance());
    }

    @Test
    public void asksForTheLiveWallpaperOnceAfterTheWelcome() {
        Context app = RuntimeEnvironment.getApplication();
        // Both flags are written before the activity is built, so its startup sees them; commit()
        // writes them synchronously.
        app.getSharedPreferences("LauncherCustomPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("ShouldSetWallpaper", true).putBoolean("ForceUpdateWallpaper", true).commit();
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Intent picker = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        ComponentName wallpaper = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals("com.talbevio.candycrush.wallpaper.HillsWallpaperServiceLibGdx", wallpaper.getClassName());
        // The one-shot flag is gone once the picker has been asked for, which is why the second
        // resume below does not ask again.
        assertFalse(app.getSharedPreferences("LauncherCustomPrefs", Context.MODE_PRIVATE).contains("ShouldSetWallpaper"));

        // A pause and resume cycle starts no picker, yet resume still sends the home-screen-on
        // action.
        controller.pause().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(broadcasts().contains(Launcher.ACTION_HOME_SCREEN_ON));
    }
}
