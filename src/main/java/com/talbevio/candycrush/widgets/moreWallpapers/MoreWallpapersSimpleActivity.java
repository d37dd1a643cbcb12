/*
 * Lists the themes of the current theme context in a ListView, each row built from a title and a
 * drawable id looked up by name. It also passes activity results to the billing client, which
 * consumes the ones it recognizes and leaves the rest to the default handling.
 */
package com.talbevio.candycrush.widgets.moreWallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.ResourcesUtils;
import android.widget.ListView;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.billing.BillingClient;
import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.moreWallpapers.adapters.ThemesAdapter;
import com.talbevio.candycrush.widgets.moreWallpapers.models.Theme;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.tmanager.ThemeManager;

import java.util.ArrayList;

public class MoreWallpapersSimpleActivity extends Activity {
	private boolean paused;

	public ThemesAdapter mthemesAdapter;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Same rule as the wallpaper activity: landscape is reverted to portrait when
		// ScreenScaleHelper reports no landscape support.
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
		TrackingHelper.setFromWidget(true);
		ResolutionFileResolver.getInstance().setContext(this);
		setContentView(R.layout.ccs_wdgt_mr_wlpr_dialog_theme_age);

		ListView lvThemes = (ListView) findViewById(R.id.ccs_wdgt_mr_wlpr_lvThemes);

		ArrayList<Theme> itemsList = loadThemes();

		mthemesAdapter = new ThemesAdapter(this, itemsList);

		lvThemes.setAdapter(mthemesAdapter);

	}

	private ArrayList<Theme> loadThemes() {

		Context ctx = ThemeManager.getInstance(this).getCurrentThemeContext();
		ctx.getAssets();

		String[] drawableNames = ThemeManager.getInstance(this).getThemeStringArray(
				"theme_ages_shop");
		String[] themeTitles = ThemeManager.getInstance(this).getThemeStringArray(
				"theme_ages_titles");

		ArrayList<Theme> themesList = new ArrayList<Theme>();

		// A missing drawable-name array yields an empty list. Otherwise the titles array must have
		// at least as many entries, because both are read with the same index.
		if (drawableNames != null) {

			for (int i = 0; i < drawableNames.length; i++) {
				// Names are resolved against the current theme's context, not this activity's, so
				// the ids come from the active theme's resources.
				int id = ResourcesUtils.getDrawableResId(ctx, drawableNames[i]);
				themesList.add(new Theme(themeTitles[i], id));
			}

		}

		return themesList;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is refreshed only when returning from a pause, not on the first resume after
		// onCreate, where it was just created.
		if (paused) {
			paused = false;
			mthemesAdapter.onResume();
			mthemesAdapter.notifyDataSetChanged();
		}
		Log.i("billing", "theme on resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		Log.i("billing", "theme on pause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("billing", "requestCode=" + requestCode + " resultCode"
				+ resultCode);

		// Pass on the activity result to the helper for handling
		if (!BillingClient.getInstance().handleActivityResult(requestCode,
				resultCode, data)) {
			// not handled by billing, so pass it to the default handling
			Log.d("billing", "onActivityResult false handled by IABUtil.");
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("billing", "onActivityResult handled by IABUtil.");
		}
	}
}
