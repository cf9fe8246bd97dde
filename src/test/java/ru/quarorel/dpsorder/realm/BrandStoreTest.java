/*
 * Checks RealmManager's storage of brands and of last-update times. A brand parsed from server
 * JSON is saved and read back with its nested restaurants, city, images, menu files, promo counts
 * and types, and a later save replaces it. Both update times live in one record, and each save
 * copies only the kind it names.
 */
package ru.quarorel.dpsorder.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.LastTimeUpdate;
import ru.quarorel.dpsorder.server.model.Restaurant;

@RunWith(RobolectricTestRunner.class)
public class BrandStoreTest {

    private final RealmManager manager = RealmManager.getInstance();

    @Test
    public void brandsComeBackFromTheDbWithRestaurantsCitiesMenusAndCountsAndAreReplacedOnSave() {
        // is_pickup 0 is expected to read back as Restaurant.SELF_CARRY_UNAVAILABLE, and is_points
        // is read through getPoints.
        Brand brand = Fixtures.json("{id:'7',name:'Пиццерия',with_delivery:true,order_by:2,is_points:true,"
                + "restaurants:[{id:70,name:'На Мира',is_pickup:0,city:{id:2,name:'Москва',brand:'7'},images:[{id:71,src:'a.jpg'}]}],"
                + "menu_items:[{id:72,name:'Меню',menu_file:'menu.pdf',order_by:1}],"
                + "promo_count:{actions:2,events:1,action_title:'Акции'},types:[{name:'Пицца'}]}", new TypeToken<Brand>() {});
        assertTrue(manager.saveBrandsToDB(List.of(brand)));

        List<Brand> brands = manager.getBrandFromDB();
        assertEquals(1, brands.size());
        Brand stored = brands.get(0);
        assertEquals("Пиццерия", stored.name);
        assertTrue(stored.with_delivery);
        assertTrue(stored.getPoints());
        Restaurant restaurant = stored.restaurants.get(0);
        assertEquals("Москва", restaurant.city.name);
        assertEquals("a.jpg", restaurant.images.get(0).src);
        assertEquals(Restaurant.SELF_CARRY_UNAVAILABLE, restaurant.is_pickup);
        assertEquals("menu.pdf", stored.menu_items.get(0).menu_file);
        assertEquals(2, stored.promo_count.actions);
        assertEquals("Пицца", stored.types.get(0).name);

        // A brand carrying only id "8" replaces brand "7" entirely, so saving brands does not
        // merge them.
        assertTrue(manager.saveBrandsToDB(List.of(Fixtures.brand("8"))));
        brands = manager.getBrandFromDB();
        assertEquals(1, brands.size());
        assertEquals("8", brands.get(0).id);
    }

    @Test
    public void updateTimesAreSavedPerKindInOneRecordAndRemoved() {
        // Called first so the test starts without a stored record; the call is expected to report
        // true.
        assertTrue(manager.removeLastUpdateTime());
        assertNull(manager.getLastUpdateTime());

        // With MENU only the menu time is copied, so p1 is ignored and the promo time stays null.
        assertTrue(manager.saveLastUpdateTime(times("m1", "p1"), RealmManager.LastTimeDB.MENU));
        LastTimeUpdate saved = manager.getLastUpdateTime();
        assertEquals("m1", saved.getMenuLastTime());
        assertNull(saved.getPromoLastTime());

        // PROMO writes p2 into the same record, keeps m1 and ignores m2.
        assertTrue(manager.saveLastUpdateTime(times("m2", "p2"), RealmManager.LastTimeDB.PROMO));
        saved = manager.getLastUpdateTime();
        assertEquals("m1", saved.getMenuLastTime());
        assertEquals("p2", saved.getPromoLastTime());

        assertTrue(manager.removeLastUpdateTime());
        assertNull(manager.getLastUpdateTime());
    }

    /**
     * Both times are filled so each save shows which one it takes.
     */
    private static LastTimeUpdate times(String menu, String promo) {
        LastTimeUpdate times = new LastTimeUpdate();
        times.setMenuLastTime(menu);
        times.setPromoLastTime(promo);
        return times;
    }
}
