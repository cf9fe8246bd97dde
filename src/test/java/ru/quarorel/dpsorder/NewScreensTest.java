/*
 * Opens app screens through their generated intent builders under Robolectric and drives them
 * against TestBackend, whose server records requests (paths, bookings) and lets a test change
 * state, such as marking an order paid. Every test starts with TestBackend.menuLoaded. Small
 * helpers start activities through the full lifecycle, read text views, read the latest
 * AlertDialog message and sign in anonymously for an API key. waitFor covers results that arrive
 * asynchronously, and idle runs pending main-thread work such as fragment transactions.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.quarorel.dpsorder.TestBackend.idle;
import static ru.quarorel.dpsorder.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quarorel.dpsorder.dialogs.DialogImage_;
import ru.quarorel.dpsorder.dialogs.DialogMultipleImage_;
import ru.quarorel.dpsorder.model.CreditCard;
import ru.quarorel.dpsorder.model.PaymentMethodsModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.Transport;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.OrderResponse;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * The screens that were missing from the tree, each opened as the program opens it (its intent
 * builder or dialog creation), against the shop backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {



    /**
     * Runs before each test, so every screen finds the menu already loaded.
     */
    @Before
    public void menuLoaded() {
        TestBackend.menuLoaded();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }



    /**
     * Null when no AlertDialog has been shown; callers wrap it in String.valueOf, so a missing
     * dialog compares as the text "null" instead of throwing.
     */
    private static CharSequence latestDialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // before the test reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The id must belong to a TextView or a subclass such as EditText, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void signInAnonymously() {
        // Registers an anonymous account through RequestManager and stores its api_key in
        // Settings; the payment and promotion calls below need it.
        Settings.setApiKey(RequestManager.getInstance().signInAsAnonym().api_key);
    }

    /**
     * An order of the stored history with its items and total; a pushed status shows at once
     * when the history cannot be reloaded (no session here).
     */
    @Test
    public void historyDetailsShowTheStoredOrderAndItsPushedStatus() throws Exception {
        // One stored order: id 77, status 1, one item option with count 2 and price_kop 45000; the
        // asserts expect status 1 to read as "confirmed".
        HistoryModel order = new Gson().fromJson("{\"id\":77,\"address\":\"Тверская, 1\",\"date\":\"2024-03-01T12:30:00+03:00\","
                + "\"status\":1,\"order_item_options\":[{\"id\":1,\"order\":77,\"count\":2,\"cooking_option\":1,\"item_option\":{\"id\":1011,"
                + "\"parent_item\":101,\"parent_name\":\"Маргарита\",\"price_kop\":45000}}],\"order_ingridients\":[]}", HistoryModel.class);
        // The details screen, given itemId 77, finds this order in the RealmManager history.
        RealmManager.getInstance().setHistory(Arrays.asList(order));

        ActivityHistoryDetails_ activity = start(ActivityHistoryDetails_.class,
                ActivityHistoryDetails_.intent(context()).itemId(77).get());

        assertEquals(context().getString(R.string.order_number, 77), text(activity, R.id.order_number));
        assertEquals("Тверская, 1", text(activity, R.id.address));
        assertEquals(context().getString(R.string.confirmed), text(activity, R.id.status));
        // the item and the total row
        assertEquals(2, ((ListView) activity.findViewById(R.id.details_list)).getAdapter().getCount());

        // Simulates a pushed status; the screen's text changes asynchronously, hence waitFor.
        activity.updateStatus(HistoryModel.STATUS_COMPLETED);
        waitFor(() -> context().getString(R.string.completed).equals(text(activity, R.id.status)));
    }

    /**
     * Restaurant from the restaurant list, time from the booking dialog, guests, name and phone
     * reach booking/add_new.
     */
    @Test
    public void reservationBooksATable() throws Exception {
        ActivityReservation_ activity = start(ActivityReservation_.class, ActivityReservation_.intent(context()).get());
        ShadowActivity shadow = shadowOf(activity);

        // The restaurant field starts the chooser for a result; receiveResult then hands back a
        // picked restaurant as if the chooser had answered.
        activity.findViewById(R.id.restaurant).performClick();
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(ActivityRestaurantChoose_.class.getName(), chooser.intent.getComponent().getClassName());
        assertTrue(chooser.intent.getBooleanExtra("fromActivityReservation", false));
        Restaurant restaurant = new Restaurant();
        restaurant.id = 1;
        restaurant.name = "Берёзка на Тверской";
        // This id 1 is what the booking later carries as "restaurant".
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("restaurant", restaurant));
        assertEquals("Берёзка на Тверской", text(activity, R.id.restaurant));

        // A time one day ahead, given to the screen as the booking dialog would give it.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        activity.setDate(time);
        ((EditText) activity.findViewById(R.id.guests)).setText("4");
        ((EditText) activity.findViewById(R.id.name)).setText("Анна");
        ((EditText) activity.findViewById(R.id.phone)).setText("9161234567");
        activity.findViewById(R.id.send).performClick();

        waitFor(() -> !TestBackend.server().bookings().isEmpty());
        JsonObject booking = TestBackend.server().bookings().get(0);
        assertEquals("Анна", booking.get("name").getAsString());
        // The ten digits typed are sent with a "+7" prefix: 9161234567 becomes +79161234567.
        assertEquals("+79161234567", booking.get("phone").getAsString());
        assertEquals("4", booking.get("quantity_people").getAsString());
        assertEquals("1", booking.get("restaurant").getAsString());
        String sent = context().getString(R.string.reservation_sent);
        // The confirmation dialog appears only after the server has answered.
        waitFor(() -> sent.equals(String.valueOf(latestDialogMessage())));
    }

    /**
     * Plain registration leaves an account with a session (and goes on to the bonus
     * card), whose referral code the promo code screen shows and shares.
     */
    @Test
    public void registrationGivesAnAccountWhosePromoCodeIsShared() throws Exception {
        // promo(true) opens the screen as the promo path does; success finishes it with RESULT_OK
        // and starts the bonus card screen for a result.
        ActivityRegistration_ registration = start(ActivityRegistration_.class,
                ActivityRegistration_.intent(context()).promo(true).get());
        ((EditText) registration.findViewById(R.id.name)).setText("Пётр");
        ((EditText) registration.findViewById(R.id.phone)).setText("9167654321");
        ((EditText) registration.findViewById(R.id.e_mail)).setText("petr@mail.example");
        ((EditText) registration.findViewById(R.id.password)).setText("secret");
        registration.findViewById(R.id.buttonApply).performClick();

        waitFor(registration::isFinishing);
        assertTrue(TestBackend.server().paths().contains("POST /api/v1/account/register/"));
        // Registration has replaced the anonymous session with the new account's session.
        assertFalse(Settings.isAnonymous());
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertEquals(ActivityBonusCard_.class.getName(),
                shadowOf(registration).getNextStartedActivityForResult().intent.getComponent().getClassName());

        ActivityPromocode_ promocode = start(ActivityPromocode_.class, ActivityPromocode_.intent(context()).get());
        // Title and code come from the server, so the test waits until they are shown.
        waitFor(() -> "Приведи друга".equals(text(promocode, R.id.promocode_title)));
        assertTrue(text(promocode, R.id.promocode_value).startsWith("BZ"));
        String code = text(promocode, R.id.promocode_value);

        promocode.findViewById(R.id.share_btn).performClick();
        // Sharing starts a chooser, and the ACTION_SEND intent it wraps carries the code as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(promocode).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    /**
     * The bank's form opens; coming back to the shop asks the bank, and only a paid order
     * ends the screen with RESULT_OK.
     */
    @Test
    public void cardPaymentEndsByTheBanksAnswer() throws Exception {
        // sendOrder needs an API key in Settings.
        signInAnonymously();
        Order order = new Order();
        // Basket of one item option 1011, for pickup (is_delivery 0) at the named restaurant and
        // paid by card, so the response carries a formUrl.
        order.basket = "[{\"id\":1011,\"count\":1}]";
        order.city = 1;
        order.is_delivery = 0;
        order.rest_name = "Берёзка на Тверской";
        order.payment_type = PaymentMethodsModel.METHOD.CARD;
        OrderResponse response = RequestManager.getInstance().sendOrder(order, null);
        assertNotNull(response.formUrl);

        // Before the bank reports the order paid, coming back cancels the screen with the
        // card_payment_not_paid message.
        ActivityCardPayment_ unpaid = payAndReturn(response);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unpaid).getResultCode());
        assertEquals(context().getString(R.string.card_payment_not_paid),
                shadowOf(unpaid).getResultIntent().getStringExtra("message"));

        // After the order is marked paid, the same round trip ends with RESULT_OK.
        TestBackend.server().markPaid(response.order_id);
        assertEquals(Activity.RESULT_OK, shadowOf(payAndReturn(response)).getResultCode());
    }

    private ActivityCardPayment_ payAndReturn(OrderResponse response) throws Exception {
        // The screen gets the response's orderId, while markPaid above uses its order_id field.
        ActivityCardPayment_ activity = start(ActivityCardPayment_.class, ActivityCardPayment_.intent(context())
                .paymentOrderId(response.orderId).formUrl(response.formUrl).get());
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals(response.formUrl, shadowOf(web).getLastLoadedUrl());
        // the form's own pages stay in the WebView
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, response.formUrl + "?step=2"));
        // A URL under Transport.HOST /payment/finish/ with the orderId is the return to the shop
        // that makes the screen ask the bank and finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Transport.HOST + "/payment/finish/?orderId=" + response.orderId);
        waitFor(activity::isFinishing);
        return activity;
    }

    /**
     * The saved cards come from payment/getBindings; the chosen one goes back as "credit_card".
     */
    @Test
    public void creditCardListReturnsTheChosenCard() throws Exception {
        signInAnonymously();
        ActivityCreditCard_ activity = start(ActivityCreditCard_.class, ActivityCreditCard_.intent(context()).get());
        // The card list is loaded from the server when the screen opens; the test waits until that
        // request has been recorded.
        waitFor(() -> TestBackend.server().paths().contains("GET /api/v1/payment/getBindings/"));
        ListView list = activity.findViewById(R.id.cards_list);
        // An empty answer shows the no_cards view.
        waitFor(() -> activity.findViewById(R.id.no_cards).getVisibility() == View.VISIBLE);

        // the stand-in's bank keeps no cards: one as the bank would list it
        CreditCard card = new Gson().fromJson("{\"bindingId\":\"b-1\",\"maskedPan\":\"411111**1111\"}", CreditCard.class);
        // Added straight to the adapter; clicking position 0 picks it and returns it as the
        // "credit_card" extra.
        activity.creditCardAdapter.add(card);
        list.performItemClick(null, 0, 0);
        assertTrue(activity.isFinishing());
        CreditCard chosen = shadowOf(activity).getResultIntent().getParcelableExtra("credit_card");
        assertEquals("b-1", chosen.getBindingId());
    }

    /**
     * The card's QR code full screen with its help, and the bonus programme rules.
     */
    @Test
    public void cardQrCodeAndBonusRules() throws Exception {
        // Any non-empty key is enough for the QR screen to run.
        Settings.setApiKey("key-1");
        ActivityQrCode_ qr = start(ActivityQrCode_.class, ActivityQrCode_.intent(context()).get());
        ImageView image = qr.findViewById(R.id.qr_code);
        assertTrue(image.getLayoutParams().width > 0);
        // The QR image is sized as a square with a positive width.
        assertEquals(image.getLayoutParams().width, image.getLayoutParams().height);
        qr.findViewById(R.id.qr_help).performClick();
        assertEquals(context().getString(R.string.qr_code_help_message), String.valueOf(latestDialogMessage()));

        ActivityBonusCardInfo_ info = start(ActivityBonusCardInfo_.class,
                ActivityBonusCardInfo_.intent(context()).message("1 бонус = 1 рубль").get());
        assertEquals("1 бонус = 1 рубль", text(info, R.id.message_text));
    }

    /**
     * A dish photo and a promotion's pictures over the whole screen; a tap (on a picture's close
     * control) closes them.
     */
    @Test
    public void imageDialogsShowAndClose() throws Exception {
        ActivityProductInfo_ product = start(ActivityProductInfo_.class, ActivityProductInfo_.intent(context()).get());
        // showImage adds a DialogImage_ fragment; idle lets that transaction run before the
        // lookup.
        product.showImage(TestBackend.server().url() + "/media/dish101.png");
        idle();
        DialogImage_ image = null;
        // If several DialogImage_ fragments were shown, the last one in the list is used.
        for (Fragment shown : product.getSupportFragmentManager().getFragments()) {
            if (shown instanceof DialogImage_) image = (DialogImage_) shown;
        }
        assertTrue(image.getDialog().isShowing());
        image.getView().findViewById(R.id.image).performClick();
        idle();
        assertFalse(image.isAdded());

        signInAnonymously();
        // Loads the promotions into RealmManager, so promotion 1 and its pictures exist locally.
        RequestManager.getInstance().getPromotionsForUserFromServer();
        // as FragmentActionNew.image() opens it
        ActivityBonusCardInfo_ host = start(ActivityBonusCardInfo_.class, ActivityBonusCardInfo_.intent(context()).get());
        // Built with the same style and the Integer 1 as "promotion" argument;
        // ActivityBonusCardInfo_ only serves as host activity.
        DialogMultipleImage_ dialog = new DialogMultipleImage_();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
        Bundle bundle = new Bundle();
        bundle.putSerializable("promotion", 1);
        dialog.setArguments(bundle);
        dialog.show(host.getSupportFragmentManager(), "");
        idle();
        // a layout pass makes the pager add its pages
        View decor = dialog.getDialog().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);

        ViewPager pager = dialog.getView().findViewById(R.id.pager);
        // One pager page for each picture of promotion 1.
        assertEquals(RealmManager.getInstance().getPromotion(1).getPictures().size(), pager.getAdapter().getCount());
        List<Fragment> pages = dialog.getChildFragmentManager().getFragments();
        // The close control on the first page dismisses the whole dialog, not just that page.
        pages.get(0).getView().findViewById(R.id.close).performClick();
        idle();
        assertFalse(dialog.isAdded());
    }
}
