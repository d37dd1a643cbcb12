/*
 * Widget provider that starts and stops DigitalClockService. An update broadcast starts the
 * service, whose start command redraws the widget. A delete broadcast stops the service once
 * getWidgetCount finds no instances of this provider left. Enable and delete events are also
 * reported through TrackingHelper.
 */
package com.talbevio.candycrush.widgets.digitalclock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talbevio.analytics.TrackingHelper;

public class DigitalClockWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class runs first, so its per-action callbacks fire before the service handling
        // below.
        super.onReceive(context, intent);
        try {
            String action = intent.getAction();
            Log.i(DigitalClockService.TAG, "DC onReceive " + action);
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
                Log.i(DigitalClockService.TAG, "remove widgets");
                TrackingHelper.clockWidgetOffEvent(context);
                if (getWidgetCount(context) <= 0) {
                    Log.i(DigitalClockService.TAG, "remove widgets stopService!");
                    context.stopService(new Intent(context, DigitalClockService.class));
                }
            } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                Log.i(DigitalClockService.TAG, "startService!");
                context.startService(new Intent(context, DigitalClockService.class));
            } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
                TrackingHelper.clockWidgetOnEvent(context);
                Log.i(DigitalClockService.TAG, "enable widgets");
            } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_RESTORED)) {
                Log.i(DigitalClockService.TAG, "restored");
            }
        } catch (Exception ex) {
            Log.e(DigitalClockService.TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Counts the instances of the provider named by DigitalClockService.getClassName; returns 0
     * when the widget manager is unavailable.
     */
    private int getWidgetCount(Context context) {
        int countWidgets = 0;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager != null) {
            String className = DigitalClockService.getClassName(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), className));
            countWidgets = ids.length;
        }
        Log.i(DigitalClockService.TAG, "ids countWidgets =" + countWidgets);

        return countWidgets;
    }
}
