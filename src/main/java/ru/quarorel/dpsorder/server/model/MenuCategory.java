/*
 * Holds one menu category as a Realm object keyed by id and filled from JSON, with its item list
 * and optional display fields. Every member besides setItems is a direct getter or setter. The
 * Boolean and Integer fields are boxed, so each may be null when the JSON leaves it out, and the
 * flag getters drop the "is" prefix.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class MenuCategory extends RealmObject {

    @PrimaryKey private int id;
    private String name;
    private Integer parent;
    private Integer brand;
    private String description;
    /**
     * Annotated fields take snake_case JSON keys, while name, parent, brand, description, label
     * and items have no annotation and are matched by Gson's field naming.
     */
    @SerializedName("is_cuisine") private Boolean isCuisine;
    @SerializedName("cuisine_icon_src") private String cuisineIconSrc;
    private String label;
    private RealmList<MenuCategoryItem> items;
    @SerializedName("icon_src") private String iconSrc;
    @SerializedName("background_src") private String backgroundSrc;
    @SerializedName("is_all") private Boolean isAll;
    @SerializedName("is_favorites") private Boolean isFavorites;
    @SerializedName("is_only_pickup") private Boolean isOnlyPickup;
    @SerializedName("default_icon") private String defaultIcon;
    @SerializedName("order_by") private Integer orderBy;
    @SerializedName("is_active") private Boolean isActive;


    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public Integer getParent() {
        return parent;
    }
    public void setParent(Integer parent){
        this.parent = parent;
    }

    public Integer getBrand() {
        return brand;
    }
    public void setBrand(Integer brand) {
        this.brand = brand;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the boxed flag as it is, so a missing value comes back as null, and unboxing it into
     * a boolean would throw.
     */
    public Boolean getCuisine() {
        return isCuisine;
    }
    public void setCuisine(Boolean cuisine) {
        isCuisine = cuisine;
    }

    public String getCuisineIconSrc() {
        return cuisineIconSrc;
    }
    public void setCuisineIconSrc(String cuisineIconSrc) {
        this.cuisineIconSrc = cuisineIconSrc;
    }

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public String getIconSrc() {
        return iconSrc;
    }
    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public String getBackgroundSrc() {
        return backgroundSrc;
    }
    public void setBackgroundSrc(String backgroundSrc) {
        this.backgroundSrc = backgroundSrc;
    }

    public Boolean getAll() {
        return isAll;
    }
    public void setAll(Boolean all) {
        isAll = all;
    }

    public Boolean getFavorites() {
        return isFavorites;
    }
    public void setFavorites(Boolean favorites) {
        isFavorites = favorites;
    }

    public String getDefaultIcon() {
        return defaultIcon;
    }
    public void setDefaultIcon(String defaultIcon){
        this.defaultIcon = defaultIcon;
    }

    public Integer getOrderBy() {
        return orderBy;
    }
    public void setOrderBy(Integer orderBy) { this.orderBy = orderBy; }

    public Boolean getActive() {
        return isActive;
    }
    public void setActive(Boolean active) {
        isActive = active;
    }

    public List<MenuCategoryItem> getItems() {
        return items;
    }
    /**
     * items must not be null, since toArray is called on it. The elements go into a fresh
     * RealmList, so the field never holds the caller's list object, and an empty list gives an
     * empty RealmList.
     */
    public void setItems(List<MenuCategoryItem> items) {
        this.items = new RealmList<>(items.toArray(new MenuCategoryItem[0]));
    }

    public Boolean getOnlyPickup() {
        return isOnlyPickup;
    }
    public void setOnlyPickup(Boolean onlyPickup) {
        isOnlyPickup = onlyPickup;
    }
}
