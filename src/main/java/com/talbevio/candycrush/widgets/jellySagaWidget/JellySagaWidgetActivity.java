/*
 * Handles a tap on the promo widget and then closes. If the promoted app is installed, it launches
 * that app; if not, it opens a tracking web link for it. Along the way it reads and writes
 * per-package flags in a multi-process shared preferences file, and those flags decide which
 * analytics event is reported.
 */
package com.talbevio.candycrush.widgets.jellySagaWidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.MPackageManager;
import android.util.ResourcesUtils;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.settings.Settings;

public class JellySagaWidgetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("123123", "JellySagaWidgetActivity");
		startIntent(this);
		// Finishes right after the launch, so this activity never stays on screen.
		finish();
	}

	private void startIntent(Context context) {
		String packageName = ResourcesUtils.getResStringByStrId(context,
				"jelly_saga_package_name");
		Intent i = null;
		if (MPackageManager.isPackageInstalled(context, packageName)) {
			i = context.getPackageManager().getLaunchIntentForPackage(
					packageName);
			SharedPreferences preferences = getSharedPreferences(
					"com.talbevio.candycrush.promowidget",
					Context.MODE_MULTI_PROCESS);

			// When WaitRun is set for this package, a campaign run is reported once and the flag
			// is cleared, so later taps skip this.
			Boolean waitRun = preferences.getBoolean("WaitRun" + packageName,
					false);
			if (waitRun) {
				TrackingHelper.widgetCampaignRun(context, packageName);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("WaitRun" + packageName, false);
				editor.commit();
			} else {
				// FirstClick defaults to true, so the first tap on an already installed app
				// reports the install once. The not-installed branch below sets it to false
				// beforehand.
				Boolean firstClick = preferences.getBoolean("FirstClick"
						+ packageName, true);
				if (firstClick) {
					TrackingHelper
							.widgetCampaignWasInstalled(context, packageName);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("FirstClick" + packageName, false);
					editor.commit();
				}
			}
		} else {
			i = new Intent(Intent.ACTION_VIEW);
			String country = getResources().getConfiguration().locale
					.getCountry().toLowerCase();
			String url = "http://adtrack.king.com/click?type=ad&network=talbevio&targetAppId=79&countryCode="
					+ country
					+ "&creativeName=ccjs_icon_skins&linkId=79-2";
			i.setData(Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			TrackingHelper.widgetKingClick(this,
					"Candy Crush Jelly Saga widget");
			TrackingHelper.widgetCampaignClick(context, packageName);
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"com.talbevio.candycrush.promowidget",
					Context.MODE_MULTI_PROCESS).edit();
			// Marks the package as awaiting install and clears FirstClick, so a tap after a later
			// install does not report the install event.
			editor.putBoolean("WaitInstall" + packageName, true);
			editor.putBoolean("FirstClick" + packageName, false);
			editor.commit();
		}
		startActivity(i);
		Settings.rememberClick(this, true);
	}
}
