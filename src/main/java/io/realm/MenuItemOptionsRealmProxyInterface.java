/*
 * Declares the realmGet$ and realmSet$ accessor pairs for the persisted MenuItemOptions fields.
 * Each option carries text, a price, an ordering number, okod, and its parent's name and number.
 */
package io.realm;

public interface MenuItemOptionsRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$calorie();
    public void realmSet$calorie(String value);
    public Integer realmGet$orderBy();
    public void realmSet$orderBy(Integer value);
    public Integer realmGet$priceKop();
    public void realmSet$priceKop(Integer value);
    public String realmGet$okod();
    public void realmSet$okod(String value);
    /**
     * The parent's name is stored as its own String beside the parent number, so the two can
     * differ if only one is updated.
     */
    public String realmGet$parentName();
    public void realmSet$parentName(String value);
    /**
     * An Integer, not a link, so the parent item is not enforced to exist.
     */
    public Integer realmGet$parentItem();
    public void realmSet$parentItem(Integer value);
}
