/*
 * Stand-in for com.google.android.gms.analytics.ecommerce.Product of play-services-analytics (not
 * served by any Maven registry): keeps what is set on it and gives it to a hit as parameters.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> values = new HashMap<>();

    private Product put(String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
        return this;
    }

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("nm", name);
    }

    public Product setCategory(String category) {
        return put("ca", category);
    }

    public Product setPrice(double price) {
        return put("pr", String.valueOf(price));
    }

    public Product setQuantity(int quantity) {
        return put("qt", String.valueOf(quantity));
    }

    public Product setPosition(int position) {
        return put("ps", String.valueOf(position));
    }

    /** This product's values as hit parameters under the given prefix, e.g. "&pr1" gives "&pr1id". */
    public Map<String, String> toParams(String prefix) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            params.put(prefix + entry.getKey(), entry.getValue());
        }
        return params;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
