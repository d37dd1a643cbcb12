/*
 * Checks which tabs and pages the settings screen builds. With the app's own theme data there are
 * three tabs, and the adapter maps positions 0, 1 and 2 to the theme age, screen lock and more
 * fragments. The test then uses reflection to replace the static ThemeManager instance with one
 * built from a context that reports another package name. That package has no theme_ages, so the
 * adapter drops the theme page and the other two move down. The saved instance is put back in a
 * finally block, so later tests keep the usual ThemeManager even if an assertion fails.
 */
package com.talbevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevio.launcher.R;
import com.talbevio.settings.adapters.SettingsAdapter;
import com.talbevio.settings.fragments.SettingsMoreFragment;
import com.talbevio.settings.fragments.SettingsScreenLockFragment;
import com.talbevio.settings.fragments.SettingsThemeAgeFragment;
import com.talbevio.tmanager.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabsTest {

    @Test
    public void themesTabOnlyWithThemeAges() throws Exception {
        SettingsDialog dialog = Robolectric.buildActivity(SettingsDialog.class).setup().get();
        LinearLayout tabs = (LinearLayout) dialog.findViewById(R.id.tabs);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Wallpapers", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Screen lock", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("More", ((TextView) tabs.getChildAt(2)).getText().toString());
        // A second adapter is built over the dialog's fragment manager, and its getItem results
        // are checked by type only.
        SettingsAdapter pages = new SettingsAdapter(dialog.getSupportFragmentManager(), dialog);
        assertTrue(pages.getItem(0) instanceof SettingsThemeAgeFragment);
        assertTrue(pages.getItem(1) instanceof SettingsScreenLockFragment);
        assertTrue(pages.getItem(2) instanceof SettingsMoreFragment);

        // a theme without theme_ages: the theme data is looked up in a package that has none
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object saved = instance.get(null);
        // Clearing the field makes the next getInstance call build a new ThemeManager from the
        // context given here.
        instance.set(null, null);
        // The wrapper keeps the test application's resources and services but reports
        // com.example.notheme as its package. It returns itself as the application context, so
        // that path gives the same package name.
        ThemeManager.getInstance(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.example.notheme";
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
        try {
            // The adapter is built after the swap so that it reads the replacement theme data,
            // while the dialog from before is reused.
            pages = new SettingsAdapter(dialog.getSupportFragmentManager(), dialog);
            assertEquals(2, pages.getCount());
            assertEquals("Screen lock", pages.getPageTitle(0));
            assertEquals("More", pages.getPageTitle(1));
            assertTrue(pages.getItem(0) instanceof SettingsScreenLockFragment);
            assertTrue(pages.getItem(1) instanceof SettingsMoreFragment);
        } finally {
            instance.set(null, saved);
        }
    }
}
