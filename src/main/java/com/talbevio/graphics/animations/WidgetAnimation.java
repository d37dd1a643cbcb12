/*
 * Base for widget animations: it holds the target widgets and a completion flag, while update does
 * nothing here and subclasses override it.
 */
package com.talbevio.graphics.animations;

import com.talbevio.graphics.components.Widget;

import java.util.Vector;

public class WidgetAnimation {
	protected boolean mIsComplete = false;
	Vector<Widget> mWidgets = new Vector<Widget>();
	public WidgetAnimation(){
		
	}
	
	public void update(float delta){
		
	}
	
	public void addWidget(Widget wgt){
		mWidgets.add(wgt);
	}
	
	public boolean IsComplete(){
		return mIsComplete;
	}

}
