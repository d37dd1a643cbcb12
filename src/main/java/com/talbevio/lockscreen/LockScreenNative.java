package com.talbevio.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Questions about the system's own lock.
 */
public class LockScreenNative {

    /**
     * Whether the system keyguard asks for a PIN, pattern or password.
     */
    public static boolean isDeviceSecured(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }
}
