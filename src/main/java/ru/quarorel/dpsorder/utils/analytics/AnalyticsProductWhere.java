/*
 * Names the menu a product was shown in for analytics; toString returns the Russian label.
 */
package ru.quarorel.dpsorder.utils.analytics;

public enum AnalyticsProductWhere {

    GLOBAL_MENU("Глобальное меню"),
    /**
     * The escaped quotes are part of the label.
     */
    TRY_ALSO_MENU("Меню \"Попробуйте ещё\""),
    HISTORY_MENU("Меню из истории заказов"),
    CART_MENU("Меню экрана корзины");

    private final String params;

    AnalyticsProductWhere(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return params;
    }
}
