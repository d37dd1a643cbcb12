/*
 * Textured widget whose size comes from the texture or from an explicit width and height. It is
 * drawn with the widget's color and an optional rotation, and hit-tested against a touch rectangle
 * that can be enlarged. Every constructor aligns the sprite left and bottom, and the variants with
 * a boolean scale call resetScale when scale is false.
 */
package com.talbevio.graphics.components;

import android.graphics.RectF;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Sprite extends Widget {

	Texture mTexture;
	private float mRotate;
	
	private float mTouchScaleX = 1;
	private float mTouchScaleY = 1;
	
	public Sprite(Texture texture) {
		mTexture = texture;		
		// A null texture leaves the custom size untouched, and render then skips drawing.
		if (texture != null) {			
			mCustomWidth = mTexture.getWidth();
			mCustomHeigth = mTexture.getHeight();
		}
		
		setAlignH(AlignHorizontal.Left);
		setAlignV(AlignVertical.Bottom);				
	}
	
	public Sprite(Texture texture, float x, float y) {
		
		mX = x;
		mY = y;
		
		mTexture = texture;
		if (texture != null) {
			
			mCustomWidth = mTexture.getWidth();
			mCustomHeigth = mTexture.getHeight();
		}
		
		setAlignH(AlignHorizontal.Left);
		setAlignV(AlignVertical.Bottom);				
	}
	
	public Sprite(Texture texture, float x, float y, float w, float h) {
		
		mX = x;
		mY = y;
		
		mTexture = texture;		
		mCustomWidth = w;
		mCustomHeigth = h;
		
		setAlignH(AlignHorizontal.Left);
		setAlignV(AlignVertical.Bottom);				
	}
	
	public Sprite(Texture texture, float x, float y, float w, float h, float rotate) {
		
		mX = x;
		mY = y;
		
		mTexture = texture;
		mCustomWidth = w;
		mCustomHeigth = h;
		mRotate = rotate;
		setAlignH(AlignHorizontal.Left);
		setAlignV(AlignVertical.Bottom);				
	}
	
	public Sprite(Texture texture, float x, float y, float w, float h, boolean scale) {
		
		if (!scale) {
			resetScale();
		}
		
		mX = x;
		mY = y;
		
		mTexture = texture;		
		mCustomWidth = w;
		mCustomHeigth = h;
				
		setAlignH(AlignHorizontal.Left);
		setAlignV(AlignVertical.Bottom);				
	}
	
	public Sprite(Texture texture, float x, float y, boolean scale) {
		
		if (!scale) {
			resetScale();
		}
		
		mX = x;
		mY = y;
		
		mTexture = texture;
		if (texture != null) {
			mCustomWidth = mTexture.getWidth();
			mCustomHeigth = mTexture.getHeight();
		}
		
		setAlignH(AlignHorizontal.Left);
		setAlignV(AlignVertical.Bottom);				
	}
	
	public void render(SpriteBatch patch) {
		if (mVisible && mTexture != null) {
			// set color
			patch.setColor(mColorR, mColorG, mColorB, mColorA);
			// Rotation turns around the bottom-left corner because the origin is 0,0. The source
			// region is width by height texels from the texture's corner, cut to whole pixels.
			if (mRotate != 0.f) {
				patch.draw(mTexture, getX(), getY(),0,0, getWidth(), getHeight(), scaleX, scaleY, mRotate, 0,0,(int) getWidth(), (int) getHeight(), false, false);
			}
			else {
				patch.draw(mTexture, getX(), getY(), getWidth(), getHeight());
			}
		}
	}
	
	@Override
	public boolean isTouched(float posx, float posy) {
		
		// Touch input counts y from the top of the screen while drawing counts from the bottom, so
		// y is flipped before the test.
		float y = Gdx.graphics.getHeight() - posy;
		
		
		// For example, width 100 and a touch scale of 1.2 give a shift of 20, so the area runs
		// from 10 left of the sprite to 10 past its right edge; a scale of 1 adds nothing.
		float touchAreaShiftX = getWidth()*(mTouchScaleX - 1);		
		float touchAreaShiftY = getHeight()*(mTouchScaleY - 1);
		
		// touch area is enlarged evenly on both sides
		RectF mRectF = new RectF(getX() - touchAreaShiftX/2, getY() - touchAreaShiftY/2, getX() + getWidth() + touchAreaShiftX/2, getY()	+ getHeight() + touchAreaShiftY/2);
		if (mRectF.contains(posx, y)	) {
			return true;
		}
		return false;
	}

	public float getTouchScaleX() {
		return mTouchScaleX;
	}

	public void setTouchScaleX(float mTouchScaleX) {
		this.mTouchScaleX = mTouchScaleX;
	}

	public float getTouchScaleY() {
		return mTouchScaleY;
	}

	public void setTouchScaleY(float mTouchScaleY) {
		this.mTouchScaleY = mTouchScaleY;
	}

	public void setRotate(float rotate) {
		mRotate = rotate;
	}
	
}
