/*
 * Builds the widget's layout and makes a tap on its icon open KingWidgetActivity, applying the
 * same views to every widget id passed in.
 */
package com.talbevio.candycrush.widgets.kings;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talbevio.candycrush.R;

public class KingWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.ccs_wdgt_king);

		Intent intent = new Intent(context, KingWidgetActivity.class);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Only the view with id ico_king gets a click handler here, so the rest of the layout does
		// nothing on tap.
		remoteViews.setOnClickPendingIntent(R.id.ico_king, pendingIntent);

		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

}
