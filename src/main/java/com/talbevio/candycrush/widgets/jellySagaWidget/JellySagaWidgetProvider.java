/*
 * Builds the widget's layout and makes a tap on its image open JellySagaWidgetActivity, applying
 * the same views to every id passed in.
 */
package com.talbevio.candycrush.widgets.jellySagaWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talbevio.candycrush.R;

public class JellySagaWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.ccs_wdgt_jelly_widget);

		Intent intent = new Intent(context, JellySagaWidgetActivity.class);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT means repeated updates reuse one matching
		// PendingIntent instead of creating new ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.widget_image, pendingIntent);

		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}
}
