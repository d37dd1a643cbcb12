/*
 * Draws a resizable frame from eight drawables named by a shared prefix plus suffixes. The four
 * corners are drawn at fixed size, the edges are repeated as whole tiles, and the inside is filled
 * with a solid colour. Because only whole tiles are used, the frame can be smaller than the
 * requested area, and it is centred inside it. Each draw call recomputes the tile counts and the
 * centring shift, and the padding getters read that shift, so they reflect the size passed to the
 * latest draw.
 */
package com.talbevio.canvas_components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class NinePatchAllAps {
    private Bitmap leftTopCorner;
    private Bitmap rightTopCorner;
    private Bitmap leftBottomCorner;
    private Bitmap rightBottomCorner;
    private Bitmap left;
    private Bitmap top;
    private Bitmap right;
    private Bitmap bottom;
    private int mTopCount;
    private int mLeftCount;
    private Paint mPaint = new Paint();
    private Paint mPaintBg = new Paint();
    private int mRealWidth;
    private int mRealHeight;
    int mShiftX;
    int mShiftY;

    public NinePatchAllAps(Context ctx, int width, int height, String path, int color) {
        mPaintBg.setColor(color);
        
        // Each piece is looked up by name. All eight must exist as drawables, since draw
        // dereferences every one.
        leftTopCorner = getResBitmap(ctx, path + "_top_left");
        rightTopCorner = getResBitmap(ctx, path + "_top_right");
        leftBottomCorner = getResBitmap(ctx, path + "_bottom_left");
        rightBottomCorner = getResBitmap(ctx, path + "_bottom_right");

        left = getResBitmap(ctx, path + "_left");
        top = getResBitmap(ctx, path + "_top");
        right = getResBitmap(ctx, path + "_right");
        bottom = getResBitmap(ctx, path + "_bottom");
    }

    /**
     * For example, width 100 with 10-wide corners and a 15-wide top tile gives a clean width of
     * 80, 5 tiles, a real width of 95 and mShiftX 2. If the corners alone exceed the width, the
     * count is zero or below and no edge tiles are drawn.
     */
    private void calcSize(int width, int height) {
        // TOP
        final int clean_width = width - leftTopCorner.getWidth() - rightTopCorner.getWidth();
        mTopCount = clean_width / top.getWidth();
        mRealWidth = leftTopCorner.getWidth() + rightTopCorner.getWidth() + mTopCount * top.getWidth();

        // LEFT
        final int clean_heigh = height - leftTopCorner.getHeight() - leftBottomCorner.getHeight();
        mLeftCount = clean_heigh / left.getHeight();
        mRealHeight = leftTopCorner.getHeight() + leftBottomCorner.getHeight() + mLeftCount * left.getHeight();
        
        mShiftX = (width - mRealWidth) / 2;
        mShiftY = (height - mRealHeight) / 2;
    }


	private static Bitmap getResBitmap(Context context, String name) {
        Resources res = context.getResources();
        final int id = res.getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, so a missing piece yields null.
        return id > 0 ? BitmapFactory.decodeResource(context.getResources(), id) : null;
	}

    public void draw(Canvas canvas, float l, float t, int w, int h){
		calcSize(w, h);
		
    	float posx = l + mShiftX;
    	float posy = t + mShiftY;
    	
    	final float rightpos = mRealWidth + posx - rightTopCorner.getWidth();
    	final float bottompos = mRealHeight + posy - leftBottomCorner.getHeight();
    	
    	// The fill is drawn first so the corner and edge bitmaps are painted over it.
    	canvas.drawRect(posx + leftTopCorner.getWidth(), posy + leftTopCorner.getHeight(), mRealWidth + posx - leftTopCorner.getWidth(), mRealHeight + posy - leftBottomCorner.getHeight(), mPaintBg);
    	
    	canvas.drawBitmap(leftTopCorner, posx, posy, mPaint);
    	canvas.drawBitmap(rightTopCorner, rightpos, posy, mPaint);
    	canvas.drawBitmap(leftBottomCorner, posx, bottompos, mPaint);
    	canvas.drawBitmap(rightBottomCorner, rightpos, bottompos, mPaint);

    	
    	// Top and bottom tiles share each x position; below, left and right tiles share each y
    	// position.
    	for(int i=0; i < mTopCount; i++){
    		final float posxx = posx + leftTopCorner.getWidth() + top.getWidth() * i; 
    		canvas.drawBitmap(top, posxx, posy, mPaint);
    		canvas.drawBitmap(bottom, posxx, bottompos, mPaint);
    	}
    	
    	for(int i=0; i < mLeftCount; i++){
    		final float posyy = posy + leftTopCorner.getHeight() + left.getHeight() * i; 
    		canvas.drawBitmap(left, posx, posyy, mPaint);
    		canvas.drawBitmap(right, rightpos, posyy, mPaint);
    	}
   	
    }
    
	/**
	 * Meaningful only after draw, since calcSize is what sets mShiftX.
	 */
	public int getLeftPadding(){
		return leftTopCorner.getWidth() + mShiftX;
	}
	
	public int getRightPadding(){
		return rightTopCorner.getWidth() + mShiftX;
	}

	public int getTopPadding(){
		return rightTopCorner.getHeight() + mShiftY;
	}
	
	public int getBottomPadding(){
		return rightBottomCorner.getHeight() + mShiftY;
	}
	
	
}
