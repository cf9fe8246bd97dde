/*
 * Holds one promotion condition as a Realm object that Gson fills from JSON. Primitive int fields
 * read as 0 when their keys are absent, and 0 is the value of TYPE_AMOUNT and
 * ITEM_COND_TYPE_QUANTITY. item and itemOption are Integer and can stay null. The days list is
 * copied on set, while its getter returns the stored list.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class PromotionConditions extends RealmObject {

    /**
     * Realm key for this table, so it must be unique among stored conditions.
     */
    @PrimaryKey
    private int id;
    /**
     * Primitive int, so a condition with no type key gets 0, the TYPE_AMOUNT value.
     */
    private int type;
    @SerializedName("min_sum")
    private int minSum;
    /**
     * Day numbers kept as a primitive RealmList; setDays copies into a new list, as Promotion's
     * list setters do.
     */
    private RealmList<Integer> days;
    /**
     * Times stay as raw strings; nothing here parses them or checks that timeStart comes before
     * timeEnd.
     */
    @SerializedName("time_start")
    private String timeStart;
    @SerializedName("time_end")
    private String timeEnd;
    private int menu;
    private Integer item; //item_id
    @SerializedName("item_option")
    private Integer itemOption; //item_option_id
    /**
     * Defaults to 0, ITEM_COND_TYPE_QUANTITY, when the key is absent.
     */
    @SerializedName("item_cond_type")
    private int itemCondType;
    @SerializedName("promo_quantity")
    private int promoQuantity;
    @SerializedName("promo_sum")
    private int promoSum;
    @SerializedName("option_name")
    private String optionName;

    /**
     * Realm requires a public no-argument constructor on model classes, and Gson can use it to
     * create instances before it fills the fields.
     */
    public PromotionConditions() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMinSum() {
        return minSum;
    }

    public void setMinSum(int minSum) {
        this.minSum = minSum;
    }

    public List<Integer> getDays() {
        return days;
    }

    public void setDays(List<Integer> days) {
        this.days = new RealmList<>(days.toArray(new Integer[0]));
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public int getMenu() {
        return menu;
    }

    public void setMenu(int menu) {
        this.menu = menu;
    }

    public Integer getItem() {
        return item;
    }

    public void setItem(Integer item) {
        this.item = item;
    }

    public Integer getItemOption() {
        return itemOption;
    }

    public void setItemOption(Integer itemOption) {
        this.itemOption = itemOption;
    }

    public int getItemCondType() {
        return itemCondType;
    }

    public void setItemCondType(int itemCondType) {
        this.itemCondType = itemCondType;
    }

    public int getPromoQuantity() {
        return promoQuantity;
    }

    public void setPromoQuantity(int promoQuantity) {
        this.promoQuantity = promoQuantity;
    }

    public int getPromoSum() {
        return promoSum;
    }

    public void setPromoSum(int promoSum) {
        this.promoSum = promoSum;
    }

    public String getOptionName() {
        return optionName;
    }
    // Сумма
    public static final int TYPE_AMOUNT = 0;
    // Время
    public static final int TYPE_TIME = 1;
    // Блюдо
    public static final int TYPE_DISH = 2;
    // Адрес для самовывоза
    public static final int TYPE_PICKUP = 3;

    // По количеству
    public static final int ITEM_COND_TYPE_QUANTITY = 0;
    // По сумме
    public static final int ITEM_COND_TYPE_SUM = 1;

}
