/*
 * Stores one past order as a Realm object filled from JSON, with its item options and a flat list
 * of ingredients tied to items by item id. Totals are computed on demand: each item's option price
 * plus its ingredients' price-times-count sum, times the item's count, summed over all items. The
 * only setter runs inside a transaction on the default Realm and closes that instance afterwards.
 */
package ru.quarorel.dpsorder.server.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class HistoryModel extends RealmObject {

    public static final int STATUS_WAIT = 0;
    public static final int STATUS_CONFIRMED = 1;
    public static final int STATUS_IN_DELIVERY = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_CANCELLED = 10;

    @PrimaryKey private int id;
    private String address;
    private String date;
    private String username;
    private String phone;
    private String comment;
    private Integer status;
    /**
     * The JSON keys differ from the field names, so these annotations are what let Gson fill both
     * lists.
     */
    @SerializedName("order_item_options")
    private RealmList<HistoryItem> orderItemOptions;
    @SerializedName("order_ingridients")
    private RealmList<HistoryIngredient> orderIngredients;

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getComment() {
        return comment;
    }

    public Integer getStatus() {
        return status;
    }

    public List<HistoryItem> getOrderItemOptions() {
        return orderItemOptions;
    }

    public void setOrderItemOptions(final List<HistoryItem> orderItemOptions) {
        Realm instance = Realm.getDefaultInstance();
        try {
            instance.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    // Copies the argument's elements into a fresh RealmList, so the field does not
                    // hold the caller's list object.
                    HistoryModel.this.orderItemOptions = new RealmList<>(orderItemOptions.toArray(new HistoryItem[0]));
                }
            });
        } finally {
            // Closing in finally releases the default instance even when the transaction throws.
            instance.close();
        }
    }

    public List<HistoryIngredient> getOrderIngredients() {
        return orderIngredients;
    }

    /**
     * Keeps the ingredients whose order item equals the given id and skips those with none;
     * returns a new list, empty when nothing matches.
     */
    @NonNull
    public List<HistoryIngredient> getIngredientsForItem(int id) {
        List<HistoryIngredient> ingredients = new ArrayList<>();
        for (HistoryIngredient historyIngredient : orderIngredients) {
            if (historyIngredient.getOrderItem() != null && historyIngredient.getOrderItem() == id) {
                ingredients.add(historyIngredient);
            }
        }
        return ingredients;
    }

    /**
     * An ingredient with a null price or count adds nothing; for example, 20 x 1 and 10 x 3 give
     * 50.
     */
    private double getTotal(List<HistoryIngredient> ingredients) {
        double total = 0;

        for (HistoryIngredient ingredient : ingredients) {
            Double price = ingredient.getItemIngredient().getPrice();
            Integer count = ingredient.getCount();
            if (price != null && count != null) total += price * count;
        }

        return total;
    }

    /**
     * Returns (option price + ingredient total) * count, or null if the price or count is missing;
     * for example, price 100, ingredients 50 and count 2 give 300.
     */
    @Nullable
    private Double getTotal(HistoryItem item) {
        Double price = item.getItemOption().getPrice();
        double totalIngredients = getTotal(getIngredientsForItem(item.getId()));
        return price != null && item.getCount() != null ? (price + totalIngredients) * item.getCount() : null;
    }

    public double getTotal() {
        double total = 0.0;
        // Items with no price or no count add nothing, and an empty list gives 0.0.
        for (HistoryItem item : orderItemOptions) {
            Double itemTotal = getTotal(item);
            if (itemTotal != null) total += itemTotal;
        }
        return total;
    }

    /**
     * The separator goes in only once the builder has text, so empty names leave no stray comma:
     * A, empty, B gives "A, B".
     */
    public String getNames() {
        StringBuilder builder = new StringBuilder();
        for (HistoryItem item : orderItemOptions) {
            String name = item.getItemOption().getParentName();
            if (!TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(builder)) builder.append(", ");
                builder.append(name);
            }
        }
        return builder.toString();
    }

}
