/*
 * Declares the realmGet$ and realmSet$ accessor pairs for every persisted MenuCategory field.
 * These are mostly strings, boxed flags and numbers, plus one RealmList of MenuCategoryItem links
 * that is the category's content. The parent category is kept as a number rather than as an object
 * link.
 */
package io.realm;

import ru.quarorel.dpsorder.server.model.MenuCategoryItem;

public interface MenuCategoryRealmProxyInterface {
    /**
     * A primitive int, so it cannot be null, unlike the boxed fields below.
     */
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public Integer realmGet$orderBy();
    public void realmSet$orderBy(Integer value);
    /**
     * The parent is held as an Integer rather than a link, so a null or unmatched value is not
     * caught by storage.
     */
    public Integer realmGet$parent();
    public void realmSet$parent(Integer value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$label();
    public void realmSet$label(String value);
    public String realmGet$defaultIcon();
    public void realmSet$defaultIcon(String value);
    public String realmGet$iconSrc();
    public void realmSet$iconSrc(String value);
    public String realmGet$backgroundSrc();
    public void realmSet$backgroundSrc(String value);
    public String realmGet$cuisineIconSrc();
    public void realmSet$cuisineIconSrc(String value);
    public Boolean realmGet$isCuisine();
    public void realmSet$isCuisine(Boolean value);
    public Boolean realmGet$isActive();
    public void realmSet$isActive(Boolean value);
    public Boolean realmGet$isOnlyPickup();
    public void realmSet$isOnlyPickup(Boolean value);
    public Boolean realmGet$isFavorites();
    public void realmSet$isFavorites(Boolean value);
    public Boolean realmGet$isAll();
    public void realmSet$isAll(Boolean value);
    /**
     * An Integer here but a String on MenuCategoryItem, so matching a category to its items by
     * brand needs a conversion.
     */
    public Integer realmGet$brand();
    public void realmSet$brand(Integer value);
    /**
     * A link list: setting it replaces which MenuCategoryItem objects this category points to.
     */
    public RealmList<MenuCategoryItem> realmGet$items();
    public void realmSet$items(RealmList<MenuCategoryItem> value);
}
