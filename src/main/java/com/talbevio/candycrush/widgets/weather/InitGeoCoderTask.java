/*
 * Reverse-geocodes one coordinate pair into up to three addresses in the background. It tries the
 * platform Geocoder first and MGeocoder when that yields nothing. The result travels in the
 * newAddresses field, not the return value. onPostExecute hands it to the AddressListener and then
 * runs the optional Runnable, both on the UI thread.
 */
package com.talbevio.candycrush.widgets.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class InitGeoCoderTask extends AsyncTask<String, Void, LastWeather> {


	List<Address> newAddresses = null;
	boolean result = false;
	Context context;
	Locale locale;
	double latitude;
	double longitude;
	AddressListener listener;
	Runnable runnable;

	InitGeoCoderTask(Context context, Locale locale, double latitude,
			double longitude, AddressListener listener, Runnable runnable) {
		this.context = context;
		this.locale = locale;
		this.latitude = latitude;
		this.longitude = longitude;
		this.listener = listener;
		this.runnable = runnable;
	}

	@Override
	protected LastWeather doInBackground(String... params) {

		Log.e("wdgt_weather", "WeatherUpdateService initGeoCoder");
		result = false;
		Geocoder gc = new Geocoder(context, locale);
		try {
			Log.e("wdgt_weather", "initGeoCoder default");
			newAddresses = gc.getFromLocation(latitude, longitude, 3);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Only a null result, as after an IOException, triggers the fallback. An empty list counts
		// as an answer and also sets result to true.
		if (newAddresses == null) {
			try {
				Log.e("wdgt_weather", "initGeoCoder ours");
				MGeocoder gc1 = new MGeocoder(context, locale);
				newAddresses = gc1.getFromLocation(latitude, longitude, 3);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (newAddresses != null) {
			result = true;
		}
		Log.i("wdgt_weather", "WeatherUpdateService initGeoCoder result="
				+ result);
		// Always null; onPostExecute reads newAddresses instead of its parameter.
		return null;
	}

	@Override
	protected void onPostExecute(LastWeather result) {
		Log.i("wdgt_weather", "WeatherUpdateService onPostExecute ");
		if (listener!=null)
		listener.addressesReceived(newAddresses);
		if (runnable!=null)
			runnable.run();
	}

	public interface AddressListener {
		public void addressesReceived(List<Address> newAddresses);
	}
}
