/*
 * Starts and stops WeatherUpdateService in response to app-widget broadcasts and reports widget on
 * and off events to TrackingHelper. An update broadcast starts the service, which redraws on every
 * start; the enabled broadcast logs an on event; the deleted broadcast logs an off event and stops
 * the service once getCountWidgets finds no remaining instances of this provider.
 */
package com.talbevio.candycrush.widgets.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talbevio.analytics.TrackingHelper;

/**
 * weather widget class
 */
public class WeatherWidgetProvider extends AppWidgetProvider {


    public static final String TAG = "wdgt_weather";


    /**
     * Replaces the base onReceive entirely, so only the three actions handled here have an effect.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, intent.getAction());
        // Any exception while handling the broadcast is logged and does not propagate.
        try {

            final String widgetAction = intent.getAction();
            if (intent.getAction().equals(
                    AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
                Log.v(TAG, "stopService");
                if (widgetAction.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
                    TrackingHelper.weatherWidgetOffEvent(context);
                }

                // The service keeps running while any instance remains and stops only when the
                // count reaches zero.
                if (getCountWidgets(context) <= 0) {
                    context.stopService(new Intent(context,
                            WeatherUpdateService.class));
                }


            } else if (widgetAction.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                Log.v(TAG, "startService");
                context.startService(new Intent(context,
                        WeatherUpdateService.class));
            }
            else if (intent.getAction().equals(
                    AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
                TrackingHelper.weatherWidgetOnEvent(context);
                }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Сообщает, сколько всего погодных виджетов на рабочем столе
     */
    private int getCountWidgets(Context context) {
        int countWidgets = 0;

        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager != null) {
            final String className = WeatherUpdateService.getClassName(context);
            final int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), className));
            countWidgets = ids.length;
        }

        Log.i(TAG, "ids countWidgets =" + countWidgets);

        return countWidgets;
    }
}
