/*
 * Stand-in for the app store's in-app billing service (no store runs here). It answers unpaid:
 * every product is listed at one price, nothing is owned and a purchase does not go through. Only test code may call
 * setPaid(true), after which purchases go through and their products are owned.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class InAppStore {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    private static final String PRICE = "$0.99";

    private static InAppStore instance;
    private static boolean paid;
    private final Set<String> owned = new HashSet<String>();

    public static InAppStore getInstance() {
        if (instance == null) {
            instance = new InAppStore();
        }
        return instance;
    }

    /** For tests only. Turning it off also forgets what was bought. */
    public static void setPaid(boolean value) {
        paid = value;
        if (!value) {
            getInstance().owned.clear();
        }
    }

    public boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    public String getPrice(String sku) {
        return PRICE;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnPurchaseFinishedListener listener) {
        Log.i("InAppStore", "purchase " + sku + (paid ? " went through" : " refused"));
        if (paid) {
            owned.add(sku);
        }
        listener.onPurchaseFinished(sku, paid);
    }

    /** No store screen is started, so no result belongs to the store. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
