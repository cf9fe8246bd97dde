/*
 * Checks how BasketModel keeps a single promotion and how Utils.isAvailable judges promotions
 * against the basket contents. Each test stores promotion JSON, fills the basket and adds
 * promotions by id, then compares totals in roubles. Adding a promotion replaces the one held, and
 * changing the products can drop a promotion whose conditions no longer hold. Promotions are read
 * back through RealmManager, so every id a test uses must be in the JSON it last stored.
 */
package ru.quarorel.dpsorder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.model.BasketFixture.*;

import android.content.Intent;

import org.joda.time.LocalTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.MainApplication_;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * The one promotion of the basket: added, replaced and removed as its conditions hold, the order
 * discounts it gives, and the availability rules of Utils.isAvailable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication_.class)
public class BasketPromotionsTest {

    /**
     * Needs a minimum order of 100000 kopecks, that is 1000, and adds cola option 103 at
     * promo_price 0, so it adds a line without changing the total.
     */
    private static final String GIFT_FROM_1000 = "{\"id\":510,\"type\":2,\"result_action\":1,\"condition_type\":0,"
            + "\"conditions\":[{\"id\":910,\"type\":0,\"min_sum\":100000}],"
            + "\"promo_dishes\":[{\"id\":810,\"item\":2,\"item_option\":103,\"result_action\":0,\"promo_price\":0}]}";
    /**
     * Has no conditions and takes 10 percent off the whole order, so 1350 becomes 1215.
     */
    private static final String TEN_PERCENT = "{\"id\":511,\"type\":1,\"result_action\":3,\"percent_discount\":10,"
            + "\"condition_type\":0,\"conditions\":[],\"promo_dishes\":[]}";

    private BasketModel basket;

    @Before
    public void setUp() {
        basket = emptyBasketWithMenu();
    }

    private static Promotion promotion(int id) {
        return RealmManager.getInstance().getPromotion(id);
    }

    @Test
    public void promotionIsAddedReplacedAndRemovedWithItsConditions() {
        promotions("[" + GIFT_FROM_1000 + "," + TEN_PERCENT + "]");
        // Two pizzas come to 900, under the 1000 minimum of 510; the third pizza lifts the order
        // to 1350.
        basket.addProduct(dish(PIZZA, 2));
        assertFalse(Utils.isAvailable(promotion(510), Utils.CheckAvailabilityLocation.ALL));
        basket.addProduct(dish(PIZZA, 1));
        assertTrue(Utils.isAvailable(promotion(510), Utils.CheckAvailabilityLocation.ALL));

        basket.addPromotion(RuntimeEnvironment.getApplication(), 510);
        assertTrue(basket.hasPromotion(510));
        assertEquals(2, basket.getProducts().size());       // the free cola came with it
        assertEquals(1350, basket.getTotal(), 1e-9);

        // The second promotion replaces the first instead of stacking, so 10 percent comes off the
        // pizzas' 1350 alone.
        basket.addPromotion(RuntimeEnvironment.getApplication(), 511);
        assertFalse(basket.hasPromotion(510));
        assertEquals(1, basket.getPromotions().size());
        assertEquals(1, basket.getProducts().size());       // the cola left with its promotion
        assertEquals(1350 * 0.9, basket.getTotal(), 1e-9);

        basket.removePromotion(511);
        assertNull(basket.getPromotion());
        assertEquals(1350, basket.getTotal(), 1e-9);

        basket.addPromotion(RuntimeEnvironment.getApplication(), 510);
        // The basket re-checks the held promotion when products change, so 510 is dropped together
        // with its free cola, leaving one line.
        basket.removeProduct(dish(PIZZA, 1), 2);            // 450 left, below the 1000 of the condition
        assertFalse(basket.hasPromotion(510));
        assertEquals(1, basket.getProducts().size());
        assertEquals(450, basket.getTotal(), 1e-9);
    }

