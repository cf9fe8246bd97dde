/*
 * Reply to an order-possibility check, carrying delivery times and prices for a city and,
 * optionally, a district. The price getters use the district's values when a district is present
 * and fall back to the city's otherwise.
 */
package ru.quarorel.dpsorder.server.model;

import androidx.annotation.Nullable;

public class CanOrderResponse {

    public boolean success;

    public String reason;

    public String message;

    public City city;

    public District district;

    private Integer restaurant;

    public static class City {
        public String current_delivery_time;
        public String delivery_start;
        public String delivery_end;
        public String free_delivery_price;
        public String default_delivery_time_start;
        public String default_delivery_time_end;
        public String delivery_price;
    }

    public static class District {
        public String current_delivery_time;
        public String delivery_start;
        public String delivery_end;
        public String free_delivery_price;
        public String default_delivery_time_start;
        public String default_delivery_time_end;
        public String delivery_price;
    }

    @Nullable
    public Integer getRestaurant() {
        return restaurant;
    }

    /**
     * The district wins when present; if the district and the city are both null, the city lookup
     * throws NullPointerException.
     */
    public String getDeliveryPrice() {
        if (district != null) {
            return district.delivery_price;
        } else {
            return city.delivery_price;
        }
    }

    /**
     * Uses the same district-then-city choice as getDeliveryPrice.
     */
    public String getFreeDeliveryPrice() {
        if (district != null) {
            return district.free_delivery_price;
        } else {
            return city.free_delivery_price;
        }
    }

}
