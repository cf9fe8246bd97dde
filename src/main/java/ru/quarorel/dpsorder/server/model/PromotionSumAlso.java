package ru.quarorel.dpsorder.server.model;

import io.realm.RealmObject;

/**
 * Entry of a promotion's promo_sum_also list. The app reads nothing from it, so it holds no fields.
 */
public class PromotionSumAlso extends RealmObject {

    public PromotionSumAlso() {
    }
}
