/*
 * One basket line for an order, holding an item id, a count, an optional cooking option and a list
 * of ingredient entries sent under the key "ingrs".
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderBasket {

    @SerializedName("cooking_option_id")
    public Integer cookingOptionId;
    public int id;
    public int count;

    @SerializedName("ingrs")
    public List<OrderIngrs> ingredients = new ArrayList<>();

    public static class OrderIngrs {
        public int id;
        public int count;

        /**
         * A new ingredient entry always starts with a count of 1.
         */
        public OrderIngrs(int id) {
            this.id = id;
            this.count = 1;
        }
    }

}
