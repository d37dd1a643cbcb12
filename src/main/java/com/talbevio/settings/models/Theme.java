package com.talbevio.settings.models;

import android.graphics.drawable.Drawable;

/**
 * Theme model of the settings list: title plus thumbnail.
 */
public class Theme {

	public Theme(String title, Drawable drawable) {
		this.title = title;
		this.drawable = drawable;
	}

	public String title;
	public Drawable drawable;
}
