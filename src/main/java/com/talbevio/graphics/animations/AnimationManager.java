package com.talbevio.graphics.animations;

import java.util.ArrayList;

/**
 * Updates the running animations and drops the finished ones. An animation added is first updated
 * on the next update, also when an Event adds it during one. All methods hold the manager's lock,
 * so clear and addAnimation may come from another thread than update.
 */
public class AnimationManager {

	private final ArrayList<WidgetAnimation> mAnimations = new ArrayList<WidgetAnimation>();
	private final ArrayList<WidgetAnimation> mAdded = new ArrayList<WidgetAnimation>();
	private boolean mCleared = false;

	public synchronized void addAnimation(WidgetAnimation anim) {
		if (anim != null)
			mAdded.add(anim);
	}

	public synchronized void update(float delta) {
		mAnimations.addAll(mAdded);
		mAdded.clear();
		mCleared = false;
		WidgetAnimation[] running = mAnimations.toArray(new WidgetAnimation[mAnimations.size()]);
		for (WidgetAnimation anim : running) {
			// an Event of this update cleared the manager
			if (mCleared)
				break;
			anim.update(delta);
			if (anim.IsComplete())
				mAnimations.remove(anim);
		}
	}

	public synchronized void clear() {
		mAnimations.clear();
		mAdded.clear();
		mCleared = true;
	}
}
