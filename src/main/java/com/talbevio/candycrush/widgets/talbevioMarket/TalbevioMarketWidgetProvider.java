/*
 * Shows a widget whose title is a rendered bitmap and whose whole layout launches a market app or
 * its store listing. onUpdate and the screen-on and locale broadcasts in onReceive each rebuild
 * mRemoteViews through initAppWidget and then push it with reDrawWidget, so that order matters.
 * The title bitmap is cached in the static titleBtmp. A locale change clears the cache so the text
 * is rendered again, and onDeleted recycles the bitmap when called with no ids.
 */
package com.talbevio.candycrush.widgets.talbevioMarket;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.MPackageManager;
import android.widget.RemoteViews;

import com.talbevio.candycrush.R;
import com.talbevio.candycrush.widgets.FontBitmap;

public class TalbevioMarketWidgetProvider extends AppWidgetProvider {
    /**
     * This custom action is handled the same way as ACTION_SCREEN_ON and triggers a rebuild and
     * redraw.
     */
    public static final String ACTION_HOME_SCREEN_ON            = "com.talbevio.launcher.action.HOME_SCREEN_ON";


    /**
     * Being static, the cache outlives any single receiver instance, so the title is rendered once
     * per process until it is cleared.
     */
    public static Bitmap            titleBtmp;

    /**
     * Both fields are set at the start of each callback, before reDrawWidget reads them.
     */
    private RemoteViews             mRemoteViews;
    private Context                 mContext;

    /* (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        // super.onReceive dispatches update and delete broadcasts to onUpdate and onDeleted, so
        // those run before the action checks below.
        super.onReceive(context, intent);

        mContext = context;

        String intentAction = intent.getAction();

        if (intentAction.equals(ACTION_HOME_SCREEN_ON) || intentAction.equals(Intent.ACTION_SCREEN_ON))
        {
            initAppWidget(context);
            reDrawWidget();
        }
        else if (intentAction.equals(Intent.ACTION_LOCALE_CHANGED))
        {
            // Clearing the cache makes updateImages render the title again from the newly
            // localized string.
            titleBtmp = null;

            initAppWidget(context);
            reDrawWidget();
        }

    }


    /* (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
    {
        mContext = context;

        initAppWidget(context);
        reDrawWidget();
    }


    /* (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onDeleted(android.content.Context, int[])
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) 
    {
        super.onDeleted(context, appWidgetIds);

        // Only a null or empty id array releases the bitmap; a deletion that passes ids keeps it
        // cached.
        if ((appWidgetIds == null) || (appWidgetIds.length == 0))
        {
            if (titleBtmp != null)
            {
                titleBtmp.recycle();
                titleBtmp = null;
            }
        }
    }


    private void reDrawWidget()
    {
        try 
        {
            if (mContext != null)
            {                       
                // The class name is built from the package name, so it matches only when this
                // provider sits under that package plus ".widgets.talbevioMarket". Updating by
                // ComponentName refreshes every instance of the provider.
                String className = mContext.getPackageName() + ".widgets.talbevioMarket.TalbevioMarketWidgetProvider";

                AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                ComponentName componentName = new ComponentName(mContext.getPackageName(), className);

                manager.updateAppWidget(componentName, mRemoteViews);
            }
        } 
        catch (Exception ex)
        {
            // Any failure during the update is printed and otherwise ignored.
            ex.printStackTrace();   
        }
    }


    private void initAppWidget(Context context)
    {
        // A fresh RemoteViews is built each time, so actions set on earlier views do not pile up.
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.ccs_wdgt_talbevio_market);

        // The pending intent is rebuilt here, so the installed check runs again on each redraw
        // rather than at tap time.
        mRemoteViews.setOnClickPendingIntent(R.id.ccs_wdgt_talbevio_market_main_layout, buildButtonPendingIntent(context));

        updateImages(context);
    }


    private void updateImages(Context context)
    {
        if (mRemoteViews != null)
        {
            // Once rendered, the cached bitmap is reused on later calls until onReceive clears it
            // after a locale change.
            if (titleBtmp == null)
            {
                String titleText = context.getString(R.string.ccs_wdgt_talbevio_market_title);
                Integer titleTextSize = context.getResources().getInteger(R.integer.ccs_wdgt_talbevio_market_title_text_size);
                Integer titleStrokeSize = context.getResources().getInteger(R.integer.ccs_wdgt_talbevio_market_title_text_stroke_size); 
                int titleColor = context.getResources().getColor(R.color.ccs_wdgt_aithemes_market_title_text_color);
                int titleStrokeColor = context.getResources().getColor(R.color.ccs_wdgt_aithemes_market_title_text_stroke_color);

                titleBtmp = FontBitmap.getFontBitmapWithBorderBananaSplit2(context, titleText, titleColor, titleStrokeColor, titleTextSize, titleStrokeSize, null);
            }
            
            // The bitmap is set on every call, cached or new, because mRemoteViews was just
            // recreated.
            mRemoteViews.setImageViewBitmap(R.id.ccs_wdgt_talbevio_market_title_id, titleBtmp);
        }
    }


    /**
     * Launches the market app when installed, otherwise its store listing. %3D is an encoded "=",
     * so the referrer reads e.g. utm_source=com.talbevio.candycrush.
     */
    private static PendingIntent buildButtonPendingIntent(Context context) 
    { 
        Intent launchIntent   = null;
        final String app_package = "com.talbevio.market";

        if (MPackageManager.isPackageInstalled(context, app_package)) 
        {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(app_package);
        } 
        else 
        {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            String url;
            try 
            {
                // Prefer the Play Store app when it is installed, otherwise fall back to the web store
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                url = "market://details?id=" + app_package + "&referrer=utm_source%3D" + context.getPackageName();
            } 
            catch (Exception ignore) 
            {
                url = "https://play.google.com/store/apps/details?id=" + app_package + "&referrer=utm_source%3D" + context.getPackageName();
            }
            launchIntent.setData(Uri.parse(url));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // With request code 0 and flags 0, an existing pending intent that matches this intent is
        // returned unchanged.
        return PendingIntent.getActivity(context, 0, launchIntent, 0);
    }

}
