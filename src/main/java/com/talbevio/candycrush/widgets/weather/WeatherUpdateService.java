/*
 * Keeps a home-screen weather widget up to date from a long-running Android service. On creation
 * it takes the device language, registers one receiver for screen, connectivity, location-provider
 * and refresh broadcasts, and starts location listening and a repeating timer. A location fix from
 * GpsStuff reaches gpsLocationChanged, and getNewWeatherInfo then picks a status message, redraws,
 * and either geocodes the position or starts GetWeatherTask; addressesReceived and
 * weatherInfoReceived continue that chain, and the first good result moves the timer from a
 * one-minute to an hourly period. The callbacks share lastLocation, currentStateString,
 * currentTimer, the retry counters and the cached bitmaps, and updateWidgetView renders either a
 * status text or the weather into every instance of WeatherWidgetProvider.
 */
package com.talbevio.candycrush.widgets.weather;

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
import android.graphics.Color;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.FontBitmap;
import com.talbevio.candycrush.widgets.FontType;
import com.talbevio.candycrush.widgets.SupportedLocale;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements three listener interfaces so that location fixes, weather results and geocoded
 * addresses all arrive here as callbacks that drive the same shared state.
 */
public class WeatherUpdateService extends Service implements GpsStuff.GpsChangeListener, GetWeatherTask.WeatherListener, InitGeoCoderTask.AddressListener {

    public static final String TAG = "wdgt_weather";



    /**
     * These two launcher broadcasts toggle canUpdate exactly as the system screen on and off
     * broadcasts do.
     */
    public static final String ACTION_HOME_SCREEN_ON  = "com.talbevio.launcher.action.HOME_SCREEN_ON";
    public static final String ACTION_HOME_SCREEN_OFF = "com.talbevio.launcher.action.HOME_SCREEN_OFF";


    /**
     * A broadcast with this action makes the receiver restart location listening;
     * updateSettingsForProviders also uses it as the widget's click action.
     */
    public static final String WIDGET_ACTION_UPDATE = "wdgt_weather_update";



    /**
     * The four status codes are also indices into statusString, and getNewWeatherInfo reads an
     * entry only when the code is between zero and the array length.
     */
    private static final int STATUS_LOADING        = 0;
    private static final int STATUS_CONNECTION_PROBLEM = 1;
    private static final int STATUS_LOCATION_UNAVAIL = 2;
    private static final int STATUS_OK = 3;


    /**
     * Set to the service itself in onCreate and used by reDrawWidget to build the provider's
     * component name.
     */
    public Context mContext;
    /**
     * Stays null until the first location fix, and most branches below depend on whether it is
     * null and whether it already holds weather.
     */
    private LastLocation lastLocation;


    //список статусов для предоставленья погоды
    private String[] statusString;

    private GpsStuff mGps;

    /**
     * Set to -1 at the start of getNewWeatherInfo, meaning no status message applies.
     */
    private int currentWidgetStatus;

    /**
     * When non-null, the widget shows this text instead of weather data; a newline splits it into
     * a first line drawn in the degrees slot and a second line drawn in the city slot.
     */
    private String currentStateString;

    private GetWeatherTask wTask;

    /**
     * Incremented on each timer tick and reset to zero after a non-empty weather result; once it
     * exceeds countFirstRequests, ticks also refresh the weather and a still-missing location is
     * reported as unavailable.
     */
    private int countUpdates = 0;

    /**
     * The last bitmap drawn for each slot is kept so it can be recycled before a replacement is
     * drawn.
     */
    private Bitmap bitmapDegrees = null;
    private Bitmap bitmapWeatherStatus = null;
    private Bitmap bitmapCity = null;

    private Timer timer;

    private int getTryLocationCount = 0;

    /**
     * Counts weather requests made with a known location; it is reset by any weather result and by
     * a locale change, and above 5 with no weather the status becomes a connection problem.
     */
    private int getWeatherTryCount = 0;

    private LastLocale locale;

    /**
     * The widget's click action, replaced by updateSettingsForProviders depending on whether the
     * network location provider is on.
     */
    private PendingIntent pendingIntent;

