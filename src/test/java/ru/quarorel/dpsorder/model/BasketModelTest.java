package ru.quarorel.dpsorder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.quarorel.dpsorder.model.BasketFixture.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.quarorel.dpsorder.MainApplication_;

/**
 * Basket prices: size options, cooking options, added and removed ingredients, quantities, the
 * minimum order, and the dishes a promotion gives at its own price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication_.class)
public class BasketModelTest {

    private BasketModel basket;

    @Before
    public void setUp() {
        basket = emptyBasketWithMenu();
    }

    @Test
    public void pricesOptionsCookingOptionsIngredientsAndQuantities() {
        basket.addProduct(dish(PIZZA, 2));                  // default option 450, main cooking option
        assertEquals(900, basket.getTotal(), 1e-9);

        BasketProductModel small = dish(PIZZA, 1);
        small.setMenuItemOptionId(SMALL);
        basket.addProduct(small);                           // another size is another line
        BasketProductModel withCheese = dish(PIZZA, 1);
        withCheese.addIngredientId(CHEESE);
        basket.addProduct(withCheese);                      // 450 + 50
        BasketProductModel thick = dish(PIZZA, 1);
        thick.setCookingOptionId(THICK);
        basket.addProduct(thick);                           // cooking options cost nothing
        basket.addProduct(dish(PIZZA, 1));                  // same line as the first: 3 of them
        assertEquals(4, basket.getProducts().size());
        assertEquals(3 * 450 + 300 + 500 + 450, basket.getTotal(), 1e-9);
        assertEquals(150.0, basket.getTotal("150") - basket.getTotal(), 1e-9);

        basket.removeIngredient(withCheese, CHEESE);        // it becomes a plain pizza again
        assertEquals(3, basket.getProducts().size());
        assertEquals(4 * 450 + 300 + 450, basket.getTotal(), 1e-9);

        basket.removeProduct(small);
        basket.removeProduct(dish(PIZZA, 1), 3);
        assertEquals(450 + 450, basket.getTotal(), 1e-9);
        assertTrue(basket.isValidOrder(900));
        assertFalse(basket.isValidOrder(900.01));

        basket.clearBasket();
        assertTrue(basket.isEmpty());
        assertEquals(0, basket.getTotal(), 1e-9);
    }

    @Test
    public void promotionDishesArePricedByTheirBonusEntry() {
        promotions("[{\"id\":500,\"type\":2,\"result_action\":1,\"condition_type\":0,\"conditions\":[],\"promo_dishes\":["
                + "{\"id\":800,\"item\":2,\"item_option\":103,\"result_action\":0,\"promo_price\":100},"
                + "{\"id\":801,\"item\":3,\"item_option\":104,\"result_action\":1,\"fix_sum_discount\":5000},"
                + "{\"id\":802,\"item\":1,\"item_option\":102,\"result_action\":2,\"percent_discount\":20}]}]");
        basket.addProduct(dish(PIZZA, 1));
        basket.addPromotion(RuntimeEnvironment.getApplication(), 500);

        assertTrue(basket.hasPromotion(500));
        assertEquals(4, basket.getProducts().size());
        // pizza 450, cola at 1, dessert 200 - 50, small pizza 300 - 20 %
        assertEquals(450 + 1 + 150 + 240, basket.getTotal(), 1e-9);
        // the regular products alone, at their own prices
        assertEquals(450, basket.getTotalWithoutPromotion(), 1e-9);
        // promotion dishes are not sent as basket lines
        assertFalse(basket.getJsonOrder().contains("103"));
        assertTrue(basket.getJsonOrder().contains("101"));
    }
}
