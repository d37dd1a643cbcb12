/*
 * Holds the state of one tracked place: coordinates, geocoded addresses, the last weather with its
 * fetch time, the locale used for geocoding and a fallback city name. setLocation stores the
 * coordinates and an AddressListener and starts an InitGeoCoderTask. Every later initGeoCoder call
 * reuses that listener and the current coordinates. The geocoding task does not fill the addresses
 * field; only setAddresses does.
 */
package com.talbevio.candycrush.widgets.weather;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class LastLocation {
	private double latitude;
	private double longitude;
	private long updateTime = 0;
	private LastWeather weather;
	private List<Address> addresses;
	private LastLocale curLocale;
	private String city;

	public LastLocation() {
		curLocale = new LastLocale();
	}

	public LastLocation(LastLocale curLocale) {
		setCurLocale(curLocale);
	}

	/**
	 * Set by setLocation and passed to each geocoding task. Until setLocation runs it is null, and
	 * the tasks report to no one.
	 */
	InitGeoCoderTask.AddressListener listener;

	public void setLocation(double latitude, double longitude, Context context, InitGeoCoderTask.AddressListener listener) {
		setLatitude(latitude);
		setLongitude(longitude);
		this.listener = listener;
		initGeoCoder(context);
	}

	public void initGeoCoder(Context context) {
		initGeoCoder(context, curLocale.getLocale(), null);
	}

	public void initGeoCoder(Context context, Runnable runnable) {
		initGeoCoder(context, curLocale.getLocale(), runnable);
	}

	public void initGeoCoder(Context context, Locale locale, Runnable runnable) {
		InitGeoCoderTask task = new InitGeoCoderTask(context, locale, this.getLatitude(), this.getLongitude(), listener, runnable);
		task.execute();
	}

	/**
	 * Re-geocodes only when the language differs. In that case the listener runs first, then the
	 * current locale is switched, then runnable runs, so runnable must be non-null. With the same
	 * language or a null newLocale nothing runs and runnable is not called.
	 */
	public void newLocale(Context context,  LastLocale newLocale, Runnable runnable) {
		if (newLocale != null) {
			Log.i("wdgt_weather",
					"newLocale.getLocale().getLanguage()=" + newLocale.getLang());
			Log.i("wdgt_weather",
					"urLocale.getLocale().getLanguage()=" + curLocale.getLang());
			if (!newLocale.getLang().equals(curLocale.getLang())) {
				initGeoCoder(context, newLocale.getLocale(), new Runnable() {
					@Override
					public void run() {
						setCurLocale(newLocale);
						runnable.run();
					}
				});
			}
		}
		Log.i("wdgt_weather", "newLocale result ");
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setLastTime() {
		this.updateTime = System.currentTimeMillis();
	}

	public LastWeather getWeather() {
		return weather;
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}

	/**
	 * Storing weather also stamps updateTime with the current time in milliseconds.
	 */
	public void setWeather(LastWeather weather) {
		this.weather = weather;
		setLastTime();
	}

	public LastLocale getCurLocale() {
		return curLocale;
	}

	public void setCurLocale(LastLocale curLocale) {
		// The argument is dereferenced for logging, so a null locale throws here.
		Log.i("wdgt_weather", "setCurLocale new locale" + curLocale.getLang());
		if (this.curLocale != null)
		Log.i("wdgt_weather", "setCurLocale  this.curLocale" + this.curLocale.getLang());
		this.curLocale = curLocale;
	}
	
	public String getCity()
	{
		// Prefers the first address with a locality, then the weather's city when weather is set,
		// then the value from setCity, and finally "". Addresses with localities [null, "Paris"]
		// give "Paris".
		String city = getLocality();
		if(city == null)
			city = ((weather != null) ?weather.getCity() 
					: (this.city !=null)?this.city
					: "");
		return city;
	}
	
	public void setCity(String city){
		this.city=city;
	}

	public String getLocality() {
		if (getAddresses() != null) {
			for (Address a : getAddresses()){
				if (a.getLocality() != null)
					return a.getLocality();
			}
		}
		return null;
	}

}
