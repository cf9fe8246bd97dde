/*
 * Stores a brand's promo counters: the number of events and actions and a title string for each.
 * getRealmObject copies a Brand.PromoCount into a new unmanaged object, and BrandRealm attaches
 * the result as its promo_count.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmObject;

import ru.quarorel.dpsorder.server.model.Brand;

public class PromoCountRealm extends RealmObject {

    /**
     * Plain int counts default to 0, so an object made with the no-argument constructor and never
     * filled reads as zero events and zero actions.
     */
    private int events;
    private int actions;
    private String events_title;
    private String action_title;

    /**
     * A null promo count returns null, which leaves BrandRealm's promo_count null. Actions are set
     * before events, but the order has no effect because each setter touches only its own field.
     */
    public static PromoCountRealm getRealmObject(Realm realm, Brand.PromoCount promoCount) {
        if (promoCount == null) return null;
        PromoCountRealm promoCountRealm = new PromoCountRealm();
        promoCountRealm.setActions(promoCount.actions);
        promoCountRealm.setEvents(promoCount.events);
        promoCountRealm.setAction_title(promoCount.action_title);
        promoCountRealm.setEvents_title(promoCount.events_title);
        return promoCountRealm;
    }

    public PromoCountRealm() {
    }

    public int getEvents() {
        return events;
    }

    public void setEvents(int events) {
        this.events = events;
    }

    public int getActions() {
        return actions;
    }

    public void setActions(int actions) {
        this.actions = actions;
    }

    public String getEvents_title() {
        return events_title;
    }

    public void setEvents_title(String events_title) {
        this.events_title = events_title;
    }

    public String getAction_title() {
        return action_title;
    }

    public void setAction_title(String action_title) {
        this.action_title = action_title;
    }
}
