package ru.quarorel.dpsorder.utils;

/**
 * The screen a side-menu entry opens.
 */
public enum FragmentOfMenu {
    MENU, ACTIONS, EVENTS, BASKET, RESTAURANTS, DELIVERY, ORDERS, CARD, PROFILE, PROMOCODE, RESERVATION,
    ROOMS, FEEDBACK, SETTINGS
}
