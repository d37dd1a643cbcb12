/*
 * Records a click, opens the shop web page with a view intent, and finishes immediately.
 */
package com.talbevio.candycrush.widgets.ccsShop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talbevio.analytics.TrackingHelper;

public class CcsShopWidgetActivity extends Activity {
     
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startIntent(this);
        finish();
    }

    private void startIntent(Context context) {
        // Any exception is swallowed, including one from the tracking call or from having no app
        // that can handle the view intent, so finish still runs.
        try {
            TrackingHelper.widgetKingClick(this, "Candy Crush Store");
            Uri uri = Uri.parse("http://shop.candycrushsaga.com/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);            
        } catch(Exception ex) {
        }
    }
}
