package ru.quarorel.dpsorder.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestBackend.idle;
import static ru.quarorel.dpsorder.TestBackend.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.ShopServer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quarorel.dpsorder.ActivityBrandOldDesign_;
import ru.quarorel.dpsorder.ActivityBrand_;
import ru.quarorel.dpsorder.ActivityCity_;
import ru.quarorel.dpsorder.ActivityInfoRestaurant_;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityMapAddressSearch;
import ru.quarorel.dpsorder.ActivityMapAddressSearch_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.SplashActivity_;
import ru.quarorel.dpsorder.TestBackend;
import ru.quarorel.dpsorder.dialogs.DialogBanner;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CitySearch;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * The brand and city jobs, each started as the program starts it (the jobs
 * switched off in this build, by their screens), against the shop backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void menuLoaded() {
        TestBackend.menuLoaded();
    }

    /**
     * PositionManager is a process-wide singleton holding the application it was made with; each
     * test has a new application (and LocationManager), so it starts from none, as in a new process.
     */
    @Before
    @After
    public void noPositionYet() throws Exception {
        Field instance = PositionManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The brands come sorted by order_by, then by the distance to their nearest restaurant once
     * the position is known; the age-limited brand asks first; the choice clears the basket and,
     * past its banner, reloads through the splash in brand-change mode.
     */
    @Test
    public void chooseABrand() throws Exception {
        BasketModel.getInstance().clearBasket();
        BasketModel.getInstance().addProduct(new BasketProductModel(101));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityBrand_ screen = Robolectric.buildActivity(ActivityBrand_.class,
                ActivityBrand_.intent(context).fromSplash(true).get()).setup().get();
        waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() > 1);
        assertEquals(View.GONE, screen.findViewById(R.id.splash).getVisibility());
        assertEquals("Берёзка", brandAt(screen, 0).name);

        // At Pokrovka the sushi bar round the corner comes first.
        Location pokrovka = new Location(LocationManager.GPS_PROVIDER);
        pokrovka.setLatitude(55.7594);
        pokrovka.setLongitude(37.6452);
        pokrovka.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(pokrovka);
        waitFor(() -> "Чайка".equals(brandAt(screen, 0).name));

        list(screen).performItemClick(null, 0, 0);
        AlertDialog ageLimit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Только для гостей старше 18 лет", shadowOf(ageLimit).getMessage().toString());
        ageLimit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2", Settings.getBrand().id);
        assertTrue(BasketModel.getInstance().isEmpty());

        // The brand's banner, then on through the splash to the main screen.
        waitFor(() -> banner(screen) != null);
        assertTrue(called("/api/v1/banner/", "brand", "2"));
        banner(screen).getView().findViewById(R.id.close_btn).performClick();
        idle();
        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity_.class.getName(), splash.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        SplashActivity_ reload = Robolectric.buildActivity(SplashActivity_.class, splash).setup().get();
        waitFor(() -> shadowOf(reload).peekNextStartedActivity() != null);
        assertEquals(ActivityMain_.class.getName(), shadowOf(reload).getNextStartedActivity().getComponent().getClassName());
        // The splash's city request for the new brand (one city) ends within this test.
        waitFor(() -> called("/api/v1/city/", "brand", "2") && RequestManager.getInstance().getSavedCities().size() == 1);
    }

    /**
     * Off in this build; the address search started as the map picker starts it: the cities
     * come from the backend, a typed street is looked up in the chosen city, a street narrows the
     * search to its houses, and a house goes back as the result.
     */
    @Test
    public void findAnAddressForTheBrands() throws Exception {
        ActivityMapAddressSearch_ search = Robolectric.buildActivity(ActivityMapAddressSearch_.class,
                ActivityMapAddressSearch_.intent(context).get()).setup().get();
        Spinner cities = search.findViewById(R.id.city_spinner);
        waitFor(() -> cities.getAdapter().getCount() == 3);
        cities.setSelection(1);
        EditText field = search.findViewById(R.id.search_edit_text);
        field.setText("Бау");
        ListView found = search.findViewById(R.id.list);
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertTrue(called("/api.php", "cityId", "1600000100000"));
        AtomicInteger changes = new AtomicInteger();
        found.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        found.performItemClick(null, 0, 0);
        assertEquals("Баумана ", field.getText().toString());
        // The street's own search (the list cleared and filled again) comes back before the house is typed.
        waitFor(() -> changes.get() == 2);

        field.append("44");
        waitFor(() -> found.getAdapter().getCount() == 1
                && "building".equals(((CitySearch.Result) found.getAdapter().getItem(0)).getContentType()));
        found.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        CitySearch.Result house = (CitySearch.Result) shadowOf(search).getResultIntent()
                .getSerializableExtra(ActivityMapAddressSearch.EXTRA_CITY);
        assertEquals("44", house.getName());
        assertTrue(search.isFinishing());
    }

    /**
     * Off in this build; the brand card's events label calls the screen as below: the events
     * of a brand open the main screen on its events, the brand chosen.
     */
    @Test
    public void jumpToABrandsEvents() throws Exception {
        ActivityBrand_ screen = Robolectric.buildActivity(ActivityBrand_.class,
                ActivityBrand_.intent(context).fromSplash(true).get()).setup().get();
        waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() > 1);
        screen.onBrandEventActionClick(0, 2);
        assertEquals("1", Settings.getBrand().id);
        waitFor(screen::isFinishing);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityMain_.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("show_events", false));
    }

    /**
     * From the main screen the drawer header, and back on the main page, open the brand list
     * for a new choice, which reloads through the splash in brand-change mode.
     */
    @Test
    public void switchBrandFromInside() throws Exception {
        Settings.setBrand(RequestManager.getInstance().getBrands().get(0));
        Settings.setCity(1, "Москва");
        ActivityMain_ main = Robolectric.buildActivity(ActivityMain_.class, ActivityMain_.intent(context).get()).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The drawer's header: the brand's logo.
        drawer.getAdapter().getView(0, null, drawer).performClick();
        assertBrandListForAChange(main);

        ActivityMain_ again = Robolectric.buildActivity(ActivityMain_.class, ActivityMain_.intent(context).get()).setup().get();
        idle();
        again.onBackPressed();
        Intent brands = assertBrandListForAChange(again);

        // The same brand again still reloads: the main screen that asked is gone.
        ActivityBrand_ screen = Robolectric.buildActivity(ActivityBrand_.class, brands).setup().get();
        waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() > 1);
        list(screen).performItemClick(null, 0, 0);
        waitFor(() -> banner(screen) != null);
        banner(screen).getView().findViewById(R.id.close_btn).performClick();
        idle();
        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity_.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("brandChange", false));
    }

    /**
     * Off in this build; the screen started directly: in the old list design a brand that
     * leads to its restaurant opens the restaurant page, set to lead back to the brands.
     */
    @Test
    public void chooseABrandInTheOldDesign() throws Exception {
        ActivityBrandOldDesign_ screen = Robolectric.buildActivity(ActivityBrandOldDesign_.class,
                ActivityBrandOldDesign_.intent(context).fromSplash(true).get()).setup().get();
        waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() > 2);
        // Row 0 is the list's header.
        list(screen).performItemClick(null, 1, 1);
        assertEquals("1", Settings.getBrand().id);
        waitFor(() -> banner(screen) != null);
        banner(screen).getView().findViewById(R.id.close_btn).performClick();
        idle();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityInfoRestaurant_.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("backToBrands", false));
        assertTrue(screen.isFinishing());
    }

    /**
     * The main screen of a brand in several cities asks for the city first; the choice (which
     * cannot be skipped) sets the free-delivery limit and the order window, and its result lets
     * the main screen go on loading.
     */
    @Test
    public void chooseACity() throws Exception {
        Settings.setBrand(RequestManager.getInstance().getBrands().get(0));
        ActivityMain_ main = Robolectric.buildActivity(ActivityMain_.class, ActivityMain_.intent(context).get()).setup().get();
        // the location permission request may come first: it names no screen
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null && next[0].intent.getComponent() != null);
        ShadowActivity.IntentForResult ask = next[0];
        assertEquals(ActivityCity_.class.getName(), ask.intent.getComponent().getClassName());

        ActivityCity_ city = Robolectric.buildActivity(ActivityCity_.class, ask.intent).setup().get();
        ListView cities = city.findViewById(R.id.list);
        waitFor(() -> cities.getAdapter() != null);
        assertEquals(2, cities.getAdapter().getCount());
        city.onBackPressed();
        assertFalse(city.isFinishing());
        cities.performItemClick(null, 1, 1);
        assertEquals(Integer.valueOf(2), Settings.getCityId());
        assertEquals("Казань", Settings.getCityName());
        assertEquals(1200, Settings.getLimit());
        assertEquals("09:00", Settings.getOrderStart());
        assertEquals("21:30", Settings.getOrderEnd());
        assertEquals(50, Settings.getDeliveryTimeStart());
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        assertTrue(city.isFinishing());

        // Until then the categories of the right drawer wait.
        ExpandableListView categories = main.findViewById(R.id.right_drawer);
        assertNull(categories.getExpandableListAdapter());
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        waitFor(() -> categories.getExpandableListAdapter() != null);
        assertTrue(categories.getExpandableListAdapter().getGroupCount() > 0);
    }

    /**
     * The brand list's footer shows the chain-wide networks and opens their pages in the
     * browser; the main screen's drawer footer shows the chosen brand's own, those it has a button for.
     */
    @Test
    public void openSocialPages() throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);

        ActivityBrand_ brands = Robolectric.buildActivity(ActivityBrand_.class,
                ActivityBrand_.intent(context).fromSplash(true).get()).setup().get();
        waitFor(() -> brands.findViewById(R.id.vk_start).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, brands.findViewById(R.id.youtube_start).getVisibility());
        assertEquals(View.GONE, brands.findViewById(R.id.odnoklassniki_start).getVisibility());
        brands.findViewById(R.id.vk_start).performClick();
        assertEquals("https://vk.com/berezka", shadowOf(brands).getNextStartedActivity().getDataString());

        Settings.setBrand(RequestManager.getInstance().getBrands().get(1));
        Settings.setCity(1, "Москва");
        ActivityMain_ main = Robolectric.buildActivity(ActivityMain_.class, ActivityMain_.intent(context).get()).setup().get();
        waitFor(() -> main.findViewById(R.id.btn_ok) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_ok).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_vk).getVisibility());
        main.findViewById(R.id.btn_ok).performClick();
        assertEquals("https://ok.ru/chaika", shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static Intent assertBrandListForAChange(ActivityMain_ main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityBrand_.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromMainByBack", false));
        assertTrue(main.isFinishing());
        return next;
    }

    private static boolean called(String path, String param, String value) {
        for (ShopServer.Req call : TestBackend.server().calls()) {
            if (call.path.equals(path) && value.equals(call.p(param))) return true;
        }
        return false;
    }

    /** The banner once its content, close button included, shows with the image (not before). */
    private static Fragment banner(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogBanner && fragment.getView() != null
                    && fragment.getView().findViewById(R.id.main).getVisibility() == View.VISIBLE) return fragment;
        }
        return null;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.list);
    }

    private static Brand brandAt(Activity screen, int position) {
        return (Brand) list(screen).getAdapter().getItem(position);
    }
}
