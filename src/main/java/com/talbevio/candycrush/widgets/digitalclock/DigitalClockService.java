/*
 * Keeps a home-screen digital clock widget current. The provider starts this service, which
 * listens for minute ticks, time and timezone changes, configuration changes and screen or
 * launcher visibility. On each allowed event it rebuilds a RemoteViews from text rendered into
 * bitmaps and pushes it to every instance of the widget. updateWidget() checks canUpdate, then
 * updateWidget(Context) builds the views and reDrawWidget() sends them. The time bitmap is rebuilt
 * on every pass, while the alarm, weekday and date bitmaps are kept and redrawn only when their
 * text changes, all formatted in curLocale.
 */
package com.talbevio.candycrush.widgets.digitalclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.FontBitmap;
import com.talbevio.candycrush.widgets.FontType;
import com.talbevio.candycrush.widgets.SupportedLocale;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DigitalClockService extends Service {

    /**
     * Log tag, also used by DigitalClockWidgetProvider so both classes log under one name.
     */
    public static final String TAG = "wdgt_dc";

    /**
     * Launcher broadcasts that the receiver treats like screen on and off, so updates pause while
     * the home screen is hidden.
     */
    public static final String ACTION_HOME_SCREEN_ON = "com.talbevio.launcher.action.HOME_SCREEN_ON";
    public static final String ACTION_HOME_SCREEN_OFF = "com.talbevio.launcher.action.HOME_SCREEN_OFF";

    /**
     * Rebuilt from scratch on each updateWidget(Context) call, so every image view has to be set
     * again each time, even when its cached bitmap has not changed.
     */
    private RemoteViews mRemoteViews;
    /**
     * Gate for updateWidget(): false after a screen-off or home-screen-off broadcast and true
     * again after screen on or home screen on, so ticks in between render nothing.
     */
    private boolean canUpdate;

    /**
     * Locale for every formatter and FontBitmap call; onConfigurationChanged replaces it only when
     * the system language differs from lastLanguage.
     */
    private Locale curLocale;

    /* optimisation - avoid create same bitmaps if we can*/
    private String prevAlarmTime = null;
    /**
     * Each prev string holds the text last rendered into its bitmap; a null value forces that
     * bitmap to be rebuilt on the next update.
     */
    private String prevDayOfWeek = null;
    private String prevDate = null;
    private String lastLanguage = null;
    private Bitmap bitmapAlarmTime = null;
    private Bitmap bitmapAlarmFrame = null;
    /**
     * The value 0 clears the alarm icon view through setImageViewResource when no alarm is shown.
     */
    private int alarmIconRes = 0;
    private Bitmap bitmapTime = null;
    private Bitmap bitmapDayOfWeekBm = null;
    private Bitmap bitmapDateBm = null;
    /**
     * The time sizes are set only when the alarm text changes, because they depend on whether an
     * alarm line is shown; both stay 0 until the first update.
     */
    private int timeTextSize = 0;
    private int timeTextStrokeSize = 0;

    /**
     * Any action other than the four visibility ones (time tick, time set, timezone or
     * configuration change) just requests an update, which updateWidget() drops while canUpdate is
     * false.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getAction();
            Log.i(TAG, "Service receiver " + key);

            // Screen on re-enables updates and redraws at once, so the widget does not keep
            // showing an old minute until the next tick.
            if (key.equals(ACTION_HOME_SCREEN_ON) || key.equals(Intent.ACTION_SCREEN_ON)) {
                canUpdate = true;
                updateWidget();
            } else if (key.equals(ACTION_HOME_SCREEN_OFF) || key.equals(Intent.ACTION_SCREEN_OFF)) {
                canUpdate = false;
            } else {
                updateWidget();
            }
        }
    };

    @Override
    public void onCreate() {
        Log.i(TAG, "Service onCreate ");
        canUpdate = true;
        curLocale = SupportedLocale.getSupLocaleAfterUpdateConfig(DigitalClockService.this, null);
        getResources();
        /* lang changer */
        Locale defaultLocale = Resources.getSystem().getConfiguration().locale;
        // Baseline language that onConfigurationChanged compares the system language against.
        lastLanguage = defaultLocale.getLanguage();


        // Time ticks and screen on/off broadcasts reach only receivers registered in code, so this
        // registration is what drives the per-minute refresh; it lasts until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_HOME_SCREEN_ON);
        filter.addAction(ACTION_HOME_SCREEN_OFF);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);           // android.intent.action.TIME_SET
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service onDestroy ");
        // Releases the receiver registered in onCreate and the pixel memory of the cached bitmaps.
        unregisterReceiver(mReceiver);
        recycleBitmap(bitmapAlarmTime);
        recycleBitmap(bitmapAlarmFrame);
        recycleBitmap(bitmapTime);
        recycleBitmap(bitmapDayOfWeekBm);
        recycleBitmap(bitmapDateBm);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory");
        System.gc();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind " + intent);
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "onRebind " + intent);
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "service onStartCommand");

        // Each start request, including those the provider sends on widget update broadcasts,
        // triggers an immediate redraw, subject to canUpdate.
        updateWidget();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The supported locale is computed on every configuration change but adopted only when the
        // system language has changed.
        Locale newlocale = SupportedLocale.getSupLocaleAfterUpdateConfig(DigitalClockService.this, curLocale);
        getResources();
        /* lang changer */
        Locale defaultLocale = Resources.getSystem().getConfiguration().locale;
        if (!defaultLocale.getLanguage().equals(lastLanguage)) {
            lastLanguage = defaultLocale.getLanguage();
            Log.e(TAG, "onConfigurationChanged");
            curLocale = newlocale;

            // Clearing the cache keys forces the alarm, weekday and date text to be re-rendered in
            // the new locale. The call below only rebuilds mRemoteViews; they reach the screen on
            // the next updateWidget().
            prevAlarmTime = null;
            prevDayOfWeek = null;
            prevDate = null;
            updateWidget(getBaseContext());
        }
    }

    /**
     * Both reDrawWidget and the provider's getWidgetCount build their ComponentName from this
     * string. It names the provider class only when the app's package name equals the Java base
     * package.
     */
    public static String getClassName(Context context) {
        return context.getPackageName() + ".widgets.digitalclock.DigitalClockWidgetProvider";
    }

    /**
     * Order matters: updateWidget(Context) runs first because reDrawWidget() sends the
     * mRemoteViews it builds.
     */
    private void updateWidget() {
        Log.i(TAG, "updateWidget canUpdate " + canUpdate);
        if (canUpdate) {
            updateWidget(DigitalClockService.this);
            reDrawWidget();
        }
    }

    private void reDrawWidget() {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            if (manager != null) {
                String className = getClassName(this);
                // Updating by ComponentName applies the same views to every widget instance of the
                // provider.
                manager.updateAppWidget(new ComponentName(getPackageName(), className), mRemoteViews);
            }
            Log.i(TAG, "reDrawWidget ");
        } catch (RuntimeException ex) {
            Log.e(TAG, "error =" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void updateWidget(Context context) {
        mRemoteViews = new RemoteViews(this.getPackageName(), R.layout.ccs_wdgt_digital_clock);
        Intent alarmClockIntent = Utils.getAlarmIntent(this);
        if (null != alarmClockIntent) {
            // Tapping the widget opens the clock app found by Utils.getAlarmIntent; with none
            // found the widget gets no click action.
            mRemoteViews.setOnClickPendingIntent(R.id.WidgetDigitalClock,
                    PendingIntent.getActivity(this, 0, alarmClockIntent, 0));
        }


        // The border colour also colours the alarm frame, the weekday and date text and the AM/PM
        // suffix.
        int borderColor = context.getResources().getColor(R.color.widget_time_border);

        /* get current Alarm Time */
        String alarmTime = getAlarmTime(context);

        // create alarm text&frame with icon
        if (prevAlarmTime == null || !prevAlarmTime.equals(alarmTime)) {
            // This runs on the first pass or when the alarm text changes; the old alarm bitmaps
            // are released before they are replaced.
            recycleBitmap(bitmapAlarmTime);
            recycleBitmap(bitmapAlarmFrame);

            /* new alarm we must re-create and draw*/
            if (!TextUtils.isEmpty(alarmTime)) {
                Log.e(TAG, "prevAlarmTime alarm");
                /*set text size here*/
                int alarmTextSize = context.getResources().getInteger(R.integer.widget_dc_alarm_text);
                // Long alarm text gets a font one size smaller: "07:30 AM Monday" has 15
                // characters and is shrunk, while "07:30 Monday" (12) is not.
                if (alarmTime.length() >= 15) {
                    alarmTextSize -= 1;
                }
                bitmapAlarmTime = FontBitmap.getFontBitmap(context, alarmTime, Color.WHITE,
                        alarmTextSize, FontType.AMERICAN_TYPE_BOLD, curLocale);

                // The frame width follows the width of the alarm text bitmap, so the frame must be
                // created after bitmapAlarmTime.
                bitmapAlarmFrame = createAlarmFrameBitmap(context, borderColor, bitmapAlarmTime.getWidth());
                alarmIconRes = R.drawable.ico_alarm;

                // The time sizes are picked here because they depend on the alarm line; while the
                // alarm text stays the same, they keep their previous values.
                timeTextSize = context.getResources().getInteger(R.integer.widget_dc_time_text);
                timeTextStrokeSize = context.getResources().getInteger(R.integer.widget_dc_time_text_stroke);
            } else {
                // Empty text means no upcoming alarm: all three alarm views are cleared and the
                // single-line time size is used.
                bitmapAlarmTime = null;
                alarmIconRes = 0;
                bitmapAlarmFrame = null;
                /*set size without icons here*/
                timeTextSize = context.getResources().getInteger(R.integer.widget_dc_time_text_single);
                timeTextStrokeSize = context.getResources().getInteger(R.integer.widget_dc_time_text_stroke);
            }
            prevAlarmTime = alarmTime;
        }
        //define alarm.clock on the screen
        mRemoteViews.setImageViewBitmap(R.id.digitalclock_widget_alarm_frame, bitmapAlarmFrame);
        mRemoteViews.setImageViewResource(R.id.digitalclock_widget_alarm_icon, alarmIconRes);
        mRemoteViews.setImageViewBitmap(R.id.digitalclock_widget_alarm_text, bitmapAlarmTime);

        Log.i(TAG, "timeTextSize " + timeTextSize + " timeTextStrokeSize=" + timeTextStrokeSize);
        // create bitmap of time_date

        recycleBitmap(bitmapTime);
        // The time changes every minute, so this bitmap is never cached. The border colour is
        // passed as pmColor, which colours the AM/PM suffix.
        bitmapTime = createTimeBitmap(context, timeTextSize, timeTextStrokeSize,
                getTime(context), Color.WHITE, borderColor);
        mRemoteViews.setImageViewBitmap(R.id.digitalclock_widget_time_text, bitmapTime);


        String curDayOfWeek = getDayOfWeek(context);
        // The weekday and date bitmaps are rebuilt only when their text changes, such as after
        // midnight or after a locale change clears the cache keys.
        if (prevDayOfWeek == null || !prevDayOfWeek.equals(curDayOfWeek)) {
            recycleBitmap(bitmapDayOfWeekBm);
            prevDayOfWeek = curDayOfWeek;

            /* set day of week text size here*/
            int dayTextSize = context.getResources().getInteger(R.integer.widget_dc_day_text);
            bitmapDayOfWeekBm = FontBitmap.getFontBitmap(context,
                    curDayOfWeek, borderColor, dayTextSize, FontType.AMERICAN_TYPE_BOLD, curLocale);
        }
        mRemoteViews.setImageViewBitmap(R.id.digitalclock_widget_day_text, bitmapDayOfWeekBm);

        String curDate = getDate(context);
        if (prevDate == null || !prevDate.equals(curDate)) {
            prevDate = curDate;
            recycleBitmap(bitmapDateBm);

            /* set date of month text size here*/
            int dateTextSize = context.getResources().getInteger(R.integer.widget_dc_date_text);
            bitmapDateBm = FontBitmap.getFontBitmap(context,
                    curDate, borderColor, dateTextSize, FontType.AMERICAN_TYPE_BOLD, curLocale);
        }
        mRemoteViews.setImageViewBitmap(R.id.digitalclock_widget_date_text, bitmapDateBm);


    }

    /**
     * A recycled bitmap cannot be drawn again, so each caller replaces or nulls the field right
     * after this call.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Example of the frame layout: with a text width of 100 and a 40-pixel-wide bg_alarm piece,
     * the strip is 120 wide and drawn at x=20, the second piece is drawn at x=120, and the result
     * is 160 wide.
     */
    private Bitmap createAlarmFrameBitmap(Context context, int color, int textWidth) {
        Bitmap alarmPiece = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_alarm);
        // the frame is stretched to the text width: piece, filled middle, piece

        int width = textWidth + alarmPiece.getWidth() / 2;
        Bitmap resultTmpBitmapRect = Bitmap.createBitmap(width, alarmPiece.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(resultTmpBitmapRect);
        Paint myPaint = new Paint();
        myPaint.setColor(color);
        canvas.drawRect(0, 0, width, textWidth, myPaint);

        Bitmap resultBitmapAlarm = Bitmap.createBitmap(width + alarmPiece.getWidth(),
                alarmPiece.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas2 = new Canvas(resultBitmapAlarm);
        Paint myPaint2 = new Paint();
        myPaint2.setColor(color);

        canvas2.drawBitmap(alarmPiece, 0, 0, myPaint2);
        canvas2.drawBitmap(resultTmpBitmapRect, alarmPiece.getWidth() / 2, 0, myPaint2);
        canvas2.drawBitmap(alarmPiece, resultTmpBitmapRect.getWidth(), 0, myPaint2);

        return resultBitmapAlarm;
    }

    /**
     * Splits the time at spaces. A 12-hour string such as "09:41 PM" becomes an outlined "09:41"
     * with a small "PM" appended on the right. A 24-hour "21:41" has no space and is rendered
     * whole.
     */
    private Bitmap createTimeBitmap(Context context, int size, int strokeSize, String timeText, int color, int pmColor) {
        Bitmap result;
        String[] timeArray = timeText.split(" ");
        if (timeArray.length > 1) {
            Bitmap time = FontBitmap.getFontBitmapWithBorderBananaSplit(context, timeArray[0], color, pmColor, size, strokeSize,
                    curLocale);
            // Integer arithmetic: a size of 100 gives 30, and a size of 25 gives 7.
            int smallTextSize = size * 3 / 10;
            Bitmap timeSuffix = FontBitmap.getFontBitmap(context, timeArray[1], pmColor,
                    smallTextSize, FontType.AMERICAN_TYPE_BOLD, curLocale);
            // The result keeps the height of the main time. The suffix is drawn one suffix-height
            // down, so a 30-pixel-high suffix starts at y=30.
            result = Bitmap.createBitmap(time.getWidth() + timeSuffix.getWidth(), time.getHeight(), Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(result);
            Paint myPaint = new Paint();
            myPaint.setColor(color);
            canvas.drawBitmap(time, 0, 0, myPaint);
            canvas.drawBitmap(timeSuffix, time.getWidth(), timeSuffix.getHeight(), myPaint);
        } else {
            result = FontBitmap.getFontBitmapWithBorderBananaSplit(context, timeText, color, pmColor,
                    size, strokeSize, curLocale);
        }
        return result;
    }

    /**
     * Full weekday name in curLocale, with its first letter upper-cased.
     */
    private String getDayOfWeek(Context context) {
        DateFormat dateformat = new SimpleDateFormat("EEEE", curLocale);
        String dayOfWeek = dateformat.format(Calendar.getInstance(curLocale).getTime());
        //set first symbol onto upper case
        return dayOfWeek.replaceFirst(dayOfWeek.substring(0, 1), dayOfWeek.substring(0, 1).toUpperCase());
    }

    private String getDate(Context context) {
        // Standalone full month name (LLLL), two-digit day and four-digit year, in curLocale.
        DateFormat dateformat = new SimpleDateFormat("LLLL dd, yyyy", curLocale);
        return dateformat.format(Calendar.getInstance(curLocale).getTime());
    }

    private String getTime(Context context) {
        DateFormat timeformat;
        // Follows the device 12/24-hour setting; the 12-hour pattern adds the AM/PM marker that
        // createTimeBitmap splits off.
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            timeformat = new SimpleDateFormat("hh:mm aa", curLocale);
        } else {
            timeformat = new SimpleDateFormat("HH:mm", curLocale);
        }
        return timeformat.format(Calendar.getInstance(curLocale).getTime());
    }

    /**
     * Returns the next alarm as display text, or an empty string when none is known, which
     * updateWidget(Context) treats as no alarm.
     */
    private String getAlarmTime(final Context context) {

        String result = "";
        // Grab next alarm info from the system.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the system reports the next alarm clock directly; any failure
            // leaves nextAlarm at 0, which yields no text.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long nextAlarm = 0;
            if (am != null) {
                try {
                    AlarmManager.AlarmClockInfo alarmClockInfo = am.getNextAlarmClock();
                    if (alarmClockInfo != null) {
                        nextAlarm = alarmClockInfo.getTriggerTime();
                    }
                } catch (Exception ex) {
                }
            }
            // Past or missing trigger times give an empty result; otherwise the text is the alarm
            // time followed by the full weekday, such as "07:30 AM Monday" in 12-hour mode.
            if (nextAlarm > 0 && nextAlarm > System.currentTimeMillis()) {
                // The time follows the 12/24-hour setting as the older branch does, AM/PM included.
                DateFormat dateformat = new SimpleDateFormat(getAlarmFormat(curLocale).toPattern() + " EEEE", curLocale);
                result = dateformat.format(new Date(nextAlarm));
            }
        } else {
            // old alarm detector


            String nextAlarm = Settings.System.getString(context.getContentResolver(),
                    Settings.System.NEXT_ALARM_FORMATTED);

            if (!TextUtils.isEmpty(nextAlarm)) {
                /* the alarm text is "<day> <time>"; it may be in the app locale, in English
                or in the system locale, so each is tried in turn */
                Locale systemLocale = SupportedLocale.getSystemLocale(context);
                String nextAlarmParts_ = "";
                // A limit of 2 keeps everything after the first space together as the time part.
                String[] nextAlarmParts = nextAlarm.split(" ", 2);
                for (int i = 0; i < nextAlarmParts.length; i++) {
                    nextAlarmParts_ += nextAlarmParts[i] + " // ";
                }

                Date curTime = Calendar.getInstance(curLocale).getTime();
                // Parsing with only "EEE" yields a date whose weekday is the only field used
                // below, through format and getDay().
                Date datedayOfWeek = getDateDayOfWeek(curLocale, nextAlarmParts[0]);
                if (datedayOfWeek == null) {
                    datedayOfWeek = getDateDayOfWeek(Locale.ENGLISH, nextAlarmParts[0]);
                }
                if (datedayOfWeek == null) {
                    datedayOfWeek = getDateDayOfWeek(systemLocale, nextAlarmParts[0]);
                }

                if (datedayOfWeek != null) {
                    SimpleDateFormat newformatter = new SimpleDateFormat("EEEE", curLocale);
                    String dayOfweek = newformatter.format(datedayOfWeek);

                    String timeStr = "";
                    // The time is parsed with the same 12/24-hour pattern used for display, trying
                    // the same three locales in the same order.
                    Date timeDate = getTime(curLocale, nextAlarmParts[1]);
                    if (timeDate == null) {
                        timeDate = getTime(Locale.ENGLISH, nextAlarmParts[1]);
                    }
                    if (timeDate == null) {
                        timeDate = getTime(systemLocale, nextAlarmParts[1]);
                    }
                    if (timeDate != null) {
                        SimpleDateFormat timeformat = getAlarmFormat(curLocale);
                        timeStr = timeformat.format(timeDate);
                    }
                    result = timeStr;
                    boolean showDay = true;
                    // Example: at 08:15 on the alarm's weekday, an alarm at 09:00 shows just
                    // "09:00", while one at 08:10 is not later and gets the weekday appended. If
                    // the time failed to parse, the day is always appended.
                    if (datedayOfWeek.getDay() == curTime.getDay() && timeDate != null) {
                        // same day: show only hour&min when the alarm is still ahead
                        if (timeDate.getHours() > curTime.getHours()) {
                            showDay = false;
                        } else if (timeDate.getHours() == curTime.getHours()
                                && timeDate.getMinutes() > curTime.getMinutes()) {
                            showDay = false;
                        }

                    }
                    if (showDay) {
                        result += " " + dayOfweek;
                    }
                }
            }
        }
        return result;
    }



    /**
     * Returns null when the text is not a short weekday name in the given locale, so getAlarmTime
     * falls through to the next locale.
     */
    private Date getDateDayOfWeek(Locale locale, String text) {
        Date dayOfWeekDate = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("EEE", locale);
            dayOfWeekDate = formatter.parse(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dayOfWeekDate;
    }


    /**
     * Returns null when the text does not match this locale's alarm pattern; with 12 hours set,
     * the AM/PM marker is required.
     */
    private Date getTime(Locale locale, String text) {
        SimpleDateFormat timeformat = getAlarmFormat(locale);
        Date time = null;
        try {
            time = timeformat.parse(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * The 12/24-hour choice always comes from the base context's setting; the locale argument only
     * affects month, day and AM/PM text.
     */
    private SimpleDateFormat getAlarmFormat(Locale locale) {
        //check for 24Hr. format
        SimpleDateFormat timeformat;
        if (!android.text.format.DateFormat.is24HourFormat(getBaseContext())) {
            timeformat = new SimpleDateFormat("hh:mm aa", locale);
        } else {
            timeformat = new SimpleDateFormat("HH:mm", locale);
        }
        return timeformat;
    }
}
