/*
 * Exercises RealmManager's address store through one live result list. Saving merges by id, and
 * adding an existing id overwrites that address. Deleting or clearing shrinks the same list
 * without querying again.
 */
package ru.quarorel.dpsorder.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import io.realm.RealmResults;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quarorel.dpsorder.server.model.ServerAddress;

@RunWith(RobolectricTestRunner.class)
public class AddressStoreTest {

    private final RealmManager manager = RealmManager.getInstance();

    private static List<ServerAddress> addresses(String json) {
        return Fixtures.json(json, new TypeToken<List<ServerAddress>>() {});
    }

    /**
     * Sorting makes the comparison independent of the order the store returns.
     */
    private static List<Integer> ids(List<ServerAddress> addresses) {
        return addresses.stream().map(ServerAddress::getId).sorted().collect(Collectors.toList());
    }

    @Test
    public void addressesAreSavedAddedReplacedAndDeletedByIdAndTheListFollows() {
        // Cleared first so that addresses left in the store cannot change the expected ids.
        manager.clearAddresses();
        manager.saveAddresses(addresses("[{id:1,street:'Ленина',house:'1'},{id:2,street:'Мира',house:'2'}]"));
        // Fetched once and checked again after each write, relying on Realm results updating live.
        RealmResults<ServerAddress> stored = manager.getAddresses();
        assertEquals(List.of(1, 2), ids(stored));

        // Saving id 3 keeps ids 1 and 2, and addAddress with id 1 replaces its street.
        manager.saveAddresses(addresses("[{id:3,street:'Гагарина'}]"));
        manager.addAddress(addresses("[{id:1,street:'Тверская',house:'5'}]").get(0));
        assertEquals(List.of(1, 2, 3), ids(stored));
        assertEquals("Тверская", manager.getAddress(1).getStreet());

        manager.deleteAddress(2);
        assertNull(manager.getAddress(2));
        assertEquals(List.of(1, 3), ids(stored));

        manager.clearAddresses();
        assertTrue(stored.isEmpty());
    }
}
