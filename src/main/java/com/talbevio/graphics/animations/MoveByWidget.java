package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

import java.util.Vector;

/**
 * Moves each widget by (dx, dy) from where it stood on the first update.
 */
public class MoveByWidget extends Delay {

	/**
	 * Anchor positions (getRealX/getRealY), filled on the first update.
	 */
	Vector<float[]> mWidgetsStartPoses = new Vector<float[]>();
	float mDx;
	float mDy;

	public MoveByWidget(float seconds, float dx, float dy, Widget... wgts) {
		super(seconds);
		mDx = dx;
		mDy = dy;
		for (int i = 0; i < wgts.length; i++) {
			addWidget(wgts[i]);
		}
	}

	@Override
	protected void onFirstUpdate(){
		for(int i = 0; i < mWidgets.size(); i++){
			Widget wgt = mWidgets.get(i);
			mWidgetsStartPoses.add(new float[]{wgt.getRealX(), wgt.getRealY()});
		}
	}

	@Override
	public void update(float delta){
		super.update(delta);
		for(int i = 0; i < mWidgets.size(); i++){
			Widget wgt = mWidgets.get(i);
			float[] start = mWidgetsStartPoses.get(i);
			wgt.setX(getCurValue(start[0], start[0] + mDx));
			wgt.setY(getCurValue(start[1], start[1] + mDy));
		}
	}
}
