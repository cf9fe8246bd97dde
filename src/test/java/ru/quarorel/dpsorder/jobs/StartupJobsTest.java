package ru.quarorel.dpsorder.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestBackend.idle;
import static ru.quarorel.dpsorder.TestBackend.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import backend.ShopServer;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import ru.quarorel.dpsorder.ActivityBrand_;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.SplashActivity_;
import ru.quarorel.dpsorder.TestBackend;
import ru.quarorel.dpsorder.dialogs.DialogBanner;
import ru.quarorel.dpsorder.dialogs.DialogRate;
import ru.quarorel.dpsorder.fragments.FragmentNews;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * The start-up jobs run from the launcher intent, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShopServer server = TestBackend.server();

    private Intent launcher() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** The activities started since the last look, in start order, once one of the given class is among them. */
    private static List<Intent> started(Activity screen, Class<? extends Activity> target) throws Exception {
        List<Intent> out = new ArrayList<>();
        waitFor(() -> {
            int end = out.size();
            for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
                // the system's location permission prompt, which the brand and main screens ask for
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) out.add(end, i);
            }
            return out.stream().anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(target.getName()));
        });
        return out;
    }

    /** The screen of the given class that the given one starts next, opened. */
    private static <T extends Activity> T next(Activity screen, Class<T> target) throws Exception {
        for (Intent intent : started(screen, target)) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return Robolectric.buildActivity(target, intent).setup().get();
            }
        }
        throw new AssertionError();
    }

    private static <T extends DialogFragment> T shown(FragmentActivity screen, Class<T> type) throws Exception {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null) found[0] = fragment;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private List<String> pathsSince(int from) {
        List<String> paths = server.paths();
        return paths.subList(from, paths.size());
    }

    /**
     * The launcher opens the splash, which loads the settings, restaurants and addresses and
     * passes on to the brand list; that signs in anonymously and lists the brands. (On from a
     * brand to the main screen: BrandJobsTest.chooseABrand.)
     */
    @Test
    public void launcherOpensTheBrandListWithAnAnonymousSession() throws Exception {
        int from = server.paths().size();
        Intent launcher = launcher();
        assertEquals(SplashActivity_.class.getName(), launcher.getComponent().getClassName());
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher).setup().get();

        ActivityBrand_ brands = next(splash, ActivityBrand_.class);
        ListView list = brands.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && Settings.getAccount() != null);
        assertTrue(Settings.isAnonymous());
        assertEquals("Берёзка", row(list, 0, R.id.brand_name));
        assertEquals("Чайка", row(list, 1, R.id.brand_name));
        List<String> paths = pathsSince(from);
        for (String path : new String[]{"GET /api/v2/delivery_app_settings", "GET /api/v2/restaurant/", "GET /api/v1/address/",
                "GET /api/v1/city/", "POST /api/v1/account/login_anonym/", "GET /api/v1/account/get_info/"}) {
            assertTrue(path + " in " + paths, paths.contains(path));
        }

    }

    /**
     * When the store reports a newer version than this one, the splash asks for the update
     * and goes no further; its button opens the app's page in the store.
     */
    @Test
    public void aRequiredUpdateStopsTheStartAndLeadsToTheStore() throws Exception {
        AppUpdaterUtils.setStoreVersion("99.0");
        try {
            SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher()).setup().get();
            // (Robolectric's phone has no Play services: their own dialog shows too)
            String update = context.getString(R.string.utils_force_update);
            AlertDialog[] dialog = new AlertDialog[1];
            waitFor(() -> {
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    if (shown.isShowing() && update.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) dialog[0] = (AlertDialog) shown;
                }
                return dialog[0] != null;
            });
            dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, shadowOf(splash).getNextStartedActivity().getDataString());

            // no brand list follows (it would a second after the data requests)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            AppUpdaterUtils.setStoreVersion(null);
        }
    }

    /** Opens the brand list as the splash does and picks a brand, whose banner comes up. */
    private Dialog bannerOfBrand(int position, boolean adult) throws Exception {
        ActivityBrand_ brands = Robolectric.buildActivity(ActivityBrand_.class,
                ActivityBrand_.intent(context).fromSplash(true).get()).setup().get();
        ListView list = brands.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && Settings.getAccount() != null);
        list.performItemClick(null, position, position);
        if (adult) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Dialog banner = shown(brands, DialogBanner.class).getDialog();
        waitFor(() -> banner.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        return banner;
    }

    /**
     * A brand's banner, each of its three types followed: the promotion (type 1) opens the
     * main screen on it, the dish (type 0) its card over the main screen, the link (type 2) the
     * browser over the main screen.
     */
    @Test
    public void bannersLeadToThePromotionTheDishAndTheLink() throws Exception {
        Dialog promotion = bannerOfBrand(0, false);
        assertEquals("Подробнее", ((TextView) promotion.findViewById(R.id.text)).getText().toString());
        promotion.findViewById(R.id.image_banner).performClick();
        Intent main = started(promotion.getOwnerActivity(), ActivityMain_.class).get(0);
        assertEquals(1, main.getIntExtra("promo_action", -1));

        // the first banner was shown once; the brand's other one comes every time
        Dialog dish = bannerOfBrand(0, false);
        dish.findViewById(R.id.text).performClick();
        List<Intent> dishScreens = started(dish.getOwnerActivity(), ActivityProductInfo_.class);
        assertEquals(ActivityMain_.class.getName(), dishScreens.get(0).getComponent().getClassName());
        assertEquals(101, dishScreens.get(1).getIntExtra("id", -1));

        Dialog link = bannerOfBrand(1, true);
        link.findViewById(R.id.image_banner).performClick();
        List<Intent> linkScreens = started(link.getOwnerActivity(), ActivityMain_.class);
        assertEquals(Intent.ACTION_VIEW, linkScreens.get(1).getAction());
        assertEquals("https://chaika.example/", linkScreens.get(1).getDataString());
    }

    /**
     * Sends one of the app's own broadcasts as the system does on a phone, where a receiver that
     * the screen in front registered gets that screen (Robolectric hands every receiver the
     * application's base context).
     */
    private static void broadcast(Activity front, Intent intent) {
        Set<BroadcastReceiver> receivers = new LinkedHashSet<>();
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.getIntentFilter().matchAction(intent.getAction())) receivers.add(registered.getBroadcastReceiver());
        }
        assertFalse(receivers.isEmpty());
        for (BroadcastReceiver receiver : receivers) receiver.onReceive(front, intent);
    }

    /**
     * A tapped push about a news item opens the launcher screen with its extras; the brand list
     * picks the item's brand by itself and the main screen opens on the item. A push that comes while
     * the app is in front arrives as its FEEDBACK.DONE broadcast and asks to rate the order.
     */
    @Test
    public void pushesOpenTheNewsItemAndAskToRateTheOrder() throws Exception {
        // a returning user: session, city and promotions kept from an earlier run
        Settings.setApiKey(RequestManager.getInstance().signInAsAnonym().api_key);
        RequestManager.getInstance().getPromotionsForUser();
        Settings.setCity(1, 1, "Москва");

        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class, launcher().putExtra("promo_action", "5")).setup().get();
        ActivityMain_ main = next(next(splash, ActivityBrand_.class), ActivityMain_.class);
        assertEquals("Берёзка", Settings.getBrand().name);
        waitFor(() -> main.getCurrentFragment() instanceof FragmentNews);
        assertEquals(5, main.getCurrentFragment().getArguments().getInt("promotionId"));

        broadcast(main, new Intent(BuildConfig.APPLICATION_ID + ".FEEDBACK.DONE").putExtra("id", 1001));
        assertEquals(1001, shown(main, DialogRate.class).getArguments().getInt("id"));
    }
}
