/*
 * Serializable brand record holding texts, images, social and web links, nested menu items,
 * restaurants and search types, plus a promo counter. Public fields map to JSON by name. The
 * private fields use @SerializedName keys and are read through accessors, and the Boolean flags
 * and age-limit text also have setters.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.quarorel.dpsorder.model.BrandItemModel;

public class Brand implements Serializable {

    /**
     * Integer codes for payment kinds, numbered 0 to 7.
     */
    public static final int PAYMENT_CASH = 0;
    public static final int PAYMENT_CARD = 1;
    public static final int PAYMENT_CARD_COURIER = 2;
    public static final int PAYMENT_BONUS = 3;
    public static final int PAYMENT_APPLE_PAY = 4;
    public static final int PAYMENT_GOOGLE_PAY = 5;
    public static final int PAYMENT_SAMSUNG_PAY = 6;
    public static final int PAYMENT_ON_ACCOUNT = 7;

    public String id;

    public String name;

    public String description;

    public String short_description;

    public String image;

    public String label;

    public int order_by;

    /**
     * Starts at -1, which stays when no value is assigned.
     */
    public float distance = -1;

    public List<BrandItemModel> menu_items;

    public List<Restaurant> restaurants;

    public List<TypeSearch> types;

    public boolean to_restaurant;
    public boolean with_delivery;
    public String profile_instagram;
    public String profile_facebook;
    public String profile_vk;
    public String profile_twitter;
    public String profile_ok;
    public String website;
    public String logo;
    public PromoCount promo_count;

    /**
     * Returned as the same list by getPaymentTypes, and null if the JSON has no payment_types key.
     */
    @SerializedName("payment_types")
    private List<Integer> paymentTypes;

    /**
     * These Boolean fields are boxed, so they are null when their key is missing; unboxing a null
     * into a primitive boolean throws NullPointerException.
     */
    @SerializedName("is_label_active")
    private Boolean isLabelActive;

    @SerializedName("is_points")
    private Boolean isPoints;

    @SerializedName("is_age_limit")
    private Boolean isAgeLimit;

    @SerializedName("age_limit_text")
    private String ageLimitText;

    public Boolean getAgeLimit() {
        return isAgeLimit;
    }

    public void setAgeLimit(Boolean ageLimit) {
        isAgeLimit = ageLimit;
    }

    public String getAgeLimitText() {
        return ageLimitText;
    }

    public void setAgeLimitText(String ageLimitText) {
        this.ageLimitText = ageLimitText;
    }

    public Boolean getLabelActive() {
        return isLabelActive;
    }

    public void setLabelActive(Boolean labelActive) {
        isLabelActive = labelActive;
    }

    public Boolean getPoints() {
        return isPoints;
    }

    public void setPoints(Boolean points) {
        isPoints = points;
    }

    public List<Integer> getPaymentTypes() {
        return paymentTypes;
    }

    /**
     * Counts and titles for a brand's actions and events.
     */
    public static class PromoCount implements Serializable {
        public int actions;
        public int events;
        public String action_title;
        public String events_title;
    }
}
