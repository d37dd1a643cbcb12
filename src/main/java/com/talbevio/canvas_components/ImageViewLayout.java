/*
 * Draws the image attribute's bitmap across the full width, aligned to the bottom, and places the
 * children in a rectangle positioned relative to the bitmap's top edge. Four relative attributes
 * give the offsets and sizes, each multiplied by the layout width. onSizeChanged computes the
 * bitmap's destination and bitmapTop, and onLayout reads them. Android calls onSizeChanged inside
 * layout before onLayout, so the child rectangle uses the current size.
 */
package com.talbevio.canvas_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talbevio.launcher.R;

public class ImageViewLayout extends LinearLayout {
    
    float relPosX;
    float relPosY;
    float relWidth;
    float relHeight;
    
    Bitmap bitmap;
    Rect rectSrc;
    Rect rectDest;
    float bitmapRatio;
    int bitmapTop;
    int bitmapWidth;
    int bitmapHeight;
    
    Paint paint = new Paint();


    public ImageViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default; without this call the bitmap is never drawn.
        setWillNotDraw(false);

        
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewLayout, defStyle, 0);
        relPosX = a.getFloat(R.styleable.ImageViewLayout_relPosX, 0);
        relPosY = a.getFloat(R.styleable.ImageViewLayout_relPosY, 0);
        // By default children sit at the bitmap's top-left and are one layout width wide and tall.
        relWidth = a.getFloat(R.styleable.ImageViewLayout_relWidth, 1);
        relHeight = a.getFloat(R.styleable.ImageViewLayout_relHeight, 1);
        
        
        final BitmapDrawable drawable = ((BitmapDrawable)a.getDrawable(R.styleable.ImageViewLayout_image));
        if(drawable != null){
        	bitmap = drawable.getBitmap();
        	bitmapWidth = bitmap.getWidth();
        	bitmapHeight =  bitmap.getHeight();
        }
        a.recycle();
        // With no drawable both sizes stay 0, so the source rect is empty, and onDraw's null check
        // skips drawing.
        rectSrc = new Rect(0, 0, bitmapWidth, bitmapHeight);
        paint.setAntiAlias(true);        
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	bitmapRatio = bitmapHeight / (float)bitmapWidth;

    	// the bitmap fills the full width and is aligned to the bottom
    	int dest_w = w;
    	// For example, a 540x270 bitmap (ratio 0.5) in a 1080x1920 view gives dest_h 540 and
    	// dest_top 1380.
    	int dest_h = (int)(dest_w * bitmapRatio);
    	int dest_top = h - dest_h;
    	rectDest = new Rect(0, dest_top, dest_w, dest_top + dest_h);
    	bitmapTop = dest_top;
    }

    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int parentWidth = r - l;
        
        // children are placed relative to the bitmap, scaled by the layout width
        int x = (int) (parentWidth * relPosX);
        // relPosY is scaled by width, not height, so offsets keep their proportion to the
        // width-fitted bitmap.
        int y = bitmapTop + (int) (parentWidth * relPosY);
        int width = (int) (parentWidth * relWidth);
        int height = (int) (parentWidth * relHeight);

        int childCount = getChildCount();
        // Every child gets the same rectangle, so the children overlap.
        for(int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + width, y + height);
        }
    }


	@Override
	protected void onDraw(Canvas canvas){
		if(bitmap != null)
		canvas.drawBitmap(bitmap, rectSrc, rectDest, paint);
	}

}
