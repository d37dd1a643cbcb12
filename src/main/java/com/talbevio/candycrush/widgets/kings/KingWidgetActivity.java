/*
 * Records a widget tap in analytics, opens a fixed web page through a view intent, and finishes at
 * once.
 */
package com.talbevio.candycrush.widgets.kings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talbevio.analytics.TrackingHelper;

public class KingWidgetActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startIntent(this);
		finish();
	}

	private void startIntent(Context context) {
		TrackingHelper.widgetKingClick(this, "King.com");
		// Any failure to start the intent, such as no app being able to open the link, is
		// swallowed, so the activity still finishes.
		try {
			Uri uri = Uri.parse("https://king.com/");
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		} catch (Exception e) {

		}
	}
}
