/*
 * Lists the analytics event categories; each constant carries a Russian label, and toString
 * returns that label instead of the constant name.
 */
package ru.quarorel.dpsorder.utils.analytics;

public enum AnalyticsEventCategory {

    USER_EXPERIENCE("Решение пользователя"),
    BUTTON_CLICK("Клик по кнопке"),
    ORDER_FLOW("События связанные с заказом"),
    CARD_PAYMENT_FLOW("События с оплатой картой"),
    REGISTRATION("События при регистрации"),
    RESERVATION("События при резерве"),
    NETWORK("События при работе с сетью");

    private final String category;

    AnalyticsEventCategory(String category) {
        this.category = category;
    }

    @Override
    public String toString() {
        return category;
    }
}
