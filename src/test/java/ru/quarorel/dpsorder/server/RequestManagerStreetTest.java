package ru.quarorel.dpsorder.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ShopServer;
import ru.quarorel.dpsorder.TestBackend;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.CitySearch;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * Street and address lookup through RequestManagerStreet against the stand-in's KLADR api.php:
 * the city's KLADR id comes from the saved cities, else from a city query.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerStreetTest {

    private final ShopServer server = TestBackend.server();
    private final RequestManagerStreet street = RequestManagerStreet.getInstance();

    @Test
    public void streetsAndAddressesAreSearchedInTheCityOfTheirKladrId() throws Exception {
        bg(() -> RequestManager.getInstance().getCities());     // as at start-up: the saved cities
        Settings.setCity(1, "Москва");
        List<CitySearch.Result> streets = bg(() -> street.getStreet("Тверск"));
        assertEquals(List.of("ул. Тверская", "б-р. Тверской"), names(streets));
        ShopServer.Req query = last(server.calls());
        assertEquals("street", query.p("contentType"));
        assertEquals("7700000000000", query.p("cityId"));

        CityModel kazan = new CityModel();                       // known by name only
        kazan.name = "Казань";
        List<CitySearch.Result> found = bg(() -> street.getAddressOneLine(kazan, "Баумана 44"));
        assertEquals("ул. Баумана, д. 44", found.get(0).getStreetAndBuilding());
        assertEquals("1600000100000", last(server.calls()).p("cityId"));

        Settings.setCity(9, "Атлантида");                        // the lookup knows no such city
        assertNull(bg(() -> street.getStreet("Тверск")));
        assertEquals("city", last(server.calls()).p("contentType"));
    }

    private static List<String> names(List<CitySearch.Result> results) {
        return results.stream().map(CitySearch.Result::getResultName).collect(Collectors.toList());
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Runs on a background thread, as the app's {@code @Background} methods do. */
    private static <T> T bg(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get(20, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }
}
