/*
 * Image button with two textures that switches between an idle and a pressed state and runs an
 * optional Callable when a state change matches its mode. Screen touches go through
 * touchDown(float, float), which tests the hit area inherited from Sprite and passes the result to
 * touchDown(boolean). touchUp releases only BUTTON mode. setState is where the state changes: it
 * resizes the widget to the current texture, recomputes the shifts and decides whether to fire the
 * handler, and render picks its texture from that same state.
 */
package com.talbevio.graphics.components;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.concurrent.Callable;

public class Button extends Sprite {
	public enum ButtonState {
		IDLE, PRESSED
	};
	
	public enum ButtonMode {
		/**
		 * BUTTON is pressed while held and released on touch-up, SWITCHER flips on every touch,
		 * and TURNON_ONLY stays pressed once turned on.
		 */
		BUTTON, SWITCHER, TURNON_ONLY
	}

	private ButtonState mState;
	private ButtonMode mMode;
	Texture mPressedTexture;

	private float touchAreaScale;
	
	private Callable<Void> mHandler;	

	public Button(Texture normal, Texture pressed, float x, float y, ButtonMode mode) {
		super(normal, x, y);
		mPressedTexture = pressed;
		// mMode is still null here, so no mode matches in setState and no handler runs; mHandler
		// is also unset at this point.
		setState(ButtonState.IDLE);
		mMode = mode;
	}
	
	public Button(Texture normal, Texture pressed, ButtonMode mode) {
		super(normal);
		mPressedTexture = pressed;
		setState(ButtonState.IDLE);
		mMode = mode;
	}	
	
	public Button(Texture normal, Texture pressed, ButtonMode mode, float touchAreaScale) {
		super(normal);
		mPressedTexture = pressed;
		setState(ButtonState.IDLE);
		mMode = mode;
		setTouchScaleX(touchAreaScale);
		setTouchScaleY(touchAreaScale);
	}

	@Override
	public void render(SpriteBatch patch) {
		if (mVisible && mTexture != null) {
			// set color
			patch.setColor(mColorR, mColorG, mColorB, mColorA);
			
			patch.draw(getCurrentTexture(), getX(), getY(), getWidth(),
					getHeight());
		}
	}

	@Override
	/**
	 * returns: true, if widget is touched    
	 */
	public boolean touchDown(float x, float y) {
		if (!mVisible) return false;
				
		boolean isTouched = isTouched(x, y);
		if (true == touchDown(isTouched)){
			return true;
		}
		
		return false;
	};

	/**
	 * Returns true whenever the touch hit, even if the state did not change, so callers can treat
	 * the touch as consumed.
	 */
	public boolean touchDown(boolean isTouched) {		
		if (!mVisible) return false;
		
		if (isTouched) {
			switch (mMode) {
			case BUTTON:
				if (mState == ButtonState.IDLE) {
					setState(ButtonState.PRESSED);
				}
				break;
			case SWITCHER:
				if (mState == ButtonState.PRESSED) {
					setState(ButtonState.IDLE);
				} else {
					setState(ButtonState.PRESSED);
				}
				break;
			case TURNON_ONLY:
				if (getState() == Button.ButtonState.IDLE) {
					  setState(Button.ButtonState.PRESSED);
				}
				break;
			default:
				break;
			}
			return true;
		}
		return false;
	}


	@Override
	public void touchUp(float x, float y) {		
		if (!mVisible) return;
		
		if (mMode == ButtonMode.BUTTON) {
			setState(ButtonState.IDLE);
		}
	}

	private void handle() {
		if (mHandler != null) {
			try {
				mHandler.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Callable<Void> getHandler() {
		return mHandler;
	}

	public void setHandler(Callable<Void> handler) {
		mHandler = handler;
	}

	public ButtonState getState() {
		return mState;
	}

	private Texture getCurrentTexture() {
		Texture currentTexture = mTexture;

		if (mState == ButtonState.PRESSED) {
			currentTexture = mPressedTexture;
		}

		return currentTexture;
	}

	public void setState(ButtonState mState) {
		this.mState = mState;

		// update appearence

		mCustomWidth = 0;
		// Size follows the texture of the new state, so idle and pressed textures of different
		// sizes change the widget's bounds; with no texture the size falls to zero.
		mCustomHeigth = 0;
		if (getCurrentTexture() != null) {
			mCustomWidth = getCurrentTexture().getWidth();
			mCustomHeigth = getCurrentTexture().getHeight();
		}
		
		calcShiftX();
		calcShiftY();

		// SWITCHER fires on both transitions, so toggling from pressed back to idle also calls the
		// handler; the other modes fire only on entering PRESSED.
		if ((mMode == ButtonMode.BUTTON && mState == ButtonState.PRESSED) || (mMode == ButtonMode.SWITCHER) ||
				(mMode == ButtonMode.TURNON_ONLY && mState == ButtonState.PRESSED)) {
			handle();
		}
	}

	public ButtonMode getMode() {
		return mMode;
	}

	public void setMode(ButtonMode mMode) {
		this.mMode = mMode;
	}
}
