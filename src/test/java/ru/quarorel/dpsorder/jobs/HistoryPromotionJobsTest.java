/*
 * Robolectric tests drive the order app's screens against the TestBackend server: the order
 * history, putting a past order back into the basket, rating dialogs opened by push extras, the
 * feedback form, the promotion and news lists, promo codes, the referral screen and an old-style
 * promotion page. Every test starts from the state brandChosen builds: the menu loaded, the app
 * settings fetched, an anonymous session and brand "1" in Settings. The helpers place orders
 * through sendOrder, start ActivityMain_ with optional push extras and tap drawer entries by their
 * FragmentOfMenu value. They use waitFor for work that finishes in the background and read back
 * what the backend recorded (ratings, request paths, order statuses). The tests share state
 * through the RequestManager, BasketModel, Settings and TestBackend singletons, so several tests
 * clear the basket before they count it.
 */
package ru.quarorel.dpsorder.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestBackend.idle;
import static ru.quarorel.dpsorder.TestBackend.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quarorel.dpsorder.ActivityActionOld_;
import ru.quarorel.dpsorder.ActivityFeedbackOrderHistory_;
import ru.quarorel.dpsorder.ActivityFeedback_;
import ru.quarorel.dpsorder.ActivityHistoryDetails_;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityPromocode_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.TestBackend;
import ru.quarorel.dpsorder.dialogs.DialogFeedbackService_;
import ru.quarorel.dpsorder.dialogs.DialogRate_;
import ru.quarorel.dpsorder.fragments.FragmentActionList_;
import ru.quarorel.dpsorder.fragments.FragmentActionNew_;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides_;
import ru.quarorel.dpsorder.fragments.FragmentActions_;
import ru.quarorel.dpsorder.fragments.FragmentNews_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.model.MenuModel;
import ru.quarorel.dpsorder.model.PaymentMethodsModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Action;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.RegistrationRequest;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;
import ru.quarorel.dpsorder.utils.FragmentOfMenu;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * Jobs F (after the order) and G (promotions and news), each run from where the program starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryPromotionJobsTest {

    /**
     * The application context is used to build intents and to resolve string resources, so
     * expected texts come from the same resources the app formats.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** What the splash and the brand screen leave: the menu, the app settings, a session, brand 1. */
    @Before
    public void brandChosen() {
        // The menu must be in place before any screen or order refers to dish ids such as 1011 or
        // 1021.
        TestBackend.menuLoaded();
        RequestManager.getInstance().getAppSettings();
        // Each test gets a fresh anonymous API key; signedUp later replaces this key and clears
        // the anonymous flag for tests that need a registered account.
        Settings.setApiKey(RequestManager.getInstance().signInAsAnonym().api_key);
        Settings.setAnonymous(true);
        // Only the brand with id "1" is stored; if the backend returned no such brand, this method
        // would set no brand at all.
        for (Brand brand : RequestManager.getInstance().getBrands()) {
            if (brand.id.equals("1")) Settings.setBrand(brand);
        }
    }

    /** A pickup order of brand 1 placed through order_add; returns its id. */
    private int ordered(String basket) {
        // A cash pickup order in city 1 at the Тверская restaurant; the basket string is the JSON
        // list of dish id and count that the backend prices.
        Order order = new Order();
        order.basket = basket;
        order.city = 1;
        order.is_delivery = 0;
        order.rest_name = "Берёзка на Тверской";
        order.payment_type = PaymentMethodsModel.METHOD.CASH;
        // The backend's order_id comes back as a string; Integer.parseInt throws
        // NumberFormatException if it is not a plain integer, which fails the test at once.
        return Integer.parseInt(RequestManager.getInstance().sendOrder(order, null).order_id);
    }

    /** The main screen as the splash starts it, with a push's extras if any, its left drawer built. */
    private ActivityMain_ main(String... pushExtras) throws Exception {
        ActivityMain_.IntentBuilder_ intent = ActivityMain_.intent(context);
        // Extras come in key/value pairs: main("order", "42", "status", "3") gives order=42 and
        // status=3. An odd number of arguments throws ArrayIndexOutOfBoundsException on
        // pushExtras[i + 1].
        for (int i = 0; i < pushExtras.length; i += 2) intent.extra(pushExtras[i], pushExtras[i + 1]);
        ActivityMain_ main = Robolectric.buildActivity(ActivityMain_.class, intent.get()).setup().get();
        // The drawer adapter is set asynchronously, and tapDrawer reads that adapter, so calling
        // it before this wait would find no entries.
        waitFor(() -> drawer(main).getAdapter() != null);
        return main;
    }

    private static ListView drawer(ActivityMain_ main) {
        return main.findViewById(R.id.left_drawer);
    }

    /** Taps the drawer entry as the user does. */
    private static void tapDrawer(ActivityMain_ main, FragmentOfMenu entry) {
        // Entries are matched by the identity of MenuModel.fragment; adapter items that are not
        // MenuModel are skipped. The index found is passed as both the position and the row id of
        // the click.
        ListView drawer = drawer(main);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MenuModel && ((MenuModel) item).fragment == entry) {
                drawer.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reaching this line means the drawer has no entry for this FragmentOfMenu value, for
        // example because the brand or the account hides it.
        throw new AssertionError("no drawer entry " + entry);
    }

    /** The drawer's orders entry, once order_history has filled the list. */
    private StickyListHeadersListView history(ActivityMain_ main) throws Exception {
        // The list only gets child views once order_history has answered and the rows are laid
        // out; the adapter alone being set is not enough for row().
        tapDrawer(main, FragmentOfMenu.ORDERS);
        StickyListHeadersListView list = main.findViewById(R.id.list);
        waitFor(() -> list.getWrappedList().getChildCount() > 0);
        return list;
    }

    /**
     * getChildAt counts visible children, so the position is relative to the first row on screen;
     * each child is a WrapperView, and getItem unwraps the real row from the sticky header
     * wrapper.
     */
    private static View row(StickyListHeadersListView list, int position) {
        return ((WrapperView) list.getWrappedList().getChildAt(position)).getItem();
    }

    private static void confirm() {
        // The latest alert dialog is the one the previous tap opened; idle runs the work its
        // listener posts to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The drawer's orders entry lists the account's past orders from order_history,
     * newest first, with their status; a row opens that order's details.
     */
    @Test
    public void orderHistoryListsPastOrdersAndOpensOne() throws Exception {
        // Two orders are placed; the list shows the newest first, so row 0 must belong to the
        // second order.
        ordered("[{\"id\":1011,\"count\":1}]");
        int last = ordered("[{\"id\":1011,\"count\":2}]");
        // Status 2 is set on the backend, so the row's status reads as in_delivery.
        TestBackend.server().setStatus(last, 2);
        ActivityMain_ main = main();
        StickyListHeadersListView list = history(main);

        // Exactly these two rows are expected, which assumes the fresh anonymous account has no
        // other orders.
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals(context.getString(R.string.order_number, last), text(row, R.id.order_number));
        assertEquals("Маргарита", text(row, R.id.name_orders));
        // The newer order holds two of dish 1011, and the row must show its total of 900.
        assertEquals("900", text(row, R.id.price));
        assertEquals(context.getString(R.string.in_delivery), text(row, R.id.status));
        assertTrue(row.findViewById(R.id.statusLayout).isShown());

        row.performClick();
        // Tapping a row starts ActivityHistoryDetails_ with the order id in the itemId extra.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityHistoryDetails_.class.getName(), details.getComponent().getClassName());
        assertEquals(last, details.getIntExtra("itemId", 0));
    }

    /**
     * A past order goes back into the basket from the history list, and one dish of it from
     * the order's details.
     */
    @Test
    public void pastOrderAndOneOfItsDishesGoBackIntoTheBasket() throws Exception {
        // The basket is shared between tests, so it is cleared first and the counts below start
        // from zero.
        BasketModel.getInstance().clearBasket();
        // The order has 2 + 1 = 3 dishes; the first one carries a cooking option that must survive
        // the reorder.
        int id = ordered("[{\"id\":1011,\"count\":2,\"cooking_option_id\":1},{\"id\":1021,\"count\":1}]");
        ActivityMain_ main = main();
        row(history(main), 0).findViewById(R.id.price_and_basket).performClick();
        confirm();
        // basketCount adds up the counts: 2 of dish 1011 plus 1 of dish 1021 gives 3.
        assertEquals(3, basketCount());

        // The details screen is built straight from its intent builder, with the same order id
        // that a row click would pass.
        ActivityHistoryDetails_ details = Robolectric.buildActivity(ActivityHistoryDetails_.class,
                ActivityHistoryDetails_.intent(context).itemId(id).get()).setup().get();
        ListView items = details.findViewById(R.id.details_list);
        idle();
        // quantityPrice on the first item adds that dish with its ordered count of 2, after the
        // confirmation: 3 + 2 = 5.
        items.getChildAt(0).findViewById(R.id.quantityPrice).performClick();
        confirm();
        assertEquals(5, basketCount());
    }

    /**
     * Returns the first attached fragment of the given type, whether it is a plain fragment or a
     * dialog fragment; it throws AssertionError if none is attached.
     */
    private static <T extends Fragment> T shown(ActivityMain_ main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    /** Sets both star bars and the comment of a rating dialog, then taps send. */
    private void rate(Fragment dialog, int service, int kitchen, String comment) throws Exception {
        View view = dialog.getView();
        ((RatingBar) view.findViewById(R.id.ratingService)).setRating(service);
        ((RatingBar) view.findViewById(R.id.ratingKitchen)).setRating(kitchen);
        ((EditText) view.findViewById(R.id.rate_edit_text)).setText(comment);
        // The ratings count is taken before the tap, so the wait below ends only when this
        // dialog's rating has arrived.
        int before = TestBackend.server().ratings().size();
        view.findViewById(R.id.rate_btn).performClick();
        waitFor(() -> TestBackend.server().ratings().size() > before);
        confirmSent();
        // After the "sent" message is closed, the rating dialog must no longer be attached to its
        // activity.
        assertFalse(dialog.isAdded());
    }

    /** Waits for the "sent" message and closes it. */
    private void confirmSent() throws Exception {
        String sent = context.getString(R.string.sent);
        // String.valueOf turns a null message into "null", which never equals the resource text,
        // so the wait goes on instead of throwing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && sent.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        confirm();
    }

    private static JsonObject lastRating() {
        List<JsonObject> ratings = TestBackend.server().ratings();
        // Throws IndexOutOfBoundsException if the backend has recorded no rating yet; callers wait
        // for a new rating first.
        return ratings.get(ratings.size() - 1);
    }

    /**
     * A push that an order is completed asks for its rating; the stars and the comment reach
     * rate_feedback as a delivery rating of that order.
     */
    @Test
    public void completedOrderIsRated() throws Exception {
        int id = ordered("[{\"id\":1021,\"count\":1}]");
        // The extras order and status 3 stand for a completed order, and the main screen answers
        // them by showing DialogRate_.
        ActivityMain_ main = main("order", String.valueOf(id), "status", "3");
        rate(shown(main, DialogRate_.class), 5, 4, "Горячая и вовремя");
        JsonObject rating = lastRating();
        assertEquals(String.valueOf(id), rating.get("order_id").getAsString());
        assertEquals("5", rating.get("stars_service").getAsString());
        assertEquals("4", rating.get("stars_kitchen").getAsString());
        assertEquals("Горячая и вовремя", rating.get("text").getAsString());
        // Type "2" marks a rating of a delivered order, unlike the restaurant rating below, which
        // is sent as type "1".
        assertEquals("2", rating.get("type").getAsString());
        assertEquals("1", rating.get("brand").getAsString());
        // The version string is compared exactly as the build reports it, so it must change
        // whenever the app's version name or code changes.
        assertEquals("1.13 build 134", rating.get("app_version").getAsString());
    }

    /**
     * A push after a visit asks to rate that restaurant's service; the rating reaches
     * rate_feedback as a restaurant rating.
     */
    @Test
    public void restaurantServiceIsRated() throws Exception {
        // Extras with a restaurant name and number make the main screen open
        // DialogFeedbackService_ instead of the order rating dialog.
        ActivityMain_ main = main("restaurant_name", "Берёзка на Тверской", "restaurant_number", "1");
        rate(shown(main, DialogFeedbackService_.class), 3, 5, "");
        JsonObject rating = lastRating();
        assertEquals("1", rating.get("rest_id").getAsString());
        assertEquals("1", rating.get("type").getAsString());
        assertEquals("3", rating.get("stars_service").getAsString());
    }

    /**
     * Feedback on a delivery order picked from the stored history; stars, comment, name and
     * phone reach rate_feedback from the feedback screen.
     */
    @Test
    public void feedbackOnAPickedOrderIsSent() throws Exception {
        int id = ordered("[{\"id\":1021,\"count\":1}]");
        // The order picker on the feedback screen reads the stored history, so the history is
        // fetched into storage before the screen opens.
        RequestManager.getInstance().getHistory();
        ActivityFeedback_ feedback = Robolectric.buildActivity(ActivityFeedback_.class,
                ActivityFeedback_.intent(context).get()).setup().get();
        // With the form filled but no order picked, nothing is sent and the order field is marked.
        ((RatingBar) feedback.findViewById(R.id.ratingService)).setRating(2);
        ((RatingBar) feedback.findViewById(R.id.ratingKitchen)).setRating(3);
        ((EditText) feedback.findViewById(R.id.name)).setText("Анна");
        ((EditText) feedback.findViewById(R.id.phone)).setText("9161234567");
        int unpicked = TestBackend.server().ratings().size();
        feedback.findViewById(R.id.buttonApply).performClick();
        // Nothing should be sent here, so there is no condition to wait for; the short sleep and
        // the idle give any background send a chance to happen before the count is compared.
        Thread.sleep(100);
        idle();
        assertEquals(unpicked, TestBackend.server().ratings().size());
        // The refusal shows up as an error set on the order field.
        assertNotNull(((TextView) feedback.findViewById(R.id.order)).getError());

        feedback.findViewById(R.id.button).performClick();
        // The picker is started for a result; the test builds the picker from that same intent and
        // then hands its result back by hand.
        ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
        ActivityFeedbackOrderHistory_ history = Robolectric.buildActivity(ActivityFeedbackOrderHistory_.class,
                picker.intent).setup().get();
        idle();
        StickyListHeadersListView list = history.findViewById(R.id.list);
        row(list, 0).performClick();
        shadowOf(feedback).receiveResult(picker.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        // The field shows the picked order, which is checked only by containing its id.
        assertTrue(((TextView) feedback.findViewById(R.id.order)).getText().toString().contains(String.valueOf(id)));

        ((RatingBar) feedback.findViewById(R.id.ratingService)).setRating(2);
        ((RatingBar) feedback.findViewById(R.id.ratingKitchen)).setRating(3);
        ((EditText) feedback.findViewById(R.id.rate_edit_text)).setText("Остыла");
        ((EditText) feedback.findViewById(R.id.name)).setText("Анна");
        ((EditText) feedback.findViewById(R.id.phone)).setText("9161234567");
        // The stars are set again before sending, so this send carries the full form whatever the
        // first attempt did to it.
        int before = TestBackend.server().ratings().size();
        feedback.findViewById(R.id.buttonApply).performClick();
        waitFor(() -> TestBackend.server().ratings().size() > before);
        JsonObject rating = lastRating();
        assertEquals(String.valueOf(id), rating.get("order_id").getAsString());
        assertEquals("2", rating.get("type").getAsString());
        // Source "1" is what the feedback screen sends, as opposed to the rating dialogs.
        assertEquals("1", rating.get("source").getAsString());
        assertEquals("Остыла", rating.get("text").getAsString());
        assertEquals("Анна", rating.get("name").getAsString());
        // The app may send the phone formatted, for example "+7(916) 123-4567"; stripping
        // everything but the plus sign and digits reduces it to +79161234567 before comparing.
        assertEquals("+79161234567", rating.get("phone").getAsString().replaceAll("[^+0-9]", ""));
        confirmSent();
        assertTrue(feedback.isFinishing());
    }

    /** Taps a drawer entry, then the promotion named so in the list it shows (scrolled to). */
    private void tapPromotion(ActivityMain_ main, FragmentOfMenu entry, Class<? extends Fragment> screen,
                              List<Promotion> shownList, String name) throws Exception {
        // shownList must be the same saved list the RecyclerView displays, so that positions match
        // between the list and the adapter.
        tapDrawer(main, entry);
        RecyclerView list = shown(main, screen).getView().findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        int position = 0;
        while (!name.equals(shownList.get(position).getName())) position++;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled to the row and the looper run first.
        list.scrollToPosition(position);
        idle();
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, text(card, R.id.title_event));
        card.findViewById(R.id.card_view).performClick();
        idle();
    }

    /** Drawer ACTIONS, then a tap on the promotion named so in the list; returns its page. */
    private FragmentActionNew_ promotion(ActivityMain_ main, String name) throws Exception {
        tapPromotion(main, FragmentOfMenu.ACTIONS, FragmentActionList_.class, RequestManager.getInstance().getSavedActions(), name);
        // Tapping a card replaces the list with FragmentActionSlides_, whose pager opens on the
        // chosen promotion.
        ViewPager pager = shown(main, FragmentActionSlides_.class).getView().findViewById(R.id.main_pager);
        waitFor(() -> pager.getAdapter() != null);
        FragmentActionNew_ page = (FragmentActionNew_) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // The page's view is created asynchronously by the pager, so the test waits for it before
        // reading its fields.
        waitFor(() -> page.getView() != null);
        return page;
    }

    /**
     * The drawer's promotions list opens the chosen promotion in the slides; its page shows
     * the name and how much the basket lacks for it.
     */
    @Test
    public void promotionIsReadWithWhatTheBasketLacks() throws Exception {
        // With an empty basket, the whole 1500 required by the promotion is reported as missing.
        BasketModel.getInstance().clearBasket();
        ActivityMain_ main = main();
        View page = promotion(main, "Морс в подарок").getView();
        assertEquals("Морс в подарок", text(page, R.id.title));
        assertEquals(context.getString(R.string.action_products_left, "1500"), text(page, R.id.conditions));
        assertEquals(View.VISIBLE, page.findViewById(R.id.conditions).getVisibility());
    }

    /**
     * Slides left and resumed are rebuilt when a load completes; the new page shows, and with
     * the sum reached in the basket it no longer tells of a shortfall.
     */
    @Test
    public void promotionPagesAreRebuiltWhenALoadCompletes() throws Exception {
        BasketModel.getInstance().clearBasket();
        // The controller is kept so that the main screen can be paused and resumed later in the
        // test.
        ActivityController<ActivityMain_> screen = Robolectric.buildActivity(ActivityMain_.class, ActivityMain_.intent(context).get()).setup();
        ActivityMain_ main = screen.get();
        waitFor(() -> drawer(main).getAdapter() != null);
        promotion(main, "Морс в подарок");
        BasketProductModel pizzas = new BasketProductModel(101);
        pizzas.setCount(4);
        // Four pizzas are added while the slides are shown, which brings the basket up to the
        // promotion's sum.
        BasketModel.getInstance().addProduct(pizzas);
        screen.pause().resume();
        ViewPager pager = shown(main, FragmentActionSlides_.class).getView().findViewById(R.id.main_pager);
        // The current adapter is kept, so that a change of adapter identity proves the slides were
        // rebuilt.
        PagerAdapter before = pager.getAdapter();
        // Signals that a load has completed; the resumed slides respond by installing a new
        // adapter.
        Utils.loadCompleted();
        waitFor(() -> pager.getAdapter() != before);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        waitFor(() -> page.getView() != null);
        assertEquals("Морс в подарок", text(page.getView(), R.id.title));
        // With the sum reached, the conditions line is hidden instead of showing a shortfall.
        assertEquals(View.GONE, page.getView().findViewById(R.id.conditions).getVisibility());
    }

    /**
     * The drawer's news list opens the chosen news item with its text.
     */
    @Test
    public void newsItemIsRead() throws Exception {
        ActivityMain_ main = main();
        // News goes through the same card flow as promotions, with the EVENTS entry and the saved
        // events list.
        tapPromotion(main, FragmentOfMenu.EVENTS, FragmentActions_.class, RequestManager.getInstance().getSavedEvents(),
                "Открылась Берёзка на Баумана");
        View news = shown(main, FragmentNews_.class).getView();
        assertEquals("Открылась Берёзка на Баумана", text(news, R.id.title));
        assertEquals("Ждём вас на улице Баумана, 44", text(news, R.id.description));
    }

    /**
     * A registered user enters the promotion's code; check_promocode accepts it and the
     * promotion's button then tells the code is already entered.
     */
    @Test
    public void promoCodeActivatesThePromotion() throws Exception {
        // Each promo code test registers with its own phone number, so the accounts do not clash
        // on the backend.
        signedUp("+79165550404");
        ActivityMain_ main = main();
        View page = promotion(main, "Промокод на 200 бонусов").getView();
        assertTrue(page.findViewById(R.id.btn_conditions).isShown());

        page.findViewById(R.id.btn_conditions).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.enter_promo), shadowOf(dialog).getMessage());
        ((EditText) dialog.findViewById(R.id.edit)).setText("berezka ");
        confirm();
        String accepted = context.getString(R.string.enter_promo_success);
        waitFor(() -> accepted.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The request must reach check_promocode; the test checks only that the path was called,
        // not its parameters.
        assertTrue(TestBackend.server().paths().contains("GET /api/v1/promotion/check_promocode/"));

        // Once the code is accepted, a second tap shows the "already entered" message without
        // asking for the code again.
        page.findViewById(R.id.btn_conditions).performClick();
        assertEquals(context.getString(R.string.enter_promo_already),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * A signed-up account finds its referral code screen in the drawer.
     */
    @Test
    public void referralCodeOpensFromTheDrawer() throws Exception {
        signedUp("+79165550405");
        ActivityMain_ main = main();
        tapDrawer(main, FragmentOfMenu.PROMOCODE);
        // The PROMOCODE drawer entry starts ActivityPromocode_ as a separate screen instead of
        // swapping a fragment.
        assertEquals(ActivityPromocode_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Off by NEW_ACTIONS, started as the banner starts it: an old-style promotion shows its
     * HTML with the closing date and shares its text.
     */
    @Test
    public void oldStylePromotionIsShownAndShared() {
        Action action = new Action();
        action.name = "Две пиццы";
        action.info = "<p>Вторая пицца <b>в подарок</b></p>";
        // A closing date far in the future keeps the promotion valid whenever the test runs.
        action.date_stop = "2099-06-30T12:00:00+03:00";
        action.main_src = TestBackend.server().url() + "/media/action1.png";
        ActivityActionOld_ screen = Robolectric.buildActivity(ActivityActionOld_.class,
                ActivityActionOld_.intent(context).extra("action", action).get()).setup().get();
        // The page is loaded through loadDataWithBaseURL, so its HTML is read from the WebView
        // shadow.
        String html = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(action.info));
        // the day and the month's name, in the phone's language
        assertTrue(html.contains(context.getString(R.string.actions_before, "30 ")));

        screen.findViewById(R.id.share_btn).performClick();
        // Sharing starts a chooser; the text to share is in the intent that the chooser carries as
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the info with its HTML tags removed, then a newline and the image
        // URL.
        assertEquals("Вторая пицца в подарок\n" + action.main_src, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A new account with a session, as the registration screen leaves it. */
    private static void signedUp(String phone) {
        RegistrationRequestResponse registered = RequestManager.getInstance().sendRegistration(
                new RegistrationRequest("Ольга", phone, phone.substring(1) + "@mail.example", "secret", null));
        // The new session replaces the anonymous one from brandChosen, and the account is loaded
        // with that key.
        Settings.setApiKey(registered.api_key);
        Settings.setAnonymous(false);
        Settings.setAccount(RequestManager.getInstance().getAccount(registered.api_key));
    }

    private static int basketCount() {
        int count = 0;
        // Counts are added up over all products, so two of one dish count as 2 and not as one
        // entry.
        for (BasketProductModel product : BasketModel.getInstance().getProducts()) count += product.getCount();
        return count;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
