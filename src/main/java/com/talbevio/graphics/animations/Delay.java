/*
 * Tracks elapsed time against a fixed duration and exposes progress as a fraction from 0 to 1. It
 * also calls a one-time hook that subclasses use to capture widget start values.
 */
package com.talbevio.graphics.animations;

public class Delay extends WidgetAnimation {
	
	private float mDuration;
	private float mCurDuration;
	private float mPercent;
	
	boolean mFirstUpdate = true;
	
	public Delay(float seconds){
		if(seconds <=0)
			seconds = 0;
		mDuration = seconds;
		mCurDuration = 0;
	}
	
	@Override
	public void update(float delta){
		super.update(delta);
		
    	mCurDuration += delta;
    	if(mCurDuration >= mDuration){
        	mCurDuration = mDuration;
			mIsComplete = true;
    	}
		
		// a zero-length delay is complete at once
		mPercent = mDuration > 0 ? mCurDuration / mDuration : 1f;
		
		// Runs after mPercent is set but before a subclass's own update code, so start values are
		// captured before the first interpolation.
		if(mFirstUpdate){
			mFirstUpdate = false;
			onFirstUpdate();
		}
	}
	
	protected float getPercent(){
		return mPercent;
	}
	
	/**
	 * Interpolates linearly: begin 0, end 10 and percent 0.25 give 2.5.
	 */
	protected float getCurValue(float begin, float end){
		return (end-begin)*getPercent() + begin;
	}
	
	protected void onFirstUpdate(){
		
	}
	
	
}
