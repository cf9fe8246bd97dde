/*
 * Cooking option stored in Realm, filled by Gson from the JSON keys named in @SerializedName and
 * reached through MenuCategoryItem's cookingOptions list. It holds data only: every field has a
 * plain getter and setter, and nothing is derived or checked.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MenuItemCookingOption extends RealmObject {

    /**
     * Realm primary key: at most one stored cooking option per id.
     */
    @PrimaryKey
    @SerializedName("id")
    private int id;

    /**
     * A plain Integer from the "item" key, not a Realm link, so no object is loaded through this
     * field.
     */
    @SerializedName("item")
    private Integer item;

    @SerializedName("name_ru")
    private String nameRu;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("name")
    private String name;

    /**
     * isMain and the other boxed fields are null when their JSON key is absent. orderBy is stored
     * as sent, and nothing in this class sorts by it.
     */
    @SerializedName("is_main")
    private Boolean isMain;

    @SerializedName("calorie")
    private String calorie;

    @SerializedName("order_by")
    private Integer orderBy;

    @SerializedName("modified_date")
    private String modifiedDate;

    public MenuItemCookingOption() {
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

    public Boolean getMain() {
        return isMain;
    }

    public void setMain(Boolean main) {
        isMain = main;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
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

    public Integer getItem() {
        return item;
    }

    public void setItem(Integer item) {
        this.item = item;
    }
}
