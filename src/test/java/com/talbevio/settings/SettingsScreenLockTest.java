/*
 * Opens the settings screen from the launcher and switches to its Screen lock tab. It then taps
 * the three rows of the lock list, checking the stored lock type, the row labels and which
 * activity each tap starts. The helpers tap and button read the locks field, which is set only
 * after the tab is shown. lastStarted empties the shadow start queue, so each check sees only the
 * activities started since its previous call.
 */
package com.talbevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevio.launcher.Launcher;
import com.talbevio.launcher.R;
import com.talbevio.lockscreen.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenLockTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ListView locks;

    private void tap(int row) {
        locks.getChildAt(row).performClick();
        // The click posts its work to the main looper; idling runs it before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String button(int row) {
        return ((TextView) locks.getChildAt(row).findViewById(R.id.tvApply)).getText().toString();
    }

    /** The class of the activity started last; every started one is taken off the list. */
    private String lastStarted() {
        String last = null;
        Intent i;
        // The loop empties the queue and returns null when nothing was started.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = i.getComponent().getClassName();
        }
        return last;
    }

    @Test
    public void swipePatternAndSystemLock() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.findViewById(com.talbevio.candycrush.R.id.settings_button).performClick();
        SettingsDialog dialog = Robolectric.buildActivity(SettingsDialog.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ((LinearLayout) dialog.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // Idling lets the tab's page and its list rows be created before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        locks = (ListView) dialog.findViewById(R.id.lvLockScreen);
        assertEquals(3, locks.getChildCount());
        assertEquals("Applied", button(2));

        tap(0);
        // Tapping row 0 stores lock type 0 at once and moves the Applied label there from row 2.
        assertEquals(0, Settings.getLockSreen(app));
        assertEquals("Applied", button(0));
        assertEquals("Touch to apply", button(2));

        // Clears the activity started when the settings screen opened, so the check after tap(1)
        // sees only what that tap started.
        lastStarted();
        tap(1);
        // Row 1 stores type 1, asks for a new pattern, stores tab 1 as the start tab and opens
        // LockScreenActivity.
        assertEquals(1, Settings.getLockSreen(app));
        assertTrue(Settings.isNeedNewPattern(app));
        assertEquals(1, Settings.getSettingsStartTab(app));
        assertEquals(LockScreenActivity.class.getName(), lastStarted());

        // leaving the pattern lock asks for the pattern first
        tap(0);
        // The stored type stays 1, and the wanted type 0 waits as the next lock screen type until
        // the pattern is given.
        assertEquals(1, Settings.getLockSreen(app));
        assertEquals(0, Settings.getNextLockScreenType(app));
        assertEquals(LockScreenActivity.class.getName(), lastStarted());

        // Both values are reset directly, so row 2 is tapped from a plain type-0 state with
        // nothing pending.
        Settings.removeNextLockScreenType(app);
        Settings.setLockSreen(app, 0);
        tap(2);
        // Row 2 stores -1 and hands over to the system lock chooser.
        assertEquals(-1, Settings.getLockSreen(app));
        assertEquals("com.android.settings.ChooseLockGeneric", lastStarted());
        assertEquals("Applied", button(2));
    }
}
