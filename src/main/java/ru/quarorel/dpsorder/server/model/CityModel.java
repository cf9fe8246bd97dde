/*
 * City record with order and delivery time strings and a free-delivery price.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

public class CityModel {

    public int id;

    public String name;

    public String okod;

    public String order_start;

    public String order_end;

    public String delivery_start;

    public String delivery_end;

    public int free_delivery_price;

    /**
     * Boxed so a missing key stays null; the getter turns null into 0, so an absent value gives 0
     * and 30 gives 30.
     */
    @SerializedName("default_delivery_time_start")
    private Integer defaultDeliveryTimeStart;

    public int getDefaultDeliveryTimeStart() {
        if (defaultDeliveryTimeStart == null) {
            return 0;
        } else {
            return defaultDeliveryTimeStart;
        }
    }

}
