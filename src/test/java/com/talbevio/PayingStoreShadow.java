package com.talbevio;

import android.app.Activity;

import com.android.vending.billing.InAppStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashSet;
import java.util.Set;

/**
 * A store that takes payment, for the tests of a bought theme only: a purchase goes through and its
 * product is owned. Use with instrumentedPackages = "com.android.vending.billing"; clear {@link #owned} after.
 */
@Implements(InAppStore.class)
public class PayingStoreShadow {

    public static final Set<String> owned = new HashSet<String>();

    @Implementation
    public boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    @Implementation
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            InAppStore.OnPurchaseFinishedListener listener) {
        owned.add(sku);
        listener.onPurchaseFinished(sku, true);
    }
}
