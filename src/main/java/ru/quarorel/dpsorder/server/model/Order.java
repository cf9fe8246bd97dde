/*
 * Request body for placing an order. Most strings default to empty instead of null, and the client
 * marker fields default to mobile and Android. A static helper turns a payment method into the
 * server's integer code.
 */
package ru.quarorel.dpsorder.server.model;

import java.util.List;

import ru.quarorel.dpsorder.model.OrderPromotion;
import ru.quarorel.dpsorder.model.PaymentMethodsModel;

public class Order {

    /**
     * 1 - android
     */
    private static final int ANDROID = 1;

    public String appVersion;

    /**
     * Empty defaults mean unset text fields still go out as strings.
     */
    public String basket = "";
    public String comment = "";
    public String phone = "";
    public String street = "";
    public String house_number = "";
    public String litera = "";
    public String apartment = "";
    public String corpus = "";
    public String rest_name = "";
    public Integer city;
    public String name = "";
    public int cutlery = 0;
    public String pickup_time = "";
    public String codeword = "";
    public String change_from = "";
    public int points = 0;
    /**
     * An order with no explicit choice is paid in cash.
     */
    public PaymentMethodsModel.METHOD payment_type = PaymentMethodsModel.METHOD.CASH;
    public String payment_binding_id;
    public Integer is_delivery;
    public List<OrderPromotion> actions;

    /**
     * 1 - мобильный
     */
    public int is_mobile = 1;
    /**
     * Defaults to 1, like is_mobile.
     */
    public int is_call_back = 1;

    /**
     * Android
     */
    public int platform = ANDROID;

    /**
     * Maps a method to its server code, for example GOOGLE_PAY gives 5 and LINK gives 7. The
     * default label falls through to CASH, so any method not listed also returns 0.
     */
    public static int getPaymentServerType(PaymentMethodsModel.METHOD type) {
        switch (type) {
            default:
            case CASH:
                return 0;
            case CARD:
                return 1;
            case CARD_COURIER:
                return 2;
            case BONUS:
                return 3;
            case GOOGLE_PAY:
                return 5;
            case LINK:
                return 7;
        }
    }
}
