/*
 * Chooses which locale a widget should switch to, from the system locale and the locale it
 * currently uses, and limits it to a fixed set of languages with English as the fallback.
 */
package com.talbevio.candycrush.widgets;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class SupportedLocale {

	/**
	 * Returns null when no change is needed. lastLocale must be non-null.
	 */
	public static Locale setNewLocale(Locale lastLocale,  Locale currentSupportedLocale) {
		Locale newLocale = null;
		Log.i("weather", "LastLocale getISO3Language="
				+ lastLocale.getISO3Language() + " getLanguage="
				+ lastLocale.getLanguage() + " getDisplayLanguage"
				+ lastLocale.getDisplayLanguage());
		String lang = lastLocale.getLanguage();
		if (lang.equals("en")||lang.equals("it")||lang.equals("de")||lang.equals("fr")||lang.equals("es")||lang.equals("sp")) {
			Log.i("weather", "LastLocale from list");
			// For a listed language, switches only when no locale is set yet or the current one
			// has a different language code.
			if(currentSupportedLocale==null||(currentSupportedLocale!=null && !currentSupportedLocale.getLanguage().equals(lang))){
				newLocale = lastLocale;	
			}
		}else{
			// Compares by reference, so only the Locale.ENGLISH constant itself counts as already
			// English, and any other English Locale object triggers a switch.
			if( currentSupportedLocale==null ||(currentSupportedLocale!=null && currentSupportedLocale!=Locale.ENGLISH)){					
				newLocale = Locale.ENGLISH;
			}
		}
		
		
		Log.i("weather", "setNewLocale result "+newLocale);
		return newLocale;
	}
	
	public static Locale getSystemLocale(Context context){
		return context.getResources().getConfiguration().locale;
	}
	
	public static Locale getSupLocaleAfterUpdateConfig(Context context,  Locale currentSupportedLocale){

		Locale newLocale = getSystemLocale(context);
		newLocale = setNewLocale(newLocale, currentSupportedLocale);
		// A null result from setNewLocale becomes English, so this method does not return null.
		if(newLocale==null)newLocale = Locale.ENGLISH;
		return newLocale;	
	}

}
