/*
 * Maps the icon codes from a weather API response to the app's own icon identifiers, with a day
 * code and a night code for each condition. getOurIcon scans the constants in declaration order
 * and returns the identifier of the first match.
 */
package com.talbevio.candycrush.widgets.weather;

public enum WeatherStatus {
    CLEAR_SKY("01d", "01n", "_2", "_3"),
    FEW_CLOUDS("02d", "02n", "_0", "_4"),
    SCATTERED_CLOUDS("03d", "03n", "_6"),
    BROKEN_CLOUDS("04d", "04n", "_12"),
    SHOWER_RAIN("09d", "09n", "_8"),
    RAIN("10d", "10n", "_9"),
    THUNDERSTORM("11d", "11n", "_1"),
    SNOW("13d", "13n", "_10"),
    MIST("50d", "50n", "_5");

    private String mApiIconDay;
    private String mApiIconNight;
    private String mOurIconDay;
    private String mOurIconNight;

    /**
     * The three-argument form uses one app icon for both day and night.
     */
    WeatherStatus(String apiIcon, String apiIconNight, String iconCandy) {
        mApiIconDay = apiIcon;
        mApiIconNight = apiIconNight;
        mOurIconDay = iconCandy;
        mOurIconNight = iconCandy;
    }

    WeatherStatus(String apiDay, String apiNight, String ourStatusDay, String ourStatusNight) {
        mApiIconDay = apiDay;
        mApiIconNight = apiNight;
        mOurIconDay = ourStatusDay;
        mOurIconNight = ourStatusNight;
    }

    public static String getOurIcon(String apiIcon) {
        for (int i = 0; i < WeatherStatus.values().length; i++) {
            WeatherStatus status = WeatherStatus.values()[i];
            // Day codes are compared before night codes for each constant; for example "02n"
            // misses CLEAR_SKY, then matches the FEW_CLOUDS night code and returns "_4".
            if(status.mApiIconDay.equals(apiIcon)) {
                return status.mOurIconDay;
            } else if(status.mApiIconNight.equals(apiIcon)) {
                return status.mOurIconNight;
            }
        }
        // Reached for any unmatched code, including null, since equals never matches null.
        return "";
    }
}
