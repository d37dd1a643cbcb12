/*
 * Checks how LastWeather parses a weather JSON answer and converts temperatures, including which
 * countries get Fahrenheit. It also checks which language code LastLocale picks. ROME is a format
 * template whose two %s slots take the temperature and the country code. The second argument to
 * initWeather sets the unit of the given temperature: 0 for Celsius as given, 1 for Kelvin.
 */
package com.talbevio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talbevio.candycrush.widgets.weather.LastLocale;
import com.talbevio.candycrush.widgets.weather.LastWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    private static final String ROME = "{\"weather\":[{\"description\":\"light rain\",\"icon\":\"10n\"}],"
            + "\"main\":{\"temp\":%s},\"name\":\"Rome\",\"sys\":{\"country\":\"%s\"}}";

    @Test
    public void parsesCelsiusAndKelvinAnswersAndKeepsNothingFromANotFoundAnswer() {
        LastWeather metric = new LastWeather();
        metric.initWeather(String.format(ROME, "20.9", "IT"), 0);
        assertTrue(metric.isNotEmpty());
        // 20.9 is shown as 20, so the fraction is cut off and not rounded.
        assertEquals("20°C", metric.getTemperature());
        // The description "light rain" comes back with a capital first letter.
        assertEquals("Light rain", metric.getWeatherStatus());
        assertEquals("10n", metric.getWeatherIcon());
        assertEquals("Rome", metric.getCity());

        LastWeather kelvin = new LastWeather();
        kelvin.initWeather(String.format(ROME, "270.45", "IT"), 1);
        // 270.45 K minus 273.15 is -2.7 °C, shown as -2, so the fraction is cut toward zero.
        assertEquals("-2°C", kelvin.getTemperature());

        LastWeather notFound = new LastWeather();
        // An error answer keeps nothing: the object stays empty with no temperature text and a
        // last update of 0.
        notFound.initWeather("{\"cod\":\"404\",\"message\":\"city not found\"}", 0);
        assertFalse(notFound.isNotEmpty());
        assertEquals("", notFound.getTemperature());
        assertEquals(0, notFound.getLastUpdate());
    }

    @Test
    public void fahrenheitOnlyForItsCountries() {
        LastWeather w = new LastWeather();
        // 273.15 K is 0 °C, which is 32 °F; 25 °C for BS is 77 °F.
        assertEquals("32°F", w.getConvertedTemp("US", 273.15f, 1));
        assertEquals("77°F", w.getConvertedTemp("BS", 25f, 0));
        // The country check is case-sensitive, so "us" stays Celsius, and a null country also
        // gives Celsius.
        assertEquals("25°C", w.getConvertedTemp("us", 25f, 0));
        assertEquals("25°C", w.getConvertedTemp(null, 25f, 0));
    }

    @Test
    public void languageCodeIsAWidgetLanguageElseEnglish() {
        assertEquals("de", new LastLocale(Locale.GERMANY).getLang());
        assertEquals("fr", new LastLocale("fr").getLang());
        // Russian is not a widget language, so English is used, as it is for a null locale.
        assertEquals("en", new LastLocale(new Locale("ru")).getLang());
        assertEquals("en", new LastLocale((Locale) null).getLang());
        LastLocale locale = new LastLocale("es");
        // setLocale replaces the earlier "es", and Japanese falls back to English.
        locale.setLocale(Locale.JAPANESE);
        assertEquals("en", locale.getLang());
    }
}
