package com.talbevio.candycrush.wallpaper;

import android.content.Context;
import android.util.Log;

import com.talbevio.graphics.system.ResolutionFileResolver;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

/**
 * Holds the layers of one wallpaper and loads them through one AssetManager. Nothing is updated or
 * drawn until loading finishes.
 */
public class Wallpaper{
	
	
	public static final String TAG = "wallpaper_property";
	
	private String id;
	private ArrayList<WallpaperLayer> layers = new ArrayList<WallpaperLayer>();
	private WallpaperImage sizeSource;
	private float colorR = 1.0f, colorG = 1.0f, colorB = 1.0f, colorA = 1.0f;
	private AssetManager assetManager;
	
	private float maxShiftX;
	
	
	private boolean load = false;
	
	/**
	 * constructor
	 * <p>
	 *  initalizes <code>ResolutionFileResolver</code> and <code>AssetManager</code> for getting the resolution path and 
	 *  asset  
	 * </p>
	 * @param context application context
	 */
	Wallpaper(Context context){
		// The context is set before the AssetManager that uses the resolver is built.
		ResolutionFileResolver.getInstance().setContext(context);
		assetManager = new AssetManager(ResolutionFileResolver.getInstance());
	}
	
	
	private onWallpaperLoadInterface listener;
	
	
	/**
	 * getter and setter for the <code>id</code> variable
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<WallpaperLayer> getLayers() {
		return layers;
	}

	public void setLayers(ArrayList<WallpaperLayer> layers) {
		this.layers = layers;
	}
	
	public WallpaperImage getSizeSource() {
		return sizeSource;
	}

	public void setSizeSource(WallpaperImage sizeSource) {
		this.sizeSource = sizeSource;
	}

	public float getColorR() {
		return colorR;
	}

	public void setColorR(float colorR) {
		this.colorR = colorR;
	}

	public float getColorG() {
		return colorG;
	}

	public void setColorG(float colorG) {
		this.colorG = colorG;
	}

	public float getColorB() {
		return colorB;
	}

	public void setColorB(float colorB) {
		this.colorB = colorB;
	}

	public float getColorA() {
		return colorA;
	}

	public void setColorA(float colorA) {
		this.colorA = colorA;
	}

	public onWallpaperLoadInterface getListener() {
		return listener;
	}

	public void setListener(onWallpaperLoadInterface listener) {
		this.listener = listener;
	}
	
	
	/**
	 * <p>
	 * sets the color of every <code>WallpaperImage</code>.
	 * </p>
	 * <p> Sets <code>sizeSource</code> to the <code>WallpaperImage</code> whose ID is <code>source_size_x</code>
	 * </p>
	 */

	public void prepare( String source_size_x ){
		for( WallpaperLayer la : layers )
			for( WallpaperImage im : la.mImages ){
				im.setColor(colorR, colorG, colorB, colorA);
				// The == test also matches when both IDs are null; otherwise IDs compare with
				// equals. If several images match, the last one wins.
				if( im.getID() == source_size_x || (im.getID() != null && im.getID().equals(source_size_x)) )
					sizeSource = im;
			}
	}
	/**
	 * adds new layer
	 * @param layer
	 */
	public void addLayer( WallpaperLayer layer ){
		layers.add(layer);
	}
	
	
	
	// load 
	
	/**
	 * <p>
	 * executes the <code>startLoading() </code> method for all the layers of the wallpaper 
	 * </p>
	 */
	public void startLoading(){
		for( WallpaperLayer la : layers ){
			la.startLoading(assetManager);
		}	
		
	}
	
	
	/**
	 * <p>
	 * looks for a character with the same ID as the identifier and returns it if it exist 
	 * </p>
	 * @param name identifier of the character
	 */
	public WallpaperCharacter getCharacter( String name ){
		for( WallpaperLayer layer : layers ){
			for( WallpaperCharacter dw :layer.getCharacters() )
				if( dw.getID().equals(name) )
					return dw;
		}
		return null;
	}
	
	
	/**
	 * <p>
	 * updates each layer to show proper animation
	 * </p>
	 */
	public void update(float delta) {
		// Updates are skipped until draw has seen the assets finish loading.
		if( load )	
			for( WallpaperLayer la : layers ){
				la.update(delta);
			}
		
	}

	
	/**
	 * Until loaded, each draw call advances loading one step instead of drawing. The frame that
	 * completes loading notifies the listener and draws nothing. Afterwards offsetX is scaled by
	 * maxShiftX, e.g. 0.5 with a shift of 400 gives 200.
	 */
	public void draw(SpriteBatch mBatch, float offsetX, float offsetY) {
		if( load  ){
			for( WallpaperLayer la : layers )
					la.draw(mBatch, maxShiftX*offsetX, offsetY);
		}else	
			if( assetManager.update() ){
				if( listener != null )
					listener.onWallpaperLoad();
				
				load = true;
			
				Log.i(TAG, "resource loaded");
			}
	}
	
	
	public void updateWallpaperOrientation() {
		// The shift is recomputed first because the layers receive the new value.
		maxShiftX = calcMaxShift();
		for( WallpaperLayer la : layers )
			la.onOrientationChanged(Gdx.graphics.getWidth() > Gdx.graphics.getHeight(),maxShiftX);
	}


	public boolean isLoaded() {
		return load;
	}
	
	/**
	 * <p>
	 * calculates how far the size source reaches beyond the screen width; the result is never less than 0
	 * </p>
	 * @return calculated maximum horizontal shift
	 */

	private int calcMaxShift() {
		int w = Gdx.graphics.getWidth();
		
		Log.i(TAG,"calcMaxShift");
		
		int max_w_shift = 0;
		if( sizeSource!=null ){		
			// E.g. a right edge at 1500 on a 1080-pixel-wide screen gives 420; an image narrower
			// than the screen gives 0. Without a size source the shift stays 0.
			max_w_shift = (int) ( sizeSource.getRightX() - w );
			Log.i(TAG,"calcMaxShift sizeSource!=null width ="+sizeSource.getRightX());
			max_w_shift = max_w_shift < 0 ? 0 : max_w_shift;
		}
			
		
		return max_w_shift;
	}
	
	
	interface onWallpaperLoadInterface{
		void onWallpaperLoad();
	}



}