    /**
     * With a value of 2, only the third and later ticks since the last reset get the behaviour
     * described for countUpdates.
     */
    private final static int countFirstRequests = 2;

    /**
     * True while the screen or home screen is shown; it only gates how getNewWeatherInfo picks the
     * next timer period.
     */
    public boolean canUpdate = false;

    /**
     * Handles every action registered in onCreate and routes it to a location, weather or redraw
     * step.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String key = intent.getAction();
            Log.v(TAG, "onReceive key " + key);
            // Only restarts location listening; the new fix arrives later through
            // gpsLocationChanged, which requests the weather.
            if (key.equals(WeatherUpdateService.WIDGET_ACTION_UPDATE)) {
                mGps.startLocListening();
            }
            else if (key.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // A provider change drops back to the loading period and rebuilds the click
                // action; the new period takes effect only at the next initTimer call.
                currentTimer = WEATHER_LOADING_TIMER;
                updateSettingsForProviders();
            }
            else if (key.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    || key.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    || key.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // After a connectivity change the weather is fetched again if a location is known;
                // otherwise location setup and the timer are started again.
                currentTimer = WEATHER_LOADING_TIMER;
                if (lastLocation != null) {
                    getNewWeatherInfo();
                }
                else {
                    initGps();
                }
            }
            else if (key.equals(ACTION_HOME_SCREEN_ON)
                    || key.equals(Intent.ACTION_SCREEN_ON)) {
                // Screen shown: timer period changes in getNewWeatherInfo are allowed again.
                canUpdate = true;
            }
            else if (key.equals(ACTION_HOME_SCREEN_OFF)
                    || key.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen hidden: getNewWeatherInfo leaves currentTimer as it is.
                canUpdate = false;
            }
        }
    };


    /**
     * 1 * 60 * 1000 = 60000 ms, so while loading the timer ticks once a minute.
     */
    private long WEATHER_LOADING_TIMER = 1 * 60 * 1000;

    /**
     * 60 * 60 * 1000 = 3600000 ms, the hourly period used after a weather result.
     */
    private long WEATHER_TIMER = 60 * 60 * 1000;

    /**
     * Period passed to scheduleAtFixedRate; changing it does not affect a timer already scheduled,
     * only the next initTimer call.
     */
    private long currentTimer = 0;

    /**
     * Set by initTimer and cleared on every tick, so it only prevents rescheduling before the
     * first tick; after that the next initTimer call replaces the running schedule.
     */
    private boolean timerStarted = false;

    /**
     * Remembers that the click action was set to open location settings, so when the network
     * provider comes back that action is cleared exactly once.
     */
    private boolean initedLaunchSettings = false;

    /**
     * Language of the device configuration, compared in onConfigurationChanged so that only a real
     * language change triggers a reload.
     */
    private String lastLanguage = null;


    @Override
    public void onCreate() {
        Log.i(TAG, "WeatherUpdateService onCreate");
        mContext = this;
        canUpdate = true;

        //get the local language
        final Resources resources = getResources();
        Configuration systemConf = resources.getConfiguration();
        // The device-wide configuration, not the app's own resources, supplies the locale, so the
        // widget follows the system language.
        systemConf = Resources.getSystem().getConfiguration();
        Locale defaultLocale = systemConf.locale;
        lastLanguage = defaultLocale.getLanguage();

        locale = new LastLocale();
        // Only a non-null result from SupportedLocale.setNewLocale replaces the stored locale.
        final Locale localeNew = SupportedLocale.setNewLocale(defaultLocale, locale.getLocale());
        if (localeNew != null) {
            locale.setLocale(localeNew);
        }

        lastLocation = null;

        // The status strings must be loaded before getNewWeatherInfo, which produces no message
        // while statusString is null.
        updateWeatherStatusArray();

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_HOME_SCREEN_ON);
        filter.addAction(ACTION_HOME_SCREEN_OFF);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(WIDGET_ACTION_UPDATE);
        registerReceiver(mReceiver, filter);
        // Starts at the one-minute loading period until a weather result arrives.
        currentTimer = WEATHER_LOADING_TIMER;

