/*
 * Declares the accessor pair that Realm's model layer uses for each persisted MenuCategoryItem
 * field: a realmGet$ reader and, for every stored field, a realmSet$ writer. Besides scalar
 * values, the item holds lists of labels, ingredients, cooking options and options as RealmList
 * links to other model objects. It also exposes a read-only RealmResults of parent categories.
 * Callers go through these accessors rather than touching fields directly, so a renamed or retyped
 * field needs the matching pair changed here too.
 */
package io.realm;

import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.MenuLabel;

public interface MenuCategoryItemRealmProxyInterface {
    /**
     * The id is a primitive int and so can never be null, unlike the boxed Integer and Boolean
     * fields, which can hold null as a separate state.
     */
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$modifiedDate();
    public void realmSet$modifiedDate(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$nameRu();
    public void realmSet$nameRu(String value);
    public String realmGet$nameEn();
    public void realmSet$nameEn(String value);
    /**
     * A boxed Boolean has three states, null, true and false, so readers must handle null rather
     * than treating it as false.
     */
    public Boolean realmGet$isActive();
    public void realmSet$isActive(Boolean value);
    public Boolean realmGet$isOnlyPickup();
    public void realmSet$isOnlyPickup(Boolean value);
    /**
     * This list holds plain Integer values, not links, so it cannot reach other items without a
     * separate lookup by number.
     */
    public RealmList<Integer> realmGet$tryAlso();
    public void realmSet$tryAlso(RealmList<Integer> value);
    public RealmList<MenuLabel> realmGet$labels();
    public void realmSet$labels(RealmList<MenuLabel> value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$descriptionRu();
    public void realmSet$descriptionRu(String value);
    public String realmGet$descriptionEn();
    public void realmSet$descriptionEn(String value);
    public String realmGet$calorie();
    public void realmSet$calorie(String value);
    /**
     * This is a bare Integer, not a link, so no relationship is enforced and the referenced menu
     * may not exist.
     */
    public Integer realmGet$parentMenu();
    public void realmSet$parentMenu(Integer value);
    public Integer realmGet$orderBy();
    public void realmSet$orderBy(Integer value);
    public String realmGet$src();
    public void realmSet$src(String value);
    /**
     * Stored as a String here, while MenuCategory and MenuItemIngredient store brand as an
     * Integer, so comparing them needs a conversion.
     */
    public String realmGet$brand();
    public void realmSet$brand(String value);
    public String realmGet$okod();
    public void realmSet$okod(String value);
    public Integer realmGet$minOrder();
    public void realmSet$minOrder(Integer value);
    public RealmList<MenuItemIngredient> realmGet$ingredients();
    public void realmSet$ingredients(RealmList<MenuItemIngredient> value);
    public RealmList<MenuItemCookingOption> realmGet$cookingOptions();
    public void realmSet$cookingOptions(RealmList<MenuItemCookingOption> value);
    public RealmList<MenuItemOptions> realmGet$options();
    public void realmSet$options(RealmList<MenuItemOptions> value);
    public Boolean realmGet$isAddOrderList();
    public void realmSet$isAddOrderList(Boolean value);
    /**
     * Only a getter exists: in Realm a RealmResults field is filled by a query, not stored.
     * MenuCategory's items list is the only shown RealmList<MenuCategoryItem>.
     */
    public RealmResults<MenuCategory> realmGet$parentCategories();
    public String realmGet$extraDescription();
    public void realmSet$extraDescription(String value);
}
