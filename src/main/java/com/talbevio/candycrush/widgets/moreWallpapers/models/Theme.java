package com.talbevio.candycrush.widgets.moreWallpapers.models;

/**
 * Theme model of the wallpaper shop
 */
public class Theme {

	/**
	 * Title plus a drawable id resolved in the theme context.
	 */
	public Theme(String title, int imageId) {
		this.title = title;
		this.imageId = imageId;
	}

	public String title;
	public int imageId;
}
