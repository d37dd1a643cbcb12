package com.talbevio.candycrush.widgets;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class SupportedLocale {

	/**
	 * Returns null when no change is needed. lastLocate must be non-null.
	 */
	public static Locale setNewLocale(Locale lastLocate,  Locale currentSupperedLocate) {
		Locale newLocation = null;
		Log.i("weather", "LastLocale getISO3Language="
				+ lastLocate.getISO3Language() + " getLanguage="
				+ lastLocate.getLanguage() + " getDisplayLanguage"
				+ lastLocate.getDisplayLanguage());
		String lang = lastLocate.getLanguage();
		// Listed languages are kept as-is; any other language maps to English.
		if (lang.equals("en")||lang.equals("it")||lang.equals("de")||lang.equals("fr")||lang.equals("es")||lang.equals("sp")) {
			Log.i("weather", "LastLocale from list");
			if(currentSupperedLocate==null||(currentSupperedLocate!=null && !currentSupperedLocate.getLanguage().equals(lang))){
				newLocation = lastLocate;	
			}
		}else{
			// Compared by reference, so only the Locale.ENGLISH constant itself counts as already
			// English.
			if( currentSupperedLocate==null ||(currentSupperedLocate!=null && currentSupperedLocate!=Locale.ENGLISH)){					
				newLocation = Locale.ENGLISH;
			}
		}
		
		
		Log.i("weather", "setNewLocale result "+newLocation);
		return newLocation;
	}
	
	public static Locale getSystemLocale(Context context){
		return context.getResources().getConfiguration().locale;
	}
	
	/**
	 * Never returns null; a null from setNewLocale becomes English.
	 */
	public static Locale getSupLocaleAfterUpdateConfig(Context context,  Locale currentSupperedLocate){

		Locale newLocation = getSystemLocale(context);
		newLocation = setNewLocale(newLocation, currentSupperedLocate);
		if(newLocation==null)newLocation = Locale.ENGLISH;
		return newLocation;	
	}

}
