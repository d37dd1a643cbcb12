/*
 * Persists the last known location and its weather in a private SharedPreferences file and
 * rebuilds them from it. saveLastLocation writes the coordinates and city, plus temperature,
 * status and icon when weather is present, each through its own committed edit. getLastLocation
 * reads everything back and returns a LastLocation with a LastWeather attached, or null when
 * required values are missing. Every access goes through the Context given to the constructor.
 */
package com.talbevio.candycrush.widgets.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class StoredLocation {
    public static final String SHARED_PREFS = "LauncherCustomPrefs_WeatherWidget";
    public static final int SHARED_PREFS_MODE = Context.MODE_PRIVATE;
    public static final String PARAM_LATITUDE = "wdgt_weather_latitude";
    public static final String PARAM_LONGITUDE = "wdgt_weather_longitude";
    public static final String PARAM_CITY = "wdgt_weather_city";
    public static final String PARAM_TEMPERATURE = "wdgt_weather_temperature";
    public static final String PARAM_STATUS = "wdgt_weather_status";
    public static final String PARAM_ICON = "wdgt_weather_icon";
    public static final String PARAM_LOCALE = "wdgt_weather_locale";

    /**
     * Used for every read and write; each call fetches the preferences file again rather than
     * keeping a reference.
     */
    private Context mContext;

    public StoredLocation(Context context)
    {
        mContext = context;
    }

    public LastLocation getLastLocation()
    {
        LastLocation lastLocation = null;

        double longitude = getLongitudeParam();
        double latitude = getLatitudeParam();
        String city = getCityParam();
        String temperature = getTemperature();
        String status = getStatus();
        String icon = getIcon();
        String local = getLocale();

        // A missing coordinate reads as 0, so a zero latitude or longitude returns null; negative
        // ones (west, south) pass. Status and locale are not required.
        if(longitude != 0 && latitude != 0 && city != null && temperature != null && icon != null)
        {
            new LastLocale(local);
            // The rebuilt LastWeather has no weatherInfo or lastUpdate, since neither is ever
            // stored.
            lastLocation = new LastLocation();
            lastLocation.setLongitude(longitude);
            lastLocation.setLatitude(latitude);

            LastWeather lastWeather = new LastWeather();
            lastWeather.setCity(city);
            lastWeather.setTemperature(temperature);
            // status may be null here; getWeatherStatus on the result still returns "".
            lastWeather.setWeatherStatus(status);
            lastWeather.setWeatherIcon(icon);

            lastLocation.setWeather(lastWeather);
        }

        return lastLocation;
    }

    public void saveLastLocation(LastLocation lastLocation)
    {
        // Coordinates are stored as float, which keeps about seven significant digits, so a value
        // read back can differ slightly from the one saved.
        setLongitudeParam(lastLocation.getLongitude());
        setLatitudeParam(lastLocation.getLatitude());
        setCityParam(lastLocation.getCity());

        // Without weather, the previously stored temperature, status and icon stay as they were,
        // so a later getLastLocation can pair new coordinates with old weather.
        if(lastLocation.getWeather() != null)
        {
            // LastWeather turns a null temperature or status into "", so these keys are written as
            // empty strings instead of being left unset, and "" passes the non-null check in
            // getLastLocation.
            setTemperature(lastLocation.getWeather().getTemperature());
            setStatus(lastLocation.getWeather().getWeatherStatus());
            setIcon(lastLocation.getWeather().getWeatherIcon());
        }
    }

    private void setLongitudeParam(double longitude)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(PARAM_LONGITUDE, (float) longitude);
            // commit writes synchronously, and its result is ignored; because each setter commits
            // its own edit, a save is several separate writes rather than one atomic one.
            editor.commit();
        }
    }

    private double getLongitudeParam()
    {
        double value = 0f;
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
        if(prefs != null)
        {
            // The 0f default for a missing key is what getLastLocation treats as having no stored
            // location.
            value = Float.valueOf(prefs.getFloat(PARAM_LONGITUDE, 0f)).doubleValue();
        }
        return value;
    }

    private void setLatitudeParam(double latitude)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(PARAM_LATITUDE, (float) latitude);
            editor.commit();
        }
    }

    private double getLatitudeParam()
    {
        double value = 0f;
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
        if(prefs != null)
        {
            value = Float.valueOf(prefs.getFloat(PARAM_LATITUDE, 0f)).doubleValue();
        }
        return value;
    }

    private void setCityParam(String value)
    {
        setStringValue(value, PARAM_CITY);
    }

    private String getCityParam()
    {
        return getStringValue(PARAM_CITY);
    }

    private void setTemperature(String value)
    {
        setStringValue(value, PARAM_TEMPERATURE);
    }

    private String getTemperature()
    {
        return getStringValue(PARAM_TEMPERATURE);
    }

    private void setStatus(String value)
    {
        setStringValue(value, PARAM_STATUS);
    }

    private String getStatus()
    {
        return getStringValue(PARAM_STATUS);
    }

    private void setIcon(String value)
    {
        setStringValue(value, PARAM_ICON);
    }

    private String getIcon()
    {
        return getStringValue(PARAM_ICON);
    }

    private void setLocale(String value)
    {
        setStringValue(value, PARAM_LOCALE);
    }

    private String getLocale()
    {
        return getStringValue(PARAM_LOCALE);
    }


    private void setStringValue(String value, String param)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(param, value);
            editor.commit();
        }
    }

    private String getStringValue(String param)
    {
        String value = "";
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFS, SHARED_PREFS_MODE);
        if(prefs != null)
        {
            // A missing key yields null, which is what getLastLocation checks for; "" is returned
            // only when getSharedPreferences gave null.
            value = prefs.getString(param, null);
        }
        Log.i("weather", param + " getStringValue =" + value);
        return value;
    }
}
