/*
 * Moves widgets linearly to one shared target point over the delay's duration, starting from each
 * widget's position at the first update.
 */
package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

import java.util.Vector;

public class MoveToWidget extends Delay {
	
	Vector<Pos> mWidgetsStartPoses = new Vector<Pos>();
	float mPosX;
	float mPosY;

	public MoveToWidget(float seconds, float posx, float posy, Widget... wgts) {
		super(seconds);
		mPosX = posx;
		mPosY = posy;
		for(int i = 0; i < wgts.length; i++){
			addWidget(wgts[i]);
		}
	}

	
	
	@Override
	protected void onFirstUpdate(){
		for(int i = 0; i < mWidgets.size(); i++){
			Widget wgt = mWidgets.get(i);
			// Start positions are read at the first update rather than at construction, so moves
			// made before the animation runs are respected.
			mWidgetsStartPoses.add(new Pos(wgt.getX(), wgt.getY()));
		}
	}

	@Override
	public void update(float delta){
		super.update(delta);
		for(int i = 0; i < mWidgets.size(); i++){
			Widget wgt = mWidgets.get(i);
			
			// For example, start x 100, target 300 and percent 0.5 give x 200.
			wgt.setX(getCurValue(mWidgetsStartPoses.get(i).x, mPosX));
			wgt.setY(getCurValue(mWidgetsStartPoses.get(i).y, mPosY));
		}
	}
	
	/**
	 * Holds one widget's starting coordinates.
	 */
	class Pos {
		Pos(float x, float y){
			this.x = x;
			this.y = y;
		}
		float x;
		float y;
	}
	
}
