/*
 * Drives a home-screen widget that rotates among three shop preview images every ten seconds, with
 * a button that opens MoreWallpapersActivity. Screen and home-screen broadcasts switch the static
 * canUpdate flag. While it is on, initAppWidget rebuilds the RemoteViews, sets the next preview,
 * attaches cached text bitmaps and makes sure a timer runs. reDrawWidget then pushes those views
 * to every instance of this provider. Each timer tick posts to the main thread and calls
 * updateAppWidget; once canUpdate is false, the tick instead cancels its task and sets
 * timerStoped, so the next checkTimer starts a fresh one.
 */
package com.talbevio.candycrush.widgets.moreWallpapers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.FontBitmap;

import java.util.Timer;
import java.util.TimerTask;

public class MoreWallpaperWidgetProvider extends AppWidgetProvider {

	/**
	 * Index of the current preview: 0 means none has been chosen yet, and 2 to 4 map to the three
	 * preview drawables.
	 */
	private int wallpaperId = 0;
	public static final String TAG = "wdgt_wlpr";

	/**
	 * Context from the last callback. updateAppWidget and reDrawWidget depend on it, because the
	 * timer path has no context of its own.
	 */
	private Context mContext;

	private RemoteViews mRemoteViews;

	/**
	 * Static, so every provider object sees the same timer. initUpdater cancels any existing timer
	 * before replacing it.
	 */
	private static Timer timer;

	/**
	 * Gates every redraw and timer tick. It is set true by screen-on, home-on, onUpdate and
	 * onEnabled, and false by the matching off events, by onDisabled and by onDeleted when no
	 * instances remain.
	 */
	private static boolean canUpdate = false;
	/**
	 * Set by a tick that found canUpdate false and cancelled its own task. The Timer object then
	 * stays non-null, so checkTimer needs this flag to know a new task is required.
	 */
	private static boolean timerStoped = false;

	public static final String ACTION_HOME_SCREEN_ON = "com.talbevio.launcher.action.HOME_SCREEN_ON";
	public static final String ACTION_HOME_SCREEN_OFF = "com.talbevio.launcher.action.HOME_SCREEN_OFF";

	/**
	 * Rendered text bitmaps, built once and reused across rebuilds. They are cleared on a locale
	 * change so the next build uses the new strings, and recycled when the last instance is
	 * removed.
	 */
	private static Bitmap btmGetMoreWlpr;
	private static Bitmap btmpGetBtn;

