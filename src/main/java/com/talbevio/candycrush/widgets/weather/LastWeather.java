/*
 * Holds one weather snapshot parsed from a JSON weather response. initWeather fills the city, a
 * unit-converted temperature string, a capitalised description and an icon code, then stamps the
 * update time. The string getters turn an unset field into an empty string, while isNotEmpty
 * reports whether all four display fields were set. StoredLocation also builds instances directly
 * through the setters, without calling initWeather.
 */
package com.talbevio.candycrush.widgets.weather;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastWeather {
    private String weatherInfo;

    private long lastUpdate;

    private String city;
    private String temperature;
    private String weatherStatus;

    private String weatherIcon;

    /**
     * A requestType value of 1 means the response temperature is in Kelvin. Any exception is
     * caught and printed here, so a bad response never reaches the caller.
     */
    public void initWeather(String response, int requestType)
    {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // The raw response is stored before the "weather" check, so it is kept even when the
            // rest of the parsing is skipped or fails.
            setWeatherInfo(response);

            Log.i("wdgt_weather", "response = " + jsonObject.toString());
            // A missing or null "weather" key leaves every field except weatherInfo untouched, and
            // lastUpdate keeps its old value.
            if (!jsonObject.isNull("weather")) {

                JSONArray weatherArray = null;
                JSONObject main = null;

                weatherArray = jsonObject.getJSONArray("weather");
                // Only the first entry of the weather array is read; an empty array makes
                // getJSONObject throw, and the catch below absorbs it.
                String status = weatherArray.getJSONObject(0).getString("description");
                if(status != null)
                {
                    // Capitalize the first letter of the description
                    String firstSymbol = status.substring(0,1);
                    status = status.replaceFirst(firstSymbol, firstSymbol.toUpperCase());
                }
                Log.i("wdgt_weather", "status=" + status);

                setWeatherStatus(status);

                String icon = weatherArray.getJSONObject(0).getString("icon");
                setWeatherIcon(icon);

                // "main", "name", "sys" and "country" are all required; if one is missing, parsing
                // stops after status and icon were already stored, so the object can hold a new
                // status beside an old temperature.
                main = jsonObject.getJSONObject("main");
                setCity(jsonObject.getString("name"));

                JSONObject sys = jsonObject.getJSONObject("sys");
                String country = (String) sys.get("country");

                // getString also accepts a numeric "temp", which parseFloat then reads back; the
                // value is Celsius or Kelvin depending on requestType.
                String tempCurrentC = main.getString("temp");
                float temp = Float.parseFloat(tempCurrentC);
                tempCurrentC = getConvertedTemp(country, temp, requestType);
                setTemperature(tempCurrentC);

                // lastUpdate is set only after every field above was stored, so it marks the last
                // fully parsed response.
                setLastUpdate(System.currentTimeMillis());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The getters for city, temperature and status return "" for an unset field, so they never
     * give null, while getWeatherIcon can.
     */
    public String getCity() {
        String res = "";
        if(city != null)
        {
            res = city;
        }
        return res;
    }

    public void setCity(String _city) {
        city = _city;
    }

    public String getTemperature() {
        String res = "";
        if(temperature != null)
        {
            res = temperature;
        }
        return res;
    }

    public void setTemperature(String _temperature) {
        temperature = _temperature;
    }

    /**
     * Returns a whole-number string, because the cast truncates toward zero: 20.9 gives "20°C" and
     * -3.7 gives "-3°C". With requestType 1, 273.15 K becomes 0 °C, which is "32°F" for "US".
     */
    public String getConvertedTemp(String country, float tempCurrentC, int requestType) {
        String tempConverted;
        // Request type 1 delivers the temperature in Kelvin
        if(requestType == 1) {
            tempCurrentC -= 273.15f;
        }

        // Fahrenheit example: 20 °C with "US" gives 32 + 36 = 68, so "68°F"; any other country or
        // a null one stays in Celsius.
        if (country != null && (country.equals("US") || country.equals("BS") || country.equals("KY") || country.equals("CYM")|| country.equals("PW") || country.equals("BZ"))) {    // United States, Bahamas, Cayman Islands, Palau, Belize
            float temperatureF = 32 + (1.8f * tempCurrentC);
            tempConverted = (int) temperatureF + "\u00B0F";
        } else {
            tempConverted = (int) tempCurrentC + "\u00B0C";
        }
        return tempConverted;
    }

    public String getWeatherStatus() {
        String res = "";
        if(weatherStatus != null)
        {
            res = weatherStatus;
        }
        return res;
    }

    public void setWeatherStatus(String _weatherStatus) {
        weatherStatus = _weatherStatus;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public String getWeatherInfo() {
        return weatherInfo;
    }

    public void setWeatherInfo(String weatherInfo) {
        this.weatherInfo = weatherInfo;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * True only when all four display fields are non-null; an empty string still counts as set.
     */
    public boolean isNotEmpty()
    {
        return (city != null && temperature != null && weatherIcon != null && weatherStatus != null);
    }
}
