/*
 * Menu item stored in Realm and filled by Gson from the JSON keys named in @SerializedName. It
 * holds localized names and descriptions, lists of options, cooking options, ingredients and
 * labels, and a backlink to the categories that contain it. getPrice and getSizeName both go
 * through getDefaultOption, so they always describe the same option: the one named "default", or
 * else the first in the list. getLabels returns labels in ascending orderBy order, using a Realm
 * query for a managed list and an in-memory sort otherwise. Exceptions while reading options are
 * logged in getPrice and getSizeName and turn into null results rather than being thrown.
 */
package ru.quarorel.dpsorder.server.model;

import androidx.annotation.Nullable;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Utils;

public class MenuCategoryItem extends RealmObject {

    /**
     * getDefaultOption looks for an option whose name equals DEFAULT. SIZE_L_2 is built from it,
     * so it reads "default_half", while SIZE_L is "large".
     */
    public static final String DEFAULT = "default";
    public static final String SIZE_M = "small";
    public static final String SIZE_M_2 = "small_half";
    public static final String SIZE_L = "large";
    public static final String SIZE_L_2 = DEFAULT+"_half";

    /**
     * Realm primary key: Realm keeps at most one stored item per id.
     */
    @PrimaryKey
    @SerializedName("id")
    private int id;

    @SerializedName("parent_menu")
    private Integer parentMenu;

    @SerializedName("name_ru")
    private String nameRu;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("name")
    private String name;

    @SerializedName("description_ru")
    private String descriptionRu;

    @SerializedName("description_en")
    private String descriptionEn;

    @SerializedName("description")
    private String description;

    @SerializedName("extra_description")
    private String extraDescription;

    @SerializedName("src")
    private String src;

    /**
     * Boxed Boolean and Integer fields such as this one stay null when their JSON key is absent,
     * so callers of their getters must handle null, not just false or 0.
     */
    @SerializedName("is_addorder_list")
    private Boolean isAddOrderList;

    @SerializedName("is_active")
    private Boolean isActive;

    @SerializedName("order_by")
    private Integer orderBy;

    @SerializedName("min_order")
    private Integer minOrder;

    @SerializedName("calorie")
    private String calorie;

    @SerializedName("modified_date")
    private String modifiedDate;

    @SerializedName("okod")
    private String okod;

    @SerializedName("brand")
    private String brand;

    /**
     * A list of plain integers, not linked Realm objects; hasTryAlso only reports whether it has
     * entries.
     */
    @SerializedName("try_also")
    private RealmList<Integer> tryAlso;

    /**
     * Only one of these options feeds getPrice and getSizeName: the one getDefaultOption picks.
     */
    @SerializedName("options")
    private RealmList<MenuItemOptions> options;

    @SerializedName("cooking_options")
    private RealmList<MenuItemCookingOption> cookingOptions;

    @SerializedName("ingredients")
    private RealmList<MenuItemIngredient> ingredients;

    @SerializedName("label")
    private RealmList<MenuLabel> labels;

    @Ignore
    private static final String DEFAULT_SIZE = DEFAULT;

    // Categories whose "items" list contains this item; filled in by Realm
    @LinkingObjects("items")
    private final RealmResults<MenuCategory> parentCategories = null;

    @SerializedName("is_only_pickup")
    private Boolean isOnlyPickup;

    public MenuCategoryItem(){
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<MenuItemOptions> getOptions() {
        return options;
    }

    public void setOptions(RealmList<MenuItemOptions> options) {
        this.options = options;
    }

    public List<MenuItemIngredient> getIngredients() {
        return ingredients;
    }

    public void setIngredients(RealmList<MenuItemIngredient> ingredients) {
        this.ingredients = ingredients;
    }

    public List<MenuItemCookingOption> getCookingOptions() {
        return cookingOptions;
    }

    public void setCookingOptions(RealmList<MenuItemCookingOption> cookingOptions) {
        this.cookingOptions = cookingOptions;
    }

    /**
     * A managed list is sorted by a Realm query and copied into a new ArrayList, leaving the
     * stored order untouched. An unmanaged list is sorted in place and the same list object is
     * returned, so the field itself is reordered. The comparator subtracts orderBy values: for
     * orderBy 3 and 1 it gives 2, so the label with 1 comes first. labels must not be null here.
     */
    public List<MenuLabel> getLabels() {
        if(labels.isManaged()) {
            final RealmResults<MenuLabel> labels = this.labels.sort("orderBy");
            return new ArrayList<>(labels.subList(0, labels.size()));
        } else {
            Collections.sort(labels, new Comparator<MenuLabel>() {
                @Override
                public int compare(MenuLabel o1, MenuLabel o2) {
                    return o1.getOrderBy() - o2.getOrderBy();
                }
            });
            return labels;
        }
    }

    public void setLabels(RealmList<MenuLabel> labels) {
        this.labels = labels;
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

    public String getExtraDescription() {
        return extraDescription;
    }

    public void setExtraDescription(String extraDescription) {
        this.extraDescription = extraDescription;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public Boolean getAddOrderList() {
        return isAddOrderList;
    }

    public void setAddOrderList(Boolean addOrderList) {
        isAddOrderList = addOrderList;
    }

    public Boolean getActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    public Integer getMinOrder() {
        return minOrder;
    }

    public void setMinOrder(Integer minOrder) {
        this.minOrder = minOrder;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getOkod() {
        return okod;
    }

    public void setOkod(String okod) {
        this.okod = okod;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Integer getParentMenu() {
        return parentMenu;
    }

    public void setParentMenu(Integer parentMenu) {
        this.parentMenu = parentMenu;
    }

    public RealmList<Integer> getTryAlso() {
        return tryAlso;
    }

    public void setTryAlso(RealmList<Integer> tryAlso) {
        this.tryAlso = tryAlso;
    }

    @Nullable
    public Double getPrice() {
        try {
            MenuItemOptions itemOptions = getDefaultOption();
            if(itemOptions != null) {
                Integer kopPrice = itemOptions.getPriceKop();
                return kopPrice != null ? (double) kopPrice / 100 : null;
            }
        } catch (Exception e) {
            Logger.w("DPSO", e);
        }
        return null;
    }

    @Nullable
    public String getSizeName() {
        try {
            MenuItemOptions itemOptions = getDefaultOption();
            if(itemOptions != null) {
                return itemOptions.getDescription();
            }
        } catch (Exception e){
            Logger.w("DPSO", e);
        }
        return null;
    }

    @Nullable
    private MenuItemOptions getDefaultOption() {
        try {
            for(MenuItemOptions itemOptions : getOptions()) {
                if(itemOptions.getName().equals(DEFAULT)) {
                    return itemOptions;
                }
            }
        } catch (Exception e) {
            Logger.w("DPSO", e);
        }
        return !Utils.isEmpty(getOptions()) ? getOptions().get(0) : null;
    }

    /**
     * Builds a new BasketProductModel from the item id alone and returns its analytics Product; no
     * other field of this item is passed in.
     */
    public Product getProduct() {
        return new BasketProductModel(getId()).getProduct();
    }

    public boolean hasTryAlso() {
        return !Utils.isEmpty(tryAlso);
    }

    /**
     * Realm fills this only on managed objects; on an unmanaged instance the field keeps its null
     * initializer.
     */
    public RealmResults<MenuCategory> getParentCategories() {
        return parentCategories;
    }

    public Boolean getOnlyPickup() {
        return isOnlyPickup;
    }

    public void setOnlyPickup(Boolean onlyPickup) {
        isOnlyPickup = onlyPickup;
    }
}
