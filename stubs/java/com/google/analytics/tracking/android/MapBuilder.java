/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.MapBuilder), a jar that no
 * registry here serves. Builds the parameter map of one e-commerce hit (transaction or item) with the
 * measurement protocol's parameter names; null values are left out.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> mMap = new HashMap<>();

    private MapBuilder() {
    }

    public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
                                               Double tax, Double shipping, String currencyCode) {
        return new MapBuilder()
                .set("&t", "transaction")
                .set("&ti", transactionId)
                .set("&ta", affiliation)
                .set("&tr", revenue)
                .set("&tt", tax)
                .set("&ts", shipping)
                .set("&cu", currencyCode);
    }

    public static MapBuilder createItem(String transactionId, String name, String sku, String category,
                                        Double price, Long quantity, String currencyCode) {
        return new MapBuilder()
                .set("&t", "item")
                .set("&ti", transactionId)
                .set("&in", name)
                .set("&ic", sku)
                .set("&iv", category)
                .set("&ip", price)
                .set("&iq", quantity)
                .set("&cu", currencyCode);
    }

    private MapBuilder set(String key, Object value) {
        if (value != null) {
            mMap.put(key, String.valueOf(value));
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(mMap);
    }
}
