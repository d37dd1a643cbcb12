/*
 * Fetches current weather on a background thread from the server configured in Settings and hands
 * the parsed LastWeather to a WeatherListener on the UI thread. doInBackground builds either a
 * query by city (two params: city, language) or a query by coordinates (three params: latitude,
 * longitude, language). It percent-encodes the URL, runs an HTTP GET and passes the body to
 * LastWeather.initWeather with requestType, which is 0 for the city form and 1 for the coordinate
 * form. Any failure yields null, and onPostExecute forwards that null to the listener.
 */
package com.talbevio.candycrush.widgets.weather;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.talbevio.Utils;
import com.talbevio.settings.Settings;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetWeatherTask extends AsyncTask<String, Void, LastWeather> 
{
	private static final String	TAG = GetWeatherTask.class.getSimpleName();

	/**
	 * Characters that Uri.encode leaves unescaped besides letters and digits. Keeping '/', '?',
	 * '&', '=' and ':' lets the whole URL be encoded at once while spaces and similar characters
	 * change, so "New York" becomes "New%20York".
	 */
	private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	private static final String 
	URL_BY_CITY = "/data/2.5/weather?APPID=YOUR_OPENWEATHERMAP_APPID" + "&q=";
	
	private static final String 
	URL_BY_COORDINATES = "/data/2.5/weather?APPID=YOUR_OPENWEATHERMAP_APPID"
			+ "&lat=%s&lon=%s&lang=%s";
	private String weatherStatus;
	
	public interface WeatherListener
	{
		public void weatherInfoReceived(LastWeather weather);
	}
	
	private WeatherListener mListener;
	
	private int requestType = 0;
	@Override
	protected LastWeather doInBackground(String... params) {

		String arr = "";
		for (int i=0; i<params.length; i++)
			arr += params[i] + " ";
		Log.i("wdgt_weather", "GetWeatherTask doInBackground params " + arr);
		
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet;
				
		String url = null;
		// The server's base address is a setting; by default the public weather server.
		final String server = Settings.getWeatherServer(Utils.getContext());
		if (params.length == 2)
		{
			requestType = 0;
			// The city is inserted raw and escaped later by Uri.encode along with the rest of the
			// URL.
			url = server + URL_BY_CITY + params[0] + "&units=metric&cnt=1";
			if (params.length > 1)
				url += "&lang=" + params[1]; 
		}
		else
		if (params.length == 3)
		{
			requestType = 1;
			// params fills the three %s placeholders in order, so it must hold latitude, longitude
			// and language in that order.
			url = server + String.format(URL_BY_COORDINATES, params);
		}
		Log.e("wdgt_weather", "weather url " + url);
		
		String urlEncoded = Uri.encode(url, ALLOWED_URI_CHARS);
		// url stays null when params has neither two nor three entries; Uri.encode then returns
		// null and the task ends with null.
		if (urlEncoded==null)
		{
			Log.e("wdgt_weather", "weather url is null!");
			return null;	
		}
		Log.i("wdgt_weather","------ " + urlEncoded);
		

		LastWeather ret = null;
		httpGet = new HttpGet(urlEncoded);
		try {
			HttpResponse response = client.execute(httpGet);

			if (response != null) {
				String resultString = EntityUtils.toString(response
						.getEntity());
				ret = new LastWeather();
				Log.i("wdgt_weather", "resultString = " + resultString);
				// An empty body leaves ret unused and falls through to return null, the same
				// result as an exception.
				if (!resultString.isEmpty()) {
					ret.initWeather(resultString, requestType);
					return ret;
				}

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// Runs on every path, including the early return, so the client's connections are
			// released after each request.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(LastWeather result) {
		Log.i("wdgt_weather", "onPostExecute ");
		if (mListener!=null)
		{
			if (result != null)
				mListener.weatherInfoReceived(result);
			else
				mListener.weatherInfoReceived(null);
		}
	}
	
	public void setWeatherListener(WeatherListener listener)
	{
		mListener = listener;
	}
	
	public String getWeatherStatus()
	{
		Log.i("wdgt_weather", "getWeatherStatus ");
		
		return (weatherStatus!=null)?weatherStatus:"";
	}

}
