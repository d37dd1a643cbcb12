package com.talbevio.graphics.animations;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * Calls its callable once, on the first update, and is complete. An exception from the call is
 * logged.
 */
public class Event extends WidgetAnimation {

	private Callable<Void> mCall;

	public Event(Callable<Void> call) {
		mCall = call;
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if (!mIsComplete) {
			mIsComplete = true;
			try {
				mCall.call();
			} catch (Exception e) {
				Log.e("Event", "event call failed", e);
			}
		}
	}
}
