/*
 * Fades widgets linearly to one target alpha over the delay's duration, starting from the alpha
 * each widget has at the first update.
 */
package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

import java.util.Vector;

public class FadeWidget extends Delay {
	
	Vector<Float> mWidgetsStartAlpha = new Vector<Float>();
	float mAlpha;

	public FadeWidget(float seconds, float alpha, Widget... wgts) {
		super(seconds);
		// Seeded with one entry that onFirstUpdate overwrites for the first widget, which keeps
		// indices aligned with mWidgets.
		mWidgetsStartAlpha.add(0f);
		mAlpha = alpha;
		for(int i = 0; i < wgts.length; i++){
			addWidget(wgts[i]);
		}
	}

	@Override
	protected void onFirstUpdate(){
		for(int i = 0; i < mWidgets.size(); i++){
			Widget wgt = mWidgets.get(i);
			if(i < mWidgetsStartAlpha.size())
				mWidgetsStartAlpha.set(i, wgt.getAlpha());
			else
				mWidgetsStartAlpha.add(wgt.getAlpha());
		}
	}

	@Override
	public void update(float delta){
		super.update(delta);
		for(int i = 0; i < mWidgets.size(); i++){
			Widget wgt = mWidgets.get(i);
			// For example, start 1, target 0 and halfway progress give alpha 0.5.
			wgt.setAlpha(getCurValue(mWidgetsStartAlpha.get(i), mAlpha));
		}
	}
	
	
}
