/*
 * Drives the main screen's drawer into the restaurant list, the booking screen, the rooms page,
 * the delivery page, the settings rows and the about screen, and checks the intents and views each
 * one produces. Every test first calls mainOf, which fills the shared Settings and BasketModel
 * singletons, fetches restaurants and opens a main screen whose drawer is filled. Screens that the
 * main screen starts are caught with next and opened with start, so each hop is one intent read
 * off the queue and then built. These singletons, and PositionManager, keep their state across
 * tests in one run; the @Before and @After methods set up and reset part of it.
 */
package ru.quarorel.dpsorder.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestBackend.idle;
import static ru.quarorel.dpsorder.TestBackend.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quarorel.dpsorder.ActivityAboutApp_;
import ru.quarorel.dpsorder.ActivityCheck_;
import ru.quarorel.dpsorder.ActivityInfoRestaurant_;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityReservation_;
import ru.quarorel.dpsorder.ActivityRestaurantChoose_;
import ru.quarorel.dpsorder.ActivityWebView_;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.TestBackend;
import ru.quarorel.dpsorder.fragments.FragmentDeliveryInfo_;
import ru.quarorel.dpsorder.fragments.FragmentRestaurant_;
import ru.quarorel.dpsorder.fragments.FragmentSettings_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.MenuModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.FragmentOfMenu;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Restaurants, venue services, settings and about, each started from the drawer of
 * the main screen after a brand is chosen, against the shop backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueSettingsJobsTest {

    @Before
    public void menuLoaded() {
        // Runs before each test, so it is in place before mainOf opens any screen.
        TestBackend.menuLoaded();
    }

    /** PositionManager keeps the last position the system reported for the whole run: forget it. */
    @After
    public void forgetPosition() throws Exception {
        // The field is private, so it is reached by reflection; renaming it makes getDeclaredField
        // throw and fails every test at teardown.
        Field location = PositionManager.class.getDeclaredField("location");
        location.setAccessible(true);
        // Nulls the field on the singleton itself, so the position fed in by the restaurants test
        // does not carry into later tests.
        location.set(PositionManager.getInstance(), null);
    }

    private static Context context() {
        // Used to build intents and read string resources for the expected texts.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The brand picked as ActivityBrand.initBrand stores it (and loadBanner refreshes its
     * restaurants), Moscow as ActivityCity stores it, then the main screen the splash opens.
     */
    private static ActivityMain_ mainOf(String brandName) throws Exception {
        // Stays null if no brand has that name, and it is passed on as is; the loop has no break,
        // so among duplicate names the last one wins.
        Brand chosen = null;
        for (Brand brand : RequestManager.getInstance().getBrands()) {
            if (brand.name.equals(brandName)) chosen = brand;
        }
        Settings.setBrand(chosen);
        // Empties the singleton basket so items left by an earlier test in the run do not reach
        // this main screen.
        BasketModel.getInstance().clearBasket();
        // Called after setBrand, so the restaurants fetched are the newly stored brand's.
        RequestManager.getInstance().getRestaurants();
        Settings.setCity(1, "Москва");
        ActivityMain_ main = start(ActivityMain_.class, ActivityMain_.intent(context()).get());
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Polls until the drawer has an adapter and more than two rows, so drawerEntry finds the
        // entries already in place.
        waitFor(() -> drawer.getAdapter() != null && drawer.getCount() > 2);
        return main;
    }

    /**
     * Clicks the first drawer row whose MenuModel points at the entry, skipping rows of any other
     * type, then idles so the fragment or screen it opens is in place on return.
     */
    private static void drawerEntry(ActivityMain_ main, FragmentOfMenu entry) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            Object item = drawer.getItemAtPosition(i);
            if (item instanceof MenuModel && ((MenuModel) item).fragment == entry) {
                drawer.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no row matched, failing the test with the entry's name.
        fail(entry + " is not in the drawer");
    }

    /**
     * Takes the first fragment of the type with no polling, so it must run after the drawer click
     * has been idled; drawerEntry does that.
     */
    private static <T extends Fragment> T shown(ActivityMain_ main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the screen through create, start, resume and visible before it is handed
        // back.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs pending main-thread work so callers read the screen after it has handled what it
        // queued on start.
        idle();
        return activity;
    }

    private static Intent next(Activity activity, String className) {
        // Each call consumes one intent from the shadow's queue, so successive calls return
        // successive starts in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        // Fails when the screen started was not the expected one; the intent is returned so start
        // can open that screen.
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * RESTAURANTS lists the brand's restaurants, the nearest first once the system reports a
     * position; a row opens that restaurant's page.
     */
    @Test
    public void restaurantsAreListedByDistanceAndOpenTheirPage() throws Exception {
        ActivityMain_ main = mainOf("Берёзка");
        // the system reports the user beside the Leninsky restaurant
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7080);
        here.setLongitude(37.5850);
        // Fed to the listener directly, before the list opens, so the first sort already uses this
        // position.
        PositionManager.getInstance().onLocationChanged(here);
        drawerEntry(main, FragmentOfMenu.RESTAURANTS);

        StickyListHeadersListView list = shown(main, FragmentRestaurant_.class).getView().findViewById(R.id.listRestaurant);
        // Three restaurants; the asserts below fix their order by distance from the point above.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Берёзка на Ленинском", ((Restaurant) list.getAdapter().getItem(0)).name);
        assertEquals("Берёзка на Тверской", ((Restaurant) list.getAdapter().getItem(1)).name);
        assertEquals("Берёзка на Баумана", ((Restaurant) list.getAdapter().getItem(2)).name);

        // Row positions of the wrapped list match the adapter's items here, so row 1 is the
        // Tverskaya one.
        list.getWrappedList().performItemClick(null, 1, 1);
        Intent page = next(main, ActivityInfoRestaurant_.class.getName());
        assertEquals("Берёзка на Тверской", ((Restaurant) page.getSerializableExtra("item")).name);
    }

    /**
     * With one restaurant, the contacts entry opens the restaurant's page at once; its
     * photos show, and call, route and share hand its number, place and link to other apps.
     */
    @Test
    public void restaurantPageCallsRoutesAndShares() throws Exception {
        ActivityMain_ main = mainOf("Чайка");
        drawerEntry(main, FragmentOfMenu.RESTAURANTS);
        // With a single restaurant the entry starts the page at once rather than a list; next
        // reads that start.
        ActivityInfoRestaurant_ info = start(ActivityInfoRestaurant_.class, next(main, ActivityInfoRestaurant_.class.getName()));

        assertEquals(context().getString(R.string.side_menu_contacts), info.getSupportActionBar().getTitle());
        assertEquals("Чайка на Покровке", text(info, R.id.restaraunt_name));
        assertEquals("12:00–23:00", text(info, R.id.restaraunt_worktime));
        // One page in the photo pager.
        assertEquals(1, ((ViewPager) info.findViewById(R.id.pager)).getAdapter().getCount());

        info.findViewById(R.id.phone).performClick();
        // Each button starts one activity, so the three reads below take them in click order.
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 495 000-00-04", dial.getData().toString());

        info.findViewById(R.id.get_route).performClick();
        Intent route = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // Only the coordinate prefix is checked; whatever follows it in the URI is not.
        assertTrue(route.getData().toString().startsWith("geo:55.7590,37.6440"));

        info.findViewById(R.id.share_btn).performClick();
        // Sharing goes through a chooser: the started intent carries the real share intent in
        // EXTRA_INTENT.
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://maps.google.com/maps?q=loc:55.7590,37.6440\nЧайка на Покровке"));
    }

    /**
     * The drawer's booking entry opens the booking screen, whose restaurant list marks the
     * restaurants that take no bookings and refuses them.
     */
    @Test
    public void bookingFromTheDrawerTakesOnlyABookingRestaurant() throws Exception {
        ActivityMain_ main = mainOf("Берёзка");
        drawerEntry(main, FragmentOfMenu.RESERVATION);
        ActivityReservation_ booking = start(ActivityReservation_.class, next(main, ActivityReservation_.class.getName()));

        booking.findViewById(R.id.restaurant).performClick();
        // Picking a restaurant is started for a result; pick holds the intent later used to hand
        // the result back.
        ShadowActivity.IntentForResult pick = shadowOf(booking).getNextStartedActivityForResult();
        ActivityRestaurantChoose_ choose = start(ActivityRestaurantChoose_.class, pick.intent);
        StickyListHeadersListView list = choose.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        ListView rows = list.getWrappedList();
        // Moscow first, in the backend's order: Тверская takes bookings, Ленинский does not
        assertEquals("Берёзка на Ленинском", ((Restaurant) list.getAdapter().getItem(1)).name);
        // Row 1 is a restaurant without bookings: an alert with the refusal text shows and the
        // chooser stays open.
        rows.performItemClick(null, 1, 1);
        assertEquals(context().getString(R.string.booking_off_restaurant),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(choose.isFinishing());

        // Row 0 takes bookings, so the chooser sets its result and finishes.
        rows.performItemClick(null, 0, 0);
        assertTrue(choose.isFinishing());
        // Robolectric does not return the result by itself; this passes the chooser's result code
        // and intent to the booking screen, which then shows the picked name.
        shadowOf(booking).receiveResult(pick.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("Берёзка на Тверской", text(booking, R.id.restaurant));
    }

    /**
     * For the brand "Чайка" the drawer offers rooms in place of the menu, opening the hotel's
     * booking page.
     */
    @Test
    public void roomsOpenTheHotelBookingPage() throws Exception {
        ActivityMain_ main = mainOf("Чайка");
        drawerEntry(main, FragmentOfMenu.ROOMS);
        // The rooms entry starts the web screen rather than a fragment; it is opened to read its
        // title and loaded URL.
        ActivityWebView_ rooms = start(ActivityWebView_.class, next(main, ActivityWebView_.class.getName()));
        assertEquals(context().getString(R.string.side_menu_rooms), rooms.getSupportActionBar().getTitle());
        String url = shadowOf((WebView) rooms.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Checked by prefix only, since the URL goes on after the booking path.
        assertTrue(url.startsWith("https://hotel.example/booking/"));
    }

    /**
     * The delivery entry shows the brand's delivery page, whose phone links go to the dialer;
     * the order check's toolbar opens the same conditions.
     */
    @Test
    public void deliveryConditionsShowTheBrandsPage() throws Exception {
        ActivityMain_ main = mainOf("Берёзка");
        drawerEntry(main, FragmentOfMenu.DELIVERY);
        WebView web = shown(main, FragmentDeliveryInfo_.class).getView().findViewById(R.id.web_view);
        assertEquals("https://shop.example/delivery/1", shadowOf(web).getLastLoadedUrl());
        // a tel: link the WebView cannot load
        shadowOf(web).getWebViewClient().onReceivedError(web, -10, "unsupported scheme", "tel:+74950000001");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+74950000001", dial.getData().toString());

        // The check screen is opened directly with city 1 and the carry flag set, not through the
        // order flow.
        ActivityCheck_ check = start(ActivityCheck_.class, ActivityCheck_.intent(context()).cityExtra(1).carryBoolExtra(true).get());
        shadowOf(check).clickMenuItem(R.id.delivery);
        Intent conditions = next(check, ActivityWebView_.class.getName());
        // Its toolbar sends a different host than the drawer's page, passed as the url extra to
        // the web screen.
        assertEquals("https://orders.example/delivery/1", conditions.getStringExtra("url"));
    }

    private static FragmentSettings_ settingsOf(ActivityMain_ main) {
        // Each settings test reaches its row through this: drawer click, then the shown settings
        // fragment.
        drawerEntry(main, FragmentOfMenu.SETTINGS);
        return shown(main, FragmentSettings_.class);
    }

    /**
     * The notifications item opens the system page of the app, where its notifications are
     * switched.
     */
    @Test
    public void notificationsOpenTheAppsSystemPage() throws Exception {
        ActivityMain_ main = mainOf("Берёзка");
        settingsOf(main).getView().findViewById(R.id.push_layout).performClick();
        Intent system = shadowOf(main).getNextStartedActivity();
        // The system's app details page, addressed to this package by the package: URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", system.getAction());
        assertEquals("package:" + context().getPackageName(), system.getData().toString());
    }

    /**
     * Support writes to the address the backend gives (get_feedback_email, fetched with the
     * update times).
     */
    @Test
    public void supportWritesToTheBackendsAddress() throws Exception {
        ActivityMain_ main = mainOf("Берёзка");
        // Checked right after mainOf, so the address request has already gone out while the main
        // screen started.
        assertTrue(TestBackend.server().paths().contains("GET /api/v1/get_feedback_email/"));
        settingsOf(main).getView().findViewById(R.id.support_layout).performClick();
        // Mail too goes through a chooser, with the real SENDTO intent in EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("otzyv@berezka.example", mail.getData().getSchemeSpecificPart());
    }

    /**
     * Once the stored time has passed the main screen asks for a rating; rating opens the
     * store and stops the asking. The settings item opens the store too.
     */
    @Test
    public void rateTheAppOpensTheStore() throws Exception {
        // The stored time is one second in the past, so the main screen asks on start and the
        // latest alert is that prompt.
        Settings.setRate(System.currentTimeMillis() - 1000);
        ActivityMain_ main = mainOf("Берёзка");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Rating stores -1, the value that ends the prompting.
        assertEquals(-1, Settings.getRate());
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().startsWith("market://details"));

        // A second store intent, from the settings row this time, checked against the full URL
        // with the application id.
        settingsOf(main).getView().findViewById(R.id.mark_layout).performClick();
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID,
                shadowOf(main).getNextStartedActivity().getData().toString());
    }

    /**
     * About the app shows the version and opens the brand's user agreement.
     */
    @Test
    public void aboutTheAppShowsTheVersionAndTheAgreement() throws Exception {
        ActivityMain_ main = mainOf("Берёзка");
        settingsOf(main).getView().findViewById(R.id.about_app_layout).performClick();
        ActivityAboutApp_ about = start(ActivityAboutApp_.class, next(main, ActivityAboutApp_.class.getName()));
        // Compared as an exact string, so a change to the version name or to its label format
        // fails here.
        assertEquals("Версия 1.13", text(about, R.id.version));

        about.findViewById(R.id.license).performClick();
        // The license row opens the web screen with the agreement URL as its url extra.
        Intent agreement = next(about, ActivityWebView_.class.getName());
        assertEquals("https://brand.example/agreement/1", agreement.getStringExtra("url"));
    }
}
