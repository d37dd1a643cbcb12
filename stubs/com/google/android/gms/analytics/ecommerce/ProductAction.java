/*
 * Stand-in for Google Play services analytics: the action of an ecommerce hit.
 */
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_PURCHASE = "purchase";

    private final String action;
    private String list;

    public ProductAction(String action) {
        this.action = action;
    }

    public ProductAction setProductActionList(String list) {
        this.list = list;
        return this;
    }

    @Override
    public String toString() {
        return list == null ? action : action + ":" + list;
    }
}
