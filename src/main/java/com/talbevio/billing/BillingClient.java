package com.talbevio.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.InAppStore;
import com.talbevio.analytics.TrackingHelper;

/**
 * In-app purchases of themes: one store product per theme position.
 */
public class BillingClient {

    private static final String TAG = "billing";
    private static final int PURCHASE_REQUEST_CODE = 10001;

    public static final int STATE_OWNED = 0;
    public static final int STATE_NOT_OWNED = 1;

    private static BillingClient instance;

    private final InAppStore store = InAppStore.getInstance();
    private int purchasePosition = -1;

    public static BillingClient getInstance() {
        if (instance == null) {
            instance = new BillingClient();
        }
        return instance;
    }

    private static String getSku(int position) {
        return "theme_" + position;
    }

    /**
     * The first theme is free: it has no store product and counts as owned.
     */
    public int getPuchaseState(int position) {
        return position == 0 || store.isOwned(getSku(position)) ? STATE_OWNED : STATE_NOT_OWNED;
    }

    /**
     * The store's price of the theme, or null when it is owned.
     */
    public String getPrice(int position) {
        if (getPuchaseState(position) == STATE_OWNED) {
            return null;
        }
        return store.getPrice(getSku(position));
    }

    public void onBuyClicked(final int position, String title, String screenName, final Activity activity) {
        Log.i(TAG, "buy " + title + " from " + screenName);
        purchasePosition = position;
        TrackingHelper.wallpapersShopPurchaseInit(activity, position);
        store.launchPurchaseFlow(activity, getSku(position), PURCHASE_REQUEST_CODE,
                new InAppStore.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(String sku, boolean purchased) {
                        Log.i(TAG, "purchase finished " + sku + " purchased=" + purchased);
                        if (purchased) {
                            TrackingHelper.wallpapersShopPurchase(activity, position);
                        }
                    }
                });
    }

    /**
     * Called when the user is back from the purchase flow.
     */
    public void endPuchase() {
        Log.i(TAG, "end purchase " + purchasePosition);
        purchasePosition = -1;
    }

    /**
     * True when the result belonged to the purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return store.handleActivityResult(requestCode, resultCode, data);
    }
}
