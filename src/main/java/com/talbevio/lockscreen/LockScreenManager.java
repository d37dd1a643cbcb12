/*
 * Tracks screen on and off events to swap the system keyguard for the app's own lock screen and
 * keep the launcher in lock or home mode. One shared instance, created by init as a
 * LockScreenManagerLollipop, holds the context, the lock-on flag and a one-shot listener.
 * onScreenOff chooses between system and own lock through handleSystemLock and sets mLockOn.
 * onCloseLockScreen clears it, applies any pending lock-screen type and re-enables the system
 * lock. Subclasses override the screen, phone and camera hooks and use isMyActivityOnTop to decide
 * whether another app may stay in front.
 */
package com.talbevio.lockscreen;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talbevio.Utils;
import com.talbevio.launcher.Launcher;
import com.talbevio.settings.Settings;
import com.badlogic.gdx.utils.Array;

import java.util.List;

public class LockScreenManager {
    public final static String TAG = "LockScreenManager";
    protected Context mContext;
    KeyguardManager.KeyguardLock keyLock;
    /**
     * Entries are matched as substrings of the top package name, so short words like "clock"
     * accept any package containing them.
     */
    private String[] ALLOWED_PACKAGES = new String[]{
            "com.sonyericsson.android.socialphonebook",
            "com.android.incallui",
            "com.android.contacts",
            "clock",
            "alarm",
            "time",
            "com.android.contacts",
            "com.android.phone",
            "clock",
            "alarm",
            // - google camera
            "com.google.android.GoogleCamera"
    };
    /**
     * Extra substrings added at run time through addAllowedPackage, checked after the fixed list.
     */
    private Array<String> mDynamicAllowedPackages = new Array<String>();
    Intent intent;
    static LockScreenManager instance = null;
    protected boolean mShowFade;
    protected boolean mLockOn;
    private OnChangeLockScreenTypeInterface onChangeLockScreenListener;

    /**
     * Always replaces any existing instance, so a later call discards the previous manager's
     * state.
     */
    public static LockScreenManager init(Context c) {
        Log.i(TAG, "LockScreenManager init context =" + c);
        instance = new LockScreenManagerLollipop(c);
        return instance;
    }

    /**
     * Lazily creates the shared instance on first use; the context of the first call is kept for
     * the instance's lifetime.
     */
    public static LockScreenManager getInstance(Context c) {
        if (instance == null) {
            Log.i(TAG, "LockScreenManager instance == null");
            instance = init(c);
        }

        return instance;
    }

    LockScreenManager(Context context) {
        mContext = context;
    }

    public void handleSystemLock() {
        TelephonyManager mg = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        int state = mg.getSimState();
        // A SIM needing a PIN or PUK keeps the system lock, since only it can take the code.
        if (state == TelephonyManager.SIM_STATE_PUK_REQUIRED || state == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
            Log.i(TAG, "sim locked showing system lock");
            enableSystemLock();
        } else {
            // Otherwise the user's lock-screen setting decides: on means the system lock is turned
            // off and the launcher goes to lock mode.
            if (Settings.isUseLockSreen(mContext)) {
                disableSystemLock();
            } else {
                enableSystemLock();
            }
        }
    }

