/*
 * Realm-stored line of an order history, keyed by id, with an item option, a count, an order id
 * and a cooking option. As in HistoryIngredient, the public getters go through the realmGet$
 * accessors so that a managed proxy reads from the database, and the constructor attaches a proxy
 * to its Realm context.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import io.realm.HistoryItemRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class HistoryItem extends RealmObject implements HistoryItemRealmProxyInterface {

    @PrimaryKey
    private Integer id;

    private Integer order;

    /**
     * Here item_option maps to a nested MenuItemOptions object, whereas in HistoryIngredient the
     * same key is a plain Integer id.
     */
    @SerializedName("item_option")
    private MenuItemOptions itemOption;

    private Integer count;

    @SerializedName("cooking_option")
    private Integer cookingOption;

    /**
     * Only a Realm proxy instance gets its context injected; a plain new instance stays unmanaged.
     */
    public HistoryItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Integer getId() {
        return realmGet$id();
    }

    public MenuItemOptions getItemOption() {
        return realmGet$itemOption();
    }

    public Integer getCount() {
        return realmGet$count();
    }

    public Integer getOrder() {
        return realmGet$order();
    }

    public Integer getCookingOption() {
        return realmGet$cookingOption();
    }

    @Override
    public Integer realmGet$cookingOption() {
        return cookingOption;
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
    public MenuItemOptions realmGet$itemOption() {
        return itemOption;
    }

    @Override
    public Integer realmGet$order() {
        return order;
    }

    /**
     * These realmSet$ methods are the only setters; the class has no public setters.
     */
    @Override
    public void realmSet$cookingOption(Integer cookingOption) {
        this.cookingOption = cookingOption;
    }

    @Override
    public void realmSet$count(Integer count) {
        this.count = count;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$itemOption(MenuItemOptions itemOption) {
        this.itemOption = itemOption;
    }

    @Override
    public void realmSet$order(Integer order) {
        this.order = order;
    }
}
