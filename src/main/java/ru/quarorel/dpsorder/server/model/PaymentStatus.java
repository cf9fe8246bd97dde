/*
 * Payment status reply: an overall status code plus nested payment details from the server.
 */
package ru.quarorel.dpsorder.server.model;

public class PaymentStatus {

    public int payment_order_status;
    public PaymentInfo payment_info;

    public static class PaymentInfo {
        /**
         * The capitalised field names match the JSON keys directly, since no SerializedName
         * annotation renames them.
         */
        public int OrderStatus;
        public String ErrorCode;
        public String ErrorMessage;
        public int Amount;
        public int depositAmount;
        public int authCode;
        public String OrderNumber;
        public String currency;
    }

}
