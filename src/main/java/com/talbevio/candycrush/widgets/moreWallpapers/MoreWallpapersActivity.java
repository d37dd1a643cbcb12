/*
 * Full-screen activity opened from the wallpaper widget's button. It hides the action bar, status
 * bar and navigation bar, shows a ViewPager filled by SettingsAdapter, and passes activity results
 * to the billing client first. The style is reapplied on each resume that follows a pause. The
 * static mActivity exposes the current instance to other code.
 */
package com.talbevio.candycrush.widgets.moreWallpapers;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.billing.BillingClient;
import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.moreWallpapers.adapters.SettingsAdapter;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.graphics.system.ScreenScaleHelper;

public class MoreWallpapersActivity extends FragmentActivity {

	public static final String TAG = "shop";

	boolean paused = false;

	/**
	 * Holds the most recently created instance; set in onCreate, cleared in its onDestroy.
	 */
	public static Activity mActivity;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape, a device for which ScreenScaleHelper reports no landscape support is
		// forced back to portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (ScreenScaleHelper.getInstance().landscapeAvail()) {
				super.onConfigurationChanged(newConfig);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				super.onConfigurationChanged(newConfig);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		TrackingHelper.wallpaperWidgetClick(this);
		Log.i(TAG, "onCreate");
		initStyle();
		// Set before setContentView and the adapter are created, so anything they resolve through
		// it already has this activity as context.
		ResolutionFileResolver.getInstance().setContext(this);

		setContentView(R.layout.ccs_wdgt_mr_wlpr_fragment_activity_layout);

		ViewPager vpSettings = (ViewPager) findViewById(R.id.ccs_wdgt_mr_wlpr_vp);

		SettingsAdapter settingsAdapter = new SettingsAdapter(
				getSupportFragmentManager(), this);
		vpSettings.setAdapter(settingsAdapter);

	}

	private void initStyle() {
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.hide();
		}

		Window window = getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		hideNavBar();
	}

	public void hideNavBar() {
		// Posted through runOnUiThread, so the decor view is always changed on the UI thread; when
		// already on that thread, it runs at once.
		runOnUiThread(new Runnable() {
			@SuppressLint("InlinedApi")
			@Override
			public void run() {

				View v = MoreWallpapersActivity.this.getWindow()
						.getDecorView();
				// Flags stays 0 below Lollipop, so older versions keep their system bars. On newer
				// versions the bars are hidden and reappear only briefly when swiped in, because
				// of sticky immersive mode.
				int Flags = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					Flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				if (Flags > 0) {
					v.setSystemUiVisibility(Flags);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after onCreate skips this, since initStyle already ran there.
		if (paused) {
			paused = false;
			initStyle();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points to this instance, so a newer instance that was created
		// before this one is destroyed stays registered.
		if (mActivity == this) {
			mActivity = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "requestCode=" + requestCode + " resultCode" + resultCode);

		// Pass on the activity result to the helper for handling
		if (!BillingClient.getInstance().handleActivityResult(requestCode,
				resultCode, data)) {
			// not handled by billing, so pass it to the default handling
			Log.d(TAG, "onActivityResult false handled by IABUtil.");
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}
}
