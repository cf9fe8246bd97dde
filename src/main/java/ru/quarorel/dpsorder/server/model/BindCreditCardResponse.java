/*
 * Reply exposing an order id and a form URL through getters only.
 */
package ru.quarorel.dpsorder.server.model;

public class BindCreditCardResponse {

    private String orderId;

    private String formUrl;

    public String getOrderId() {
        return orderId;
    }

    public String getFormUrl() {
        return formUrl;
    }

}
