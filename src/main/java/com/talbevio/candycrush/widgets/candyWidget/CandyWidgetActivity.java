/*
 * Opens the app named by the "dev_app_package_name" string resource when it is reported installed.
 * Otherwise it sends the user to that app's store listing and records a click with TrackingHelper.
 * The activity finishes straight away, and Settings.rememberClick runs after startActivity on both
 * paths.
 */
package com.talbevio.candycrush.widgets.candyWidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.MPackageManager;
import android.util.ResourcesUtils;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.settings.Settings;

public class CandyWidgetActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("123123", "CandyWidgetActivity");
        startIntent(this);
        finish();
    }

    private void startIntent(Context context){
        Intent launchIntent   = null;
        final String app_package = ResourcesUtils.getResStringByStrId(context, "dev_app_package_name");
        
        if (MPackageManager.isPackageInstalled(context, app_package)) {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(app_package);
        } else {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            String url;
            try {
                // Prefer the Play Store app when it is installed, otherwise fall back to the web store
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                // %3D is an encoded "=". For example, with a target of com.example.game, the
                // referrer reads utm_source=com.talbevio.candycrush.
                url = "market://details?id=" + app_package + "&referrer=utm_source%3D" + context.getPackageName();
            } catch (Exception ignore) {
                url = "https://play.google.com/store/apps/details?id=" + app_package + "&referrer=utm_source%3D" + context.getPackageName();
            }
            launchIntent.setData(Uri.parse(url));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // Only the store path records a click; launching an installed app sends no event.
            TrackingHelper.widgetKingClick(this, "Candy Crush Saga widget");            
        }
        
        startActivity(launchIntent);
        Settings.rememberClick(this, true);
    }
}
