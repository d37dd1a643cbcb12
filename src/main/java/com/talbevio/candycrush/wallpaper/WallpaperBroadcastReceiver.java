/*
 * Turns four launcher broadcast actions into calls on the renderer passed to the constructor.
 * Scroll and snap pass a page index and count, a type change passes a wallpaper id to reInit, and
 * a boolean flag switches character animation on or off.
 */
package com.talbevio.candycrush.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talbevio.wallpaper.WallpaperSetter;

/**
 * Receiver used in Hills Wallpaper for listening to page, wallpaper type and character animation broadcasts
 * and passing them to the wallpaper renderer.
 *
 */
public class WallpaperBroadcastReceiver extends BroadcastReceiver {

	private final WallpaperRendererLibGdx mListener;
	
	/**
	 * Constructor
	 * 
	 * @param renderer The wallpaper renderer
	 */
	WallpaperBroadcastReceiver(WallpaperRendererLibGdx renderer) {
		mListener = renderer;
	}
    
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are checked in a chain, so only the first match is handled. Intents with any
        // other action are ignored.
        if (intent.getAction().equals(WallpaperSetter.ACTION_PAGE_SCROLL)) {
            // Missing page extras default to 0, so a scroll without them is reported as page 0 of
            // 0.
            int pageIndex = intent.getIntExtra(WallpaperSetter.EXTRA_PAGE_INDEX, 0);
            int pageCount = intent.getIntExtra(WallpaperSetter.EXTRA_PAGE_COUNT, 0);
            
            if (mListener != null) {
            	mListener.onPageChanged(pageIndex,pageCount);
            }
        }
        else
            if (intent.getAction().equals(WallpaperSetter.ACTION_PAGE_SNAP)) {
                int pageIndex = intent.getIntExtra(WallpaperSetter.EXTRA_PAGE_INDEX, 0);
                int pageCount = intent.getIntExtra(WallpaperSetter.EXTRA_PAGE_COUNT, 0);

                if (mListener != null) {
                	mListener.onPageSnap(pageIndex,pageCount);
                }
            }
        else
            if (intent.getAction().equals(WallpaperSetter.ACTION_WALLPAPER_TYPE)) {
                // The id is null when the extra is absent, and reInit receives it unchanged.
                String wallpaperID = intent.getStringExtra(WallpaperSetter.EXTRA_WALLPAPER_TYPE);
                Log.i("wallpaper_render","changed type="+wallpaperID);
                
                if (mListener != null) {
                	mListener.reInit(wallpaperID);
                }
            }
            else
            if (intent.getAction().equals(WallpaperSetter.ACTION_WALLPAPER_CHAR_ANIMATED)) {
                // A missing state extra defaults to true, so the character is switched off only by
                // an explicit false.
                boolean state = intent.getBooleanExtra(WallpaperSetter.EXTRA_WALLPAPER_CHAR_STATE,true);
                Log.i("wallpaper_render","changed animation state=="+state);
                
                if (mListener != null) {
                	mListener.setAnimationState(state);
                }
            }
    }
}
