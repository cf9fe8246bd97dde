package ru.quarorel.dpsorder.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestBackend.idle;
import static ru.quarorel.dpsorder.TestBackend.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;

import backend.ShopServer;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quarorel.dpsorder.ActivityAdressee_;
import ru.quarorel.dpsorder.ActivityBasket_;
import ru.quarorel.dpsorder.ActivityCardPayment_;
import ru.quarorel.dpsorder.ActivityCheck_;
import ru.quarorel.dpsorder.ActivityCreditCard_;
import ru.quarorel.dpsorder.ActivityDelivery_;
import ru.quarorel.dpsorder.ActivityHome_;
import ru.quarorel.dpsorder.ActivityRestaurantChoose_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.StreetsActivity_;
import ru.quarorel.dpsorder.TestBackend;
import ru.quarorel.dpsorder.dialogs.DialogDateTime_;
import ru.quarorel.dpsorder.dialogs.DialogTools_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.model.CreditCard;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.Settings;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Checkout: from the basket through the order details, the address and the pickup
 * restaurant, to the payment method and the order reaching the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** Requests the backend had before this test. */
    private int earlier;

    /** A guest of brand "Берёзка" in Moscow, as after the splash and the brand choice, with a pizza (450) in the basket. */
    @Before
    public void guestWithAPizza() {
        TestBackend.menuLoaded();
        RequestManager rm = RequestManager.getInstance();
        Settings.setApiKey(rm.signInAsAnonym().api_key);
        Settings.setAccount(rm.getAccount(Settings.getApiKey()));
        rm.getAppSettings();
        for (Brand brand : rm.getBrands()) {
            if ("1".equals(brand.id)) Settings.setBrand(brand);
        }
        Settings.setCity(1, "Москва");
        rm.getCities();
        rm.getRestaurants();
        rm.getPromotionsForUserFromServer();
        RealmManager.getInstance().clearAddresses();
        BasketModel basket = BasketModel.getInstance();
        basket.clearBasket();
        basket.userComment = basket.userPhone = basket.userName = basket.userCutlery = "";
        BasketProductModel pizza = new BasketProductModel(101);
        pizza.setCount(1);
        basket.addProduct(pizza);
        earlier = TestBackend.server().calls().size();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The latest screen started (from any activity: Robolectric keeps one list), which must be of this class. */
    private static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intent = next;
        }
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Waits for the dialog with this message (dialogs of background work come when they come). */
    private static void dialogSays(String message) throws InterruptedException {
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
    }

    /** A button of the dialog on screen; its listener runs from the main looper. */
    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    private boolean called(String path) {
        return TestBackend.server().paths().subList(earlier, TestBackend.server().paths().size()).contains(path);
    }

    /** The parameters of this test's last request to the path. */
    private JsonObject lastCall(String path) {
        List<ShopServer.Req> calls = TestBackend.server().calls();
        for (int i = calls.size() - 1; i >= earlier; i--) {
            if (calls.get(i).toString().equals(path)) {
                JsonObject out = new JsonObject();
                calls.get(i).params.forEach((k, v) -> out.addProperty(k, v.get(0)));
                return out;
            }
        }
        throw new AssertionError(path + " not called");
    }

    /** The time dialog of the order details: tomorrow, then the hour. */
    private static void chooseTimeTomorrow(ActivityDelivery_ delivery, int hour, int minute) {
        delivery.findViewById(R.id.time).performClick();
        idle();
        DialogDateTime_ time = shown(delivery, DialogDateTime_.class);
        DateTime tomorrow = DateTime.now().plusDays(1);
        ((DatePicker) time.getDialog().findViewById(R.id.datePicker))
                .updateDate(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        TimePicker clock = time.getDialog().findViewById(R.id.timePicker);
        clock.setHour(hour);
        clock.setMinute(minute);
        time.getDialog().findViewById(R.id.ok).performClick();
        idle();
    }

    /**
     * From the basket's "next", the order details (name, phone, cutlery and time from their
     * dialogs, promo code) pass the server's zone check for the saved address; the paid delivery
     * is confirmed and the check screen opens with the details and the delivery price.
     */
    @Test
    public void orderDetailsPassTheZoneCheckAndOpenTheCheck() throws Exception {
        ServerAddress home = new ServerAddress();
        home.setId(-1);
        home.setCity(1);
        home.setStreet("Тверская");
        home.setHouse("7");
        home.setApartment("12");
        RealmManager.getInstance().addAddress(home);

        ActivityBasket_ basket = open(ActivityBasket_.class, ActivityBasket_.intent(context).get());
        basket.findViewById(R.id.btn_conditions).performClick();
        ActivityDelivery_ delivery = open(ActivityDelivery_.class, started(ActivityDelivery_.class));
        waitFor(() -> called("GET /api/v1/account/check_delivery/"));
        // the only saved address is taken
        assertTrue(text(delivery, R.id.adresse_btn).contains("Тверская"));

        ((EditText) delivery.findViewById(R.id.enter_name)).setText("Анна");
        ((EditText) delivery.findViewById(R.id.edit_tel)).setText("9161234567");
        ((EditText) delivery.findViewById(R.id.secret_word)).setText("BEREZKA");
        delivery.findViewById(R.id.tools_btn).performClick();
        idle();
        DialogTools_ tools = shown(delivery, DialogTools_.class);
        ((NumberPicker) tools.getDialog().findViewById(R.id.day_picker_right)).setValue(2);
        tools.getDialog().findViewById(R.id.ok).performClick();
        assertEquals("3", text(delivery, R.id.tools_btn));

        chooseTimeTomorrow(delivery, 12, 0);
        String chosen = noonTomorrow();
        assertEquals(chosen, text(delivery, R.id.time));

        delivery.findViewById(R.id.next).performClick();
        // the centre: delivery 150 below the free 1500
        dialogSays(context.getString(R.string.utils_not_free_delivery, "150", "1500"));
        JsonObject check = lastCall("POST /api/v1/account/order_check_delivery/");
        assertEquals("Тверская", check.get("street").getAsString());
        assertEquals("1", check.get("city_id").getAsString());
        assertEquals("1", check.get("is_delivery").getAsString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent toCheck = started(ActivityCheck_.class);
        // as the phone formatter left it
        assertEquals("+7(916) 123-4567", toCheck.getStringExtra("phoneExtra"));
        assertEquals("Анна", toCheck.getStringExtra("nameExtra"));
        assertEquals(3, toCheck.getIntExtra("cutleryExtra", 0));
        assertEquals("BEREZKA", toCheck.getStringExtra("secretExtra"));
        assertEquals(chosen, toCheck.getStringExtra("timeExtra"));
        assertEquals("150", toCheck.getStringExtra("deliveryExtra"));
    }

    /**
     * From the order details the address list opens; a new address is added with its street
     * from the street search, saved to the backend, then chosen; the zone check goes with it.
     */
    @Test
    public void newAddressIsSavedChosenAndCheckedForTheZone() throws Exception {
        ActivityDelivery_ delivery = open(ActivityDelivery_.class, ActivityDelivery_.intent(context).get());
        delivery.findViewById(R.id.adresse_btn).performClick();
        Intent toHome = started(ActivityHome_.class);
        ActivityController<ActivityHome_> homeScreen = Robolectric.buildActivity(ActivityHome_.class, toHome).setup();
        ActivityHome_ home = homeScreen.get();
        idle();
        assertEquals(0, ((ListView) home.findViewById(R.id.listHome)).getAdapter().getCount());

        home.findViewById(R.id.fab5).performClick();
        ActivityAdressee_ form = open(ActivityAdressee_.class, started(ActivityAdressee_.class));
        form.findViewById(R.id.enter_street).performClick();
        Intent toStreets = started(StreetsActivity_.class);
        StreetsActivity_ streets = open(StreetsActivity_.class, toStreets);
        ((EditText) streets.findViewById(R.id.edit_street)).setText("Твер");
        ListView found = streets.findViewById(R.id.streets_list);
        // the search waits for a pause in typing, then asks the address lookup of the city
        waitFor(() -> found.getAdapter().getCount() > 1);
        found.performItemClick(null, 0, 0);
        assertTrue(streets.isFinishing());
        shadowOf(form).receiveResult(toStreets, shadowOf(streets).getResultCode(), shadowOf(streets).getResultIntent());
        assertEquals("ул. Тверская", text(form, R.id.enter_street));

        ((EditText) form.findViewById(R.id.enter_house_name)).setText("7");
        ((EditText) form.findViewById(R.id.enter_flat)).setText("12");
        form.findViewById(R.id.fab).performClick();
        waitFor(form::isFinishing);
        JsonObject saved = lastCall("POST /api/v1/address/");
        assertEquals("ул. Тверская", saved.get("street").getAsString());
        assertEquals("7", saved.get("house").getAsString());
        assertEquals("12", saved.get("apartment").getAsString());
        assertEquals("1", saved.get("city").getAsString());

        // back on the list: the new address is there and is chosen
        homeScreen.pause().resume();
        idle();
        ((ListView) home.findViewById(R.id.listHome)).performItemClick(null, 0, 0);
        assertTrue(home.isFinishing());
        shadowOf(delivery).receiveResult(toHome, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        assertEquals("Москва, ул. Тверская, д.7, кв.12 ", text(delivery, R.id.adresse_btn));

        ((EditText) delivery.findViewById(R.id.enter_name)).setText("Анна");
        ((EditText) delivery.findViewById(R.id.edit_tel)).setText("9161234567");
        delivery.findViewById(R.id.next).performClick();
        waitFor(() -> called("POST /api/v1/account/order_check_delivery/"));
        JsonObject check = lastCall("POST /api/v1/account/order_check_delivery/");
        assertEquals("ул. Тверская", check.get("street").getAsString());
        assertEquals("7", check.get("house_number").getAsString());
        // in the zone (the centre): paid delivery
        dialogSays(context.getString(R.string.utils_not_free_delivery, "150", "1500"));
    }

    /**
     * A pickup-only dish leaves only pickup; the restaurant list opens from the order details,
     * a restaurant without pickup is refused, a pickup one is taken; a time after closing is
     * refused, and "next" opens the check for the restaurant in its city.
     */
    @Test
    public void pickupRestaurantIsChosenForTheCheck() throws Exception {
        BasketModel.getInstance().addProduct(new BasketProductModel(202));
        ActivityDelivery_ delivery = open(ActivityDelivery_.class, ActivityDelivery_.intent(context).get());
        dialogSays(context.getString(R.string.only_pickup_dishes_body));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, delivery.findViewById(R.id.delivery_la).getVisibility());
        assertEquals(View.VISIBLE, delivery.findViewById(R.id.self_carry_case).getVisibility());
        delivery.findViewById(R.id.restaurant_la).performClick();
        Intent toChooser = started(ActivityRestaurantChoose_.class);
        assertTrue(toChooser.getBooleanExtra("fromActivityDelivery", false));
        ActivityRestaurantChoose_ chooser = open(ActivityRestaurantChoose_.class, toChooser);
        waitFor(() -> chooser.findViewById(R.id.list) != null
                && ((StickyListHeadersListView) chooser.findViewById(R.id.list)).getAdapter() != null);
        ListView list = ((StickyListHeadersListView) chooser.findViewById(R.id.list)).getWrappedList();
        // the city's restaurants first: Тверская (pickup), Ленинский (delivery only), then Казань
        list.performItemClick(null, 1, 0);
        assertEquals(context.getString(R.string.carry_out_restaurant_unavailable), shadowOf(latestDialog()).getMessage());
        assertFalse(chooser.isFinishing());
        list.performItemClick(null, 0, 0);
        assertTrue(chooser.isFinishing());
        shadowOf(delivery).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Берёзка на Тверской", text(delivery, R.id.restaurants));

        ((EditText) delivery.findViewById(R.id.enter_name)).setText("Анна");
        ((EditText) delivery.findViewById(R.id.edit_tel)).setText("9161234567");
        // the city's order hours are 10:00 to 23:00
        chooseTimeTomorrow(delivery, 23, 30);
        delivery.findViewById(R.id.next).performClick();
        dialogSays(context.getString(R.string.dialog_order_chosen, "10:00", "23:00"));
        press(DialogInterface.BUTTON_POSITIVE);
        chooseTimeTomorrow(delivery, 12, 0);
        delivery.findViewById(R.id.next).performClick();
        Intent toCheck = started(ActivityCheck_.class);
        assertEquals(noonTomorrow(), toCheck.getStringExtra("timeExtra"));
        assertTrue(toCheck.getBooleanExtra("carryBoolExtra", false));
        assertEquals(1, ((Restaurant) toCheck.getSerializableExtra("googlePayRestaurant")).id);
        assertEquals(Integer.valueOf(1), toCheck.getSerializableExtra("cityExtra"));
        // pickup asks the server nothing before the check
        assertFalse(called("POST /api/v1/account/order_check_delivery/"));
    }
    /** The check screen as the order details open it for pickup at the Тверская restaurant tomorrow at noon. */
    private ActivityCheck_ pickupCheck() throws InterruptedException {
        Restaurant tverskaya = null;
        for (Restaurant restaurant : RequestManager.getInstance().getSavedRestaurants()) {
            if (restaurant.id == 1) tverskaya = restaurant;
        }
        ActivityCheck_ check = open(ActivityCheck_.class, ActivityCheck_.intent(context).phoneExtra("+7(916) 123-4567").nameExtra("Анна")
                .googlePayRestaurant(tverskaya).commentsExtra("Позвоните у двери").cutleryExtra(2).secretExtra("")
                .timeExtra(noonTomorrow()).carryBoolExtra(true).cityExtra(1).get());
        // the backend's info message comes first
        dialogSays("Доставка работает с 10:00 до 22:30");
        press(DialogInterface.BUTTON_POSITIVE);
        return check;
    }

    private static String noonTomorrow() {
        return DateTime.now().plusDays(1).toString("yyyy-MM-dd") + " 12:00";
    }

    /** Picks a payment method from the pay button's list (Google Pay only when the wallet says it is ready). */
    private static void pay(ActivityCheck_ check, int method) {
        check.findViewById(R.id.pay_btn).performClick();
        idle();
        latestDialog().getListView().performItemClick(null, method, 0);
        idle();
    }

    /** "Next", the operator question answered "call me", and the backend's answer. */
    private JsonObject send(ActivityCheck_ check) throws Exception {
        int before = TestBackend.server().orders().size();
        check.findViewById(R.id.next).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> TestBackend.server().orders().size() > before);
        return TestBackend.server().orders().get(before);
    }

    /**
     * On the check screen the guest picks cash and sends the pickup order; the backend prices
     * it with the pickup discount, the "sent" dialog follows, then the basket is empty and the
     * history reloaded.
     */
    @Test
    public void cashPickupOrderIsSentAndTheBasketCleared() throws Exception {
        ActivityCheck_ check = pickupCheck();
        assertEquals(noonTomorrow(), text(check, R.id.to_time));
        assertEquals("Берёзка на Тверской", text(check, R.id.to_adressee));
        // pickup −15%: 450 → 382.5
        assertEquals("382.5", text(check, R.id.bonus_assume));
        // the wallet is not ready: cash first
        pay(check, 0);
        assertEquals(context.getString(R.string.by_cash), text(check, R.id.pay_btn));

        JsonObject order = send(check);
        assertEquals("0", order.get("payment_type").getAsString());
        assertEquals("0", order.get("is_delivery").getAsString());
        assertEquals("Берёзка на Тверской", order.get("rest_name").getAsString());
        assertEquals("Анна", order.get("username").getAsString());
        assertEquals("(916) 123-4567", order.get("phone").getAsString());
        assertEquals("2", order.get("cutlery").getAsString());
        assertEquals(noonTomorrow(), order.get("pickup_time").getAsString());
        assertEquals("Позвоните у двери", order.get("comment").getAsString());
        assertEquals("1", order.get("is_call_back").getAsString());
        assertEquals(38250, order.get("total_kop").getAsInt());

        dialogSays(context.getString(R.string.confirm));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(BasketModel.getInstance().isEmpty());
        assertTrue(check.isFinishing());
        waitFor(() -> called("GET /api/v1/account/order_history/"));
    }
    /**
     * By card (with a saved card, whose row BIND_CREDIT_CARD hides in this flavor) the
     * order is sent and the bank's form opens; an unpaid return shows the bank's word and asks for
     * the payment status. By Google Pay, once the wallet says it is ready, its token goes with the
     * order, the payment is confirmed and the order is sent.
     */
    @Test
    public void cardAndGooglePayOrdersGoThroughThePayment() throws Exception {
        ActivityCheck_ check = pickupCheck();
        check.findViewById(R.id.select_card_body).performClick();
        Intent toCards = started(ActivityCreditCard_.class);
        CreditCard saved = new Gson().fromJson("{\"bindingId\":\"b-1\",\"maskedPan\":\"411111**1111\"}", CreditCard.class);
        shadowOf(check).receiveResult(toCards, Activity.RESULT_OK, new Intent().putExtra("credit_card", saved));
        assertEquals("411111**1111", text(check, R.id.select_card_body));
        pay(check, 1);
        assertEquals(context.getString(R.string.by_card), text(check, R.id.pay_btn));
        JsonObject byCard = send(check);
        assertEquals("1", byCard.get("payment_type").getAsString());
        assertEquals("b-1", byCard.get("payment_binding_id").getAsString());
        Intent toBank = started(ActivityCardPayment_.class);
        assertEquals(byCard.get("bank_order_id").getAsString(), toBank.getStringExtra("paymentOrderId"));
        assertTrue(toBank.getStringExtra("formUrl").startsWith(TestBackend.server().url()));
        shadowOf(check).receiveResult(toBank, Activity.RESULT_CANCELED, new Intent().putExtra("message", "Заказ не оплачен"));
        dialogSays("Заказ не оплачен");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(called("GET /api/v1/payment/status/" + byCard.get("id").getAsString()));
        assertFalse(BasketModel.getInstance().isEmpty());

        String token = "{\"signedMessage\":\"signed\",\"protocolVersion\":\"ECv2\"}";
        JsonObject paymentData = new JsonObject();
        paymentData.add("paymentMethodData", new JsonObject());
        paymentData.getAsJsonObject("paymentMethodData").add("tokenizationData", new JsonObject());
        paymentData.getAsJsonObject("paymentMethodData").getAsJsonObject("tokenizationData").addProperty("token", token);
        PaymentsClient.setTestAnswer(true, null);
        try {
            // the buyer backs out of the Google Pay sheet: nothing is sent and the screen is free again
            int orders = TestBackend.server().orders().size();
            ActivityCheck_ backedOut = pickupCheck();
            backedOut.findViewById(R.id.next).performClick();
            idle();
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(orders, TestBackend.server().orders().size());
            assertFalse(latestDialog().isShowing());

            PaymentsClient.setTestAnswer(true, paymentData.toString());
            ActivityCheck_ again = pickupCheck();
            // Google Pay is the first choice where the brand and the restaurant allow it
            assertEquals(context.getString(R.string.by_google_pay), text(again, R.id.pay_btn));
            JsonObject byWallet = send(again);
            assertEquals("5", byWallet.get("payment_type").getAsString());
            assertEquals(token, new String(Base64.getMimeDecoder().decode(byWallet.get("payment_token_android_pay").getAsString()), "UTF-8"));
            dialogSays(context.getString(R.string.confirm));
            waitFor(() -> called("GET /api/v1/payment/success"));
        } finally {
            PaymentsClient.setTestAnswer(false, null);
        }
    }

    /**
     * With a bonus card of 200 points the bonus row opens; a typed 300 is cut to the balance
     * and then to the share of the order AppSettings allow (50% of 382.5), and those points go with
     * the order.
     */
    @Test
    public void bonusPointsPayPartOfTheOrder() throws Exception {
        RequestManager rm = RequestManager.getInstance();
        String job = rm.registerCardRequest(new RegisterCardRequestModel("Анна", "9161234567", "")).job_id;
        waitFor(() -> rm.sendJobId(job).success);
        assertTrue(rm.checkPromocode("BEREZKA", 4).success);

        ActivityCheck_ check = pickupCheck();
        waitFor(() -> check.findViewById(R.id.bonus_payment_layout).getVisibility() == View.VISIBLE
                && text(check, R.id.bonus_payment_title).contains("200"));
        pay(check, 0);
        EditText points = check.findViewById(R.id.bonus_payment_body);
        points.setText("30a0");
        // the filter keeps only amounts
        assertEquals("", points.getText().toString());
        points.setText("300");
        assertEquals("191.25", points.getText().toString());
        assertEquals("191.25", text(check, R.id.bonus_discount));
        assertEquals("191.25", text(check, R.id.bonus_assume));

        JsonObject order = send(check);
        assertEquals("19125", order.get("points").getAsString());
        assertEquals(19125, order.get("total_kop").getAsInt());
        assertEquals("0", order.get("payment_type").getAsString());
        dialogSays(context.getString(R.string.confirm));
    }
}
