package com.talbevio.graphics.animations;

import java.util.ArrayList;

/**
 * Runs its animations side by side with the same delta; complete when all of them are (an empty
 * stream on its first update). Finished ones are not updated again.
 */
public class Stream extends WidgetAnimation {

	ArrayList<WidgetAnimation> mAnimations = new ArrayList<WidgetAnimation>();

	public Stream(WidgetAnimation... anims) {
		for (int i = 0; i < anims.length; i++) {
			addAnimation(anims[i]);
		}
	}

	public void addAnimation(WidgetAnimation anim) {
		if (anim != null)
			mAnimations.add(anim);
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		boolean complete = true;
		for (int i = 0; i < mAnimations.size(); i++) {
			WidgetAnimation anim = mAnimations.get(i);
			if (!anim.IsComplete()) {
				anim.update(delta);
				if (!anim.IsComplete())
					complete = false;
			}
		}
		mIsComplete = complete;
	}
}