	public static String getClassName(Context context) {
		return context.getPackageName()
				+ ".widgets.moreWallpapers.MoreWallpaperWidgetProvider";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		this.mContext = context;
		String action = intent.getAction();
		Log.i(TAG, "onReceive " + action);
		// Screen-on or home-on re-enables updates, but the widget is rebuilt only when at least
		// one instance is placed.
		if (action.equals(ACTION_HOME_SCREEN_ON)
				|| action.equals(Intent.ACTION_SCREEN_ON)) {
			canUpdate = true;
			int countWidgets = getCountWidgets(context);
			if (countWidgets > 0) {
				initAppWidget(context);
				reDrawWidget();
			}
		} else if (action.equals(ACTION_HOME_SCREEN_OFF)
				|| action.equals(Intent.ACTION_SCREEN_OFF)) {
			canUpdate = false;
		}  else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
			// Dropping the cached bitmaps makes updateImages render them again in the new
			// language. If canUpdate is false, updateAppWidget does nothing, so the new text waits
			// for the next screen-on.
			btmGetMoreWlpr = null;
			btmpGetBtn = null;
			updateAppWidget();
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		Log.i(TAG, "onUpdate");
		this.mContext = context;
		canUpdate = true;
		initAppWidget(context);
		reDrawWidget();
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.i(TAG, "onDeleted");
		TrackingHelper.wallpaperWidgetRemove(context);
		Log.i(TAG, "onDeleted-1");
		int countWidgets = getCountWidgets(context);
		Log.i(TAG, "onDeleted-2");
		// The shared bitmaps are recycled and the timer stopped only when no instance remains;
		// removing one of several keeps them.
		if (countWidgets == 0) {
			canUpdate = false;
			Log.i(TAG, "onDeleted-3");

			if (btmGetMoreWlpr != null) {
				btmGetMoreWlpr.recycle();
				btmGetMoreWlpr = null;
			}
			Log.i(TAG, "onDeleted-4");
			if (btmpGetBtn != null) {
				btmpGetBtn.recycle();
				btmpGetBtn = null;
			}
			Log.i(TAG, "onDeleted-5");
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	/** 
	 * This method called when the first widget instance is added to the home screen.
	 */
	@Override
	public void onEnabled(Context context) {
		Log.i(TAG, "onEnabled");
		this.mContext = context;
		canUpdate = true;
		TrackingHelper.wallpaperWidgetAdd(mContext);
	}

	/**
	 * This method called when the last widget instance is removed from the home screen.
	 */
	@Override
	public void onDisabled(Context context) {
		Log.i(TAG, "onDisabled");
		canUpdate = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void checkTimer() {
		Log.i(TAG, "checkTimer timer=" + timer);
		// A new task is scheduled if no timer exists yet or the last tick cancelled its own task;
		// otherwise the running timer keeps going.
		if (timer == null || timerStoped) {
			timerStoped = false;
			initUpdater();
		}
	}

	private void updateAppWidget() {
		if (canUpdate) {
			Log.i(TAG, "updateAppWidget");
			initAppWidget(mContext);
			reDrawWidget();
		}
	}

	private void reDrawWidget() {
		Log.i(TAG, "reDrawWidget canUpdate" + canUpdate);
		if (canUpdate) {
			try {
				if (mContext != null) {
					String classname = getClassName(mContext);
					Log.i(TAG, "reDrawWidget start " + classname);
					AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(mContext);
					// Targets every instance of this provider at once through its component name,
					// rather than a list of widget ids.
					ComponentName thisWidget = new ComponentName(
							mContext.getPackageName(), classname);
					appWidgetManager
							.updateAppWidget(thisWidget, mRemoteViews);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "error =" + e.getMessage());
			}
		}
	}

	private void initAppWidget(Context context) {
		mRemoteViews = new RemoteViews(context.getPackageName(),
				R.layout.ccs_wdgt_more_wallpaper);
		Intent intent = new Intent(context, MoreWallpapersActivity.class);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mRemoteViews.setOnClickPendingIntent(
				R.id.ccs_wdgt_more_wlprs_get_grn_btn, pendingIntent);

		// The preview is advanced and the text bitmaps are attached to the fresh RemoteViews
		// before the timer check, so each rebuild, whether from a broadcast or a tick, shows the
		// next preview.
		updateWallpaperImg();
		updateImages(context);
		checkTimer();

	}

	private void updateImages(Context context) {
		if (mRemoteViews != null) {

			// Each bitmap is rendered only when its cache is empty. The string, sizes, colors and
			// shadow offsets all come from resources, so they follow the current locale and
			// configuration.
			if (btmGetMoreWlpr == null) {
				String strGetMrWlpr = context
						.getString(R.string.ccs_w_m_wlpr_get_more_wlprs);
				Integer intGetMrWlprTextSize = context.getResources()
						.getInteger(
								R.integer.ccs_wdgt_m_wlpr_get_more_text_size);
				Integer intGetMrWlprTextStrokeSize = context.getResources()
						.getInteger(
								R.integer.ccs_wdgt_m_wlpr_get_more_text_stroke_size);
				int colorGetMrWlprText = context.getResources().getColor(
						R.color.ccs_wdgt_m_wlpr_get_more_text_color);
				int colorGetMrWlprTextStroke = context.getResources().getColor(
						R.color.ccs_wdgt_m_wlpr_get_more_text_stroke_color);
				int colorGetMrWlprTextShadow = context.getResources().getColor(
						R.color.ccs_wdgt_m_wlpr_get_more_text_shadow_color);
				int intGetMrWlprTextShadowSize = context
						.getResources()
						.getDimensionPixelSize(
								R.dimen.ccs_wdgt_m_wlpr_get_btn_text_shadow_size);
				int intGetMrWlprTextShadowX = context
						.getResources()
						.getDimensionPixelSize(
								R.dimen.ccs_wdgt_m_wlpr_get_btn_text_shadow_x);
				int intGetMrWlprTextShadowY = context
						.getResources()
						.getDimensionPixelSize(
								R.dimen.ccs_wdgt_m_wlpr_get_btn_text_shadow_y);
				btmGetMoreWlpr = FontBitmap
						.getFontBitmapWithBorderShadowBananaSplit(context,
								strGetMrWlpr, intGetMrWlprTextSize,
								colorGetMrWlprText, intGetMrWlprTextStrokeSize,
								colorGetMrWlprTextStroke,
								intGetMrWlprTextShadowSize,
								colorGetMrWlprTextShadow,
								intGetMrWlprTextShadowX, intGetMrWlprTextShadowY,
								null);
			}
			mRemoteViews.setImageViewBitmap(R.id.ccs_wdgt_more_wlprs_text,
					btmGetMoreWlpr);

			if (btmpGetBtn == null) {
				String strGetBtn = context
						.getString(R.string.ccs_w_m_wlpr_get_btn);
				Integer intGetBtnTextSize = context.getResources().getInteger(
						R.integer.ccs_wdgt_m_wlpr_get_btn_text_size);
				Integer intGetBtntStrokeSize = context.getResources()
						.getInteger(
								R.integer.ccs_wdgt_m_wlpr_get_btn_text_stroke_size);
				int colorGetBtnText = context.getResources().getColor(
						R.color.ccs_wdgt_m_wlpr_get_btn_grn_text_color);
				int colorGetBtnTextStroke = context
						.getResources()
						.getColor(
								R.color.ccs_wdgt_m_wlpr_get_btn_grn_text_stroke_color);

				btmpGetBtn = FontBitmap.getFontBitmapWithBorderBananaSplit2(
						context, strGetBtn, colorGetBtnText,
						colorGetBtnTextStroke, intGetBtnTextSize,
						intGetBtntStrokeSize, null);
			}
			mRemoteViews.setImageViewBitmap(
					R.id.ccs_wdgt_more_wlprs_get_grn_text, btmpGetBtn);
		}
	}

	private void updateWallpaperImg() {
		if (canUpdate && mRemoteViews != null) {
			// Cycles 2, 3, 4, 2, and so on. From 0 (the first call) or from 4 it resets to 2;
			// otherwise it adds one, so for example 3 becomes 4 and shows the third preview.
			if (wallpaperId == 0 || wallpaperId >= 4) {
				wallpaperId = 2;
			} else {
				wallpaperId += 1;
			}
			int imgWlpr = 0;
			switch (wallpaperId) {
			case 2:
				imgWlpr = R.drawable.shop_preview_1;
				break;
			case 3:
				imgWlpr = R.drawable.shop_preview_2;
				break;
			case 4:
				imgWlpr = R.drawable.shop_preview_3;
				break;
			}
			mRemoteViews.setImageViewResource(R.id.ccs_wdgt_more_wlprs_imagewlpr,
					imgWlpr);

		}
	}

	private void initUpdater() {
		final Handler handler = new Handler();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				Log.i(TAG, "TimerTask run");
				// The Timer runs on its own thread, so each tick is posted through a Handler
				// created on the thread that called initUpdater, the main thread for receiver
				// callbacks, before widget state is touched.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "TimerTask handler run");
						if (!canUpdate) {
							// stops the enclosing TimerTask
							cancel();
							timerStoped = true;
						} else {
							updateAppWidget();
						}
					}
				});
			}
		};
		// An older timer is cancelled first so its task stops ticking alongside the new one.
		if (timer == null) {
			timer = new Timer();
		} else {
			timer.cancel();
			timer = new Timer();
		}
		// The first tick comes 10 seconds after scheduling and then one every 10 seconds; at a
		// fixed rate, ticks delayed by a stall run back to back to catch up.
		timer.scheduleAtFixedRate(doAsynchronousTask, 10000, 10000);
	}

	private int getCountWidgets(Context context) {
		int countWidgets = 0;
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		if (appWidgetManager != null) {
			String classname = getClassName(context);
			ComponentName thisWidget = new ComponentName(
					context.getPackageName(), classname);
			// The count is the number of placed instances of this provider, and 0 if the manager
			// is unavailable.
			int[] ids = appWidgetManager.getAppWidgetIds(thisWidget);
			countWidgets = ids.length;
		}
		Log.i(TAG, "ids countWidgets =" + countWidgets);
		return countWidgets;
	}
}
