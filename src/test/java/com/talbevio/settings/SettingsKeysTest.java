/*
 * Checks Settings' defaults on fresh preferences, and that getters and setters under different
 * names read and write the same stored values. Robolectric gives each test a new application, so
 * each one starts from the defaults.
 */
package com.talbevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsKeysTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsAreSoundsAndAnimationOnAndTheSystemLock() {
        assertTrue(Settings.soundsAvailable(context));
        assertTrue(Settings.getCharAnimation(context));
        // -1 is the lock type when none has been saved, and it counts as not using the lock
        // screen.
        assertEquals(-1, Settings.getLockSreen(context));
        assertFalse(Settings.isUseLockSreen(context));
        assertEquals("", Settings.getPass(context));
    }

    @Test
    public void pairsUnderTwoNamesMeetOnOneKey() {
        Settings.setSoundsSwitcher(context, false);
        assertFalse(Settings.soundsAvailable(context));
        Settings.setFlagForNewPattern(context);
        assertTrue(Settings.isNeedNewPattern(context));
        // deleteFlagForNewPass clears the flag that setFlagForNewPattern set, so both names act on
        // one key.
        Settings.deleteFlagForNewPass(context);
        assertFalse(Settings.isNeedNewPattern(context));
        Settings.setNewPass(context, "0148");
        assertEquals("0148", Settings.getPass(context));
        Settings.setLockSreen(context, 1);
        // A saved type of 1 counts as using the lock screen.
        assertTrue(Settings.isUseLockSreen(context));
    }

    @Test
    public void nextLockTypeCountsAsSetWhenItsKeyExistsEvenAtMinusOne() {
        assertFalse(Settings.isNextLockScreenTypeSet(context));
        // Saving -1 explicitly makes the type count as set, because the check is whether the key
        // exists, not what it holds; removing the key undoes that.
        Settings.setNextLockScreenType(context, -1);
        assertTrue(Settings.isNextLockScreenTypeSet(context));
        assertEquals(-1, Settings.getNextLockScreenType(context));
        Settings.removeNextLockScreenType(context);
        assertFalse(Settings.isNextLockScreenTypeSet(context));
    }
}
