package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

/**
 * Shows or hides its widgets on the first update and is complete; alpha is left as it is.
 */
public class SetVisible extends WidgetAnimation {

	public enum VisibleMode {
		SHOW, HIDE
	}

	private VisibleMode mMode;

	public SetVisible(VisibleMode mode, Widget... wgts) {
		mMode = mode;
		for (int i = 0; i < wgts.length; i++) {
			addWidget(wgts[i]);
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if (!mIsComplete) {
			for (int i = 0; i < mWidgets.size(); i++) {
				mWidgets.get(i).setVisible(mMode == VisibleMode.SHOW);
			}
			mIsComplete = true;
		}
	}
}
