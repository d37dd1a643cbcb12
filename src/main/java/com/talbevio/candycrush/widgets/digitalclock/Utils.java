/*
 * Finds a clock app to open when the widget is tapped. It probes a fixed list of package and
 * activity pairs through the package manager. It returns a launcher intent aimed at one that
 * exists on the device, or null if none does.
 */
package com.talbevio.candycrush.widgets.digitalclock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class Utils {

    public static Intent getAlarmIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Each row holds a package name followed by an activity class; getActivityInfo throws
        // NameNotFoundException for rows not present on the device.
        String[][] clockImpls = new String[][]{
                {"com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                {"com.google.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"com.android.deskclock", "com.android.deskclock.DeskClock"},
                {"com.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"com.android.alarmclock", "com.android.alarmclock.DeskClock"},
                {"com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm"},
                {"com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock"},
                {"com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer"},
                {"com.asus.deskclock", "com.asus.deskclock.DeskClock"},
                {"com.asus.alarmclock", "com.asus.alarmclock.AlarmClock"},
                {"com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                {"com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                {"com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
                {"com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
                {"com.lge.clock", "com.lge.clock.DefaultAlarmClockActivity"},
                {"com.lge.clock", "com.lge.clock.AlarmClockActivity"}
        };

        boolean foundClockImpl = false;

        // The loop does not stop at a match, so when several are installed, the last matching row
        // in the list is the component set on the intent.
        for (String[] clockImpl : clockImpls) {
            String packageName = clockImpl[0];
            String className = clockImpl[1];
            try {
                ComponentName cn = new ComponentName(packageName, className);
                packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);

                alarmClockIntent.setComponent(cn);
                foundClockImpl = true;
            } catch (PackageManager.NameNotFoundException e) {
                // A missing row is only logged, and the search continues with the next one.
                Log.w("error", "AlarmService couldnt retrieve activity info packageName=" + packageName + " className=" + className);
            }
        }

        // A null result makes DigitalClockService leave the widget without a click action.
        return foundClockImpl ? alarmClockIntent : null;

    }
}
