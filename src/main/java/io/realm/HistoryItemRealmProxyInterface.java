package io.realm;

import ru.quarorel.dpsorder.server.model.MenuItemOptions;

/**
 * Accessors for the stored order item fields. itemOption is a link to a menu option row; the
 * other values are boxed and may be null.
 */
public interface HistoryItemRealmProxyInterface {
    public Integer realmGet$id();
    public void realmSet$id(Integer value);
    public Integer realmGet$order();
    public void realmSet$order(Integer value);
    public MenuItemOptions realmGet$itemOption();
    public void realmSet$itemOption(MenuItemOptions value);
    public Integer realmGet$count();
    public void realmSet$count(Integer value);
    public Integer realmGet$cookingOption();
    public void realmSet$cookingOption(Integer value);
}
