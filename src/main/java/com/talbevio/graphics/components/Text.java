/*
 * Text widget that draws a string with a BitmapFont, optionally with a per-character stroke, and
 * runs an optional Callable when a touch lands on its bounds. setmString keeps the widget's width
 * and height in step with the string, so the font must be set before the first string. render
 * chooses single-line, multi-line, wrapped or stroked drawing from the current string and
 * settings.
 */
package com.talbevio.graphics.components;

import android.graphics.RectF;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.concurrent.Callable;

public class Text extends Widget {

	protected BitmapFont mFont;
	
	protected String mString;
	private boolean mWithStroke;
	private float mStrokeSize;
	protected float mStrokeColorA = 1;
	protected float mStrokeColorR = 1;
	protected float mStrokeColorG = 1;
	protected float mStrokeColorB = 1;
    BitmapFontCache fontCache;
	private float maxWidth;
	private BitmapFont.HAlignment textAlign;
	
	public Text(BitmapFont font, String text) {
		super();
		setmFont(font);
		setmString(text);
		resetScale();
	}
	
	public Text(BitmapFont font) {
		super();
		setmFont(font);
		resetScale();		
	}
	
	public Text(BitmapFont font, String text, float x, float y) {
		super();		
		mX = x;
		mY = y;
		
		setmFont(font);
		setmString(text);
		resetScale();
	}
	
	public Text() {
		super();		
	}

	public boolean setmString(String str) {
		boolean isChanged = false;
		// An unchanged string skips the bound measurement. Setting null over a non-null string
		// counts as a change and resets the size to zero.
		if (mString != null && !mString.equals(str)) {
			isChanged = true;
		}
		else if (mString == null && str != null){
			isChanged = true;
		}
		
		if (isChanged) {					
			mString = str;		
			
			// calculate text's bounds
			if (isMultiline()) {
				// A positive maxWidth measures the string wrapped at that width; otherwise only
				// line breaks start new lines.
				if (maxWidth > 0) {
					BitmapFont.TextBounds textBound = mFont.getWrappedBounds(str, maxWidth);				
					mCustomWidth = textBound.width;
					mCustomHeigth = textBound.height;
				}
				else {
					BitmapFont.TextBounds textBound = mFont.getMultiLineBounds(str);				
					mCustomWidth = textBound.width;
					mCustomHeigth = textBound.height;
				}
			}
			else {
				mCustomWidth = str == null ? 0 : mFont.getBounds(str).width;
				mCustomHeigth = str == null ? 0 : mFont.getBounds(str).height;
			}
		}
		return isChanged;
	}
	
