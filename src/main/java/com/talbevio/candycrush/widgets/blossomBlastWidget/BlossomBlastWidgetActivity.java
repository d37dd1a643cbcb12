/*
 * A widget tap opens this activity, which launches the promoted app or opens a web link, then
 * finishes at once. The promoted app's package name comes from the "blossom_blast_package_name"
 * string resource. Per-package flags in one shared preferences file, keyed "WaitRun", "FirstClick"
 * or "WaitInstall" plus the package name, decide which TrackingHelper event is sent and are then
 * updated. Settings.rememberClick runs after startActivity on both paths.
 */
package com.talbevio.candycrush.widgets.blossomBlastWidget;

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

public class BlossomBlastWidgetActivity extends Activity 
{

    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Log.d("123123", "BlossomBlastWidgetActivity");
        startIntent(this);
        // finish runs right after startIntent has handed off to the target, so this activity never
        // stays on screen.
        finish();
    }

    private void startIntent(Context context)
    {
        Intent launchIntent   = null;
        final String app_package = ResourcesUtils.getResStringByStrId(context, "blossom_blast_package_name");

        if (MPackageManager.isPackageInstalled(context, app_package))
        {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(app_package);
            // Both branches use this file name and mode, so they read and write the same set of
            // flags.
            SharedPreferences lib = getSharedPreferences("com.talbevio.candycrush.promowidget", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

            boolean waitRun = lib.getBoolean("WaitRun" + app_package,false);

            // WaitRun takes priority over FirstClick. When it is set, one run event is sent and
            // the flag is cleared, so the next tap falls through to the FirstClick check instead.
            if (waitRun)
            {
                TrackingHelper.widgetCampaignRun(context, app_package);
                SharedPreferences.Editor editor = lib.edit();
                editor.putBoolean("WaitRun" + app_package,false);
                editor.commit();          
            }
            else
            {
                // FirstClick defaults to true, so an app found installed with no earlier store
                // redirect reports the installed event once. The store branch below sets
                // FirstClick to false in advance, so users who came through it skip this event.
                boolean firstClick = lib.getBoolean("FirstClick" + app_package,true);

                if (firstClick)
                {
                    TrackingHelper.widgetCampaignWasInstalled(context, app_package);
                    SharedPreferences.Editor editor = lib.edit();
                    editor.putBoolean("FirstClick" + app_package,false);
                    editor.commit(); 
                }
            }

        }
        else 
        {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            // The country code comes from the device locale, lowercased; for example, a US locale
            // gives "us".
            String country = getResources().getConfiguration().locale.getCountry().toLowerCase();
            String url = "http://adtrack.king.com/click?type=ad&network=talbevio&targetAppId=82&countryCode=" + country + "&creativeName=bbs_icon_skins&linkId=82-2";
            launchIntent.setData(Uri.parse(url));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            TrackingHelper.widgetKingClick(this, "Blossom Blast Saga Campaign widget"); 
            TrackingHelper.widgetCampaignClick(context, app_package);

            SharedPreferences lib = context.getSharedPreferences("com.talbevio.candycrush.promowidget", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = lib.edit();
            // WaitInstall marks the package as pending install. Clearing FirstClick in the same
            // commit stops the installed event from firing for this user later.
            editor.putBoolean("WaitInstall" + app_package,true);
            editor.putBoolean("FirstClick" + app_package,false);
            editor.commit(); 
        }

        startActivity(launchIntent);
        Settings.rememberClick(this, true);
    }
}
