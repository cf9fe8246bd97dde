package ru.quarorel.dpsorder.jobs;

import static org.junit.Assert.assertEquals;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quarorel.dpsorder.ActivityBasket_;
import ru.quarorel.dpsorder.ActivityCheck_;
import ru.quarorel.dpsorder.ActivityDelivery_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.TestBackend;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * Checkout (jobs E1 to E7): from the basket through the order details, the address and the pickup
 * restaurant, to the payment method and the order reaching the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A guest of brand "Берёзка" in Moscow, as after the splash and the brand choice, with two pizzas in the basket. */
    @Before
    public void guestWithTwoPizzas() {
        RealmManager.getInstance().removeLastUpdateTime();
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
        pizza.setCount(2);
        basket.addProduct(pizza);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The latest screen started (from any activity: Robolectric keeps one list), which must be of this class. */
    private static Intent started(Class<? extends Activity> screen) {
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

    /** A button of the dialog on screen; its listener runs from the main looper. */
    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    private static JsonObject lastCall(String path) {
        List<backend.ShopServer.Req> calls = TestBackend.server().calls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).toString().equals(path)) {
                JsonObject out = new JsonObject();
                calls.get(i).params.forEach((k, v) -> out.addProperty(k, v.get(0)));
                return out;
            }
        }
        throw new AssertionError(path + " not called");
    }

    /**
     * E1: from the basket's "next", the order details (name, phone, cutlery and time from their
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
        waitFor(() -> TestBackend.server().paths().contains("GET /api/v1/account/check_delivery/"));
        // the only saved address is taken
        assertTrue(text(delivery, R.id.adresse_btn).contains("Тверская"));

        ((EditText) delivery.findViewById(R.id.enter_name)).setText("Анна");
        ((EditText) delivery.findViewById(R.id.edit_tel)).setText("9161234567");
        ((EditText) delivery.findViewById(R.id.secret_word)).setText("BEREZKA");
        delivery.findViewById(R.id.tools_btn).performClick();
        idle();
        ru.quarorel.dpsorder.dialogs.DialogTools_ tools = shown(delivery, ru.quarorel.dpsorder.dialogs.DialogTools_.class);
        ((NumberPicker) tools.getDialog().findViewById(R.id.day_picker_right)).setValue(2);
        tools.getDialog().findViewById(R.id.ok).performClick();
        assertEquals("3", text(delivery, R.id.tools_btn));

        delivery.findViewById(R.id.time).performClick();
        idle();
        ru.quarorel.dpsorder.dialogs.DialogDateTime_ time = shown(delivery, ru.quarorel.dpsorder.dialogs.DialogDateTime_.class);
        DateTime tomorrow = DateTime.now().plusDays(1);
        ((DatePicker) time.getDialog().findViewById(R.id.datePicker))
                .updateDate(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        TimePicker clock = time.getDialog().findViewById(R.id.timePicker);
        clock.setHour(12);
        clock.setMinute(0);
        time.getDialog().findViewById(R.id.ok).performClick();
        String chosen = tomorrow.toString("yyyy-MM-dd") + " 12:00";
        assertEquals(chosen, text(delivery, R.id.time));

        delivery.findViewById(R.id.next).performClick();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        JsonObject check = lastCall("POST /api/v1/account/order_check_delivery/");
        assertEquals("Тверская", check.get("street").getAsString());
        assertEquals("1", check.get("city_id").getAsString());
        assertEquals("1", check.get("is_delivery").getAsString());
        // two pizzas (900) in the centre: delivery 150 below the free 1500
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
}
