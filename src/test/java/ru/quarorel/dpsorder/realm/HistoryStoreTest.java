/*
 * Checks RealmManager's order history against the Fixtures menu. Before each test brand 7 is
 * selected and both the menu and HISTORY are saved. Tests then read orders newest first, filter
 * them by brand, total one order, repeat an order into the basket, and replace or clear the
 * history.
 */
package ru.quarorel.dpsorder.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.Settings;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {

    // order 5 holds a dish of brand 7, order 6 one of brand 8 and an entry without a count,
    // order 7 nothing
    private static final String HISTORY = "["
            + "{id:5,order_item_options:[{id:51,order:5,count:2,item_option:{id:100,name:'small',price_kop:40000,"
            + " parent_item:10,parent_name:'Маргарита'}}],"
            + " order_ingridients:[{id:61,order:5,order_item:51,count:1,item_ingridient:{id:300,name:'Базилик',price_kop:3000}}]},"
            + "{id:6,order_item_options:[{id:62,order:6,count:1,item_option:{id:400,name:'default',price_kop:30000,parent_item:40}},"
            + " {id:63,order:6,item_option:{id:401,name:'big',price_kop:50000,parent_item:40}}]},"
            + "{id:7,order_item_options:[]}]";

    private final RealmManager manager = RealmManager.getInstance();

    @Before
    public void saveMenuAndHistory() {
        // The brand filter follows the brand held in Settings, as clearing it shows, so it is set
        // before each test.
        Settings.setBrand(Fixtures.brand("7"));
        assertTrue(manager.saveMenuToDB(Fixtures.menu()));
        assertTrue(manager.setHistory(history(HISTORY)));
    }

    private static List<HistoryModel> history(String json) {
        return Fixtures.json(json, new TypeToken<List<HistoryModel>>() {});
    }

    private static List<Integer> ids(List<HistoryModel> history) {
        return history.stream().map(HistoryModel::getId).collect(Collectors.toList());
    }

    @Test
    public void historyIsNewestFirstAndFilteredByTheBrandOfTheFirstDish() {
        // Newest first means descending id: 7, 6, 5. With brand 7 only order 5 qualifies, because
        // its first dish, 10, is brand 7. Order 6 starts with brand 8's dish 40, and order 7 has
        // no dish.
        assertEquals(List.of(7, 6, 5), ids(manager.getHistory()));
        assertEquals(List.of(5), ids(manager.getHistoryForBrand()));

        // With no brand set, every order that has a first dish is kept, which still leaves out the
        // empty order 7.
        Settings.clearBrand();
        assertEquals(List.of(6, 5), ids(manager.getHistoryForBrand()));
    }

    @Test
    public void anOrderKeepsItsItemsAndIngredients() {
        HistoryModel order = manager.getHistoryOrder(5);
        // The option's 40000 kopecks plus the ingredient's 3000 is 430, and times the count of 2
        // that is 860, so the ingredient is charged once per dish.
        assertEquals((400 + 30) * 2, order.getTotal(), 1e-9);
        assertEquals("Маргарита", order.getNames());
        assertEquals(100, manager.getHistoryItem(51).getItemOption().getId());
    }

    @Test
    public void anEntryWithoutACountAddsNothingAndIsNotRepeated() {
        // Only entry 62's 30000 kopecks count. When the order is repeated, the countless entry 63
        // yields no basket line.
        assertEquals(300, manager.getHistoryOrder(6).getTotal(), 1e-9);
        BasketModel.getInstance().clearBasket();
        BasketModel.getInstance().addHistoryOrder(6);
        assertEquals(1, BasketModel.getInstance().getProducts().size());
    }

    @Test
    public void savedHistoryReplacesTheOldAndClearingEmptiesIt() {
        assertTrue(manager.setHistory(history("[{id:8,order_item_options:[]}]")));
        assertEquals(List.of(8), ids(manager.getHistory()));
        // Entries of the replaced history go with it, so item 51 of order 5 is no longer found.
        assertNull(manager.getHistoryItem(51));

        manager.clearHistory();
        assertTrue(manager.getHistory().isEmpty());
    }
}
