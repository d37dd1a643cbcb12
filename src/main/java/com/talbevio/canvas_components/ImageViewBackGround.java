/*
 * Scales and crops the view's bitmap through an image matrix so it covers the whole view at the
 * bitmap's own aspect ratio. The crop is recomputed each time the view size changes.
 */
package com.talbevio.canvas_components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewBackGround extends ImageView {
	
	int bitmapWidth;
	int bitmapHeight;
	float bitmapRatio;
	
	public ImageViewBackGround(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Matrix m = new Matrix();

		// Expects the drawable to be a BitmapDrawable; the cast throws otherwise.
		Bitmap bmp = ((BitmapDrawable)getDrawable()).getBitmap();
		int bitmapWidth = bmp.getWidth();
		int bitmapHeight = bmp.getHeight();
		bitmapRatio = bitmapHeight / (float)bitmapWidth;

	RectF bitmapRect, viewRect;
	
	viewRect = new RectF(0f, 0f, w, h);
	
		float ratio = h/(float)w;
		
	// When the view is taller than the bitmap, a strip from the left edge is kept. For example, a
	// 1000x500 bitmap in a 100x200 view gives scaleBmp 250 and a source of 0..250 x 0..500.
	if(ratio > bitmapRatio){
		// all view heigh == bitmap height
		float scaleBmp = bitmapHeight/ratio;
		bitmapRect = new RectF(0f,0f, scaleBmp, bitmapHeight);
	}else{
		// all view width == bitmap width, cropped from the bottom of the bitmap
		float scaleH = ratio * bitmapWidth;
		bitmapRect = new RectF(0,bitmapHeight - scaleH, bitmapWidth, bitmapHeight);
	}

		// The source rect and the view rect share one aspect ratio, so CENTER maps the crop
		// exactly onto the view.
		m.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
		setImageMatrix(m);
	}

}
