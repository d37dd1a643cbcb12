/*
 * Shows the pages of a SettingsAdapter in a ViewPager under a row of equal-width text tabs, one
 * per page, kept in step both ways. A tab click moves the pager, and a page change recolors the
 * tabs through selectTab. The screen opens on the stored start tab and resets that setting to 0.
 * It forces portrait when the configuration turns landscape but landscape is unavailable, and it
 * hands activity results to BillingClient first.
 */
package com.talbevio.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevio.billing.BillingClient;
import com.talbevio.graphics.system.ResolutionFileResolver;
import com.talbevio.graphics.system.ScreenScaleHelper;
import com.talbevio.launcher.R;
import com.talbevio.settings.adapters.SettingsAdapter;

/**
 * The settings screen: the pages of SettingsAdapter under a row of tabs with their titles.
 * Purchase results go through BillingClient.
 */
public class SettingsDialog extends FragmentActivity {

	public static final String TAG = "settings";

	private ViewPager vpSettings;
	private LinearLayout tabs;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				&& !ScreenScaleHelper.getInstance().landscapeAvail()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.hide();
		}
		// The resolver gets its context before the layout and pages are built.
		ResolutionFileResolver.getInstance().setContext(this);

		setContentView(R.layout.launcher_settings_dialog);

		vpSettings = (ViewPager) findViewById(R.id.vp_settings);
		SettingsAdapter settingsAdapter = new SettingsAdapter(
				getSupportFragmentManager(), this);
		vpSettings.setAdapter(settingsAdapter);

		tabs = (LinearLayout) findViewById(R.id.tabs);
		for (int i = 0; i < settingsAdapter.getCount(); i++) {
			// i changes on every pass, so the anonymous listener captures this final copy, and
			// each tab jumps to its own page.
			final int position = i;
			TextView tab = new TextView(this);
			tab.setText(settingsAdapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vpSettings.setCurrentItem(position);
				}
			});
			// A width of 0 with weight 1 splits the row evenly among the tabs.
			tabs.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		vpSettings.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});

		// The stored start tab serves one opening (after a new pattern it is the screen lock tab).
		int startTab = Settings.getSettingsStartTab(this);
		// The value is written back before the pager moves, so the next opening starts at tab 0
		// unless a tab is stored again, as StartApp's -Dtab does.
		Settings.setSettingsStartTab(this, 0);
		vpSettings.setCurrentItem(startTab);
		// The tab is read back from the pager because the pager clamps an out-of-range item: a
		// stored 5 with 3 pages shows page 2. selectTab is called directly because moving to the
		// page already shown, such as 0, fires no onPageSelected.
		selectTab(vpSettings.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(getResources().getColor(i == position
					? R.color.settings_tabs_text : R.color.settings_tabs_text_deactivate));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "requestCode=" + requestCode + " resultCode" + resultCode);

		// Pass on the activity result to the helper for handling
		if (!BillingClient.getInstance().handleActivityResult(requestCode,
				resultCode, data)) {
			// The default handling only sees results for which BillingClient returned false.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
