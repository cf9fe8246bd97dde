package ru.quarorel.dpsorder.utils;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quarorel.dpsorder.server.model.Restaurant;

/**
 * Request objects of the Google Pay API (version 2.0) for the wallet calls of the check screen:
 * cards of the usual networks, tokenized for the payment gateway of the restaurant, or of the app
 * settings when the restaurant takes no payments itself (Settings.getGooglePayGateway/Merchant).
 */
public final class GooglePayUtils {

    private static final String CURRENCY_CODE = "RUB";
    private static final String COUNTRY_CODE = "RU";

    private GooglePayUtils() {}

    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("MASTERCARD").put("VISA"));
        return new JSONObject()
                .put("type", "CARD")
                .put("parameters", parameters);
    }

    public static JSONObject getIsReadyToPayRequest() {
        try {
            return getBaseRequest()
                    .put("allowedPaymentMethods", new JSONArray().put(getBaseCardPaymentMethod()));
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number
            throw new IllegalStateException(e);
        }
    }

    /**
     * price is the order total in roubles as text, e.g. "450.0".
     */
    public static JSONObject getPaymentDataRequest(String price, @Nullable Restaurant restaurant) {
        try {
            return buildPaymentDataRequest(price, restaurant);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject buildPaymentDataRequest(String price, @Nullable Restaurant restaurant) throws JSONException {
        JSONObject tokenization = new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject()
                        .put("gateway", Settings.getGooglePayGateway(restaurant))
                        .put("gatewayMerchantId", Settings.getGooglePayMerchant(restaurant)));
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod()
                .put("tokenizationSpecification", tokenization);
        JSONObject transactionInfo = new JSONObject()
                .put("totalPrice", price)
                .put("totalPriceStatus", "FINAL")
                .put("countryCode", COUNTRY_CODE)
                .put("currencyCode", CURRENCY_CODE);
        return getBaseRequest()
                .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod))
                .put("transactionInfo", transactionInfo);
    }
}
