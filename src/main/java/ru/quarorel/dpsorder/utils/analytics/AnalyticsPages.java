/*
 * Lists the app screens and dialogs that analytics reports as pages. Each constant holds a fixed
 * Russian label, set once in the constructor. toString returns that label, so any code that turns
 * a constant into a string gets a readable page name rather than the enum identifier. The
 * constants are grouped roughly by prefix but not strictly sorted.
 */
package ru.quarorel.dpsorder.utils.analytics;

public enum AnalyticsPages {

    /**
     * ordinal() follows declaration order, so inserting or reordering constants shifts the ordinal
     * of every constant after the change.
     */
    ABOUT_APP("О приложении"),
    ACTION_PAGE("Детали акции"),
    ACTION_PAGE_DROP_DOWN("Детали акции (Выпадающий список)"),
    ACTION_PAGE_OLD_WEB_VIEW("Детали акции (Старые акции)"),
    ACTION_LIST_PAGE_OLD("Список акций (старый формат)"),
    ACTION_LIST_PAGE("Список акций"),
    ADDRESS_LIST_PAGE("Список адресов"),
    ADD_ADDRESS_PAGE("Адрес"),
    BONUS_BINDING_PAGE("Привязка бонусной карты"),
    BONUS_REGISTRATION_PAGE("Регистрация бонусной карты"),
    BRAND_LIST_PAGE("Список брендов"),
    CARD_PAYMENT_PAGE("Экран оплаты картой"),
    CART_PAGE("Корзина"),
    CHOSE_CITY_PAGE("Список городов"),
    CHECK_ORDER_PAGE("Подтверждение заказа"),
    CREDIT_CARD_LIST_PAGE("Список банковских карт"),
    DELIVERY_INFO_PAGE("Условия доставки"),
    DIALOG_BANNER("Баннер"),
    DIALOG_BIRTHDAY("Диалог с выбором дата рождения"),
    DIALOG_BOOKING_DATE("Диалог с выбором даты бронирования"),
    DIALOG_DELIVERY_DATE("Диалог установки времени доставки"),
    DIALOG_FEEDBACK_PUSH("Диалог отзыва по push-уведомлению"),
    DIALOG_IMAGE("Показ картинки на весь экран"),
    DIALOG_PRODUCT_INFO("Диалог с выбором варианта приготовления"),
    /**
     * Despite the name, the label describes a recent delivery order, and that label is what
     * toString reports.
     */
    DIALOG_RATE("Недавний заказ на доставку"),
    DIALOG_TOOLS("Диалог с выбором количества приборов"),
    EVENT_PAGE("Новость"),
    EVENT_LIST_PAGE("Список новостей"),
    FEEDBACK_PAGE("Экран отзыва"),
    LICENSE_AGREEMENT_PAGE("Пользовательское соглашение"),
    ORDER_INFO_PAGE("Начало оформления заказа"),
    HISTORY_ORDER_DETAILS_PAGE("Информация о заказе"),
    HISTORY_ORDER_LIST_PAGE("Список заказов"),
    MAP_PAGE("Общая карта"),
    MAP_SINGLE_PAGE("Карта для одного ресторана"),
    MENU_PAGE("Меню"),
    MY_CARD_PAGE("Бонусная карта пользователя"),
    NO_CARD_PAGE("Нет привязанной карты пользователя"),
    PDF_MENU_PAGE("PDF выбранной категории"),
    PDF_MENU_LIST_PAGE("Список PDF меню"),
    PRODUCT_INFO("Информация о блюде"),
    PROFILE_PAGE("Профиль пользователя"),
    QR_CODE_PAGE("Экран QR-кода"),
    RECOVER_PASSWORD_PAGE("Напоминание пароля"),
    REGISTRATION_PAGE("Регистрация"),
    RESERVATION_PAGE("Бронирование стола"),
    RESTAURANT_INFO_PAGE("Информация о ресторане"),
    RESTAURANT_LIST("Список ресторанов"),
    RESTAURANT_CHOOSE_LIST("Выбрать ресторан из списка"),
    SETTINGS_PAGE("Настройки"),
    SIGN_IN_PAGE("Экран входа"),
    STREET_CHOOSE_LIST("Поиск улицы"),
    SPLASH_PAGE("Экран загрузки (сплэш)"),
    /**
     * The semicolon after the last constant ends the list before the field and constructor.
     */
    WEB_VIEW_PAGE("Экран веб-интерфейса");

    /**
     * Immutable label, one per constant, assigned only by the constructor below.
     */
    private final String page;

    AnalyticsPages(String page) {
        this.page = page;
    }

    /**
     * String.valueOf and concatenation go through this override, so name() and valueOf are the
     * only reliable way to round-trip a constant.
     */
    @Override
    public String toString() {
        return page;
    }
}