    @Test
    public void orderAndDishDiscounts() {
        // The basket below is 3 pizzas at 450 plus a cola at 100, 1450 in all. 521 and 522 need
        // one pizza and 523 needs two. 524 uses condition_type 1, so each set needs one small
        // pizza and two colas together.
        promotions("[{\"id\":520,\"type\":1,\"result_action\":2,\"fix_sum_discount\":10000,\"condition_type\":0,\"conditions\":[],\"promo_dishes\":[]},"
                + "{\"id\":521,\"type\":1,\"result_action\":4,\"fix_sum_discount\":5000,\"condition_type\":0,"
                + "\"conditions\":[{\"id\":921,\"type\":2,\"item\":1,\"promo_quantity\":1}],\"promo_dishes\":[]},"
                + "{\"id\":522,\"type\":1,\"result_action\":5,\"percent_discount\":10,\"condition_type\":0,"
                + "\"conditions\":[{\"id\":922,\"type\":2,\"item\":1,\"promo_quantity\":1}],\"promo_dishes\":[]},"
                + "{\"id\":523,\"type\":1,\"result_action\":6,\"fix_price\":70000,\"condition_type\":0,"
                + "\"conditions\":[{\"id\":923,\"type\":2,\"item\":1,\"promo_quantity\":2}],\"promo_dishes\":[]},"
                + "{\"id\":524,\"type\":1,\"result_action\":6,\"fix_price\":40000,\"condition_type\":1,"
                + "\"conditions\":[{\"id\":924,\"type\":2,\"item\":1,\"item_option\":102,\"promo_quantity\":1},"
                + "{\"id\":925,\"type\":2,\"item\":2,\"promo_quantity\":2}],\"promo_dishes\":[]}]");
        basket.addProduct(dish(PIZZA, 3));
        basket.addProduct(dish(COLA, 1));

        basket.addPromotion(RuntimeEnvironment.getApplication(), 520);      // 100 off the order
        assertEquals(1450 - 100, basket.getTotal(), 1e-9);
        // Robolectric records every broadcast sent. The loop keeps the last one with the discount
        // action; if none was sent, shown stays null and the assertion fails.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent shown = null;
        for (Intent intent : broadcasts) {
            if ((BuildConfig.APPLICATION_ID + ".BASKET_SHOW_DISCOUNT").equals(intent.getAction())) shown = intent;
        }
        assertTrue(shown.getStringExtra("EXTRA_DISCOUNT").startsWith("100"));

        // Only one promotion is held at a time, so discounts never add up. 521 alone gives 400 per
        // pizza and a total of 1300; 522 alone gives 450 less 10 percent, 405 per pizza, and a
        // total of 1315.
        basket.addPromotion(RuntimeEnvironment.getApplication(), 521);      // 50 off each pizza
        assertEquals(3 * 400 + 100, basket.getTotal(), 1e-9);
        basket.addPromotion(RuntimeEnvironment.getApplication(), 522);      // 10 % off each pizza
        assertEquals(3 * 405 + 100, basket.getTotal(), 1e-9);
        // Two of the three pizzas form one set at 700 instead of 900 and the third stays at 450,
        // so the total is 700 + 450 + 100 = 1250.
        basket.addPromotion(RuntimeEnvironment.getApplication(), 523);      // two pizzas for 700
        assertEquals(1450 - (900 - 700), basket.getTotal(), 1e-9);

        // both conditions: 1 small pizza and 2 colas for 400, twice
        basket.clearBasket();
        // Three small pizzas at 300 and four colas at 100 come to 1300. Two full sets fit, each
        // worth 300 + 2 × 100 = 500 at regular prices but 400 under the promotion, so 200 comes
        // off and the total is 1100.
        BasketProductModel small = dish(PIZZA, 3);
        small.setMenuItemOptionId(SMALL);
        basket.addProduct(small);
        basket.addProduct(dish(COLA, 4));
        basket.addPromotion(RuntimeEnvironment.getApplication(), 524);
        assertEquals(900 + 400 - (600 + 400 - 2 * 400), basket.getTotal(), 1e-9);

        // a fixed price under only an order-sum condition has no set of dishes: nothing is taken off
        promotions("[{\"id\":525,\"type\":1,\"result_action\":6,\"fix_price\":40000,\"condition_type\":1,"
                + "\"conditions\":[{\"id\":926,\"type\":0,\"min_sum\":10000}],\"promo_dishes\":[]}]");
        // The new JSON replaces the stored list, while the basket keeps its small pizzas and
        // colas, so 1300 is the undiscounted total.
        basket.addPromotion(RuntimeEnvironment.getApplication(), 525);
        assertEquals(900 + 400, basket.getTotal(), 1e-9);

        // two colas or two pizzas for 700: the lone cola makes no set and adds nothing to the pizzas'
        promotions("[{\"id\":527,\"type\":1,\"result_action\":6,\"fix_price\":70000,\"condition_type\":0,"
                + "\"conditions\":[{\"id\":927,\"type\":2,\"item\":2,\"promo_quantity\":2},"
                + "{\"id\":928,\"type\":2,\"item\":1,\"promo_quantity\":2}],\"promo_dishes\":[]}]");
        // Under condition_type 0 either condition can form sets. The two pizzas, 900, make one set
        // at 700 and the cola stays at 100, giving 800.
        basket.clearBasket();
        basket.addProduct(dish(PIZZA, 2));
        basket.addProduct(dish(COLA, 1));
        basket.addPromotion(RuntimeEnvironment.getApplication(), 527);
        assertEquals(1000 - (900 - 700), basket.getTotal(), 1e-9);
    }

