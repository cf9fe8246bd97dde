/*
 * Ingredient stored in Realm, filled by Gson from the JSON keys named in @SerializedName and
 * reached through MenuCategoryItem's ingredients list. Apart from plain getters and setters, its
 * only logic is getPrice, which turns the stored integer kop price into a Double.
 */
package ru.quarorel.dpsorder.server.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MenuItemIngredient extends RealmObject {

    /**
     * Realm primary key: at most one stored ingredient per id.
     */
    @SerializedName("id")
    @PrimaryKey
    private int id;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("name_ru")
    private String nameRu;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("description_ru")
    private String descriptionRu;

    @SerializedName("description_en")
    private String descriptionEn;

    /**
     * Kept as an Integer so that a missing price stays null instead of 0, and getPrice passes that
     * null through.
     */
    @SerializedName("price_kop")
    private Integer priceKop;

    @SerializedName("src")
    private String src;

    @SerializedName("okod")
    private String okod;

    /**
     * Carries the server's order value only; nothing in this class sorts by it.
     */
    @SerializedName("order_by")
    private Integer orderBy;

    @SerializedName("modified_date")
    private String modifiedDate;

    /**
     * An Integer here, while MenuCategoryItem stores brand as a String, so the two cannot be
     * compared without conversion.
     */
    @SerializedName("brand")
    private Integer brand;

    public MenuItemIngredient() {
    }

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

    public String getNameRu() {
        return nameRu;
    }

    public void setNameRu(String nameRu) {
        this.nameRu = nameRu;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionRu() {
        return descriptionRu;
    }

    public void setDescriptionRu(String descriptionRu) {
        this.descriptionRu = descriptionRu;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public Integer getPriceKop() {
        return priceKop;
    }

    public void setPriceKop(Integer priceKop) {
        this.priceKop = priceKop;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOkod() {
        return okod;
    }

    public void setOkod(String okod) {
        this.okod = okod;
    }

    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public Integer getBrand() {
        return brand;
    }

    public void setBrand(Integer brand) {
        this.brand = brand;
    }

    @Nullable
    public Double getPrice() {
        return getPriceKop() == null ? null : (double) getPriceKop() / 100;
    }
}
