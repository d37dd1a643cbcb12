package com.talbevio.lockscreen;

import android.content.Context;
import android.view.View;

/**
 * A view laid over the lock screen; the activity hides it on hardware keys and shows it again on
 * resume. The last one created is kept in instance.
 */
public class LockScreenOverlayView extends View {

    public static LockScreenOverlayView instance;

    public LockScreenOverlayView(Context context) {
        super(context);
        instance = this;
    }
}
