/*
 * Picks font asset paths by locale: digit-only text always gets CANDY.TTF, and otherwise Russian
 * gets a different value from every other language.
 */
package com.talbevio.lockscreen;

import java.util.Locale;

public class LockScreenFontHelper {

    public static String getCandyFontName(boolean onlydigit, Locale locale) {
        String name = "";
        if (onlydigit) {
            name = "fonts/CANDY.TTF";
        } else {
            if (locale.getLanguage().equals("ru")) {
                name = "";
            } else {
                name = "fonts/CANDY.TTF";
            }
        }
        return name;
    }

    public static String getUnicodeFont(Locale locale) {
        String name = "";
        if (locale.getLanguage().equals("ru")) {
            name = "";
        } else {
            name = "fonts/american-typewriter-bold.ttf";
        }

        return name;
    }

}
