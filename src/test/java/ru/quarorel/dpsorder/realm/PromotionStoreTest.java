/*
 * Saves one fixed list of promotions into Realm through the shared RealmManager before every test,
 * then checks what the store gives back: current stocks and events in their order, lookups by id,
 * dish and condition, the pickup discount, removal of one-time promotions, and replacement on a
 * new save.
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

import ru.quarorel.dpsorder.server.model.Promotion;

@RunWith(RobolectricTestRunner.class)
public class PromotionStoreTest {

    /**
     * Traced through the first test: ids 5 (starting in 2999), 4 and 8 (stopped in 2000) are out
     * of date; of the rest, types 1 and 2 are expected as stocks and type 0 as an event.
     */
    private static final String PROMOTIONS = "["
            + "{id:1,type:1,order_by:3,date_start:'2000-01-01T00:00:00',date_stop:'2999-01-01T00:00:00'},"
            + "{id:2,type:2,order_by:1,promo_dishes:[{id:21,item:10,promo_price:30000}]},"
            + "{id:3,type:0,order_by:1},"
            + "{id:4,type:3,order_by:2,date_stop:'2000-01-01T00:00:00'},"
            + "{id:5,type:1,order_by:2,date_start:'2999-01-01T00:00:00'},"
            + "{id:8,type:1,order_by:2,date_stop:'2000-01-01T00:00:00'},"
            + "{id:6,type:1,order_by:4,is_one_time:true,conditions:[{id:60,type:3}]}]";

    private final RealmManager manager = RealmManager.getInstance();

    @Before
    public void savePromotions() {
        // savePromotionToDB replaces what is stored (see the last test), so each test starts from
        // exactly this list whatever earlier tests saved.
        assertTrue(manager.savePromotionToDB(promotions(PROMOTIONS)));
    }

    private static List<Promotion> promotions(String json) {
        return Fixtures.json(json, new TypeToken<List<Promotion>>() {});
    }

    private static List<Integer> ids(List<Promotion> promotions) {
        return promotions.stream().map(Promotion::getId).collect(Collectors.toList());
    }

    @Test
    public void stocksAndEventsAreSplitByTypeSortedAndOnlyCurrentOnesKept() {
        // Ascending order_by: 2 (1), 1 (3), 6 (4).
        assertEquals(List.of(2, 1, 6), ids(manager.getStocks()));
        assertEquals(List.of(3), ids(manager.getEvents()));
        // the ones out of their dates are gone from the database, not only from the lists
        assertNull(manager.getPromotion(5));
        assertNull(manager.getPromotion(8));
        assertNull(manager.getPromotion(4));
        // Only promotion 2 has a promo dish, item 10; item 11 is expected to give an empty list,
        // not null.
        assertEquals(List.of(2), ids(manager.getPromotionsByItsDish(10)));
        assertTrue(manager.getPromotionsByItsDish(11).isEmpty());
    }

    @Test
    public void pickupDiscountIsFoundByItsConditionAndOneTimePromotionsCanBeRemoved() {
        assertEquals(6, manager.getPickupDiscountPromotion().getId());
        assertEquals(3, manager.getPromotionCondition(60).getType());

        // Promotion 1 has no is_one_time flag, so it is expected to stay; 6 has it, and its
        // condition 60 of type 3 goes with it, hence no pickup discount afterwards.
        manager.removeOneTimePromotion(1);
        assertNotNull(manager.getPromotion(1));
        manager.removeOneTimePromotion(6);
        assertNull(manager.getPromotion(6));
        assertNull(manager.getPickupDiscountPromotion());
    }

    @Test
    public void savingPromotionsReplacesTheOldOnesWithTheirConditions() {
        assertTrue(manager.savePromotionToDB(promotions("[{id:7,type:1}]")));

        assertEquals(List.of(7), ids(manager.getPromotionFromDB()));
        // Condition 60 belonged to promotion 6 of the old list and is expected gone along with it.
        assertNull(manager.getPromotionCondition(60));
    }
}
