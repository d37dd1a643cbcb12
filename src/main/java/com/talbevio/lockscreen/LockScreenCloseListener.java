package com.talbevio.lockscreen;

/**
 * Closes the lock screen once it has been unlocked.
 */
public interface LockScreenCloseListener {
    void closeLockScreen();
}
