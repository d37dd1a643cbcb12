/*
 * Renders text into ARGB_4444 bitmaps sized to the measured text. The variants differ in typeface
 * and in how they choose height and baseline. Each converts sizes with convertDiptoPix and gets a
 * typeface from a FontType asset path, falling back to sans-serif when that path is empty. The
 * bordered variants draw the same text twice at the same point, first with a stroke-style paint
 * and then with a fill paint on top. This leaves the outline visible around the glyphs.
 */
package com.talbevio.candycrush.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;

import java.util.Locale;

public class FontBitmap {



	public static Bitmap getFontBitmap(Context context, String text, int color, float fontSizeSP, FontType fontType, Locale locale){
		// Converted as dip, not sp, despite the parameter name; at density 2.0, 18 gives 36 px.
		int fontSizePX = convertDiptoPix(context, fontSizeSP);
		
		// Horizontal padding of one ninth of the pixel size, added on both sides: 36 px gives 4.
		int pad  =  (fontSizePX)/9;
	 Paint textPaint = new Paint(); 
 	 String font_path = fontType.getfontPath(locale);
		   
	 // The locale-dependent path can be empty, and sans-serif is used then instead of loading an
	 // asset.
	 Typeface tf = font_path.isEmpty() ? Typeface.SANS_SERIF : Typeface.createFromAsset(context.getAssets(), font_path);
	 
	 
	 textPaint.setAntiAlias(true);
	 textPaint.setTypeface(tf);
	 textPaint.setColor(color); 
	 textPaint.setTextSize(fontSizePX);  
	 
	 int width = (int) (textPaint.measureText(text)+2*pad); 
	 // With 36 px text, the height is 45.
	 int height = (int) (fontSizePX/0.8);
	  Bitmap image = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444);
	  Canvas canvas = new Canvas(image);
	  float shiftX = pad;
	  // The baseline leaves two thirds of the extra height below the text, in integer arithmetic:
	  // 36 - (45-36)*2/3 = 36 - 6 = 30.
	  float shiftY = fontSizePX-(height-fontSizePX)*2/3;
	  canvas.drawText(text, shiftX,shiftY, textPaint);   
	  return image;  
	}

	
	/**
	 * Compact variant with the Banana Split typeface: the height is 60 percent of the font size
	 * plus two strokes, and the baseline sits 1.5 strokes above the bottom. For 36 px text with a
	 * 2 px stroke, the height is round(21.6)+4 = 26 and the baseline is 23, so descenders fall
	 * outside the bitmap.
	 */
	public static Bitmap getFontBitmapWithBorderBananaSplit(Context context, String text, int colorFont, int colorBorder, float fontSize, int strokeSizeSP, Locale locale){
		Log.i("widget", "fontSizeSP="+fontSize + " strokeSize="+strokeSizeSP + " text="+text);
	int fontSizePX = convertDiptoPix(context, fontSize);
	Log.i("widget", "fontSizePX="+fontSizePX + " strokeSize="+strokeSizeSP + " text="+text);

		int strokeSizePX = convertDiptoPix(context, strokeSizeSP);
		
		Paint textPaint = new Paint(); 
		FontType fontType = FontType.BANANA_SPLIT;
		String font_path = fontType.getfontPath(locale);
		   
	 Typeface tf = font_path.isEmpty() ? Typeface.SANS_SERIF : Typeface.createFromAsset(context.getAssets(), font_path);
	 
	 
	 textPaint.setAntiAlias(true);
	 textPaint.setTypeface(tf);
	 textPaint.setColor(colorFont); 
	 textPaint.setTextSize(fontSizePX);  
	 
	 Paint strokePaint = new Paint ();
		strokePaint.setAntiAlias(true);
		strokePaint.setTypeface(tf);
		strokePaint.setTextSize(fontSizePX);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeSizePX);
		strokePaint.setColor(colorBorder);

	 // Measures with the stroke paint and adds three stroke widths to fit the outline; the int
	 // cast applies to the measurement before the addition.
	 int width = (int) strokePaint.measureText(text)+strokeSizePX*3; 
		 Log.i("widget", "top "+ strokePaint.getFontMetricsInt().top + " bottom "+strokePaint.getFontMetricsInt().bottom);
	 int height = Math.round(fontSizePX*0.6f) + 2*strokeSizePX;
	 Log.i("widget", "textWidth = "+ width + " height = "+height);

	  Bitmap image = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444);
	  Canvas canvas = new Canvas(image);
	  float shiftY = height -strokeSizePX*1.5f;
	  
	  // The outline is drawn first so the fill drawn next covers its inner half; reversing the
	  // order would paint the border over the letters.
	  canvas.drawText(text, strokeSizePX,shiftY, strokePaint);   
	  canvas.drawText(text, strokeSizePX,shiftY, textPaint);   
	  
	  return image;  
	}
	/**
	 * Same as the compact Banana Split variant, except the bitmap is the full font size plus two
	 * strokes tall and the baseline is placed at -top, the font's highest extent.
	 */
	public static Bitmap getFontBitmapWithBorderBananaSplit2(Context context, String text, int colorFont, int colorBorder, float fontSize, int strokeSizeSP, Locale locale){
		Log.i("widget", "fontSizeSP="+fontSize + " strokeSize="+strokeSizeSP + " text="+text);
		int fontSizePX = convertDiptoPix(context, fontSize);
		Log.i("widget", "fontSizePX="+fontSizePX + " strokeSize="+strokeSizeSP + " text="+text);

		int strokeSizePX = convertDiptoPix(context, strokeSizeSP);

		Paint textPaint = new Paint();
		FontType fontType = FontType.BANANA_SPLIT;
		String font_path = fontType.getfontPath(locale);

		Typeface tf = font_path.isEmpty() ? Typeface.SANS_SERIF : Typeface.createFromAsset(context.getAssets(), font_path);


		textPaint.setAntiAlias(true);
		textPaint.setTypeface(tf);
		textPaint.setColor(colorFont);
		textPaint.setTextSize(fontSizePX);

		Paint strokePaint = new Paint ();
		strokePaint.setAntiAlias(true);
		strokePaint.setTypeface(tf);
		strokePaint.setTextSize(fontSizePX);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeSizePX);
		strokePaint.setColor(colorBorder);

		int width = (int) strokePaint.measureText(text)+strokeSizePX*3;
		Log.i("widget", "top "+ strokePaint.getFontMetricsInt().top + " bottom "+strokePaint.getFontMetricsInt().bottom);
		int height = fontSizePX + 2*strokeSizePX;
		Log.i("widget", "textWidth = "+ width + " height = "+height);

		Bitmap image = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(image);
		float shiftY = -strokePaint.getFontMetricsInt().top;

		canvas.drawText(text, strokeSizePX,shiftY, strokePaint);
		canvas.drawText(text, strokeSizePX,shiftY, textPaint);

		return image;
	}

	/**
	 * Uses sans-serif regardless of locale. The baseline at -top - bottom/2 shifts the text up by
	 * half the descent, with bottom/2 in integer division.
	 */
	public static Bitmap getFontBitmapWithBorderStandartDigital(Context context, String text, int colorFont, int colorBorder, float fontSize, int strokeSizeSP, Locale locale){
		Log.i("widget", "fontSizeSP="+fontSize + " strokeSize="+strokeSizeSP + " text="+text);
		int fontSizePX = convertDiptoPix(context, fontSize);
		Log.i("widget", "fontSizePX="+fontSizePX + " strokeSize="+strokeSizeSP + " text="+text);

		int strokeSizePX = convertDiptoPix(context, strokeSizeSP);

		Paint textPaint = new Paint();
		Typeface tf = Typeface.SANS_SERIF;

		textPaint.setAntiAlias(true);
		textPaint.setTypeface(tf);
		textPaint.setColor(colorFont);
		textPaint.setTextSize(fontSizePX);

		Paint strokePaint = new Paint ();
		strokePaint.setAntiAlias(true);
		strokePaint.setTypeface(tf);
		strokePaint.setTextSize(fontSizePX);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeSizePX);
		strokePaint.setColor(colorBorder);

		int width = (int) strokePaint.measureText(text)+strokeSizePX*3;
		Log.i("widget", "top "+ strokePaint.getFontMetricsInt().top + " bottom "+strokePaint.getFontMetricsInt().bottom);
		int height = fontSizePX + 2*strokeSizePX;
		Log.i("widget", "textWidth = "+ width + " height = "+height);

		Bitmap image = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(image);
		float shiftY = -strokePaint.getFontMetricsInt().top - strokePaint.getFontMetricsInt().bottom/2;

		canvas.drawText(text, strokeSizePX,shiftY, strokePaint);
		canvas.drawText(text, strokeSizePX,shiftY, textPaint);

		return image;
	}
	/**
	 * Only the stroke paint carries the shadow layer, so the shadow is cast by the outline.
	 * shadowSize, shadowdX and shadowdY are used as pixels without conversion, and the height adds
	 * shadowSize and shadowdY below the text.
	 */
	public static Bitmap getFontBitmapWithBorderShadowBananaSplit(Context context, String content,
																  int contentFontSize,
																  int contentColor,
																  int contentStrokeSize,
																  int contentStrokeColor,
																  int shadowSize,
																  int shadowColor,
																  int shadowdX,
																  int shadowdY,
																  Locale locale){
		int fontSizePX = convertDiptoPix(context, contentFontSize);

		int strokeSizePX = convertDiptoPix(context, contentStrokeSize);
		Log.i("widget_wlpr", "fontSizePX="+fontSizePX + " strokeSize="+strokeSizePX + " text="+content);

		Paint textPaint = new Paint();
		FontType fontType = FontType.BANANA_SPLIT;
		String font_path = fontType.getfontPath(locale);

		Typeface tf = font_path.isEmpty() ? Typeface.SANS_SERIF : Typeface.createFromAsset(context.getAssets(), font_path);


		textPaint.setAntiAlias(true);
		textPaint.setTypeface(tf);
		textPaint.setColor(contentColor);
		textPaint.setTextSize(fontSizePX);

		Paint strokePaint = new Paint ();
		strokePaint.setAntiAlias(true);
		strokePaint.setTypeface(tf);
		strokePaint.setTextSize(fontSizePX);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeSizePX);
		strokePaint.setColor(contentStrokeColor);
		strokePaint.setShadowLayer(shadowSize,shadowdX,shadowdY,shadowColor);

		int width = (int) strokePaint.measureText(content)+strokeSizePX*3;
		Log.i("widget_wlpr", "top "+ strokePaint.getFontMetricsInt().top + " bottom "+strokePaint.getFontMetricsInt().bottom);
		int height = fontSizePX + strokeSizePX + shadowSize +shadowdY;
		Log.i("widget_wlpr", "textWidth = "+ width + " height = "+height);

		Bitmap image = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(image);
		float shiftY = -strokePaint.getFontMetricsInt().top;

		canvas.drawText(content, strokeSizePX,shiftY, strokePaint);
		canvas.drawText(content, strokeSizePX,shiftY, textPaint);

		return image;
	}


	/**
	 * Like the compact Banana Split variant but with the American Typewriter bold asset and three
	 * stroke widths of height instead of two.
	 */
	public static Bitmap getFontBitmapWithBorderAmericanBold(Context context, String text, int colorFont, int colorBorder, float fontSize, int strokeSizeSP, Locale locale){
		Log.i("widget", "fontSizeSP="+fontSize + " strokeSize="+strokeSizeSP + " text="+text);
		int fontSizePX = convertDiptoPix(context, fontSize);
		Log.i("widget", "fontSizePX="+fontSizePX + " strokeSize="+strokeSizeSP + " text="+text);

		int strokeSizePX = convertDiptoPix(context, strokeSizeSP);

		Paint textPaint = new Paint();
		FontType fontType = FontType.AMERICAN_TYPE_BOLD;
		String font_path = fontType.getfontPath(locale);

		Typeface tf = font_path.isEmpty() ? Typeface.SANS_SERIF : Typeface.createFromAsset(context.getAssets(), font_path);


		textPaint.setAntiAlias(true);
		textPaint.setTypeface(tf);
		textPaint.setColor(colorFont);
		textPaint.setTextSize(fontSizePX);

		Paint strokePaint = new Paint ();
		strokePaint.setAntiAlias(true);
		strokePaint.setTypeface(tf);
		strokePaint.setTextSize(fontSizePX);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeSizePX);
		strokePaint.setColor(colorBorder);

		int width = (int) strokePaint.measureText(text)+strokeSizePX*3;
		Log.i("widget", "top "+ strokePaint.getFontMetricsInt().top + " bottom "+strokePaint.getFontMetricsInt().bottom);
		int height = Math.round(fontSizePX*0.6f) + 3*strokeSizePX;
		Log.i("widget", "textWidth = "+ width + " height = "+height);

		Bitmap image = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(image);
		float shiftY = height -strokeSizePX*1.5f;

		canvas.drawText(text, strokeSizePX,shiftY, strokePaint);
		canvas.drawText(text, strokeSizePX,shiftY, textPaint);

		return image;
	}


	/**
	 * Truncates toward zero: at density 1.5, 3 dip gives 4.5 and returns 4.
	 */
	public static int convertDiptoPix(Context context, float dip){	
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}
}
