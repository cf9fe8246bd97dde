/*
 * Checks RealmManager's menu queries over the Fixtures menu, saved for brand 7 before each test.
 * It covers panel categories, a dish's category, options, cooking options, ingredients and labels,
 * replacement of the menu on save, and text search. Several results follow the brand held in
 * Settings.
 */
package ru.quarorel.dpsorder.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuLabel;
import ru.quarorel.dpsorder.utils.Settings;

@RunWith(RobolectricTestRunner.class)
public class MenuStoreTest {

    private final RealmManager manager = RealmManager.getInstance();

    @Before
    public void saveMenu() {
        Settings.setBrand(Fixtures.brand("7"));
        assertTrue(manager.saveMenuToDB(Fixtures.menu()));
    }

    /**
     * Sorted so only membership is compared; dishIds keeps the order, because search order is
     * checked.
     */
    private static List<Integer> categoryIds(List<MenuCategory> categories) {
        return categories.stream().map(MenuCategory::getId).sorted().collect(Collectors.toList());
    }

    private static List<Integer> dishIds(List<MenuCategoryItem> dishes) {
        return dishes.stream().map(MenuCategoryItem::getId).collect(Collectors.toList());
    }

    @Test
    public void panelShowsTheBrandsActiveTopLevelAllAndFavouriteCategories() {
        // The panel takes brand 7's active top-level categories 1 and 2, plus favourites 4
        // although it has a parent. An unknown id gives an empty name. getMenu includes brand 8's
        // category 6 but never the inactive 5.
        assertEquals(List.of(1, 2, 4), categoryIds(manager.getMenuCategoriesForPanel()));
        assertEquals(List.of(3, 4), categoryIds(manager.getMenuCategoriesForPanel(1)));
        assertEquals(4, manager.getFavoriteMenuCategory().getId());
        assertEquals("Напитки", manager.getMenuCategoryName(2));
        assertEquals("", manager.getMenuCategoryName(99));
        assertEquals(2, manager.getCuisines().get(0).getId());
        assertEquals(List.of(1, 2, 3, 4, 6), categoryIds(manager.getMenu()));

        // Without a brand, brand 8's top-level category 6 joins the panel.
        Settings.clearBrand();
        assertEquals(List.of(1, 2, 4, 6), categoryIds(manager.getMenuCategoriesForPanel()));
    }

    @Test
    public void aDishComesWithItsCategoryOptionsCookingOptionsIngredientsAndLabels() {
        assertEquals(1, manager.getMenuCategoryByDish(10).getId());
        assertNull(manager.getMenuCategoryByDish(99));
        assertEquals(2, manager.getMenuItemOptionsByDish(10).size());
        // Dish 10 has option 101 named default. Dish 11's only option, 110, is returned instead.
        // Dish 20 has no options, so the result is null. The default cooking option is the one
        // marked is_main.
        assertEquals(101, manager.getMenuItemDefaultOptionByDish(10).getId());
        assertEquals(110, manager.getMenuItemDefaultOptionByDish(11).getId());
        assertNull(manager.getMenuItemDefaultOptionByDish(20));
        assertEquals(201, manager.getMenuItemDefaultCookingOptionByDish(10).getId());
        assertNull(manager.getMenuItemDefaultCookingOptionByDish(11));
        assertEquals(300, manager.getMenuItemIngredientsByDish(10).get(0).getId());
        // Ingredient lookup by name is case-sensitive, so the lowercase spelling finds nothing.
        assertEquals(301, manager.getMenuItemIngredient("Халапеньо").getId());
        assertNull(manager.getMenuItemIngredient("халапеньо"));
        // The price is the default option's 50000 kopecks in roubles, and labels come sorted by
        // order_by, hit before new.
        assertEquals(Double.valueOf(500), manager.getMenuItem(10).getPrice());
        assertEquals(List.of("hit", "new"), manager.getMenuItem(10).getLabels().stream()
                .map(MenuLabel::realmGet$text).collect(Collectors.toList()));
        assertEquals(List.of(11), dishIds(manager.getAdditionalDishes()));
    }

    @Test
    public void savingAMenuReplacesTheOldOne() {
        // The new menu holds category 2 alone, so category 1, its dish 10 and option 100 are gone.
        assertTrue(manager.saveMenuToDB(Fixtures.json("[{id:2,name:'Напитки',brand:7,is_active:true,items:["
                + "{id:20,name:'Морс',description:'',brand:'7',parent_menu:2,is_active:true}]}]",
                new TypeToken<List<MenuCategory>>() {})));

        assertNull(manager.getMenuCategory(1));
        assertNull(manager.getMenuItem(10));
        assertNull(manager.getMenuItemOption(100));
        assertNotNull(manager.getMenuItem(20));
    }

    @Test
    public void searchLooksInNameDescriptionCategoryAndIngredientsOfTheBrandsShownDishes() {
        // ordered by orderBy; dish 30 sits in an inactive category, dish 40 belongs to brand 8
        assertEquals(List.of(11, 10, 20), dishIds(manager.searchMenuItems("")));
        assertEquals(List.of(20), dishIds(manager.searchMenuItems("морс")));
        // Matching ignores case. СЫР finds dish 10 through its description, while 30 and 40 are
        // left out. The category name matches both pizzas, and халап matches dish 11's ingredient.
        // Суши exists only under brand 8.
        assertEquals(List.of(10), dishIds(manager.searchMenuItems("СЫР")));
        assertEquals(List.of(11, 10), dishIds(manager.searchMenuItems("пицц")));
        assertEquals(List.of(11), dishIds(manager.searchMenuItems("халап")));
        assertTrue(manager.searchMenuItems("суши").isEmpty());
    }
}
