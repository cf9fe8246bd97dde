/*
 * Application settings read from server JSON through Gson. Annotated fields take the quoted JSON
 * key, and the rest are matched by their own upper-case names. Getters only return stored values,
 * except maxPartFromAssumeByBonus, which derives one from two bonus numbers. The flags and strings
 * cover bonus texts and amounts, delivery, operator calls, SMS confirmation, waiter codes, zones
 * and payment kinds.
 */
package ru.quarorel.dpsorder.server.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class AppSettings {

    @SerializedName("BONUS_PROGRAM_TEXT")
    private String bonusProgramText;

    /**
     * No annotation here, so Gson matches the JSON key IS_BONUS_CARD_FIELD to the field name
     * exactly; renaming this field or any other unannotated upper-case field breaks its mapping.
     */
    private boolean IS_BONUS_CARD_FIELD;

    private boolean ACTION_HIDE_WITH_DONE_CONDITION;

    private String BONUS_TITLE_FOR_REFERAL;

    private String BONUS_TEXT_FOR_REFERAL;

    private String BONUS_REFERAL_DESCRIPTION;

    private int BONUS_FOR_REFER;

    private int BONUS_FOR_REFERAL;

    private int BONUS_RUBLE_POINTS;

    private int BONUS_MAX_PAYMENT;

    @SerializedName("DELIVERY")
    private boolean delivery;

    @SerializedName("CALL_OPERATOR")
    private boolean operator;

    private boolean TELE2SMS_CONFIRM;

    @SerializedName("WAITER_CODE")
    private boolean waiterCode;

    @SerializedName("IS_ZONES")
    private boolean geoZone;

    @SerializedName("LABEL_WAITER_CODE")
    private String labelWaiterCode;

    @SerializedName("PAYMENT_CASH")
    private boolean paymentCash;

    @SerializedName("PAYMENT_CARD")
    private boolean paymentCard;

    @SerializedName("PAYMENT_CARD_COURIER")
    private boolean paymentCardCourier;

    @SerializedName("PAYMENT_BONUS")
    private boolean paymentBonus;

    @SerializedName("PAYMENT_APPLE_PAY")
    private boolean paymentApplePay;

    /**
     * The JSON key PAYMENT_ANDROID_PAY fills the field that isPaymentGooglePay returns.
     */
    @SerializedName("PAYMENT_ANDROID_PAY")
    private boolean paymentGooglePay;

    @SerializedName("PAYMENT_SAMSUNG_PAY")
    private boolean paymentSamsungPay;

    @SerializedName("PAYMENT_SYSTEM_TYPE")
    private String paymentMainGateway;

    @SerializedName("PAYMENT_ANDROID_MERCHANT_ID")
    private String paymentMainMerchantId;

    @SerializedName("PAYMENT_ON_ACCOUNT")
    private boolean paymentOnAccount;

    public String getBonusProgramText() {
        return bonusProgramText;
    }

    public boolean isBonusCardField() {
        return IS_BONUS_CARD_FIELD;
    }

    public boolean isActionHideWithDoneCondition() {
        return ACTION_HIDE_WITH_DONE_CONDITION;
    }

    public String getBonusTitleForReferal() {
        return BONUS_TITLE_FOR_REFERAL;
    }

    public String getBonusTextForReferal() {
        return BONUS_TEXT_FOR_REFERAL;
    }

    public String getBonusReferalDescription() {
        return BONUS_REFERAL_DESCRIPTION;
    }

    public int getBonusForRefer() {
        return BONUS_FOR_REFER;
    }

    public int getBonusForReferal() {
        return BONUS_FOR_REFERAL;
    }

    public int getBonusRublePoints() {
        return BONUS_RUBLE_POINTS;
    }

    public int getBonusMaxPayment() {
        return BONUS_MAX_PAYMENT;
    }

    /**
     * Divides the maximum payment by the points rate in double arithmetic, so 500 and 100 give
     * 5.0. The 1.0 factor stops integer division, which would turn 7 and 2 into 3 instead of 3.5.
     * A zero BONUS_RUBLE_POINTS yields Infinity, or NaN when both values are zero, and never
     * throws.
     */
    public double maxPartFromAssumeByBonus() {
        return 1.0 * BONUS_MAX_PAYMENT / BONUS_RUBLE_POINTS;
    }

    /**
     * Returns the TELE2SMS_CONFIRM flag under a different name.
     */
    public boolean isSmsRegistrationAvailable() {
        return TELE2SMS_CONFIRM;
    }

    public boolean isWaiterCode() {
        return waiterCode;
    }

    public boolean isGeoZone() {
        return geoZone;
    }

    /**
     * Null when the JSON has no LABEL_WAITER_CODE key.
     */
    @Nullable
    public String getLabelWaiterCode() {
        return labelWaiterCode;
    }

    public boolean isPaymentCash() {
        return paymentCash;
    }

    public boolean isPaymentCard() {
        return paymentCard;
    }

    public boolean isPaymentCardCourier() {
        return paymentCardCourier;
    }

    public boolean isPaymentBonus() {
        return paymentBonus;
    }

    public boolean isPaymentApplePay() {
        return paymentApplePay;
    }

    public boolean isPaymentGooglePay() {
        return paymentGooglePay;
    }

    public boolean isPaymentSamsungPay() {
        return paymentSamsungPay;
    }

    public String getPaymentMainGateway() {
        return paymentMainGateway;
    }

    public String getPaymentMainMerchantId() {
        return paymentMainMerchantId;
    }

    public boolean isPaymentOnAccount() {
        return paymentOnAccount;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public boolean isOperator() {
        return operator;
    }
}
