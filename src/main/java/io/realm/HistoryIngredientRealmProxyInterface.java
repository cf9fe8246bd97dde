package io.realm;

import ru.quarorel.dpsorder.server.model.MenuItemIngredient;

/**
 * Accessors for the stored order ingredient fields. itemIngredient is a link to an ingredient row,
 * while orderItem and itemOption are plain ids.
 */
public interface HistoryIngredientRealmProxyInterface {
    public Integer realmGet$id();
    public void realmSet$id(Integer value);
    public Integer realmGet$order();
    public void realmSet$order(Integer value);
    public Integer realmGet$orderItem();
    public void realmSet$orderItem(Integer value);
    public Integer realmGet$itemOption();
    public void realmSet$itemOption(Integer value);
    public MenuItemIngredient realmGet$itemIngredient();
    public void realmSet$itemIngredient(MenuItemIngredient value);
    public Integer realmGet$count();
    public void realmSet$count(Integer value);
}