	public void render(SpriteBatch patch) {
		if (mVisible) {
			if (mFont == null) {
				Log.i("Text", "render mFont == null mString=" + mString);
			}
			else
			{
				if (mWithStroke) {
					// Stroke drawing goes glyph by glyph. Each glyph is drawn at full scale in the
					// stroke color, then redrawn at scale 1 - mStrokeSize in the text color, moved
					// right and up by half the size difference so it sits centered on the first.
					// For a 20-wide glyph and a stroke size of 0.1, the shift is 1. The font stays
					// at the reduced scale after the loop.
					char[] strArray = mString.toCharArray();
            
					float startPosition = getX();
					for(int i = 0; i < strArray.length; i++){
						mFont.setScale(1.f, 1.f);
						mFont.setColor(mStrokeColorR, mStrokeColorG, mStrokeColorB, mStrokeColorA);					
						BitmapFont.TextBounds strokeBounds = mFont.draw(patch, String.valueOf(strArray[i]), startPosition, getY() + mFont.getCapHeight() + mFont.getDescent() + mFont.getXHeight());
						float fontShiftWidthStroke = (strokeBounds.width * mStrokeSize)/2;
						float fontShiftHeightStroke = (strokeBounds.height * mStrokeSize)/2;				
						mFont.setScale(1 - mStrokeSize, 1 - mStrokeSize);
						mFont.setColor(mColorR, mColorG, mColorB, mColorA);
						mFont.draw(patch, String.valueOf(strArray[i]), startPosition + fontShiftWidthStroke, getY() + fontShiftHeightStroke + mFont.getCapHeight() + mFont.getDescent() + mFont.getXHeight());
						// The next glyph starts after the full-size stroke glyph, not after the
						// smaller one.
						startPosition+=strokeBounds.width;
					}
				}				
				else {
					mFont.setColor(mColorR, mColorG, mColorB, mColorA);
					float fontY = getY() + mFont.getCapHeight()	+ mFont.getDescent() + mFont.getXHeight();
					float fontX = getX();
					
					if (isMultiline()) {
						// Multi-line text starts from the unshifted position. It moves up by half
						// the height when centered, or by one and a half heights when
						// bottom-aligned.
						fontY = getRealY();
						
						
						if (mAlignV != null) {
							switch (mAlignV) {
							case Center:
								fontY += getHeight()/2.f;
								break;						
							case Bottom:
								fontY += getHeight()*1.5f;
								break;
							default:
								break;
							}
						}
						
						
						if (maxWidth > 0) {
							mFont.drawWrapped(patch, mString, fontX, fontY, maxWidth);							
						}
						else {
							// Centering uses the widget width as the alignment width. It applies
							// when the widget is middle-aligned or when the text alignment is
							// CENTER.
							if ( mAlignH == AlignHorizontal.Middle || (textAlign == BitmapFont.HAlignment.CENTER) ) {								
								if (mAlignH!= AlignHorizontal.Middle && textAlign == BitmapFont.HAlignment.CENTER) {
									fontX = fontX + 0;
								}
								mFont.drawMultiLine(patch, mString, fontX, fontY, getWidth(), BitmapFont.HAlignment.CENTER);
							}
							else {
								mFont.drawMultiLine(patch, mString, fontX, fontY);
							}
						}
					}
					else {
						mFont.draw(patch, mString, fontX, fontY);
					}
				}
			}
		}
	}
	
	private Callable<Void> mHandler;	
	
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
	
	/**
	 * Returns whether the touch hit, and calls the handler first when it did.
	 */
	public boolean touchDown(float x, float y) {
		
		boolean isTouched = isTouched(x, y); 
		if (isTouched) {
			handle();
		}
		return isTouched;
	};
	
	@Override
	public boolean isTouched(float posx, float posy) {
		
		float y = Gdx.graphics.getHeight() - posy;
		
		// Unlike Sprite, the hit area here is exactly the widget bounds, with no enlargement.
		RectF mRectF = new RectF(getX(), getY(), getX() + getWidth(), getY()	+ getHeight());
		if (mRectF.contains(posx, y)	) {
			return true;
		}
		return false;
	}
	
	public BitmapFont getmFont() {
		return mFont;
	}

	public void setPosition(float x, float y) {
		mX = x;
		mY = y;
		
	}

	public void setStrokeSize(float strokeSize) {
		mWithStroke = true;
		mStrokeSize = strokeSize;
	}
	
	public void setStrokeColor(float r, float g, float b, float a) {
		mStrokeColorR = r;
		mStrokeColorG = g;
		mStrokeColorB = b;
		mStrokeColorA = a;		
	}

	private boolean isMultiline() {
		
		boolean isMultiline = false; 
		
		if (mString != null) {		
			// A single trailing line break does not make text multi-line, because "abc\n" splits
			// into one element.
			String[] strArray = mString.split("\n");
			if (strArray != null && strArray.length > 1) {
				isMultiline = true;
			}
		}
	
		return isMultiline;
	}
	
	
	public void setmFont(BitmapFont mFont) {
		this.mFont = mFont;
	}

	public void setTextAlign(BitmapFont.HAlignment textAlign) {		
		this.textAlign = textAlign;
	}	
}
