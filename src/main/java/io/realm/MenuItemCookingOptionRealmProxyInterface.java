/*
 * Declares the realmGet$ and realmSet$ accessor pairs for the persisted fields of
 * MenuItemCookingOption. These are an int id, text fields, a boxed isMain flag, an ordering number
 * and an owning item number.
 */
package io.realm;

public interface MenuItemCookingOptionRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$modifiedDate();
    public void realmSet$modifiedDate(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$nameEn();
    public void realmSet$nameEn(String value);
    public String realmGet$nameRu();
    public void realmSet$nameRu(String value);
    public String realmGet$calorie();
    public void realmSet$calorie(String value);
    /**
     * A boxed Boolean that can be null, so callers must handle null as well as true and false.
     */
    public Boolean realmGet$isMain();
    public void realmSet$isMain(Boolean value);
    public Integer realmGet$orderBy();
    public void realmSet$orderBy(Integer value);
    /**
     * The owner is referenced by Integer rather than by a link, so nothing ties it to an existing
     * item.
     */
    public Integer realmGet$item();
    public void realmSet$item(Integer value);
}
