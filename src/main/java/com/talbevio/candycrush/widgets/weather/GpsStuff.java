/*
 * Wraps LocationManager for the weather widget and reports coordinates to a single
 * GpsChangeListener, both from the last known fix and from live updates of the GPS and network
 * providers. The constructor checks both providers at once and, below KitKat, tries to add any
 * disabled one to the secure setting of allowed providers. Callers set the listener with
 * setGpsChangeListener, then call startLocListening and later stopLocListening. When a provider is
 * disabled, the listener gets the best last known coordinates once and is then dropped.
 */
package com.talbevio.candycrush.widgets.weather;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

public class GpsStuff implements LocationListener
{
	private LocationManager mlocManager = null;
	private Context context = null;
	/**
	 * The latest coordinates reported to the listener, taken from either a last known fix or a
	 * live update.
	 */
	private double lonCur;
	private double latCur;
	
	public interface GpsChangeListener
	{
		public void gpsLocationChanged(double latCur, double lonCur);
	}
	
	private GpsChangeListener mListener;
	
	public GpsStuff(Context context)
	{
		this.context = context;
		Log.i("wdgt_weather", "GpsStuff");
		enableGPS(context);
	}

	public 	void 	enableGPS(Context context)
	{
		mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Log.i("wdgt_weather", "GpsStuff enableGPS");
		
		
		boolean gpsStatus = getProviderStatus(LocationManager.GPS_PROVIDER);
		boolean networkStatus = getProviderStatus(LocationManager.NETWORK_PROVIDER);
		
		// Read before any change, so the providers already allowed are kept when the missing ones
		// are appended.
		String beforeEnable = getEnabledProviders(context);
		
		Log.i("wdgt_weather", "GpsStuff networkStatus " + networkStatus + " gpsStatus " + gpsStatus + 
				" beforeEnable " + beforeEnable);
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
		{
			if (!gpsStatus || !networkStatus)
			{

				// Appends only the missing providers. With "network" allowed and GPS off the
				// result is "network,gps"; with nothing allowed and both off it is ",gps,network".
				// A failed write is caught and logged.
				String newSet = "";
				if (beforeEnable!=null && !beforeEnable.trim().equals(""))
					newSet += beforeEnable;
				if (!gpsStatus)
					newSet += ",gps";
				if (!networkStatus)
					newSet += ",network";
				try {
					Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, newSet);
				} catch (Exception e){
					e.printStackTrace();
				}
				
			}
		}
	}

	public boolean isGpsProvidersEnabled() {
		boolean gpsStatus = getProviderStatus(LocationManager.GPS_PROVIDER);
		boolean networkStatus = getProviderStatus(LocationManager.NETWORK_PROVIDER);
		// True when at least one of the two providers is on, unlike startLocListening, which needs
		// both.
		return gpsStatus || networkStatus;
	}

	private String getEnabledProviders(Context context)
	{
		Log.i("wdgt_weather", "GpsStuff getEnabledProviders");
		
		String ret=null;
		try {
			ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		} catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public boolean getNetworkProviderStatus()
	{
		return getProviderStatus(LocationManager.NETWORK_PROVIDER);
	}
	
	private boolean getProviderStatus(String provider)
	{
		Log.i("wdgt_weather", "GpsStuff getProviderStatus");
		
		// A SecurityException, as when location permission is missing, is reported as a disabled
		// provider.
		boolean ret = false;
		try {
			ret = mlocManager.isProviderEnabled(provider);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		Log.i("wdgt_weather", "GpsStuff getProviderStatus " + provider + " result = " + ret);
		return ret;
	}
	
	// возвращает false если gps или network провайдер не вкл. (в настройках тел.)
	public boolean startLocListening()
	{
		Log.i("wdgt_weather", "GpsStuff startLocListening");
		
		boolean networkRequested = false;
		boolean gpsRequested = false;
		try {
			// If the GPS request throws, the network request is skipped and gpsRequested stays
			// false, so the method returns false.
			gpsRequested = requestLocationUpdates(LocationManager.GPS_PROVIDER);
			networkRequested = requestLocationUpdates(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		Log.i("wdgt_weather", "GpsStuff res1 = " + networkRequested + " res2 = " + gpsRequested);

		return networkRequested && gpsRequested;
	}
	
	public boolean requestLocationUpdates(String prov)
	{
		Log.i("wdgt_weather", "GpsStuff requestLocationUpdates prov=" + prov);
		boolean result = getProviderStatus(prov);
		if (result)
		{
			// Updates arrive at most every 5000 ms and only after a move of at least 10 metres.
			mlocManager.requestLocationUpdates(prov, 5000, 10, this);

			if (mlocManager != null) {
				// The cached fix is sent at once so the listener gets coordinates without waiting
				// for the first update. mListener has no null check here, so setGpsChangeListener
				// must be called first.
				Location location = mlocManager.getLastKnownLocation(prov);
				if (location != null) {
					latCur = location.getLatitude();
					lonCur = location.getLongitude();
					Log.i("wdgt_weather", "GpsStuff requestLocationUpdates lat="
							+ latCur + " lon" + lonCur);
					
					mListener.gpsLocationChanged(latCur, lonCur);
				}
			}
		}
		return result;
	}
	
	public void stopLocListening()
	{
		Log.i("wdgt_weather", "GpsStuff stopLocListening mlocManager=" + mlocManager);
		// Removes this object from every provider it was registered with, since both registrations
		// use the same listener.
		if(mlocManager!=null)
			mlocManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location loc)
	{
		latCur = loc.getLatitude();
		lonCur = loc.getLongitude();
		
		Log.i("wdgt_weather", "GpsStuff onLocationChanged mListener=" + mListener);
		if (mListener!=null)
			mListener.gpsLocationChanged(latCur, lonCur);
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		Log.i("wdgt_weather", "GpsStuff onProviderDisabled provider=" + provider + " mListener=" + mListener);
		if (mListener!=null)
		{	
			// coo holds latitude then longitude; it is 0,0 when no provider has a last known fix.
			double[] coo = getLastKnownGPSCoo();
			
			Log.i("wdgt_weather", "GpsStuff getLastKnownLocation");
			mListener.gpsLocationChanged(coo[0], coo[1]);
			// Clearing the listener stops later updates and disables from being reported, and
			// notEmtryListener then returns false.
			mListener = null;
		}
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		Log.i("wdgt_weather", "GpsStuff onProviderEnabled provider=" + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		Log.i("wdgt_weather", "GpsStuff onStatusChanged provider=" + provider + " status " + status );

	}
	
	public void setGpsChangeListener(GpsChangeListener listener)
	{
		Log.i("wdgt_weather", "GpsStuff setGpsChangeListener listener=" + listener);
		mListener = listener;
	}

	
	private double[] getLastKnownGPSCoo()
	{
		Log.i("wdgt_weather", "GpsStuff getLastKnownGPSCoo mlocManager=" + mlocManager);
		Location l = null;

		// List all providers:
		List<String> providers = mlocManager.getAllProviders();
		// Providers are tried from the end of the list backwards, and the first non-null fix wins
		// whatever its age or accuracy.
		for (int i=providers.size()-1; i>=0; i--) {
			l = mlocManager.getLastKnownLocation(providers.get(i));
			Log.i("wdgt_weather", "l "+l+" providers "+providers.get(i));
			if (l!=null)
				break;
		}
		if(l==null){
			// With no enabled provider there is no best one, and a null provider would throw.
			String best = getBestProvider();
			if (best != null)
				l = mlocManager.getLastKnownLocation(best);
		}
		double[] gps = new double[2];
		if(l!=null){
			Log.i("wdgt_weather", "providers "+l.getLatitude());
		    gps[0] = l.getLatitude();
		    gps[1] = l.getLongitude();
		}
		return gps;
	}
	
	private String getProvider(int criteriaType){
		Log.i("wdgt_weather", "GpsStuff getProvider criteriaType=" + criteriaType);
	    Criteria mCriteria = new Criteria();
	    mCriteria.setAccuracy(criteriaType);
	    // The true flag limits the choice to enabled providers, so the result is null when none
	    // qualifies.
	    String provider = mlocManager.getBestProvider(mCriteria, true);
	    Log.i("wdgt_weather", "provider "+provider);
	    return provider;
	}

	private String getBestProvider(){
	    return getProvider(Criteria.ACCURACY_FINE);
	}

	/**
	 * False before a listener is set and after onProviderDisabled has dropped it.
	 */
	public boolean notEmtryListener() {
		return mListener!=null;
	}

}
