/*
 * Holds the last update times for menu, promotions and brands as a Realm object that Gson can also
 * fill from JSON.
 */
package ru.quarorel.dpsorder.model.menuRealm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class LastTimeUpdateRealm extends RealmObject {

    /**
     * Gson maps the snake_case JSON keys onto these fields; the times are kept as the strings
     * received, without parsing.
     */
    @SerializedName("menu_last_time")
    private String menuLastTime;

    @SerializedName("promo_last_time")
    private String promoLastTime;

    @SerializedName("brand_last_time")
    private String brandLastTime;

    public String getMenuLastTime() {
        return menuLastTime;
    }

    public void setMenuLastTime(String menuLastTime) {
        this.menuLastTime = menuLastTime;
    }

    public String getPromoLastTime() {
        return promoLastTime;
    }

    public void setPromoLastTime(String promoLastTime) {
        this.promoLastTime = promoLastTime;
    }

    public String getBrandLastTime() {
        return brandLastTime;
    }

    public void setBrandLastTime(String brandLastTime) {
        this.brandLastTime = brandLastTime;
    }
}