        // initGps schedules the first tick 5001 ms ahead; getNewWeatherInfo then finds no
        // location, shows the loading or unavailable text and leaves the timer alone because it is
        // already started.
        initGps();
        getNewWeatherInfo();
    }

    @Override
    public void weatherInfoReceived(LastWeather weather) {

        Log.i(TAG, "WeatherUpdateService weatherInfoReceived");
        // Results that arrive while no location is known are ignored, counters included.
        if (lastLocation == null) {
            return;
        }
        
        // The try counter is reset for any result, empty ones too.
        this.getWeatherTryCount = 0;
        if (weather != null && weather.isNotEmpty()) {
            Log.i(TAG, "weather.isNotEmpty()");
            // A non-empty result is stored on the location and saved through StoredLocation before
            // the status switches to OK.
            lastLocation.setWeather(weather);

            final StoredLocation storedLocation = new StoredLocation(this);
            storedLocation.saveLastLocation(lastLocation);
            countUpdates = 0;

            currentWidgetStatus = STATUS_OK;
            currentStateString = null;
            // Only the first success at the loading period switches to hourly; for example, after
            // the first 5001 ms tick has cleared timerStarted, the timer is rebuilt to tick
            // 3600000 ms later and every 3600000 ms after that.
            if (currentTimer == WEATHER_LOADING_TIMER) {
                //timer for request a weather every 1 hours
                currentTimer = WEATHER_TIMER;
                Log.i(TAG, "weatherInfoReceived initTimer");
                if (!timerStarted) {
                    initTimer(currentTimer);
                }
            }
        }

        //вызываем перерисовку виджета
        updateWidgetView();

        //если таск уже отработал или был сконсельнен удаляем
        if (wTask != null) {
            // An AsyncTask can be executed only once, so dropping the finished task lets
            // requestWeather create a fresh one next time.
            wTask = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //get the local language
        Configuration systemConf = null;
        final Resources resources = getResources();
        systemConf = Resources.getSystem().getConfiguration();
        Locale defaultLocale = systemConf.locale;
        // Reacts only when the language differs from the last one seen; other configuration
        // changes are ignored.
        if (!defaultLocale.getLanguage().equals(lastLanguage)) {
            lastLanguage = defaultLocale.getLanguage();
            Log.i(TAG, "onConfigurationChanged defaultLocale" + defaultLocale.getLanguage());

            // Reloads the status texts from resources so they match the new language before the
            // redraw.
            updateWeatherStatusArray();
            this.setLocale(newConfig.locale);
            updateWidgetView();
        }
    }

    @Override
    public void addressesReceived(List<Address> addr) {
        Log.e(TAG, "addressesReceived=" + addr);
            // A null address list triggers nothing; otherwise the addresses are stored and the
            // weather request continues.
            if (addr != null ) {
                if (lastLocation != null) {
                    lastLocation.setAddresses(addr);
                }
                requestWeather();
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "WeatherUpdateService onDestroy");
        mGps.stopLocListening();
        unregisterReceiver(mReceiver);
        // Failures while cancelling the timer are logged rather than thrown, so destruction still
        // completes.
        try {
            timer.cancel();
            timer.purge();
        } catch (Exception e) {
            Log.e(TAG, "error=" + e.getMessage());
        }
        Log.i(TAG, "Examplesoft ondestroy weather_widget_preview");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "WeatherUpdateService onStartCommand");
        // Each start command, such as a widget update from the provider, redraws from the current
        // state without starting a new fetch.
        updateWidgetView();


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind " + intent);
        // Returning null means clients cannot bind to this service; it is only started.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onBind " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "onRebind " + intent);
        super.onRebind(intent);
    }

    @Override
    public void gpsLocationChanged(double latCur, double lonCur) {
        Log.e(TAG, "WeatherUpdateService gpsLocationChanged " + latCur + " " + lonCur);
        // One fix is enough: listening stops after it and restarts only on a timer tick or a
        // refresh broadcast.
        initLastLocation(latCur, lonCur);
        mGps.stopLocListening();
        getNewWeatherInfo();
    }


    /**
     * Builds the provider's fully qualified class name from the package; reDrawWidget and
     * WeatherWidgetProvider both use it to address the widget instances.
     */
    public static String getClassName(Context context) {
        return context.getPackageName() + ".widgets.weather.WeatherWidgetProvider";
    }

    /**
     * обновление просьбы включить тот или иной провайдер
     */
    private void updateSettingsForProviders() {
        final boolean network = mGps.getNetworkProviderStatus();
		// Network provider off: tapping the widget opens the system location settings.
		if (!network) {
            Log.i(TAG, "updateSettingsForProviders 1");
			Intent in = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            pendingIntent = PendingIntent.getActivity(this, 0, in, 0);
            initedLaunchSettings = true;
		}
        else if (network && initedLaunchSettings) {
            Log.i(TAG, "updateSettingsForProviders 2");
            pendingIntent = null;
            initedLaunchSettings = false;
		}
		else {
            Log.i(TAG, "updateSettingsForProviders 3");
            final Intent in = new Intent(WIDGET_ACTION_UPDATE);
            pendingIntent = PendingIntent.getBroadcast(this, 0, in, 0);
        }
        // Redrawn here because the click action is part of the RemoteViews.
        updateWidgetView();
    }

    private void updateWeatherStatusArray() {
        statusString = getResources().getStringArray(R.array.ccs_wgdt_weather_status);
    }

    /**
     * инициализация всего
     */
    private void initGps() {
        Log.i(TAG, "WeatherUpdateService initGps");
        initGpsStuff();
        initWeatherTask();

        Log.i(TAG, "initGps initTimer");
        if (!timerStarted) {
            // The first tick comes 5001 ms after setup, at the period currently in currentTimer.
            initTimer(5001);
        }
    }

    private void initWeatherTask() {
        // Creates a task only when none is held; requestWeather handles a task that is missing or
        // already running.
        if (wTask == null) {
            wTask = new GetWeatherTask();
            wTask.setWeatherListener(this);
        }
    }

    /**
     * инициализация библиотеки
     */
    private void initGpsStuff() {
        // The first call creates GpsStuff and registers this service as its listener; later calls
        // only call enableGPS on the existing instance.
        if (mGps == null) {
            mGps = new GpsStuff(this);
            mGps.setGpsChangeListener(this);
        }
        else {
            mGps.enableGPS(this);
        }
    }

    private void initTimer(long delay) {
        Log.i(TAG, "initTimer " + delay);
        // The Handler is bound to the thread that calls initTimer, so each tick's work runs there
        // instead of on the Timer thread.
        final Handler handler = new Handler();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "WeatherUpdateService TimerTask run");
                handler.post(new Runnable() {
                    public void run() {
                        // Clearing the flag on each tick lets later initTimer calls reschedule
                        // with a new period.
                        timerStarted = false;
                        countUpdates++;

                        Log.i(TAG, "WeatherUpdateService TimerTask handler run");
                        getTryLocationCount++;
                        updateGPS();
                    }
                });
            }
        };
        // A cancelled Timer cannot schedule tasks again, so a new Timer replaces the old one on
        // every call.
        if (timer == null) {
            timer = new Timer();
        } else {

            timer.cancel();
            timer = new Timer();
        }
        // For example, initTimer(5001) at the loading period fires after 5001 ms and then every
        // 60000 ms.
        timer.scheduleAtFixedRate(timerTask, delay, currentTimer);

        timerStarted = true;
    }

    /**
     * если провайдеры включены - запускает получение координат,
     * после нескольких попыток обновляет информацию о погоде,
     * затем обновляет просьбу включить провайдер
     */
    private void updateGPS() {

        initGpsStuff();

        // Location listening starts only when the providers are enabled.
        if (mGps.isGpsProvidersEnabled()) {
            mGps.startLocListening();
        }

        // From the third tick after the last reset (countUpdates 3 > 2) the tick also refreshes
        // the weather; earlier ticks rely on a new fix through gpsLocationChanged.
        if (countUpdates > countFirstRequests) {
            this.getNewWeatherInfo();
        }

        // Runs on every tick so the click action follows the current provider state.
        this.updateSettingsForProviders();
    }

    private void getNewWeatherInfo() {
        Log.e(TAG, "WeatherUpdateService getNewWeatherInfo");
        String currStateString = null;

        currentWidgetStatus = -1;

        if (statusString != null) {

            Log.e(TAG, "WeatherUpdateService getNewWeatherInfo lastLocation" + lastLocation);
            if (lastLocation != null)
                Log.e(TAG, "WeatherUpdateService getNewWeatherInfo  weather " + lastLocation.getWeather());
            //если GPS включен
            if (mGps != null
                    && (mGps == null || (mGps != null && mGps.isGpsProvidersEnabled()))) {
                //если погода не загружена после более 5 попыток
                if (lastLocation != null
                        && lastLocation.getWeather() == null
                        && getWeatherTryCount > 5) {
                    currentWidgetStatus = STATUS_CONNECTION_PROBLEM;
                }
                else if (lastLocation == null
                        && countUpdates > countFirstRequests) {
                    currentWidgetStatus = STATUS_LOCATION_UNAVAIL;
                } else if (lastLocation == null) {
                    currentWidgetStatus = STATUS_LOADING;
                }
            } else {
                currentWidgetStatus = STATUS_LOCATION_UNAVAIL;
            }

            // The range check keeps -1 and any code beyond the loaded array from being used as an
            // index.
            if (currentWidgetStatus >= 0
                    && currentWidgetStatus < statusString.length) {
                currStateString = statusString[currentWidgetStatus];
            }
        }

        currentStateString = currStateString;

        // Only when a message is shown and the screen is on: more than two ticks at the loading
        // period switch to hourly, for example countUpdates 3 with 60000 gives 3600000; any other
        // case goes back to 60000.
        if (currentStateString != null && canUpdate) {
            if (countUpdates > countFirstRequests
                    && currentTimer == WEATHER_LOADING_TIMER) {
                currentTimer = WEATHER_TIMER;
            }
            else {
                currentTimer = WEATHER_LOADING_TIMER;
            }
        }

        Log.e(TAG, "currentStateString=" + currentStateString);
        this.updateWidgetView();

        // With a location, each call counts one attempt, then geocodes first if no locality is
        // known, with addressesReceived continuing the chain, or requests the weather directly.
        if (lastLocation != null) {
            getWeatherTryCount++;

            Log.i(TAG, "WeatherUpdateService addresses != null");
            if (lastLocation.getLocality() == null) {
                Log.i(TAG, "WeatherUpdateService getLocality() == null");
                lastLocation.initGeoCoder(this);
            } else {
                requestWeather();
            }
        } else {
            // Without a location, a tick is scheduled 1000 ms ahead unless one is already pending.
            if (!timerStarted) {
                initTimer(1000);
            }
            Log.i(TAG, "WeatherUpdateService addresses = null");
        }
    }


    private void requestWeather() {
        // With a locality the task gets two strings, the locality and the language code; without
        // one it gets three, latitude, longitude and language code.
        if (lastLocation.getLocality() != null) {
            Log.i(TAG, "WeatherUpdateService addresses != null && address.getLocality() != null");

            if (wTask != null) {
                // A task that is still running is left alone, so overlapping requests are skipped
                // rather than queued.
                if (wTask.getStatus() != AsyncTask.Status.RUNNING) {
                    wTask.execute(new String[]{lastLocation.getLocality(), lastLocation.getCurLocale().getLang()});
                }
            }
            else {
                wTask = new GetWeatherTask();
                wTask.setWeatherListener(this);
                wTask.execute(new String[]{lastLocation.getLocality(), lastLocation.getCurLocale().getLang()});
            }



        } else {
            Log.i(TAG, "WeatherUpdateService addresses != null && address.getLocality() != null");

            if (wTask != null) {
                if (wTask.getStatus() != AsyncTask.Status.RUNNING) {
                    wTask.execute(new String[]{String.valueOf(lastLocation.getLatitude()),
                            String.valueOf(lastLocation.getLongitude()), lastLocation.getCurLocale().getLang()});
                }
            }
            else {
                wTask = new GetWeatherTask();
                wTask.setWeatherListener(this);
                wTask.execute(new String[]{String.valueOf(lastLocation.getLatitude()),
                        String.valueOf(lastLocation.getLongitude()), lastLocation.getCurLocale().getLang()});
            }
            Log.i(TAG, "WeatherUpdateService address.getLocality() = null");
        }
    }

    private void initLastLocation(double latCur, double lonCur) {
        // The location object is created once and then reused, with its locale refreshed before
        // each new position is set.
        if (lastLocation == null) {
            lastLocation = new LastLocation(locale);
        }
        lastLocation.setCurLocale(locale);
        lastLocation.setLocation(latCur, lonCur, this, this);
    }

    /**
     * Pushes the views to every widget instance of the provider component at once; any failure is
     * logged and the widget keeps its last image.
     */
    private void reDrawWidget(RemoteViews rw) {
        try {
            Log.i(TAG, "reDrawWidget start");
            final String className = WeatherUpdateService.getClassName(mContext);

            final AppWidgetManager am = AppWidgetManager.getInstance(this);
            am.updateAppWidget(new ComponentName(getPackageName(),
                    className), rw);

            Log.i(TAG, "reDrawWidget end");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error =" + e.getMessage());
        }
    }


    private void updateWidgetView() {
        // A new RemoteViews is built on each redraw, so each slot set below replaces what the
        // widget showed before.
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.ccs_wdgt_weather);

        // Applies the click action chosen by updateSettingsForProviders.
        remoteViews.setOnClickPendingIntent(R.id.WidgetWeather, pendingIntent);
        Log.i(TAG, "WeatherUpdateService weatherInfoReceived");

        // With no weather and no message, the loading text is used, so the widget always shows
        // something before the first result.
        if ((lastLocation == null || (lastLocation != null && lastLocation.getWeather() ==null)) && currentStateString == null) {
            currentStateString = statusString[STATUS_LOADING];
        }

        if (currentStateString != null) {
            //wether == null and statusString is set

            int fontColor = getResources().getColor(R.color.ccs_wdgt_weather_font_color);
            int   textSize = getResources().getInteger(R.integer.widget_weather_text);

            // A message line without a newline yields one element; its city slot then stays empty
            // because bitmapCity was cleared above.
            String[] strings = currentStateString.split("\n");

            // Old bitmaps are recycled before new ones are drawn so repeated redraws do not keep
            // unused pixel memory.
            if (bitmapWeatherStatus != null) {
                bitmapWeatherStatus.recycle();
                bitmapWeatherStatus = null;
            }

            if (bitmapCity != null) {
                bitmapCity.recycle();
                bitmapCity = null;
            }

            if (bitmapDegrees != null) {
                bitmapDegrees.recycle();
            }

            Log.e(TAG, "bitmapDegrees currentStateString=" + currentStateString + "  textSize=" + textSize + " strings=" + strings);
            bitmapDegrees = FontBitmap.getFontBitmap(this,
                    strings[0],
                    fontColor,
                    textSize, FontType.AMERICAN_TYPE_BOLD, locale.getLocale());

            if (strings.length > 1) {
                bitmapCity = FontBitmap.getFontBitmap(this,
                        strings[1],
                        fontColor,
                        textSize, FontType.AMERICAN_TYPE_BOLD, locale.getLocale());
            }

            remoteViews.setImageViewBitmap(R.id.wdgt_weather_degrees, bitmapDegrees);
            // In text mode the weather-status slot is blanked.
            remoteViews.setImageViewBitmap(R.id.wdgt_weather_status, null);
            remoteViews.setImageViewBitmap(R.id.wdgt_weather_city_text, bitmapCity);

        } else if (lastLocation != null && lastLocation.getWeather() != null) {

            Log.i(TAG, "WeatherUpdateService weatherInfoReceived lastLocation != null && lastLocation.getWeather() != null");
            int fontColor = getResources().getColor(R.color.ccs_wdgt_weather_font_color);
            int textSize = getResources().getInteger(R.integer.widget_weather_text);

            //status image
            final LastWeather weather = lastLocation.getWeather();
            if (weather != null) {

                String weatherIcon = weather.getWeatherIcon();

                // A missing or blank icon code falls back to a fixed default code so a drawable
                // name can still be built.
                if (weatherIcon ==null || weatherIcon.trim().equals("")) {
                    weatherIcon = "02d";
                }

                WeatherStatus.getOurIcon(weatherIcon);

                // The drawable is found by the name "w_" plus the icon code; getIdentifier returns
                // 0 when no such drawable exists.
                int weatherIconId = getResources().getIdentifier("w_" + weatherIcon, "drawable", getPackageName());
                remoteViews.setImageViewResource(R.id.status_icon, weatherIconId);

                //dregrees
                final String weatherDegree = weather.getTemperature();

                // The temperature and status text are two units larger than the city, for example
                // 16 when the resource gives 14.
                float weatherStatusTextSize = textSize + 2;
                int textStrokeSize = getResources().getInteger(R.integer.widget_weather_text_stroke);

                if (bitmapDegrees != null) {
                    bitmapDegrees.recycle();
                }
                // The temperature is drawn in white with an outline in the font colour whose width
                // comes from the stroke resource.
                bitmapDegrees = FontBitmap.getFontBitmapWithBorderAmericanBold(this,
                        weatherDegree,
                        Color.WHITE,
                        fontColor,
                        weatherStatusTextSize,
                        textStrokeSize, lastLocation.getCurLocale().getLocale());
                remoteViews.setImageViewBitmap(R.id.wdgt_weather_degrees, bitmapDegrees);


                //status
                final String weatherStatus = " " + weather.getWeatherStatus();

                if (bitmapWeatherStatus != null) {
                    bitmapWeatherStatus.recycle();
                }

                bitmapWeatherStatus = FontBitmap.getFontBitmap(this,
                        weatherStatus,
                        fontColor,
                        weatherStatusTextSize,  FontType.AMERICAN_TYPE_BOLD, lastLocation.getCurLocale().getLocale());


                remoteViews.setImageViewBitmap(R.id.wdgt_weather_status, bitmapWeatherStatus);

                if (bitmapCity != null) {
                    bitmapCity.recycle();
                }
                bitmapCity = FontBitmap.getFontBitmap(this,
                        lastLocation.getCity(),
                        fontColor,
                        textSize, FontType.AMERICAN_TYPE_BOLD, lastLocation.getCurLocale().getLocale());
                remoteViews.setImageViewBitmap(R.id.wdgt_weather_city_text, bitmapCity);
            }	     
            
        }

        reDrawWidget(remoteViews);
    }

    private void setLocale(final Locale newlocale) {
        Log.e(TAG, "setlocale-1");
        // Makes sure a LastLocale exists even if none was created yet.
        if (locale == null) {
            locale = new LastLocale();
        }
        // Acts only when a location with a current locale exists; otherwise the change is picked
        // up when the next location is set.
        if (lastLocation != null) {
            Log.e(TAG, "setlocale-2");
            if (lastLocation.getCurLocale() != null) {
                Log.e(TAG, "setlocale-3");
                final Locale oldLocale = lastLocation.getCurLocale().getLocale();
                Log.i(TAG, "setLocale old " +
                        lastLocation.getCurLocale().getLang() + " " +
                        lastLocation.getCurLocale().getLocale().getLanguage());

                // A non-null result means the language must change, and LastLocation.newLocale
                // receives a Runnable to run afterwards.
                Locale localeNew = SupportedLocale.setNewLocale(newlocale, oldLocale);
                if (localeNew != null) {
                    Log.e(TAG, "setlocale-4");
                    final LastLocale newLastLocale = new LastLocale(localeNew);
                    lastLocation.newLocale(this, newLastLocale, new Runnable() {
                        @Override
                        public void run() {
                            // Adopts the new locale and clears addresses, weather and tries, so
                            // the refetch shows the loading text until weather in the new language
                            // arrives.
                            locale = newLastLocale;
                            lastLocation.setAddresses(null);
                            lastLocation.setWeather(null);
                            getWeatherTryCount = 0;
                            getNewWeatherInfo();
                        }
                    });
                }
            }
        }
    }
}
