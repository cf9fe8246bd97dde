/*
 * Stand-in for com.google.android.gms.wallet.PaymentDataRequest of play-services-wallet (Google
 * Pay, not served by any Maven registry): keeps the request's JSON.
 */
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
