/*
 * Server reply to an order request, with a success flag, ids, a payment form URL, bank error
 * details and card-challenge data. Every field except success is nullable.
 */
package ru.quarorel.dpsorder.server.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class OrderResponse {

    public class GooglePayData {
        @Nullable
        public String orderId;
        @Nullable
        public String termUrl;
        @Nullable
        public String paReq;
        @Nullable
        public String acsUrl;
    }

    public class BankError {
        @Nullable
        public String code;
        @Nullable
        public String message;
    }

    public boolean success;

    @Nullable
    public String reason;

    /**
     * order_id and orderId are separate JSON keys, so either one, both or neither may be filled.
     */
    @Nullable
    public String order_id;

    @Nullable
    public String formUrl;

    @Nullable
    public String orderId;

    @Nullable
    @SerializedName("error")
    public OrderResponse.BankError bankErrorMessage;

    @Nullable
    public GooglePayData data;
}
