/*
 * Realm-persisted menu option, also filled from JSON via Gson, with the annotated fields mapping
 * the server's snake_case keys. Every public getter and setter goes through the
 * realmGet$/realmSet$ accessor pair instead of touching the field. A managed Realm proxy subclass
 * overrides those accessors to read and write the database, so the plain fields only hold values
 * for unmanaged instances. getPrice derives a rouble amount from the stored kopeck price.
 */
package ru.quarorel.dpsorder.server.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import io.realm.MenuItemOptionsRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * The id field is the primary key, so saving two options with the same id targets one stored
 * record.
 */
public class MenuItemOptions extends RealmObject implements MenuItemOptionsRealmProxyInterface {

    @Override
    public int realmGet$id() {
        return id;
    }

    /**
     * Код позиции
     */
    @PrimaryKey
    private int id;
    // Название опции
    private String name;
    // Описание
    private String description;
    /**
     * Kept as free text, not a number; nothing here parses it.
     */
    private String calorie;
    private String okod;
    // Цена позиции в копейках
    @SerializedName("price_kop")
    private Integer priceKop;
    // Сортировать по
    @SerializedName("order_by")
    private Integer orderBy;
    // ID блюда, к которому принадлежит опция
    @SerializedName("parent_item")
    private Integer parentItem;
    /**
     * Its accessors sit at the end of the class, but they follow the same routing as the other
     * fields.
     */
    @SerializedName("parent_name")
    private String parentName;

    /**
     * Only a Realm proxy subclass passes the instanceof check, and it then binds its object
     * context; a plain new instance skips this.
     */
    public MenuItemOptions() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$calorie() {
        return calorie;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$okod() {
        return okod;
    }

    @Override
    public Integer realmGet$orderBy() {
        return orderBy;
    }

    @Override
    public Integer realmGet$parentItem() {
        return parentItem;
    }

    @Override
    public Integer realmGet$priceKop() {
        return priceKop;
    }

    @Override
    public void realmSet$calorie(String calorie) {
        this.calorie = calorie;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$id(int value) {
        this.id = value;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$okod(String okod) {
        this.okod = okod;
    }

    @Override
    public void realmSet$orderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public void realmSet$parentItem(Integer parentItem) {
        this.parentItem = parentItem;
    }

    @Override
    public void realmSet$priceKop(Integer priceKop) {
        this.priceKop = priceKop;
    }

    /**
     * Delegating to realmGet$id lets a managed proxy return the stored value rather than this
     * object's unused field.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public Integer getPriceKop() {
        return realmGet$priceKop();
    }

    public void setPriceKop(Integer priceKop) {
        realmSet$priceKop(priceKop);
    }

    public String getCalorie() {
        return realmGet$calorie();
    }

    public void setCalorie(String calorie) {
        realmSet$calorie(calorie);
    }

    public String getOkod() {
        return realmGet$okod();
    }

    public void setOkod(String okod) {
        realmSet$okod(okod);
    }

    public Integer getOrderBy() {
        return realmGet$orderBy();
    }

    public void setOrderBy(Integer orderBy) {
        realmSet$orderBy(orderBy);
    }

    public Integer getParentItem() {
        return realmGet$parentItem();
    }

    public void setParentItem(Integer parentItem) {
        realmSet$parentItem(parentItem);
    }

    public String getParentName() {
        return realmGet$parentName();
    }

    public void setParentName(String parentName) {
        realmSet$parentName(parentName);
    }

    @Override
    public String realmGet$parentName() {
        return parentName;
    }

    @Override
    public void realmSet$parentName(String parentName) {
        this.parentName = parentName;
    }

    @Nullable
    public Double getPrice() {
        // Divides by 100.0 so the result keeps its fraction: priceKop 12345 gives 123.45, and a
        // null priceKop gives null.
        return realmGet$priceKop() == null ? null : Double.valueOf(realmGet$priceKop().intValue() / 100.0);
    }
}