    @Test
    public void availabilityFollowsDatesTimesDishesPickupAndTheConditionType() {
        // The weekday and hours are taken at run time so that 532 and 533 are relative to now;
        // Joda numbers days from 1 for Monday to 7 for Sunday.
        LocalTime now = LocalTime.now();
        String hourAgo = now.minusHours(1).toString("HH:mm"), inAnHour = now.plusHours(1).toString("HH:mm");
        int today = org.joda.time.DateTime.now().getDayOfWeek();
        // 530 stopped and 531 started long ago. 532's day is today % 7 + 1, the next day, so
        // Sunday 7 wraps to Monday 1. 534 needs 100000 kopecks of pizza. 535 requires both pickup
        // and a 1000 minimum (condition_type 1), while 536 is satisfied by either one
        // (condition_type 0).
        promotions("[{\"id\":530,\"type\":1,\"result_action\":3,\"percent_discount\":5,\"date_stop\":\"2001-01-01T00:00:00\",\"condition_type\":0,\"conditions\":[],\"promo_dishes\":[]},"
                + "{\"id\":531,\"type\":1,\"result_action\":3,\"percent_discount\":5,\"date_start\":\"2001-01-01T00:00:00\",\"condition_type\":0,\"conditions\":[],\"promo_dishes\":[]},"
                + "{\"id\":532,\"type\":1,\"result_action\":3,\"percent_discount\":5,\"condition_type\":0,\"conditions\":[{\"id\":932,\"type\":1,\"days\":["
                + (today % 7 + 1) + "]}],\"promo_dishes\":[]},"
                + "{\"id\":533,\"type\":1,\"result_action\":3,\"percent_discount\":5,\"condition_type\":0,\"conditions\":[{\"id\":933,\"type\":1,\"days\":["
                + today + "],\"time_start\":\"" + hourAgo + "\",\"time_end\":\"" + inAnHour + "\"}],\"promo_dishes\":[]},"
                + "{\"id\":534,\"type\":1,\"result_action\":3,\"percent_discount\":5,\"condition_type\":0,"
                + "\"conditions\":[{\"id\":934,\"type\":2,\"item\":1,\"item_cond_type\":1,\"promo_sum\":100000}],\"promo_dishes\":[]},"
                + "{\"id\":535,\"type\":2,\"result_action\":7,\"percent_discount\":10,\"condition_type\":1,"
                + "\"conditions\":[{\"id\":935,\"type\":3},{\"id\":936,\"type\":0,\"min_sum\":100000}],\"promo_dishes\":[]},"
                + "{\"id\":536,\"type\":2,\"result_action\":7,\"percent_discount\":10,\"condition_type\":0,"
                + "\"conditions\":[{\"id\":937,\"type\":3},{\"id\":938,\"type\":0,\"min_sum\":100000}],\"promo_dishes\":[]},"
                + "{\"id\":537,\"type\":2,\"result_action\":7,\"fix_sum_discount\":10000,\"condition_type\":0,"
                + "\"conditions\":[{\"id\":939,\"type\":3}],\"promo_dishes\":[]}]");
        Utils.CheckAvailabilityLocation all = Utils.CheckAvailabilityLocation.ALL;
        basket.addProduct(dish(PIZZA, 2));

        assertFalse(Utils.isAvailable(null, all));
        assertFalse(Utils.isAvailable(promotion(530), all));    // over
        assertTrue(Utils.isAvailable(promotion(531), all));     // started, no conditions
        assertFalse(Utils.isAvailable(promotion(532), all));    // tomorrow only
        assertTrue(Utils.isAvailable(promotion(533), all));     // today, this hour
        assertFalse(Utils.isAvailable(promotion(534), all));    // 900 of pizza, 1000 needed
        // The third argument says whether pickup is chosen; with two pizzas the order is only 900.
        assertFalse(Utils.isAvailable(promotion(535), all, true));  // pickup, but 900 only
        assertTrue(Utils.isAvailable(promotion(536), all, true));   // pickup is enough
        assertFalse(Utils.isAvailable(promotion(536), all, false));

        // A third pizza makes 1350 and meets the minimums of 534 and 535; 535 still fails without
        // pickup, since both of its conditions are required.
        basket.addProduct(dish(PIZZA, 1));
        assertTrue(Utils.isAvailable(promotion(534), all));
        assertTrue(Utils.isAvailable(promotion(535), all, true));
        assertFalse(Utils.isAvailable(promotion(535), all, false));
        // Applies the given promotion to the current total: 10 percent off 1350 gives 1215, and a
        // fixed 10000 kopecks gives 1250.
        assertEquals(1350 * 0.9, basket.getTotalWithPickupDiscount(promotion(535)), 1e-9);
        assertEquals(1350 - 100, basket.getTotalWithPickupDiscount(promotion(537)), 1e-9);
    }
}
