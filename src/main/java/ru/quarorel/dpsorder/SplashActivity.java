/*
 * Decides where the app goes after launch. initActivity reads push extras, closes surplus
 * instances, checks Play services, clears notifications and starts checkForceUpdates. When no
 * update is forced, the flow runs onCheckForceUpdates, then urgentRequests in the background, then
 * onUrgentRequestsCompleted on the UI thread. That step uses the MULTIBRAND and MULTIKITCHEN build
 * flags and brandChange to open the brand or cuisine picker, ActivityMain, or the city loading and
 * sign-in chain that ends in startActivityMain. The push strings, launchIntent and mDialog are
 * shared by all steps, and any network failure goes through isURLReachable to showErrorDialog,
 * whose retry re-enters through loadMenu.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.objects.Update;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.dialogs.DialogBanner_;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@SuppressLint("Registered")
@EActivity(R.layout.splash)
public class SplashActivity extends BaseDPSOrderActivity {
    /**
     * Connection-error dialog last created by showErrorDialog. onUrgentRequestsCompleted checks it
     * so a second dialog is not stacked on a visible one, and onDestroy dismisses it.
     */
    AlertDialog mDialog;
    /**
     * Set in initActivity after handlePushData and null before that. Later steps read boolean and
     * int extras from it and hand it whole to the brand and cuisine screens through
     * extras(launchIntent).
     */
    Intent launchIntent;
    /**
     * Request code for the city picker started for result; onActivityResult continues sign-in only
     * when this code comes back with RESULT_OK.
     */
    private final static int ANONYMOUS = 1;

    /**
     * Splash image whose current width and height are handed to the banner dialog as its size.
     */
    @ViewById ImageView splash;

    /**
     * Banner promotion id; when non-null during a brand change, it goes to ActivityMain through
     * bannerPromotion.
     */
    @Extra
    Integer action;

    @Extra
    boolean show_events, expand_action;

    /**
     * Forwarded to ActivityMain as selectedCuisineId and may be null.
     */
    @Extra
    Integer selectedCuisineId;

    /**
     * True when the splash is reopened to switch brand. It keeps a non-root instance alive and,
     * without a promo push, sends the flow straight to ActivityMain instead of the first-start
     * screens.
     */
    @Extra
    boolean brandChange;

    @Extra
    int actionToShow;

    // pushes
    String orderPush, statusPush, articlePush, promoActionPush, restaurantNamePush, restaurantNumberPush;

    /**
     * Runs when a new intent reaches the existing instance.
     */
    @Override
    protected void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one the
        // activity was created with.
        setIntent(intent);

        // Several saved restaurants with no city chosen yet means the user must pick a city first;
        // the picker's result resumes sign-in in onActivityResult.
        if (RequestManager.getInstance().getSavedRestaurants().size() > 1 && Settings.getCityId() == null) {
            ActivityCity_.intent(SplashActivity.this).startForResult(ANONYMOUS);
        }
    }

    /**
     * Runs on a background thread. The menu and restaurant requests run one after the other, any
     * return values are dropped, and nothing waits for them.
     */
    @Background
    void getMenuForNonMultiBrand() {
        RequestManager.getInstance().getMenu();
        RequestManager.getInstance().getRestaurants();
    }

    /**
     * Runs the start-up requests in order on a background thread, with build flags choosing
     * whether actions and all restaurants are fetched. The UI continuation is posted only after
     * the last request returns.
     */
    @Background
    void urgentRequests() {
        RequestManager.getInstance().getAppSettings();
        if (!BuildConfig.NEW_ACTIONS) {
            RequestManager.getInstance().getActions();
        }
        if (BuildConfig.LOYALTY_CARD) {
            RequestManager.getInstance().getAllRestaurants();
        }
        RequestManager.getInstance().getAddresses();
        RequestManager.getInstance().getRestaurants();
        onUrgentRequestsCompleted();
    }

    /**
     * Runs once the layout views are bound, so splash is usable from here on.
     */
    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must run before the check below, which reads the push fields this fills.
        handlePushData();

        // A non-root instance means the app task already has an activity below this one. Such a
        // copy closes unless it is a brand change or carries a promo, restaurant or order push;
        // status or article pushes alone do not keep it open.
        if (!isTaskRoot() && !brandChange && promoActionPush == null && restaurantNumberPush == null && orderPush == null) {
            finish();
            return;
        }

        checkGooglePlayServicesAvailable(this);

        launchIntent = getIntent();

        // cancelAll removes every notification this app is showing, including the one that may
        // have launched it.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();


        // Starts the asynchronous chain; everything after this point runs through callbacks.
        checkForceUpdates();
    }

    /**
     * Copies the push payload from string extras; a missing key leaves the field null, and later
     * steps read null as "no such push".
     */
    void handlePushData() {
        Intent intent = getIntent();
        orderPush = intent.getStringExtra("order");
        statusPush = intent.getStringExtra("status");
        articlePush = intent.getStringExtra("article");
        promoActionPush = intent.getStringExtra("promo_action");
        restaurantNamePush = intent.getStringExtra("restaurant_name");
        restaurantNumberPush = intent.getStringExtra("restaurant_number");
    }

    /**
     * Runs on a background thread. AppUpdaterUtils looks up the latest published version and
     * reports through the listener.
     */
    @Background
    public void checkForceUpdates() {
        new AppUpdaterUtils(this)
                .withListener(new com.github.javiersantos.appupdater.AppUpdaterUtils.UpdateListener() {
                    @Override
                    public void onSuccess(Update update, Boolean isUpdateAvailable) {
                        // When an update is mandatory, the flow stops at the dialog:
                        // onCheckForceUpdates is never called, and the only action is opening the
                        // store.
                        if (Utils.isAppMustBeUpdated(SplashActivity.this, update.getLatestVersion())) {
                            Utils.showForceUpdateDialog(SplashActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Utils.goToStore(SplashActivity.this);
                                }
                            });

                        } else {
                            onCheckForceUpdates();
                        }
                    }

                    @Override
                    public void onFailed(AppUpdaterError error) {
                        // A failed version lookup does not block launch; start-up continues as if
                        // no update were required.
                        onCheckForceUpdates();
                    }
                }).start();

    }

    /**
     * Hops to the UI thread and straight back to the background through urgentRequests, so the
     * update listener's thread never runs the requests.
     */
    @UiThread
    public void onCheckForceUpdates() {
        urgentRequests();
    }

    /**
     * Runs on the UI thread after urgentRequests finishes.
     */
    @UiThread
    void onUrgentRequestsCompleted() {
        if (BuildConfig.MULTIBRAND) {
            // Starts the multibrand city fetch in the background; nothing here waits for it.
            requestCityForMultibrand();

            // A promo push overrides brandChange, so a promotion always passes through the brand
            // picker.
            if (promoActionPush != null || !brandChange) {
                firstBrandStart();
                return;
            }
        } else {
            getMenuForNonMultiBrand();
            if (BuildConfig.MULTIKITCHEN){
                // The cuisine screen opens only when the stored cuisine list is non-empty;
                // otherwise the flow falls through to the checks below.
                if (!RealmManager.getInstance().getCuisines().isEmpty() && (promoActionPush != null || !brandChange)) {
                    firstKitchenStart();
                    return;
                }
            }
        }

        // Reached with brandChange true only when no promo push sent the flow to a first-start
        // screen, or when MULTIKITCHEN has no cuisines.
        if (brandChange){
            if (BuildConfig.MULTIBRAND) {
                // With a banner action, ActivityMain opens directly with the push data; without
                // one, startActivityMain(null) skips banner selection.
                if (action != null) {
                    ActivityMain_.intent(this).extra("order", orderPush)
                            .extra("expand_action", launchIntent.getBooleanExtra("expand_action", false))
                            .extra("show_events", launchIntent.getBooleanExtra("show_events", false))
                            .extra("status", statusPush)
                            .extra("showAction", launchIntent.getBooleanExtra("OPEN_ACTIONS_EXTRAS", false))
                            .extra("actionToShow", launchIntent.getIntExtra("article", -1))
                            .extra("restaurant_name", restaurantNamePush)
                            .extra("restaurant_number", restaurantNumberPush)
                            .bannerPromotion(action)
                            .actionToShow(actionToShow)
                            .start();
                    finish();
                }
                else
                    startActivityMain(null);
                return;
            }
            else if (BuildConfig.MULTIKITCHEN){
                if(action != null){
                    ActivityMain_.intent(this)
                            .extra("expand_action", launchIntent.getBooleanExtra("expand_action", false))
                            .extra("show_events", launchIntent.getBooleanExtra("show_events", false))
                            .extra("showAction", launchIntent.getBooleanExtra("OPEN_ACTIONS_EXTRAS", false))
                            .extra("actionToShow", launchIntent.getIntExtra("article", -1))
                            .extra("restaurant_name", restaurantNamePush)
                            .extra("restaurant_number", restaurantNumberPush)
                            .extra("order", orderPush)
                            .extra("status", statusPush)
                            .bannerPromotion(action)
                            .selectedCuisineId(selectedCuisineId)
                            .actionToShow(actionToShow)
                            .start();
                    finish();
                }
                else
                    startActivityMain(null);
                return;
            }
        }

        // The normal launch path. With no saved cities it loads them; otherwise it asks for a city
        // or signs in. Offline, it shows the no-internet dialog unless one is already visible.
        if (Utils.isNetworkOnline()) {
            if (Utils.isEmpty(RequestManager.getInstance().getSavedCities())) {
                loadCity();
            } else {
                if (RequestManager.getInstance().getSavedRestaurants().size() > 1 && Settings.getCityId() == null) {
                    ActivityCity_.intent(SplashActivity.this).startForResult(ANONYMOUS);
                } else {
                    checkAnonymousEnter();
                }
            }
        } else {
            if (mDialog == null || !mDialog.isShowing()) {
                showErrorDialog(false);
            }
        }
    }

    /**
     * The 1000 ms delay keeps the splash visible for about a second. requestCityForMultibrand runs
     * meanwhile, and this method does not wait for it.
     */
    @UiThread(delay = 1000)
    void firstBrandStart(){
        // Clears the saved brand so the brand picker starts without a previous choice.
        Settings.clearBrand();
        if (BuildConfig.BRAND_OLD_DESIGN) {
            ActivityBrandOldDesign_.intent(this)
                    .fromSplash(true)
                    .extras(launchIntent)
                    .start();
        }
        else {
            ActivityBrand_.intent(this)
                    .fromSplash(true)
                    .extras(launchIntent)
                    .start();
        }
        // finish before the transition call so going back does not return to the splash;
        // overridePendingTransition must follow start and finish to replace their animations with
        // the fades.
        finish();

        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
    }

    /**
     * Same one-second delay and hand-off as firstBrandStart, but to the cuisine picker, with no
     * brand reset.
     */
    @UiThread(delay = 1000)
    void firstKitchenStart() {
        ActivityCuisine_.intent(this)
                .fromSplash(true)
                .extras(launchIntent).start();

        finish();

        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);

    }

    /**
     * Runs on a background thread. Example: one saved city is stored as the current city together
     * with its delivery settings, so no picker is needed; with two or more cities nothing is
     * stored here.
     */
    @Background
    void requestCityForMultibrand() {
        RequestManager.getInstance().getCities();

        // check if only one city
        List<CityModel> cities = RequestManager.getInstance().getSavedCities();

        // A null list is treated as a connectivity problem and ends in the error dialog.
        if (cities == null) {
            isURLReachable(this);
            return;
        }

        if (cities.size() == 1) {
            CityModel singleCity = cities.get(0);
            Settings.setCity(singleCity.id, singleCity.name);
            Settings.setLimit(singleCity.free_delivery_price);
            Settings.setOrderStart(singleCity.delivery_start);
            Settings.setOrderEnd(singleCity.delivery_end);

            Settings.setDeliveryTimeStart(singleCity.getDefaultDeliveryTimeStart());
        }
    }

    /**
     * Tracks the page and rechecks Play services each time the activity returns to the foreground,
     * such as after the Play services prompt closes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        trackPage(AnalyticsPages.SPLASH_PAGE);
        checkGooglePlayServicesAvailable(this);
    }

    /**
     * Runs on a background thread. With no stored API key it signs in anonymously; with a key it
     * refreshes the account. It then opens the next screen.
     */
    @Background
    void checkAnonymousEnter() {
        // no API key yet: sign in anonymously
        if (TextUtils.isEmpty(Settings.getApiKey())) {
            // A null response is treated as unreachable and goes to isURLReachable; an
            // unsuccessful one shows the sign-in error dialog and stops the flow.
            AccountResponse account = RequestManager.getInstance().signInAsAnonym();

            // fetch successful?
            if (account != null) {
                if (account.success) {
                    // Here userLoggedIn receives the API key, while the registered branch below
                    // passes the account id as a string.
                    userLoggedIn(account.api_key);

                    // store the key and fetch account data
                    Settings.setApiKey(account.api_key);
                    // This call runs as its own background task and is not awaited.
                    setFirebasePlayerId();
                    Settings.setAnonymous(true);

                    RequestManager.getInstance().getPromotionsForUserFromServer();

                    Account accountUser = RequestManager.getInstance().getAccount(Settings.getApiKey());
                    if (accountUser != null && accountUser.success) {
                        Settings.setAccount(accountUser);
                    }

                    RequestManager.getInstance().getHistory();
                } else {

                    switch (account.reason != null ? account.reason : "") {
                        case "NOT_ENOUGH_PARAMS": {
                        }
                        case "WRONG_CITY_ID": {
                        }
                    }

                    Utils.showAnonymousSignInErrorDialog(this, getString(R.string.anonymous_error));
                    return;
                }
            } else {
                isURLReachable(this);
                return;
            }
        } else {
            // already registered
            Account acc = RequestManager.getInstance().getAccount(Settings.getApiKey());
            if (acc != null && acc.success) {
                userLoggedIn(String.valueOf(acc.id));
                Settings.setAccount(acc);
            }
        }

        // Fetched on every path that gets past sign-in, whether the user is new or returning.
        RequestManager.getInstance().getPromotionsForUser();

        if (BuildConfig.MULTIBRAND) {
            if (BuildConfig.BRAND_OLD_DESIGN) {
                ActivityBrandOldDesign_.intent(this)
                        .fromSplash(true)
                        .extras(launchIntent)
                        .start();
            }
            else {
                ActivityBrand_.intent(this)
                        .fromSplash(true)
                        .extras(launchIntent)
                        .start();
            }
            finish();

            overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
        } else if (BuildConfig.MULTIKITCHEN && !RealmManager.getInstance().getCuisines().isEmpty()) {
            ActivityCuisine_.intent(this)
                    .fromSplash(true)
                    .extras(launchIntent).start();

            finish();

            overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
        }else {
            startActivityMain(RequestManager.getInstance().getBanner());
        }
    }

    @Background
    void setFirebasePlayerId() {
        RequestManager.getInstance().setFirebasePlayerId();
    }

    /**
     * Fetches banners on a background thread, then hands them to startActivityMain on the UI
     * thread.
     */
    @Background
    void loadBanner() {
        List<Banner> banners = RequestManager.getInstance().getBanner();

        startActivityMain(banners);
    }

    /**
     * Runs on the UI thread. It picks at most one banner to show before the main screen: first a
     * show_type 0 banner not yet marked shown, then any show_type 1 banner. With banners == null
     * it goes straight to ActivityMain.
     */
    @UiThread
    public void startActivityMain(@Nullable List<Banner> banners) {
        if (banners != null) {
            Banner bannerToShow = null;

            // The later banner wins. Example: with A (type 0, already shown), B and C (both type 0
            // and active now), the loop skips A, takes B, then replaces it with C.
            for (int i = 0; i < banners.size(); i++) {
                Banner banner = banners.get(i);
                // The shown flag is looked up under banner.id + banner.image, so a changed image
                // counts as a new banner.
                if (Settings.getBannerShown(banner.id + banner.image)) {
                    continue;
                }
                if (banner.show_type == 0) {
                    try {
                        // Joda DateTime parses the stored values; a value it cannot parse throws,
                        // is logged, and that banner is skipped.
                        DateTime from = new DateTime(banner.date_start);
                        DateTime to = new DateTime(banner.date_stop);
                        // Both bounds are strict: a banner is active only after its start and
                        // before its stop.
                        if (from.isBefore(DateTime.now()) && to.isAfter(DateTime.now())) {
                            bannerToShow = banner;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (bannerToShow != null) {
                Utils.showProgress(this);
                DialogBanner_ dlg = new DialogBanner_();
                dlg.setCancelable(false);
                dlg.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);

                Bundle data = new Bundle();
                data.putSerializable("banner", bannerToShow);
                data.putSerializable("width", splash.getWidth());
                data.putSerializable("height", splash.getHeight());
                dlg.setArguments(data);
                try {
                    // While the dialog shows, this method returns without starting ActivityMain
                    // and the splash stays underneath.
                    dlg.show(getSupportFragmentManager(), "");

                    trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_BANNER);
                } catch (Exception e) {
                    e.printStackTrace();

                    Utils.hideProgress();

                    // If the dialog cannot be shown, the progress indicator is hidden and the
                    // method reruns with null, which opens ActivityMain directly.
                    startActivityMain(null);
                }
                return;
            }

            if (bannerToShow == null)
                for (int i = 0; i < banners.size(); i++) {
                    Banner banner = banners.get(i);
                    // Second pass for show_type 1 banners, which ignores the shown flag, so they
                    // can appear on every launch while active.
                    if (banner.show_type == 1) {
                        try {
                            DateTime from = new DateTime(banner.date_start);
                            DateTime to = new DateTime(banner.date_stop);
                            if (from.isBefore(DateTime.now()) && to.isAfter(DateTime.now())) {
                                bannerToShow = banner;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            if (bannerToShow != null) {
                Utils.showProgress(this);
                DialogBanner_ dlg = new DialogBanner_();
                dlg.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);

                Bundle data = new Bundle();
                dlg.setCancelable(false);
                data.putSerializable("banner", bannerToShow);
                data.putSerializable("width", splash.getWidth());
                data.putSerializable("height", splash.getHeight());
                dlg.setArguments(data);
                try {
                    dlg.show(getSupportFragmentManager(), "");

                    // Only the show_type 1 path shows the rating or service dialog alongside the
                    // banner.
                    checkRateDialog();

                    trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_BANNER);
                } catch (Exception e) {
                    e.printStackTrace();

                    Utils.hideProgress();

                    startActivityMain(null);
                }
                return;
            }
        }

        // Article and promo pushes become ints, with -1 when absent. These strings must hold
        // decimal integers, because Integer.parseInt throws otherwise.
        ActivityMain_.IntentBuilder_ intentBuilder = ActivityMain_.intent(this)
                .extra("order", orderPush)
                .extra("status", statusPush)
                .extra("expand_action", launchIntent.getBooleanExtra("expand_action", false))
                .extra("show_events", launchIntent.getBooleanExtra("show_events", false))
                .extra("showAction", launchIntent.getBooleanExtra("OPEN_ACTIONS_EXTRAS", false))
                .extra("actionToShow", articlePush == null ? -1 : Integer.parseInt(articlePush))
                .extra("promo_action", promoActionPush == null ? -1 : Integer.parseInt(promoActionPush))
                .extra("restaurant_name", restaurantNamePush)
                .extra("restaurant_number", restaurantNumberPush)
                .selectedCuisineId(selectedCuisineId);

        intentBuilder.start();

        // Finishing removes the splash from the back stack.
        finish();
    }

    /**
     * Order and status pushes take priority: when both are present but the status is not 3, the
     * restaurant branch is not reached. A parse failure is logged and no dialog is shown.
     */
    @UiThread
    void checkRateDialog() {
        if (orderPush != null && statusPush != null) {
            try {
                // status 3: order can be rated
                if (Integer.parseInt(statusPush) == 3) {
                    Utils.showRate(this, Integer.parseInt(orderPush));
                    // Clearing the fields after showing keeps the same prompt from showing again
                    // on a later call.
                    orderPush = null;
                    statusPush = null;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (restaurantNumberPush != null && restaurantNamePush != null) {
            try {
                Utils.showServiceDialog(this, restaurantNamePush, Integer.parseInt(restaurantNumberPush));
                restaurantNumberPush = null;
                restaurantNamePush = null;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a background thread; the retry path from the error dialog. With one city it stores
     * the city and goes to the main screen without signing in; otherwise it asks for a city or
     * signs in.
     */
    @Background
    void loadMenu() {
        // check if only one city
        RequestManager.getInstance().getCities();
        List<CityModel> cities = RequestManager.getInstance().getSavedCities();

        if (cities == null) {
            isURLReachable(this);
            return;
        }

        if (cities.size() == 1) {
            CityModel singleCity = cities.get(0);
            Settings.setCity(singleCity.id, singleCity.name);
            Settings.setLimit(singleCity.free_delivery_price);
            Settings.setOrderStart(singleCity.delivery_start);
            Settings.setOrderEnd(singleCity.delivery_end);

            Settings.setDeliveryTimeStart(singleCity.getDefaultDeliveryTimeStart());
            startActivityMain(RequestManager.getInstance().getBanner());
        } else {
            if (RequestManager.getInstance().getSavedRestaurants().size() > 1 && Settings.getCityId() == null) {
                ActivityCity_.intent(SplashActivity.this).startForResult(ANONYMOUS);
            } else {
                checkAnonymousEnter();
            }
        }
    }

    /**
     * Only a successful city pick continues sign-in; a cancelled picker leaves the splash as it
     * is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == RESULT_OK && requestCode == ANONYMOUS) {
            checkAnonymousEnter();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on a background thread. testConnection's result is used as isServerError: true shows
     * the server message, false the no-internet message.
     */
    @Background
    void isURLReachable(Context context) {
        showErrorDialog(RequestManager.getInstance().testConnection());
    }


    /**
     * Runs on the UI thread. The dialog cannot be cancelled, so the user must choose retry or
     * close.
     */
    @UiThread
    void showErrorDialog(boolean isServerError) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(null);
        alert.setMessage(isServerError ? R.string.no_server_message : R.string.no_internet_message);

        alert.setCancelable(false);
        alert.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mDialog.dismiss();

                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);

                // Retry checks the network again: online restarts through loadMenu, offline shows
                // a fresh dialog.
                if (Utils.isNetworkOnline()) {
                    loadMenu();
                } else {
                    showErrorDialog(false);
                }
            }
        });
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mDialog.dismiss();

                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEGATIVE_CLICK);
                trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.APP_CLOSE);
                // Cancel closes the splash and logs it as the app closing.
                finish();
            }
        });

        // show can throw when the activity window is no longer valid; the failure is only logged.
        try {
            mDialog = alert.create();
            mDialog.show();

            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Runs on a background thread. It performs the same anonymous sign-in as checkAnonymousEnter
     * but skips setFirebasePlayerId and ends by loading cities, not by choosing a screen.
     */
    @Background
    void login() {
        // no API key yet: sign in anonymously
        if (TextUtils.isEmpty(Settings.getApiKey())) {
            AccountResponse account = RequestManager.getInstance().signInAsAnonym();

            // fetch successful?
            if (account != null) {
                if (account.success) {
                    userLoggedIn(account.api_key);

                    // store the key and fetch account data
                    Settings.setApiKey(account.api_key);
                    Settings.setAnonymous(true);

                    RequestManager.getInstance().getPromotionsForUserFromServer();

                    Account accountUser = RequestManager.getInstance().getAccount(Settings.getApiKey());
                    if (accountUser != null && accountUser.success) {
                        Settings.setAccount(accountUser);
                    }

                    RequestManager.getInstance().getHistory();
                } else {

                    switch (account.reason != null ? account.reason : "") {
                        case "NOT_ENOUGH_PARAMS": {
                        }
                        case "WRONG_CITY_ID": {
                        }
                    }

                    Utils.showAnonymousSignInErrorDialog(this, getString(R.string.anonymous_error));
                    return;
                }
            } else {
                isURLReachable(this);
                return;
            }
        } else {
            // already registered
            Account acc = RequestManager.getInstance().getAccount(Settings.getApiKey());
            if (acc != null && acc.success) {
                userLoggedIn(String.valueOf(acc.id));
                Settings.setAccount(acc);
            }
        }

        loadCity();
    }

    /**
     * Fetches cities on a background thread and passes the result, null on failure, to the UI
     * thread.
     */
    @Background
    void loadCity() {
        List<CityModel> cities = RequestManager.getInstance().getCities();

        onLoadCity(cities);
    }

    @UiThread
    void onLoadCity(List<CityModel> cities) {
        // A null fetch result goes to the reachability check. Otherwise one saved city is stored
        // and sign-in follows, while several cities move on to the restaurant check.
        if (cities != null) {
            List<CityModel> savedCities = RequestManager.getInstance().getSavedCities();
            if (savedCities.size() == 1) {
                CityModel singleCity = savedCities.get(0);
                Settings.setCity(singleCity.id, singleCity.name);
                Settings.setLimit(singleCity.free_delivery_price);
                Settings.setOrderStart(singleCity.delivery_start);
                Settings.setOrderEnd(singleCity.delivery_end);

                Settings.setDeliveryTimeStart(singleCity.getDefaultDeliveryTimeStart());

                checkAnonymousEnter();
            } else
                loadRestaurants();
        } else {
            isURLReachable(this);
        }
    }

    @Background
    void loadRestaurants() {
        // Reads the saved restaurant list without a new network request.
        List<Restaurant> restaurants = RequestManager.getInstance().getSavedRestaurants();

        onLoadRestaurants(restaurants);
    }

    @UiThread
    void onLoadRestaurants(List<Restaurant> restaurants) {
        if (restaurants != null) {
            // Same rule as elsewhere: more than one restaurant and no chosen city opens the
            // picker, and anything else signs in.
            if (restaurants.size() > 1 && Settings.getCityId() == null) {
                ActivityCity_.intent(SplashActivity.this).startForResult(ANONYMOUS);
            } else {
                checkAnonymousEnter();
            }
        } else {
            isURLReachable(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still open when the activity is destroyed so its window is
        // not leaked.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Asks the user to install or update Google Play services if they are not available.
     */
    public void checkGooglePlayServicesAvailable(@NonNull Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS leads Play services to prompt the user to install or
        // update; this runs from both initActivity and onResume.
        if (statusCode != ConnectionResult.SUCCESS) {
            googleApiAvailability.makeGooglePlayServicesAvailable(activity);
        }
    }
}
