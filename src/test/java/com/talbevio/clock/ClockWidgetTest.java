/*
 * Robolectric checks for the digital clock widget under a French locale. addWidget sends the
 * update action straight to the provider, expects it to start DigitalClockService and then runs
 * that service; after that, time-tick broadcasts make the widget redraw. Every check compares a
 * shown bitmap pixel for pixel with one drawn by FontBitmap from the same resources, covering the
 * 12 or 24 hour time from Settings, the weekday and date, the next alarm label, the tap target and
 * the service's stop when the last widget is deleted.
 */
package com.talbevio.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.talbevio.WidgetManagerShadow;
import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.FontBitmap;
import com.talbevio.candycrush.widgets.FontType;
import com.talbevio.candycrush.widgets.digitalclock.DigitalClockService;
import com.talbevio.candycrush.widgets.digitalclock.DigitalClockWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR", shadows = WidgetManagerShadow.class)
public class ClockWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * The time, weekday and date bitmaps all use this border colour; alarm labels use -1 as their
     * colour instead.
     */
    private final int border = app.getResources().getColor(R.color.widget_time_border);
    private View widget;

    /**
     * onReceive is called on a new provider instead of broadcasting, so it runs at once without
     * the looper. The first id is also set as the single widget id, but an empty array adds only
     * the array extra.
     */
    private static void send(int[] ids, String action) {
        Intent intent = new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        if (ids.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]);
        }
        new DigitalClockWidgetProvider().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    /** Adds the widget, lets the provider start the service as Android would, and runs it. */
    private void addWidget() {
        int id = shadowOf(manager).createWidget(DigitalClockWidgetProvider.class, R.layout.ccs_wdgt_digital_clock);
        widget = shadowOf(manager).getViewFor(id);
        send(new int[] {id}, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // getNextStartedService removes the intent it returns, so this also proves the update
        // action started the service.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DigitalClockService.class.getName(), start.getComponent().getClassName());
        // create() followed by startCommand with flags 0 and start id 1 runs the service's
        // onCreate and onStartCommand with the provider's own intent.
        Robolectric.buildService(DigitalClockService.class, start).create().startCommand(0, 1);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    private Bitmap shown(int id) {
        ImageView view = widget.findViewById(id);
        // Null stands for a view with no drawable, which the alarm checks treat as hidden.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private int integer(int id) {
        return app.getResources().getInteger(id);
    }

    /** The time bitmap starts with the digits drawn in the clock's font at the given size. */
    private void assertTimeDigits(String digits, int sizeId) {
        Bitmap expected = FontBitmap.getFontBitmapWithBorderBananaSplit(app, digits, Color.WHITE, border,
                integer(sizeId), integer(R.integer.widget_dc_time_text_stroke), Locale.FRANCE);
        Bitmap time = shown(R.id.digitalclock_widget_time_text);
        // The shown time bitmap can be wider than the digits alone, so only its top-left corner of
        // the expected size is compared; createBitmap throws if the shown bitmap is smaller.
        assertTrue(digits, expected.sameAs(Bitmap.createBitmap(time, 0, 0, expected.getWidth(), expected.getHeight())));
    }

    /** The alarm label as the widget draws it: one step smaller from 15 characters on. */
    private Bitmap alarmText(String text) {
        // For example, a 14-character label keeps the alarm size from resources, and a
        // 15-character one is drawn one step smaller.
        int size = integer(R.integer.widget_dc_alarm_text) - (text.length() >= 15 ? 1 : 0);
        return FontBitmap.getFontBitmap(app, text, -1, size, FontType.AMERICAN_TYPE_BOLD, Locale.FRANCE);
    }

    private static void awayFromMinuteEnd() throws InterruptedException {
        // Waiting until the second is below 45 leaves at least 15 seconds for the widget to draw
        // and for the test to read the clock, so both see the same minute.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 45) {
            Thread.sleep(500);
        }
    }

    @Test
    public void showsTimeWeekdayAndDateAndATickRedrawsIt() throws Exception {
        awayFromMinuteEnd();
        // The 12-hour setting is stored before the widget is added, so the first drawing already
        // uses it.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        addWidget();
        Calendar now = Calendar.getInstance(Locale.FRANCE);

        // Calendar.HOUR reports 0 for twelve o'clock, which the clock shows as 12, so both 00:05
        // and 12:05 become "12:05".
        int hour12 = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        // Locale.US keeps the digits ASCII and zero-padded, such as "09:07".
        String digits12 = String.format(Locale.US, "%02d:%02d", hour12, now.get(Calendar.MINUTE));
        assertTimeDigits(digits12, R.integer.widget_dc_time_text_single);
        Bitmap digitsOnly = FontBitmap.getFontBitmapWithBorderBananaSplit(app, digits12, Color.WHITE, border,
                integer(R.integer.widget_dc_time_text_single), integer(R.integer.widget_dc_time_text_stroke), Locale.FRANCE);
        // In 12-hour form the time bitmap is wider than the digits alone, so something is drawn
        // after them.
        assertTrue(shown(R.id.digitalclock_widget_time_text).getWidth() > digitsOnly.getWidth());

        String day = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE);
        // The French weekday comes back in lower case, and the widget shows it with a capital
        // first letter.
        day = day.substring(0, 1).toUpperCase() + day.substring(1);
        assertTrue(day, FontBitmap.getFontBitmap(app, day, border, integer(R.integer.widget_dc_day_text),
                FontType.AMERICAN_TYPE_BOLD, Locale.FRANCE).sameAs(shown(R.id.digitalclock_widget_day_text)));
        // The date is the standalone month name followed by the zero-padded day of the month, a
        // comma and the year.
        String date = now.getDisplayName(Calendar.MONTH, Calendar.LONG_STANDALONE, Locale.FRANCE)
                + String.format(Locale.US, " %02d, %d", now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.YEAR));
        assertTrue(date, FontBitmap.getFontBitmap(app, date, border, integer(R.integer.widget_dc_date_text),
                FontType.AMERICAN_TYPE_BOLD, Locale.FRANCE).sameAs(shown(R.id.digitalclock_widget_date_text)));

        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        broadcast(Intent.ACTION_TIME_TICK);
        Bitmap time24 = FontBitmap.getFontBitmapWithBorderBananaSplit(app,
                String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                Color.WHITE, border, integer(R.integer.widget_dc_time_text_single),
                integer(R.integer.widget_dc_time_text_stroke), Locale.FRANCE);
        // After the tick the whole time bitmap equals the 24-hour digits alone, with nothing drawn
        // after them.
        assertTrue(time24.sameAs(shown(R.id.digitalclock_widget_time_text)));
    }

    @Test
    public void nextAlarmShowsInTheFrameAndAPastOrMissingOneHidesIt() throws Exception {
        awayFromMinuteEnd();
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        PendingIntent ring = PendingIntent.getBroadcast(app, 0, new Intent("ring"), 0);
        // The alarm lies a minute in the past, so the widget must hide the frame, icon and text.
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() - 60000, null), ring);
        addWidget();
        assertNull(shown(R.id.digitalclock_widget_alarm_frame));
        assertNull(shown(R.id.digitalclock_widget_alarm_icon));
        assertNull(shown(R.id.digitalclock_widget_alarm_text));

        // An evening alarm two days ahead shows in the clock's 24-hour or 12-hour form.
        Calendar evening = Calendar.getInstance();
        evening.add(Calendar.DAY_OF_MONTH, 2);
        evening.set(Calendar.HOUR_OF_DAY, 20);
        evening.set(Calendar.MINUTE, 30);
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(evening.getTimeInMillis(), null), ring);
        broadcast(Intent.ACTION_TIME_TICK);
        String day = new SimpleDateFormat("EEEE", Locale.FRANCE).format(evening.getTime());
        // In 24-hour form the label is the alarm time followed by the French weekday.
        Bitmap expected = alarmText("20:30 " + day);
        assertTrue(day, expected.sameAs(shown(R.id.digitalclock_widget_alarm_text)));
        // The frame is drawn wider than the label it surrounds.
        assertTrue(shown(R.id.digitalclock_widget_alarm_frame).getWidth() > expected.getWidth());
        assertNotNull(((ImageView) widget.findViewById(R.id.digitalclock_widget_alarm_icon)).getDrawable());
        Calendar now = Calendar.getInstance();
        // While an alarm is shown, the time digits use the widget_dc_time_text size rather than
        // the single size.
        assertTimeDigits(String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
                R.integer.widget_dc_time_text);
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        broadcast(Intent.ACTION_TIME_TICK);
        String pm = new SimpleDateFormat("aa", Locale.FRANCE).format(evening.getTime());
        // In 12-hour form 20:30 becomes 08:30, then the locale's am/pm marker, then the weekday.
        assertTrue(pm, alarmText("08:30 " + pm + " " + day).sameAs(shown(R.id.digitalclock_widget_alarm_text)));

        alarms.cancel(ring);
        // After the alarm is cancelled, the next tick hides the frame and text again.
        broadcast(Intent.ACTION_TIME_TICK);
        assertNull(shown(R.id.digitalclock_widget_alarm_frame));
        assertNull(shown(R.id.digitalclock_widget_alarm_text));
    }

    @Test
    public void tapOpensTheLastInstalledClockAppOfTheList() {
        addWidget();
        View clock = widget.findViewById(R.id.WidgetDigitalClock);
        // Before any known clock activity exists, the widget sets no click action.
        assertFalse(clock.hasOnClickListeners());

        ComponentName deskClock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        ComponentName samsung = new ComponentName("com.sec.android.app.clockpackage",
                "com.sec.android.app.clockpackage.ClockPackage");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(samsung);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(deskClock);
        // Adding the activities alone is not enough; the tick redraws the widget and sets its
        // click target.
        broadcast(Intent.ACTION_TIME_TICK);
        clock.performClick();
        // With both activities present, the tap starts the component in samsung, not deskClock.
        assertEquals(samsung, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void deletingTheLastWidgetStopsTheServiceAndOnOffIsTracked() {
        send(new int[0], AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        // Id 7 is deleted while no widget has been created, so the provider treats it as the last
        // widget and stops the service.
        send(new int[] {7}, AppWidgetManager.ACTION_APPWIDGET_DELETED);
        assertEquals(DigitalClockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The Tracker log holds both the on and the off event, sent by the enable and delete
        // actions.
        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(hits, hits.contains("action=clock widget, label=on") && hits.contains("action=clock widget, label=off"));

        int id = shadowOf(manager).createWidget(DigitalClockWidgetProvider.class, R.layout.ccs_wdgt_digital_clock);
        // A widget created through the manager still exists, so deleting another id leaves the
        // service running and getNextStoppedService returns null.
        send(new int[] {id + 1}, AppWidgetManager.ACTION_APPWIDGET_DELETED);
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
