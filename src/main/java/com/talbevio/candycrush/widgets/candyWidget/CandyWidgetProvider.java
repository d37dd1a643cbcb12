/*
 * Each update attaches a tap handler to the layout's widget_image view and pushes that one
 * RemoteViews to every widget id. The tap starts CandyWidgetActivity, which does all of the launch
 * and store logic.
 */
package com.talbevio.candycrush.widgets.candyWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talbevio.candycrush.R;

public class CandyWidgetProvider extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.ccs_wdgt_candy_widget);

        Intent intent = new Intent(context, CandyWidgetActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent on each update
        // instead of adding another one.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.widget_image, pi);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

    }
}
