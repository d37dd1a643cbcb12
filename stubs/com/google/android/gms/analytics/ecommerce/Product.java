/*
 * Stand-in for Google Play services analytics: a product of an ecommerce hit.
 */
package com.google.android.gms.analytics.ecommerce;

public class Product {
    private String id;
    private String name;

    public Product setId(String id) {
        this.id = id;
        return this;
    }

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        return id + ":" + name;
    }
}
