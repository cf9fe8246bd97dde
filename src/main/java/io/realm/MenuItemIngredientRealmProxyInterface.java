/*
 * Declares the realmGet$ and realmSet$ accessor pairs for each persisted MenuItemIngredient field.
 * These cover an int id, name and description text in several variants, a price, an image source,
 * an ordering number, a brand number and okod. MenuCategoryItem reaches ingredients through its
 * RealmList of this type.
 */
package io.realm;

public interface MenuItemIngredientRealmProxyInterface {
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
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$descriptionRu();
    public void realmSet$descriptionRu(String value);
    public String realmGet$descriptionEn();
    public void realmSet$descriptionEn(String value);
    /**
     * A boxed Integer, so it may be null, and null must be kept apart from zero when summing
     * prices.
     */
    public Integer realmGet$priceKop();
    public void realmSet$priceKop(Integer value);
    public String realmGet$src();
    public void realmSet$src(String value);
    public Integer realmGet$orderBy();
    public void realmSet$orderBy(Integer value);
    /**
     * An Integer here, while MenuCategoryItem keeps brand as a String.
     */
    public Integer realmGet$brand();
    public void realmSet$brand(Integer value);
    public String realmGet$okod();
    public void realmSet$okod(String value);
}
