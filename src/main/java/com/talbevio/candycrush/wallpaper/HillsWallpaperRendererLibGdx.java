package com.talbevio.candycrush.wallpaper;

import android.content.Context;
import android.util.Log;

import com.talbevio.graphics.animations.AnimationManager;
import com.talbevio.graphics.animations.Event;
import com.talbevio.graphics.animations.MoveToWidget;
import com.talbevio.graphics.animations.Sequence;

import java.util.concurrent.Callable;

public class HillsWallpaperRendererLibGdx extends WallpaperRendererLibGdx {
	
	
	WallpaperCharacter mTiffi;
	
	/**
	 * Starts far from any normal offset, so the first call to moveChar normally sees a changed
	 * offset.
	 */
	private float mLastOffsetX = -100;
	/**
	 * The first offset change moves the character back without starting its "animation" clip.
	 */
	private boolean mFirstChanged = true;
	/**
	 * Set when the move ended while the offset lay between pages; setOffsetX finishes the release
	 * once the offset aligns.
	 */
	private boolean waitPageAlign = false;
	
	boolean mMovingNow = false;
	
	
	private AnimationManager animationManager;
	
	/**
	 * constructor
	 * creates <code>AnimationManager</code> object 
	 * 
	 * @param context
	 */
	
	public HillsWallpaperRendererLibGdx(Context context) {
		super(context);
		
		Log.i("wallpaper_render", "HillsWallpaperRendererLibGdx");
		
		animationManager = new AnimationManager();
	}

	boolean mFirst = true;
	
	/**
	 * init <code>WallpaperCharacter</code> to null
	 */
	
	@Override
	public void reInit(String wallpaperID) {
		// Cleared so that getTiffi looks the character up again in the reloaded wallpaper.
		mTiffi = null;
		
		super.reInit(wallpaperID);
	}
	
	@Override
	public void onWallpaperLoad() {
		super.onWallpaperLoad();
		
		moveChar();
	}
	
	/**
	 * <p>
	 *  passes the page index and page count to the parent class
	 * </p>
	 * <p>
	 *  then moves the character if the offset has changed
	 * </p>
	 * 
	 */
	
	
	@Override
	public void onPageChanged(int index, int count) {
		
		super.onPageChanged(index, count);

		moveChar();
	}
	
	/**
	 *  does the animation of the Character object
	 * <p>
	 *  creates and saves a new sequence object with a move animation and a stop event for the Character.
	 *  The character animation is not started on the first offset change.
	 * </p>
	 */
	private void moveChar() {
		Log.i("wallpaper_render", "moveChar");
		// Offset changes are ignored while a move runs. mMovingNow clears only in the stop event,
		// in setOffsetX, or in setAnimationState(false).
		if (!mMovingNow){
			Log.e("wallpaper_render", "animationState="+animationState);
			
			// Runs only when animations are on and the offset really moved. The offset is stored
			// before the character check, so a missing character still uses up the change.
			if( animationState && mLastOffsetX != getOffsetX()){
				mLastOffsetX = getOffsetX();
			
				if( getTiffi() != null ){
					
					
					if(mFirstChanged){
						mFirstChanged = false;
					}
					else {
						getTiffi().getCharacter().startAnimation("animation",false);	//Starts animation of character 
					}
					
					// Attached while moving, so the character keeps its screen position and
					// MoveToWidget drives it.
					getTiffi().setAttach(true);

					// Drops any unfinished earlier sequence before the new one is added.
					animationManager.clear();

					
					float posTo = getTiffi().getStartX();
					
					Callable<Void> call = new Callable<Void>() {
						@Override
						public Void call() {
							// Detach only once the offset sits on a page; otherwise setOffsetX
							// completes the release later.
							if( isOffsetPageAlign() ){
								getTiffi().setAttach(false);
								mMovingNow = false;								
							}
							else waitPageAlign = true;
							
							return null;
						}
					};
					Event stop_event = new Event(call);
					
					// excution order
					Log.v("wallpaper_render", "start tiffy animation");
					// Moves the character back to its start X, then fires stop_event.
					Sequence moveTo = new Sequence( new MoveToWidget(1.1f,posTo,getTiffi().getPosY(), getTiffi().getCharacter())
								, stop_event); 
					
					animationManager.addAnimation(moveTo);
					mMovingNow = true;
				}
			}
		}
	}
	
	/**
	 * updates the parent class and the <code>animationManager</code>
	 */

	
	@Override
	public void update(float delta) {
		super.update(delta);
		

		animationManager.update(delta);
		
	}
	

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		
	}

	
	
	// Character staff
	
	/**
	 * <P>
	 *  Calls the parent class' setAnimationstate method
	 * </p>
	 * <p>
	 * sets attach of <code>WallpaperCharacter</code> to false if the animation is on
	 * </p>
	 * <P>
	 * otherwise stops the animations, sets <code>mMovingNow</code> to false, <code>WallpaperCharacter</code> position to the initial position and attach to true
	 * </P>
	 */
	
	
	
	@Override
	public void setAnimationState(boolean value) {
		super.setAnimationState(value);
		
		if( getTiffi() != null ){
			// When turned off, the running move is aborted and the character is put back at its
			// start X, still attached.
			if( !animationState ){
				animationManager.clear();
				mMovingNow = false;
				waitPageAlign = false;
				Log.e("wallpaper_render", "animationState==false && mMovingNow=true");
				getTiffi().getCharacter().setX(getTiffi().getStartX());
				getTiffi().setAttach(true);
			}else{
				getTiffi().setAttach(false);
			}
		}
		
	}
	
	/**
	 *  checks if <code>waitPageAlign</code> is <code>true</code> and if  <code>isOffsetPageAlign()</code> is also <code>true</code>
	 * <p>
	 * sets attach of <code>WallpaperCharacter</code> to false and <code>mMovingNow</code> to <code>false</code> 
	 * </p>
	 */
	@Override
	public void setOffsetX(float offsetX) {
		super.setOffsetX(offsetX);
		
		// Completes a release that the stop event deferred.
		if( waitPageAlign && isOffsetPageAlign() ){
			waitPageAlign = false;
			getTiffi().setAttach(false);
			mMovingNow = false;
		}
	}
	
	/**
	 * <p>
	 * stores the <code>WallpaperCharacter</code> object with the id "Tiffi"
	 * </p>
	 * 
	 * @return the stored <code>Wallpaper Character</code>
	 */
	
	private WallpaperCharacter getTiffi() {
		// Returns null until a wallpaper exists. The lookup is cached, but a null result is
		// retried on the next call.
		if( wallpaper == null )
			return null;
		
		if( mTiffi == null )
			return mTiffi = wallpaper.getCharacter("Tiffi");
		else 
			return mTiffi;
	}

}
