/*
 * Realm-stored ingredient entry of an order-history item, with fields also filled from JSON
 * through their @SerializedName keys. The public getters call the realmGet$ accessors and do not
 * read fields directly. On a managed object, Realm's proxy subclass overrides those accessors to
 * read the database, so the fields hold data only for unmanaged instances. The constructor
 * attaches a proxy instance to its Realm context.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import io.realm.HistoryIngredientRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class HistoryIngredient extends RealmObject implements HistoryIngredientRealmProxyInterface {

    /**
     * Primary key, so stored rows must have distinct ids.
     */
    @PrimaryKey
    private Integer id;

    private Integer order;

    @SerializedName("order_item")
    private Integer orderItem;

    @SerializedName("item_option")
    private Integer itemOption;

    /**
     * The JSON key is spelled item_ingridient; only this annotation links it to the field.
     */
    @SerializedName("item_ingridient")
    private MenuItemIngredient itemIngredient;

    private Integer count;

    /**
     * Only a Realm proxy gets its object context injected; a plain new instance skips this step
     * and stays unmanaged.
     */
    public HistoryIngredient() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each getter routes through realmGet$ so that a managed proxy's override is used and the raw
     * field is bypassed.
     */
    public Integer getId() {
        return realmGet$id();
    }

    public MenuItemIngredient getItemIngredient() {
        return realmGet$itemIngredient();
    }

    public Integer getCount() {
        return realmGet$count();
    }

    public Integer getOrder() {
        return realmGet$order();
    }

    public Integer getOrderItem() {
        return realmGet$orderItem();
    }

    public Integer getItemOption() {
        return realmGet$itemOption();
    }

    @Override
    public Integer realmGet$count() {
        return count;
    }

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public MenuItemIngredient realmGet$itemIngredient() {
        return itemIngredient;
    }

    @Override
    public Integer realmGet$itemOption() {
        return itemOption;
    }

    @Override
    public Integer realmGet$order() {
        return order;
    }

    @Override
    public Integer realmGet$orderItem() {
        return orderItem;
    }

    /**
     * The realmSet$ methods are the only setters, so values change through Realm or
     * deserialization.
     */
    @Override
    public void realmSet$count(Integer count) {
        this.count = count;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$itemIngredient(MenuItemIngredient itemIngredient) {
        this.itemIngredient = itemIngredient;
    }

    @Override
    public void realmSet$itemOption(Integer itemOption) {
        this.itemOption = itemOption;
    }

    @Override
    public void realmSet$order(Integer order) {
        this.order = order;
    }

    @Override
    public void realmSet$orderItem(Integer orderItem) {
        this.orderItem = orderItem;
    }
}
