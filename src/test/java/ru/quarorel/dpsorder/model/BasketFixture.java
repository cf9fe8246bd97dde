/*
 * Sets up the state that the basket tests start from. It parses a fixed server-style menu with
 * Gson and stores it through RealmManager. It then stores an empty promotion list, clears the
 * BasketModel instance and returns that instance. Tests call emptyBasketWithMenu first, may then
 * replace the stored promotions with their own JSON, and build basket lines with dish.
 */
package ru.quarorel.dpsorder.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.Promotion;

/**
 * A small menu as the server sends it, stored through RealmManager, and an empty basket.
 * Dish 1 pizza: options 101 "default" 450 and 102 "small" 300, cooking 201 (main) and 202,
 * ingredients 301 (50) and 302 (70). Dish 2 cola (option 103, 100), dish 3 dessert (104, 200).
 */
final class BasketFixture {

    /**
     * Prices are in kopecks while basket totals are in roubles, so price_kop 45000 shows up as 450
     * in the totals.
     */
    private static final String MENU = "["
            + "{\"id\":10,\"name\":\"Пицца\",\"is_active\":true,\"items\":[{\"id\":1,\"parent_menu\":10,\"name\":\"Маргарита\","
            + "\"options\":[{\"id\":101,\"name\":\"default\",\"price_kop\":45000,\"parent_item\":1},"
            + "{\"id\":102,\"name\":\"small\",\"price_kop\":30000,\"parent_item\":1}],"
            + "\"cooking_options\":[{\"id\":201,\"item\":1,\"name\":\"Тонкое\",\"is_main\":true},{\"id\":202,\"item\":1,\"name\":\"Пышное\"}],"
            + "\"ingredients\":[{\"id\":301,\"name\":\"Сыр\",\"price_kop\":5000},{\"id\":302,\"name\":\"Бекон\",\"price_kop\":7000}]}]},"
            + "{\"id\":11,\"name\":\"Напитки и десерты\",\"is_active\":true,\"items\":["
            + "{\"id\":2,\"parent_menu\":11,\"name\":\"Кола\",\"options\":[{\"id\":103,\"name\":\"default\",\"price_kop\":10000,\"parent_item\":2}]},"
            + "{\"id\":3,\"parent_menu\":11,\"name\":\"Десерт\",\"options\":[{\"id\":104,\"name\":\"default\",\"price_kop\":20000,\"parent_item\":3}]}]}"
            + "]";

    /**
     * These ids must stay in step with MENU, or the tests look up dishes and options that were
     * never stored.
     */
    static final int PIZZA = 1, COLA = 2, DESSERT = 3, SMALL = 102, THICK = 202, CHEESE = 301;

    private BasketFixture() {}

    /**
     * The menu goes in first so products can resolve their prices. The promotions are emptied so
     * none stored by an earlier test applies. The basket is cleared last because every test reuses
     * the instance getInstance returns.
     */
    static BasketModel emptyBasketWithMenu() {
        List<MenuCategory> menu = new Gson().fromJson(MENU, new TypeToken<List<MenuCategory>>() {}.getType());
        RealmManager.getInstance().saveMenuToDB(menu);
        promotions("[]");
        BasketModel.getInstance().clearBasket();
        return BasketModel.getInstance();
    }

    /**
     * Replaces the stored promotions with these (server JSON).
     */
    static void promotions(String json) {
        List<Promotion> promotions = new Gson().fromJson(json, new TypeToken<List<Promotion>>() {}.getType());
        RealmManager.getInstance().savePromotionToDB(promotions);
    }

    /**
     * Only the id and count are set, so the basket falls back to the dish's default option and
     * main cooking option, 450 for a pizza.
     */
    static BasketProductModel dish(int id, int count) {
        BasketProductModel product = new BasketProductModel(id);
        product.setCount(count);
        return product;
    }
}
