/*
 * Names the bundled fonts and maps each to an asset path, choosing an alternate path for some
 * locales.
 */
package com.talbevio.candycrush.widgets;

import java.util.Locale;

public enum FontType {

	BANANA_SPLIT("fonts/PT-BananaSplit.ttf", ""),
	AMERICAN_TYPE_BOLD("fonts/american-typewriter-bold.ttf", "");
	private String fontPath;
	private String utfPath;
	
	private FontType(String fontPath, String utfPath) {
		this.fontPath = fontPath;
		this.utfPath = utfPath;
	}
	public String getfontPath() {
		return fontPath;
	}

	/**
	 * The ru, uk and ua languages get utfPath; any other language gets fontPath, and a null locale
	 * also keeps fontPath.
	 */
	public String getfontPath(Locale locale) {
		String path = fontPath;
		if(locale != null){
			String lang = locale.getLanguage();
			if (lang.equals("ru") || lang.equals("uk") || lang.equals("ua")) {
				path = utfPath;
			} else {
				path = fontPath;
			}
		}
		return path;
	}
}
