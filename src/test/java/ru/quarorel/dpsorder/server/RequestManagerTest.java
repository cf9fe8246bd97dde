/*
 * Each test drives the RequestManager singleton through bg, reads the server's request log through
 * count, last and lastCall, and checks Realm and Settings afterwards. Request counts are taken at
 * the start of a test and compared as differences, so requests from setup or earlier tests do not
 * matter. The helpers at the bottom build orders, basket lines and addresses, sign in anonymously,
 * and age the last-update time so that the next menu or promotion call asks the server again.
 */
package ru.quarorel.dpsorder.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ShopServer;
import ru.quarorel.dpsorder.TestBackend;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.CanOrderResponse;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.OrderResponse;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.RegistrationRequest;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.server.model.VerifySmsResponse;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * RequestManager against the backend stand-in, called from a background thread as the app's
 * {@code @Background} methods call it: what it keeps in Settings and Realm, what it drops, and what
 * it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    // seed.json: dish 101 "Маргарита" 450 ₽ (option 1011), dish 111 "Морс" 120 ₽ (option 1111);
    // Moscow (city 1) delivers from 700 ₽ outside the centre
    private static final int PIZZA = 101, MORS = 111, MORS_OPTION = 1111;

    private final ShopServer server = TestBackend.server();
    private final RequestManager rm = RequestManager.getInstance();

    /** Other tests store menus of their own: the server's menu is loaded before and after. */
    @Before
    @After
    public void serverMenu() throws Exception {
        // Clearing the stored last-update time makes the following getMenu download the menu, so
        // it is expected to return true, the value the menu test ties to a download.
        RealmManager.getInstance().removeLastUpdateTime();
        assertTrue(bg(rm::getMenu));
    }

    @Test
    public void anonymousSignInGivesAKeyForTheAccountAndItsHistory() throws Exception {
        // A baseline: only the difference is checked, since earlier tests may already have asked
        // for history.
        int asked = count("GET /api/v1/account/order_history/");
        assertFalse(bg(rm::getHistory));                  // no key yet: nothing asked
        assertEquals(asked, count("GET /api/v1/account/order_history/"));

        String key = signIn();
        assertFalse(key.isEmpty());
        // The account stored by signIn comes from get_info; the server numbers accounts from 1, so
        // a positive id shows a real account arrived.
        assertTrue(Settings.getAccount().id > 0);
        assertTrue(bg(rm::getHistory));
        // A new anonymous account has no orders, so the stored history is expected empty after
        // exactly one request.
        assertTrue(RealmManager.getInstance().getHistory().isEmpty());
        assertEquals(asked + 1, count("GET /api/v1/account/order_history/"));
    }

    @Test
    public void menuAndPromotionsAreDownloadedOnlyWhenTheirLastTimeChanges() throws Exception {
        int menus = count("GET /api/v2/menu/"), times = count("GET /api/v2/last_time");
        // Makes the next call fetch last_time again; the server's value has not changed, so the
        // stored menu is kept.
        expireLastTime();
        assertFalse(bg(rm::getMenu));                     // same time: kept
        server.touchMenu();
        assertFalse(bg(rm::getMenu));                     // the time is reused for 60 s
        // Between the two getMenu calls only the first fetched last_time, and no menu was
        // downloaded even though touchMenu had changed the time.
        assertEquals(times + 1, count("GET /api/v2/last_time"));
        assertEquals(menus, count("GET /api/v2/menu/"));

        expireLastTime();
        assertTrue(bg(rm::getMenu));                      // a new time: downloaded and stored
        expireLastTime();
        assertFalse(bg(rm::getMenu));
        // One menu download over the three calls since the baseline: the call that first saw
        // touchMenu's time.
        assertEquals(menus + 1, count("GET /api/v2/menu/"));

        RealmManager.getInstance().saveMenuToDB(new ArrayList<>());
        assertTrue(bg(rm::getMenu));                      // an empty menu is downloaded whatever the time
        assertFalse(RealmManager.getInstance().getMenu().isEmpty());

        // The first call only settles the promotion state; the count is taken after it so that
        // only the next three calls are measured.
        bg(() -> rm.getPromotionsForUser());
        int promotions = count("GET /api/v2/promotion/");
        bg(() -> rm.getPromotionsForUser());
        server.touchPromotions();
        bg(() -> rm.getPromotionsForUser());
        // Neither the repeat nor the call after touchPromotions asked for promotions: both fell
        // inside the 60 s in which the last-update time is reused.
        assertEquals(promotions, count("GET /api/v2/promotion/"));
        expireLastTime();
        bg(() -> rm.getPromotionsForUser());
        // Once the time is fetched again, the changed promo_last_time leads to exactly one
        // download.
        assertEquals(promotions + 1, count("GET /api/v2/promotion/"));
        assertFalse(RealmManager.getInstance().getPromotionFromDB().isEmpty());
    }

    @Test
    public void orderPassesTheMinimumSumCheckIsSentAndHistoryDropsCancelledOrdersAndDishesOffTheMenu() throws Exception {
        signIn();
        Settings.setCity(1, "Москва");
        BasketModel basket = BasketModel.getInstance();
        basket.clearBasket();
        basket.addProduct(dish(PIZZA, 1));
        // Pizza alone is 450 ₽; the server compares 450_00 kopecks with 700 × 100 for a delivery
        // outside the centre and refuses with MIN_SUM.
        CanOrderResponse refused = bg(() -> rm.canOrderCheck(delivery()));
        assertFalse(refused.success);
        assertEquals("MIN_SUM", refused.reason);

        basket.addProduct(dish(PIZZA, 1));
        basket.addProduct(dish(MORS, 1));
        Order delivery = delivery();
        CanOrderResponse accepted = bg(() -> rm.canOrderCheck(delivery));
        assertTrue(accepted.success);
        assertNotNull(accepted.city);
        int deliveryId = sent(bg(() -> rm.sendOrder(delivery, null)));
        // 2 × 450 + 120 = 1020 ₽; the server prices the basket from its own menu in kopecks, so
        // subtotal_kop is 102000.
        assertEquals(1020_00, last(server.orders()).get("subtotal_kop").getAsInt());

        basket.clearBasket();
        basket.addProduct(dish(MORS, 1));
        // order() serialises the basket now, so this order holds only the mors added just above.
        Order pickup = order();
        pickup.is_delivery = 0;
        pickup.rest_name = "Берёзка на Тверской";
        pickup.street = "Тверская";
        int pickupId = sent(bg(() -> rm.sendOrder(pickup, null)));
        assertFalse(last(server.orders()).has("street"));   // pickup sends no address

        assertTrue(bg(rm::getHistory));
        // Newest first: the server puts each accepted order at the head of the account's history.
        assertEquals(List.of(pickupId, deliveryId), historyIds());

        // The mors option is removed from Realm as if it had left the menu; the pickup order held
        // nothing else.
        Realm.getDefaultInstance().executeTransaction(realm ->
                realm.where(MenuItemOptions.class).equalTo("id", MORS_OPTION).findAll().deleteAllFromRealm());
        assertTrue(bg(rm::getHistory));
        assertEquals(List.of(deliveryId), historyIds());    // the order of only a dish off the menu is gone
        // The delivery order stays but keeps a single item line, the pizza; its mors line is
        // dropped.
        assertEquals(1, RealmManager.getInstance().getHistoryOrder(deliveryId).getOrderItemOptions().size());

        server.setStatus(deliveryId, 10);
        assertTrue(bg(rm::getHistory));
        assertEquals(List.of(), historyIds());              // cancelled
    }

    @Test
    public void smsCodeIsVerifiedAndTheAccountRegisteredWithItsKey() throws Exception {
        String anonymous = signIn(), phone = "9035550142";
        assertTrue(bg(() -> rm.sendVerificationPhone(phone)).success);
        String code = server.smsCode(phone);
        // A code that surely differs from the one sent: 0000, or 1111 when the sent code is 0000.
        VerifySmsResponse wrong = bg(() -> rm.sendVerificationSms(phone, code.equals("0000") ? "1111" : "0000"));
        assertFalse(wrong.success);
        assertEquals("WRONG_CODE", wrong.reason);
        VerifySmsResponse right = bg(() -> rm.sendVerificationSms(phone, code));
        assertTrue(right.success);

        RegistrationRequest request = new RegistrationRequest("Анна", "+7" + phone, "anna@test.example", "", null);
        // phoneSecretKey is the key confirm_phone_via_sms gave for this phone; the server accepts
        // the registration only with the key given for the same phone.
        RegistrationRequestResponse registered = bg(() -> rm.sendRegistrationSMS(request, right.phoneSecretKey));
        assertTrue(registered.success);
        // Registration makes a new account with a new session key, so the anonymous key is not
        // reused.
        assertNotEquals(anonymous, registered.api_key);
        Account account = bg(() -> rm.getAccount(registered.api_key));
        assertEquals("Анна", account.first_name);
        // The phone was sent as +7 followed by ten digits; the server keeps the last 10 digits, so
        // it comes back without the +7.
        assertEquals(phone, account.phone);
    }

    @Test
    public void cardRequestIsPolledUntilTheCardIsIssued() throws Exception {
        signIn();
        RegisterCardRequestModel model = new RegisterCardRequestModel("Пётр", "+79035550177", "petr@test.example");
        ServerJobIdRequest job = bg(() -> rm.registerCardRequest(model));
        assertTrue(job.success);
        assertFalse(lastCall("/api/v1/card/create_card_request/").params.containsKey("sex"));   // nulls are left out

        // The server answers JOB_IN_PROCESS for the first JOB_POLLS (1) polls of a job, so at
        // least two polls are needed; the loop also ends after 10 polls or on any other reason, so
        // a stuck job fails the asserts instead of looping.
        CardRegistration result;
        int polls = 0;
        do {
            result = bg(() -> rm.sendJobId(job.job_id));
        } while (++polls < 10 && !result.success && "JOB_IN_PROCESS".equals(result.reason));
        assertTrue(result.success);
        assertTrue(polls > 1);
        Account account = bg(() -> rm.getAccount(Settings.getApiKey()));
        // The issued card is the account's first bonus_account entry; card_number is compared as
        // an int.
        assertEquals(result.card_number, (int) account.bonus_account.get(0).card_number);
    }

    @Test
    public void pickupRestaurantsFetchedIntoAnEmptyCacheLeaveTheCacheWhole() throws Exception {
        // An empty cache makes the call fetch restaurants; afterwards the cache is expected to
        // hold all of them, not only the pickup ones the call returned.
        rm.restaurants = new ArrayList<>();
        List<Restaurant> pickup = bg(() -> rm.getSavedRestaurantsWithOptions(RequestManager.RESTAURANT_OPTIONS.SELF_CARRY));
        assertTrue(pickup.stream().allMatch(restaurant -> restaurant.is_pickup != 0));
        assertTrue(rm.getSavedRestaurants().size() > pickup.size());
    }

    @Test
    public void addressesAreAddedUpdatedAndDeletedOnTheAccount() throws Exception {
        ServerAddress home = address(-1, "Тверская", "7");
        int posts = count("POST /api/v1/address/");
        bg(() -> rm.addAddress(home));                    // no account yet: nothing sent
        assertEquals(posts, count("POST /api/v1/address/"));

        signIn();
        Settings.setCity(1, "Москва");
        RealmManager.getInstance().clearAddresses();
        RealmManager.getInstance().addAddress(home);      // a new address keeps a local id until reloaded
        // Points the last chosen address at the local id, so the test can see the setting follow
        // the address to its server id.
        Settings.setLastCompleteGeolocationId(-1);
        bg(() -> rm.addAddress(home));
        // After the reload a single address is expected, carrying the id the server gave it rather
        // than -1.
        bg(() -> rm.getAddresses());
        assertEquals(posts + 1, count("POST /api/v1/address/"));
        List<ServerAddress> stored = RealmManager.getInstance().getAddresses();
        assertEquals(1, stored.size());
        int id = stored.get(0).getId();
        assertEquals(Integer.valueOf(id), Settings.getLastCompleteGeolocationId());

        bg(() -> rm.updateAddress(address(id, "Тверская", "9")));
        bg(() -> rm.getAddresses());
        // House 7 became 9 through the update and is seen after reloading.
        assertEquals("9", RealmManager.getInstance().getAddress(id).getHouse());

        RealmManager.getInstance().addAddress(address(-2, "Арбат", "1"));
        bg(() -> rm.deleteAddress(-2));                   // unknown to the server: kept
        assertNotNull(RealmManager.getInstance().getAddress(-2));
        // The server knows this id, so the delete is expected to remove the address locally too.
        bg(() -> rm.deleteAddress(id));
        assertNull(RealmManager.getInstance().getAddress(id));
    }

    /** Signs in anonymously and stores the key and the account, as the splash does. */
    private String signIn() throws Exception {
        AccountResponse response = bg(rm::signInAsAnonym);
        assertTrue(response.success);
        // The key and the anonymous flag go into Settings before getAccount reads the key back
        // from there.
        Settings.setApiKey(response.api_key);
        Settings.setAnonymous(true);
        Settings.setAccount(bg(() -> rm.getAccount(Settings.getApiKey())));
        return response.api_key;
    }

    private static Order order() {
        Order order = new Order();
        order.basket = BasketModel.getInstance().getJsonOrder();
        order.phone = "9035550100";
        order.name = "Гость";
        order.city = 1;
        return order;
    }

    /** Outside the centre, where the city's 700 ₽ minimum holds. */
    private static Order delivery() {
        Order order = order();
        order.is_delivery = 1;
        order.street = "Ленинский";
        order.house_number = "30";
        order.apartment = "5";
        return order;
    }

    private static int sent(OrderResponse response) {
        assertTrue(response.success);
        // order_id comes back as a string; the server's order ids are numbers from 1001 up.
        return Integer.parseInt(response.order_id);
    }

    private static BasketProductModel dish(int id, int count) {
        BasketProductModel product = new BasketProductModel(id);
        product.setCount(count);
        return product;
    }

    private static ServerAddress address(int id, String street, String house) {
        ServerAddress address = new ServerAddress();
        address.setId(id);
        address.setStreet(street);
        address.setHouse(house);
        address.setApartment("12");
        address.setCorpus("");
        return address;
    }

    private static List<Integer> historyIds() {
        return RealmManager.getInstance().getHistory().stream().map(HistoryModel::getId).collect(Collectors.toList());
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private ShopServer.Req lastCall(String path) {
        // Only requests to exactly this path count; the last of them is returned, and the call
        // fails with an exception if none was made.
        return last(server.calls().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList()));
    }

    private int count(String call) {
        // Matches the "METHOD /path" form of server.paths(), query left out, so a trailing slash
        // must match what was sent.
        return (int) server.paths().stream().filter(call::equals).count();
    }

    /** As if the last-update times had been fetched more than a minute ago. */
    private void expireLastTime() throws Exception {
        Field lastRequest = RequestManager.class.getDeclaredField("lastRequest");
        lastRequest.setAccessible(true);
        // 61 s ago is one second past the 60 s for which the last-update times are reused; the
        // field is private, hence reflection.
        lastRequest.set(rm, new Date(new Date().getTime() - 61_000));
    }

    private interface Work {
        void run() throws Exception;
    }

    /**
     * Adapts work that returns nothing to the Callable form, returning null.
     */
    private static void bg(Work work) throws Exception {
        bg(() -> {
            work.run();
            return null;
        });
    }

    /** Runs on a background thread, as the app's {@code @Background} methods do. */
    private static <T> T bg(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Waits at most 20 s: a timeout raises TimeoutException and an exception from the work
            // comes back wrapped in ExecutionException, failing the test either way. The executor
            // is shut down in any case; on a timeout its running task is not interrupted and
            // finishes on its own.
            return executor.submit(work).get(20, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }
}
