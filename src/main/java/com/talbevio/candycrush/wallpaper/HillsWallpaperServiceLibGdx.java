/*
 * Runs the hills live wallpaper as a libGDX live wallpaper service. On creation it builds one
 * renderer, hands it to libGDX, and registers a receiver that forwards launcher page, wallpaper
 * type and character animation broadcasts to that same renderer. onDestroy unregisters the
 * receiver before the base class tears down.
 */
package com.talbevio.candycrush.wallpaper;

import android.content.IntentFilter;
import android.util.Log;

import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.wallpaper.WallpaperSetter;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class HillsWallpaperServiceLibGdx extends AndroidLiveWallpaperService{
	
	public static final String TAG = "wallpaper_service"; 
	private WallpaperBroadcastReceiver mReceiver;
	
	private boolean recieverRegister = false;

	@Override
	public void onCreateApplication() {
		Log.i(TAG,"onCreateApplication" );
		super.onCreateApplication();
		
		// The resolver gets this service as its context before the renderer is created.
		ResolutionFileResolver.getInstance().setContext(this);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		HillsWallpaperRendererLibGdx listener = new HillsWallpaperRendererLibGdx(this);
		initialize(listener, config);
		
		IntentFilter filter = new IntentFilter(WallpaperSetter.ACTION_PAGE_SCROLL); 
		filter.addAction(WallpaperSetter.ACTION_PAGE_SNAP); 
		filter.addAction(WallpaperSetter.ACTION_WALLPAPER_TYPE); 
		filter.addAction(WallpaperSetter.ACTION_WALLPAPER_CHAR_ANIMATED); 

		// The receiver and libGDX hold the same renderer instance, so broadcasts change the state
		// the render loop draws.
		mReceiver = new WallpaperBroadcastReceiver(listener);
		registerReceiver(mReceiver, filter);
		recieverRegister = true;

	}
	
	@Override
	public void onDestroy() {
		// The flag stops unregisterReceiver from running twice or after a failed registration.
		// Exceptions are printed and ignored so that super.onDestroy still runs.
		if( recieverRegister ){
			recieverRegister = false;
			try{
				unregisterReceiver(mReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		Log.i(TAG,"onDestroy" );

		super.onDestroy();
	}

}
