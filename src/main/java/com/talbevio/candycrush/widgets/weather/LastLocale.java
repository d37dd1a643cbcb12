package com.talbevio.candycrush.widgets.weather;

import com.talbevio.candycrush.widgets.SupportedLocale;

import java.util.Locale;

/**
 * The language the weather widget asks for its weather and addresses in. Only the languages
 * SupportedLocale lists are kept; any other becomes English, so the locale is never null.
 */
public class LastLocale {
    private Locale locale;

    public LastLocale() {
        this(Locale.getDefault());
    }

    public LastLocale(Locale locale) {
        setLocale(locale);
    }

    /**
     * A language code, e.g. a stored one; null means the device's language.
     */
    public LastLocale(String lang) {
        this(lang == null ? Locale.getDefault() : new Locale(lang));
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = SupportedLocale.setNewLocale(locale == null ? Locale.ENGLISH : locale, null);
    }

    /**
     * The language code sent to the weather server as lang=.
     */
    public String getLang() {
        return locale.getLanguage();
    }
}
