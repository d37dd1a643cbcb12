package com.talbevio.candycrush.widgets.weather;

import android.content.Context;
import android.location.Address;

import com.talbevio.settings.Settings;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's own reverse geocoder, for devices whose platform Geocoder gives no list. It asks the
 * weather server's reverse-geocoding service for the places near a point.
 */
public class MGeocoder {

	private static final String URL = "/geo/1.0/reverse?lat=%s&lon=%s&limit=%s&appid=YOUR_OPENWEATHERMAP_APPID";

	private Context context;
	private Locale locale;

	public MGeocoder(Context context, Locale locale) {
		this.context = context;
		this.locale = locale;
	}

	/**
	 * Nearest place first, at most maxResults. Throws when the server can't be reached or
	 * doesn't answer with a list.
	 */
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws Exception {
		String url = Settings.getWeatherServer(context) + String.format(URL, latitude, longitude, maxResults);
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		String body = EntityUtils.toString(response.getEntity());
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("reverse geocoding: " + response.getStatusLine() + " " + body);
		}
		JSONArray places = new JSONArray(body);
		List<Address> addresses = new ArrayList<Address>();
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			Address address = new Address(locale);
			address.setLocality(place.getString("name"));
			address.setCountryCode(place.getString("country"));
			address.setCountryName(new Locale("", address.getCountryCode()).getDisplayCountry(locale));
			address.setLatitude(place.getDouble("lat"));
			address.setLongitude(place.getDouble("lon"));
			addresses.add(address);
		}
		return addresses;
	}
}
