/*
 * Places the weather widget through a shadowed AppWidgetManager, sets a GPS fix on the shadow
 * LocationManager and runs the update service by hand. It then checks what the widget stores in
 * shared preferences and what it draws. setUp starts a fresh weather server for each test and
 * writes its URL into the app settings, so it must run before any widget is placed. Every service
 * built by startService is kept in services so tearDown can destroy it before the server stops.
 * Drawn output is checked by comparing bitmaps pixel for pixel with text drawn through FontBitmap
 * in the same color, size and font. Tests that depend on background lookups poll with waitUntil,
 * which idles the main looper between sleeps.
 */
package com.talbevio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.talbevio.WidgetManagerShadow;
import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.FontBitmap;
import com.talbevio.candycrush.widgets.FontType;
import com.talbevio.candycrush.widgets.weather.LastLocation;
import com.talbevio.candycrush.widgets.weather.StoredLocation;
import com.talbevio.candycrush.widgets.weather.WeatherUpdateService;
import com.talbevio.candycrush.widgets.weather.WeatherWidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

/**
 * The weather widget as placed on a home screen: provider, update service, location manager,
 * geocoder and the stand-in weather server on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetManagerShadow.class)
public class WeatherWidgetTest {

    /** A device without a platform geocoder: it fails as Android's does. */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
            throw new IOException("Service not Available");
        }
    }

    private Application app;
    private WeatherServer server;
    private ShadowLocationManager location;
    private AppWidgetManager manager;
    /**
     * Id of the widget made by the latest placeWidget call; widget() and shown() read only this
     * one.
     */
    private int widgetId;
    /**
     * Holds each controller built by startService so tearDown can destroy it; one test takes the
     * first out and destroys it early.
     */
    private final List<ServiceController<WeatherUpdateService>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new server for each test; tearDown stops it, and one test stops it before any widget
        // is placed.
        server = WeatherServer.start();
        // The widget takes its server base URL from the app settings, so this is set before any
        // test places a widget.
        com.talbevio.settings.Settings.setWeatherServer(app, server.getUrl());
        // Shadow of the application's LocationManager, through which the tests set fixes and
        // switch providers on and off.
        location = shadowOf(app.getSystemService(LocationManager.class));
        manager = AppWidgetManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // Destroys every service built in the test, including the second one a test may start.
        for (ServiceController<WeatherUpdateService> s : services) {
            s.destroy();
        }
        server.stop();
    }

    @Test
    @Config(shadows = NoGeocoder.class)
    public void placeWithLocalityShowsItsWeatherByCityName() throws Exception {
        // The fix is set before the widget is placed, so it is already there when the service
        // first runs.
        fix(41.95, 12.45);
        placeWidget();
        // The lookup and download run off the main thread, so the test polls until a temperature
        // has been stored.
        waitUntil(() -> stored(StoredLocation.PARAM_TEMPERATURE) != null);
        // Asked by name with units=metric: degrees Celsius as they come.
        assertShows("17°C", "Thunderstorm", "Rome", "11");
    }

    @Test
    public void placeWithoutLocalityShowsWeatherByCoordinates() throws Exception {
        // Robolectric's geocoder gives no locality, so the weather is asked by lat/lon in Kelvin.
        fix(49.3, 3.0);
        placeWidget();
        waitUntil(() -> stored(StoredLocation.PARAM_TEMPERATURE) != null);
        assertShows("12°C", "Rain", "Paris", "10");
    }

    @Test
    public void aPlaceWestOfGreenwichIsStoredAndReadBack() throws Exception {
        fix(40.42, -3.70);
        placeWidget();
        waitUntil(() -> stored(StoredLocation.PARAM_TEMPERATURE) != null);
        // Reads the preferences back through StoredLocation itself rather than through the raw
        // keys.
        LastLocation last = new StoredLocation(app).getLastLocation();
        assertNotNull(last);
        // A negative longitude has to survive being stored and read back, within 0.001.
        assertEquals(-3.70, last.getLongitude(), 0.001);
        assertEquals("Madrid", last.getWeather().getCity());
    }

    @Test
    public void statusWhileWaitingForAFixAndWithLocationOff() throws Exception {
        placeWidget();
        // Before any fix, the degrees image shows the loading text and the city view holds no
        // bitmap.
        assertTrue(shown(R.id.wdgt_weather_degrees).sameAs(text("Loading…", 0)));
        assertNull(shown(R.id.wdgt_weather_city_text));

        // The first service is destroyed before a second one starts with both location providers
        // off.
        services.remove(0).destroy();
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        startService(new Intent(app, WeatherUpdateService.class));
        assertTrue(shown(R.id.wdgt_weather_degrees).sameAs(text("Location", 0)));
        assertTrue(shown(R.id.wdgt_weather_city_text).sameAs(text("unavailable", 0)));
    }

    @Test
    @Config(shadows = NoGeocoder.class)
    public void serverOutOfReachShowsConnectionProblem() throws Exception {
        // Stopped before the widget is placed, so no request made during this test gets an answer.
        server.stop();
        fix(41.95, 12.45);
        placeWidget();
        app.sendBroadcast(new Intent(WeatherUpdateService.WIDGET_ACTION_UPDATE));
        ShadowLooper.idleMainLooper();
        // Each change of the network asks again; no answer comes back from more than five.
        for (int i = 0; i < 6; i++) {
            app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            // Each broadcast is delivered by idling the main looper before the next one is sent.
            ShadowLooper.idleMainLooper();
        }
        // The status is split over two images: the first word in the degrees view and the second
        // in the city view.
        assertTrue(shown(R.id.wdgt_weather_degrees).sameAs(text("Connection", 0)));
        assertTrue(shown(R.id.wdgt_weather_city_text).sameAs(text("problem", 0)));
    }

    @Test
    public void tapOpensLocationSettingsWithNetworkOffElseAsksForUpdate() throws Exception {
        placeWidget();
        // Only the network provider is turned off, and the change is announced by broadcast so the
        // widget updates its tap.
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        widget().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The first change back only drops the settings tap; the next one sets the update tap.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Both broadcasts are queued and then handled in a single idle, before the click.
        ShadowLooper.idleMainLooper();
        widget().performClick();
        ShadowLooper.idleMainLooper();
        // This time no activity starts; the tap sends the update broadcast instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(WeatherUpdateService.WIDGET_ACTION_UPDATE, last(shadowOf(app).getBroadcastIntents()).getAction());
        // The service is again registered for network location updates.
        assertFalse(location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void lastWidgetRemovedStopsServiceAndEnabledDeletedAreTracked() throws Exception {
        // The provider is driven directly through onReceive, with no widget placed, so no weather
        // widget is left when the first delete arrives.
        WeatherWidgetProvider provider = new WeatherWidgetProvider();
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // Reads the newest line logged under the tag Tracker and checks the event's action and
        // label.
        assertTrue(lastTrackerHit().contains("action=weather widget, label=on"));

        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED));
        assertTrue(lastTrackerHit().contains("action=weather widget, label=off"));
        // With no weather widget left, the delete stops the update service.
        assertEquals(WeatherUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Another weather widget still placed: the service goes on.
        shadowOf(manager).createWidget(WeatherWidgetProvider.class, R.layout.ccs_wdgt_weather);
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED));
        // One widget is still placed, so no stop is recorded.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    /**
     * Sets only the GPS provider's last known location; the network provider is given none.
     */
    private void fix(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Places the widget; its provider starts the update service, which is then run. */
    private void placeWidget() {
        widgetId = shadowOf(manager).createWidget(WeatherWidgetProvider.class, R.layout.ccs_wdgt_weather);
        // Robolectric records the service start the provider asks for but does not run it, so the
        // recorded intent is taken here and run by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeatherUpdateService.class.getName(), started.getComponent().getClassName());
        startService(started);
    }

    private void startService(Intent intent) {
        // Runs create and then onStartCommand with flags 0 and start id 1; the controller is kept
        // for tearDown.
        services.add(Robolectric.buildService(WeatherUpdateService.class, intent).create().startCommand(0, 1));
        // Lets work that onCreate and onStartCommand posted to the main looper run before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private void assertShows(String temperature, String status, String city, String icon) {
        assertEquals(temperature, stored(StoredLocation.PARAM_TEMPERATURE));
        assertEquals(status, stored(StoredLocation.PARAM_STATUS));
        assertEquals(city, stored(StoredLocation.PARAM_CITY));
        String code = stored(StoredLocation.PARAM_ICON);
        // The stored code is the expected number plus d or n, e.g. "11d" or "11n" for "11", so
        // either day or night passes.
        assertTrue(code, code.matches(icon + "[dn]"));
        // The drawable is looked up by name, "w_" plus the code (e.g. w_11d), and compared with
        // the resource the icon view was built from.
        int iconId = app.getResources().getIdentifier("w_" + code, "drawable", app.getPackageName());
        ImageView iconView = widget().findViewById(R.id.status_icon);
        assertEquals(iconId, shadowOf(iconView.getDrawable()).getCreatedFromResId());
        // The status is drawn with a leading space, at 2 above the base text size.
        assertTrue(shown(R.id.wdgt_weather_status).sameAs(text(" " + status, 2)));
        assertTrue(shown(R.id.wdgt_weather_city_text).sameAs(text(city, 0)));
        // Shows that the loading text has been replaced by a temperature.
        assertFalse(shown(R.id.wdgt_weather_degrees).sameAs(text("Loading…", 0)));
    }

    private String stored(String key) {
        SharedPreferences prefs = app.getSharedPreferences(StoredLocation.SHARED_PREFS, 0);
        // Gives null while the key is absent, which the waitUntil conditions depend on.
        return prefs.getString(key, null);
    }

    private View widget() {
        return shadowOf(manager).getViewFor(widgetId);
    }

    private Bitmap shown(int id) {
        // Expects each of these views to hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) widget().findViewById(id)).getDrawable()).getBitmap();
    }

    /** A text as the widget draws it, its size larger than the base size by the given amount. */
    private Bitmap text(String s, int larger) {
        int color = app.getResources().getColor(R.color.ccs_wdgt_weather_font_color);
        // sameAs compares pixels, so the color, size, font and locale here must be the ones the
        // widget draws with.
        int size = app.getResources().getInteger(R.integer.widget_weather_text) + larger;
        return FontBitmap.getFontBitmap(app, s, color, size, FontType.AMERICAN_TYPE_BOLD, Locale.US);
    }

    private static String lastTrackerHit() {
        // The message of the newest entry logged under the tag Tracker.
        return last(ShadowLog.getLogsForTag("Tracker")).msg;
    }

    private static <T> T last(List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list.
        return list.get(list.size() - 1);
    }

    /** Lets the timer, the background lookups and the main looper run until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 seconds; the condition is tested before each
        // sleep, so a condition that already holds returns at once.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Tested once more so that a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
