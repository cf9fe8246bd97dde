/*
 * Stand-in for com.google.android.gms.analytics.ecommerce.ProductAction of
 * play-services-analytics (not served by any Maven registry): keeps what is set on it and gives it
 * to a hit as parameters.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_ADD = "add";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DETAIL = "detail";
    public static final String ACTION_PURCHASE = "purchase";
    public static final String ACTION_REMOVE = "remove";

    private final Map<String, String> params = new HashMap<>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    private ProductAction put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public ProductAction setProductActionList(String listName) {
        return put("&pal", listName);
    }

    public ProductAction setTransactionId(String id) {
        return put("&ti", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("&ta", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("&tr", String.valueOf(revenue));
    }

    public ProductAction setTransactionShipping(double shipping) {
        return put("&ts", String.valueOf(shipping));
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        return put("&tcc", couponCode);
    }

    /** This action's values as hit parameters. */
    public Map<String, String> toParams() {
        return new HashMap<>(params);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
