/*
 * Each update points the ccs_shop view of the shop layout at CcsShopWidgetActivity and applies the
 * result to all given widget ids. The activity does the tracking and opens the shop page.
 */
package com.talbevio.candycrush.widgets.ccsShop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talbevio.candycrush.R;

public class CcsShopWidget extends AppWidgetProvider 
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
	    final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.ccs_wdgt_shop);
	    
        Intent intent = new Intent(context, CcsShopWidgetActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The click target here is ccs_shop rather than widget_image, so this id must exist in the
        // ccs_wdgt_shop layout.
        remoteViews.setOnClickPendingIntent(R.id.ccs_shop, pi);       
	    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);	    
	}
}
