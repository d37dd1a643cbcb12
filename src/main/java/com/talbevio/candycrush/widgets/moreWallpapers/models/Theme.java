package com.talbevio.candycrush.widgets.moreWallpapers.models;

/**
 * Screen Locks resource model
 */
public class Theme {

	/**
	 * Title plus a drawable id resolved in the theme context.
	 */
	public Theme(String lockTheme, int imageId) {
		title = lockTheme;
		this.imageId = imageId;
	}

	public String title;
	public int imageId;
}
