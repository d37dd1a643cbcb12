/*
 * Tests the themes list of the settings screen in three cases: applying a free theme, a purchase
 * the store refuses, and a theme bought through PayingStoreShadow. openSettings goes through the
 * launcher's settings button, checks that it starts SettingsDialog and keeps the controller so a
 * test can pause and resume the screen. Results are read from the launcher's shared preferences,
 * from the row labels and from the changedtype broadcasts collected by themeBroadcasts. The @After
 * hook empties PayingStoreShadow.owned, so a theme bought in one test does not count as owned in
 * another.
 */
package com.talbevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevio.PayingStoreShadow;
import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.LauncherAppState;
import com.talbevio.launcher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsThemesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the launcher itself uses, opened by its key, so the test sees the same
     * values as the screen.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
    private ActivityController<SettingsDialog> controller;
    private ListView themes;

    @After
    public void unpaid() {
        PayingStoreShadow.owned.clear();
    }

    /** Opens the settings the way the home screen does, on the themes tab. */
    private void openSettings() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.findViewById(com.talbevio.candycrush.R.id.settings_button).performClick();
        Intent open = shadowOf(launcher).getNextStartedActivity();
        // The launcher's click only queues this intent; the test checks its target and then builds
        // the dialog from it.
        assertEquals(SettingsDialog.class.getName(), open.getComponent().getClassName());
        controller = Robolectric.buildActivity(SettingsDialog.class, open).setup();
        themes = (ListView) controller.get().findViewById(R.id.lvThemes);
    }

    private void tap(int row) {
        themes.getChildAt(row).performClick();
        // Row clicks post their work, so the main looper is idled before any state is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String button(int row) {
        return ((TextView) themes.getChildAt(row).findViewById(R.id.tvApply)).getText().toString();
    }

    /**
     * Collects theme names from every changedtype broadcast sent since the test started, in the
     * order sent.
     */
    private List<String> themeBroadcasts() {
        List<String> names = new ArrayList<String>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.talbevio.wallpaper.changedtype".equals(i.getAction())) {
                names.add(i.getStringExtra("themeName"));
            }
        }
        return names;
    }

    @Test
    public void freeThemeAppliesAndUnpaidOneIsRefused() {
        // Storing position 2 before the screen opens is what makes row 2 show Applied.
        prefs.edit().putInt("Launcher.AGE_THEME_POSITION", 2).commit();
        openSettings();
        assertEquals(3, themes.getChildCount());
        assertEquals("Applied", button(2));

        // Without the paying shadow the store refuses, so neither tap on row 1 changes the stored
        // position or the wallpaper id, and neither sends a broadcast.
        tap(1);
        tap(1); // the refused purchase left it unpaid
        assertEquals(2, prefs.getInt("Launcher.AGE_THEME_POSITION", -1));
        assertEquals("", prefs.getString("current_wallpaper_id", ""));
        assertEquals(0, themeBroadcasts().size());
        assertEquals("$0.99", button(1));

        // Row 0 is free. One tap stores its name as the current wallpaper, broadcasts it, stores
        // position 0 and moves Applied from row 2 to row 0, leaving row 2 showing its price.
        tap(0);
        assertEquals("Candy Town", prefs.getString("current_wallpaper_id", ""));
        assertEquals("[Candy Town]", themeBroadcasts().toString());
        assertEquals(0, prefs.getInt("Launcher.AGE_THEME_POSITION", -1));
        assertEquals("Applied", button(0));
        assertEquals("$0.99", button(2));
    }

    @Test
    @Config(shadows = PayingStoreShadow.class, instrumentedPackages = "com.android.vending.billing")
    public void boughtThemeAppliesAfterTheStoreComesBack() {
        openSettings();
        tap(2);
        // bought, not applied yet
        assertEquals(0, themeBroadcasts().size());
        assertFalse(prefs.contains("Launcher.AGE_THEME_POSITION"));

        // Pausing and resuming the screen and then idling comes before the second tap, which is
        // the one expected to apply the bought theme.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        tap(2);
        assertEquals("[Jelly Beach]", themeBroadcasts().toString());
        // Applying stores the tapped row's position, here 2, and moves Applied from row 0 to row
        // 2.
        assertEquals(2, prefs.getInt("Launcher.AGE_THEME_POSITION", -1));
        assertEquals("Applied", button(2));
        assertEquals("Touch to apply", button(0));
    }
}