    private void disableSystemLock() {
        Log.i(TAG, "disableSystemLock time= " + System.currentTimeMillis());

        if (Launcher.getInstance() != null) {
            Launcher.getInstance().setLauncherMode(Launcher.LauncherState.LockScreen);
        }

        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // The KeyguardLock is used only below Lollipop. From Lollipop on, only the launcher mode
        // changes here. One lock is kept, so a repeated screen-off disables the same lock that
        // enableSystemLock re-enables.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (keyLock == null)
                keyLock = km.newKeyguardLock("AIRTHEME_LOCKER");
            keyLock.disableKeyguard();
        }

    }

    public void enableSystemLock() {
        Log.i(TAG, "enableSystemLock time=" + System.currentTimeMillis());

        if (Launcher.getInstance() != null) {
            Launcher.getInstance().setLauncherMode(Launcher.LauncherState.HomeScreen);
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (keyLock != null) {
                keyLock.reenableKeyguard();
            }
        }
    }

    public void onScreenOn() {
        Log.i(TAG, "onScreenOn");
    }

    /**
     * An alarm wakeup closes the fade overlay just as an initialised lock screen does.
     */
    protected void onAlarmWakeup() {
        Log.i(TAG, "onAlarmWakeup");
        removeFadeView();
    }

    /**
     * Order matters: the system lock is set first, then mLockOn is raised for subclasses and
     * onResumeToHome.
     */
    public void onScreenOff() {
        Log.i(TAG, "onScreenOff");
        handleSystemLock();

        mLockOn = true;
        final KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        Log.d("mResumedTime","DisableDialog  onScreenOff check Lock InputMode="+km.inKeyguardRestrictedInputMode()+
                "  isKeyguardLocked="+km.isKeyguardLocked()+
                "   isKeyguardSecure="+km.isKeyguardSecure());
        // If the keyguard is still restricting input, the launcher shows its disable dialog; from
        // Lollipop on the dialog is shown delayed.
        if(km.inKeyguardRestrictedInputMode()) {
             boolean delayedShow = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().showDisableDialog(delayedShow);
            }
        }
    }

    public void onScreenLockInited() {
        removeFadeView();
    }

    /**
     * Sends the fade-close broadcast at most once per raised mShowFade flag, clearing the flag
     * after sending.
     */
    private void removeFadeView() {
        if (mShowFade) {
            Intent di = new Intent();
            di.setAction("com.airtheme.LockScreenFade.close");

            Launcher.getInstance().sendBroadcast(di);
            mShowFade = false;
        }
    }

    public void onCloseLockScreen() {
        mLockOn = false;

        // A pending lock-screen type becomes the current one and is removed, so it is applied at
        // most once.
        if (Settings.isNextLockScreenTypeSet(mContext)) {
            int l = Settings.getNextLockScreenType(mContext);
            Settings.removeNextLockScreenType(mContext);
            Settings.setLockSreen(mContext, l);
        }

        // The listener is told the type on the UI thread and then cleared, so it fires only once
        // per registration.
        if (onChangeLockScreenListener != null && Launcher.getInstance() != null) {
            Launcher.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again because the listener may have been cleared between posting and
                    // running.
                    if (onChangeLockScreenListener != null) {
                        onChangeLockScreenListener.onChangeLockScreenType(Settings.getLockSreen(mContext));
                        onChangeLockScreenListener = null;
                    }
                }
            });
        }

        // The system lock is re-enabled on the UI thread, returning the launcher to home mode.
        if (Launcher.getInstance() != null) {
            Log.i(TAG, "onCameraOn-2");
            Launcher.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    enableSystemLock();
                }
            });
        }
    }

    /**
     * Returning home while still locked repeats the screen-off path so the lock screen is raised
     * again.
     */
    public void onResumeToHome() {
        if (mLockOn) {
            onScreenOff();
        }
    }

    public void onPhoneRing() {
    }

    public void onPhoneEndCall() {
    }

    public void onCameraOn() {
    }

    public void onCameraClose() {
    }

    /**
     * True only when the setting is on and this app is the default launcher.
     */
    public boolean isLockScreenEnable() {
        boolean use_our_lock_screen = Settings.isUseLockSreen(mContext);
        boolean is_our_launcher_default = Utils.isMyLauncherDefault(mContext);
        Log.i(TAG, this.getClass().getName()
                + " isLockScreenEnable use_our_lock_screen="
                + use_our_lock_screen + " is_our_launcher_default="
                + is_our_launcher_default

        );
        return use_our_lock_screen && is_our_launcher_default;
    }

    public boolean isLockScreenSet() {
        return Settings.isUseLockSreen(mContext);
    }

    public void addAllowedPackage(String str) {
        mDynamicAllowedPackages.add(str);
    }

    /**
     * Treats an unknown top package (null) or this app's own package as on top, then accepts
     * substring matches from the fixed and dynamic lists.
     */
    protected boolean isMyActivityOnTop() {
        String topPackage = getTopPackageName();

        if (topPackage == null || topPackage.equals(mContext.getPackageName())) {
            return true;
        }

        for (String allowedPackage : ALLOWED_PACKAGES) {
            if (topPackage.contains(allowedPackage)) {
                return true;
            }
        }

        for (String allowedPackage : mDynamicAllowedPackages) {
            if (topPackage.contains(allowedPackage)) {
                return true;
            }
        }
        Log.i(TAG, "topPackage=" + topPackage);
        return false;
    }

    protected String getTopPackageName() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one running task, the most recent one, and reads its top activity's package.
        List<ActivityManager.RunningTaskInfo> localList = activityManager.getRunningTasks(1);
        if (localList != null && localList.size() > 0) {
            return localList.get(0).topActivity.getPackageName();
        } else {
            return null;
        }
    }

    /**
     * Scans foreground-importance processes for any whose package list contains this app's
     * package.
     */
    private boolean isForeGroundTask() {
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (int i = 0; i < processInfo.pkgList.length; i++) {
                    Log.e(TAG, processInfo.pkgList[i] + "  =  " + mContext.getPackageName());
                    if (processInfo.pkgList[i].equals(mContext.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs the screen-off path, then the screen-on hook, to raise the lock screen without a real
     * screen change.
     */
    public void openLockScreen() {
        onScreenOff();
        onScreenOn();
    }

    public boolean getLockOn() {
        return mLockOn;
    }

    public OnChangeLockScreenTypeInterface getOnChangeLockScreenListener() {
        return onChangeLockScreenListener;
    }

    public void setOnChangeLockScreenListener(OnChangeLockScreenTypeInterface onChangeLockScreenListener) {
        this.onChangeLockScreenListener = onChangeLockScreenListener;
    }

    public static interface OnChangeLockScreenTypeInterface {
        public void onChangeLockScreenType(int type);
    }
}
