/*
 * Drives the More tab of the settings screen as the home screen opens it, and checks the about
 * text, the switches and the link buttons. Each test gets a new settings activity from openMore.
 * It sets the start tab to 2, clicks the launcher's settings button and builds SettingsDialog from
 * the intent the launcher queued. Outcomes come from the shadow application: started activities
 * through started() and broadcasts through its broadcast list. Packages installed in
 * marketAndRemoveTheme stay installed for its later steps, so the order of its three button checks
 * matters.
 */
package com.talbevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsMoreTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowPackageManager packages;
    private Launcher launcher;

    @Before
    public void home() {
        // The package manager shadow lets a test change this app's install times and install other
        // packages before the screen reads them.
        packages = shadowOf(app.getPackageManager());
        // A set-up launcher is needed before each test so that openMore has a settings button to
        // click.
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
    }

    /** A fresh settings screen on the More tab (each action below closes it). */
    private SettingsDialog openMore() {
        // Storing tab 2 before the click makes the dialog open on the third tab, which is More
        // when all three tabs are present.
        Settings.setSettingsStartTab(app, 2);
        launcher.findViewById(com.talbevio.candycrush.R.id.settings_button).performClick();
        // The launcher's click only queues an intent, and building SettingsDialog from it is what
        // opens the screen. Any extras the launcher put on that intent therefore reach the dialog.
        return Robolectric.buildActivity(SettingsDialog.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private Intent started() {
        // Each call takes one intent off the application's start queue, so it has to follow the
        // click whose result it checks.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months count from 0, so day(2024, 3, 5) sets month 2, which is March. The time
        // is set to noon of that day.
        c.set(year, month - 1, day, 12, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void switchesAboutAndWebsite() {
        // The app's own package info is changed before the screen opens, so the about text is
        // built from these two dates.
        PackageInfo me = packages.getInternalMutablePackageInfo(app.getPackageName());
        me.firstInstallTime = day(2024, 3, 5);
        me.lastUpdateTime = day(2024, 11, 20);
        SettingsDialog dialog = openMore();

        assertEquals("Candy launcher theme. Version 1.0. Made with care. Installed 2024-03-05, updated 2024-11-20.",
                ((TextView) dialog.findViewById(R.id.settings_more_about_desc_textView)).getText().toString());

        // One click must leave sounds unavailable, so the switch is expected to start on.
        dialog.findViewById(R.id.sw_theme_sounds).performClick();
        assertFalse(Settings.soundsAvailable(app));
        dialog.findViewById(R.id.sw_animation_char).performClick();
        assertFalse(Settings.getCharAnimation(app));
        // The loop keeps the last char_animated broadcast, so the check sees the state sent by
        // this click and not any earlier one.
        Intent animated = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.talbevio.wallpaper.char_animated".equals(i.getAction())) {
                animated = i;
            }
        }
        // The default of true makes the check fail if the charState extra is missing.
        assertFalse(animated.getBooleanExtra("charState", true));

        dialog.findViewById(R.id.btVisitWebSite).performClick();
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http", web.getData().getScheme());
    }

    @Test
    public void marketAndRemoveTheme() {
        SettingsDialog dialog = openMore();
        // No store app is installed yet, so the button opens the store's https web page.
        dialog.findViewById(R.id.btOpenTalbeVio).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.talbevio.market", started().getDataString());
        assertTrue(dialog.isFinishing());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Once com.android.vending is installed, the same button sends a market: link instead.
        packages.installPackage(store);
        openMore().findViewById(R.id.btOpenTalbeVio).performClick();
        assertEquals("market://details?id=com.talbevio.market", started().getDataString());

        PackageInfo market = new PackageInfo();
        market.packageName = "com.talbevio.market";
        // With the market app itself installed, the button starts its MainActivity directly rather
        // than either link.
        packages.installPackage(market);
        openMore().findViewById(R.id.btOpenTalbeVio).performClick();
        assertEquals("com.talbevio.market.ui.MainActivity", started().getComponent().getClassName());

        dialog = openMore();
        // The reset button starts an intent with the HOME category and finishes the dialog.
        dialog.findViewById(R.id.reset_launcher_button).performClick();
        Intent home = started();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(dialog.isFinishing());
    }
}
