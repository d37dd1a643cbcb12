/*
 * Stand-in for the app store's in-app billing service (no store runs here). It answers unpaid, always:
 * every product is listed at one price, nothing is owned and a purchase does not go through.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class InAppStore {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    private static final String PRICE = "$0.99";

    private static InAppStore instance;

    public static InAppStore getInstance() {
        if (instance == null) {
            instance = new InAppStore();
        }
        return instance;
    }

    public boolean isOwned(String sku) {
        return false;
    }

    public String getPrice(String sku) {
        return PRICE;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnPurchaseFinishedListener listener) {
        Log.i("InAppStore", "purchase " + sku + " refused");
        listener.onPurchaseFinished(sku, false);
    }

    /** No store screen is started, so no result belongs to the store. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
