package com.talbevio.graphics.animations;

import java.util.ArrayList;

/**
 * Runs its animations one after another. When one completes, the next starts in the same update
 * with a zero delta, so an event or visibility change right after a delay fires on time. Null
 * entries are skipped.
 */
public class Sequence extends WidgetAnimation {

	ArrayList<WidgetAnimation> mAnimations = new ArrayList<WidgetAnimation>();
	int mCurrent = 0;

	public Sequence(WidgetAnimation... anims) {
		for (int i = 0; i < anims.length; i++) {
			if (anims[i] != null)
				mAnimations.add(anims[i]);
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		while (mCurrent < mAnimations.size()) {
			WidgetAnimation anim = mAnimations.get(mCurrent);
			anim.update(delta);
			if (!anim.IsComplete())
				break;
			mCurrent++;
			delta = 0;
		}
		if (mCurrent >= mAnimations.size())
			mIsComplete = true;
	}
}
