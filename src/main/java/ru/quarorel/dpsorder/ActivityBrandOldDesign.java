/*
 * Shows the brand picker list and sends the user onward once a brand is chosen. On start it
 * handles push and service extras and fetches social links. It then signs in, anonymously when no
 * API key is stored, and loads brands on background threads, passing the results back to UI-thread
 * callbacks. onGetBrands either jumps straight to a brand named by a promotion extra, or builds
 * the header, the social footer and the adapter once, after which updateList re-sorts the brands
 * on every position broadcast. Picking a brand stores it in Settings, clears the basket and loads
 * banners. startActivityMain then shows a banner dialog or opens the next screen and finishes.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.adapters.AdapterBrandOldDesign;
import ru.quarorel.dpsorder.dialogs.DialogBanner_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.SocialItemModel;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@SuppressLint("Registered")
@EActivity(R.layout.activity_brand_old_design)
public class ActivityBrandOldDesign extends BaseDPSOrderActivity {

    @ViewById
    ListView list;

    @ViewById
    View mainLayout;

    /**
     * Created in initActivity but attached to the list only when onGetBrands first builds the
     * footer block. Until then updateList and the click handlers work on an empty adapter.
     */
    AdapterBrandOldDesign adapter;

    /**
     * When true the splash image covers the screen instead of a progress dialog. It also forces
     * isNeedSplashLoad, so picking a brand moves on to the next screen rather than returning a
     * result.
     */
    @Extra
    boolean fromSplash;

    @Extra
    boolean fromMainByBack;

    /**
     * Push payload: status and order arrive as strings and are parsed in checkRateDialog.
     * Non-numeric values are caught there and ignored.
     */
    @Extra
    String status;

    @Extra
    String order;

    /**
     * Numeric promotion id as a string. When it resolves to a stored promotion, onGetBrands picks
     * that promotion's brand automatically, and startActivityMain opens the main screen on that
     * promotion.
     */
    @Extra("promo_action")
    String promoAction;

    @Extra("restaurant_name")
    String restaurantName;

    @Extra("restaurant_number")
    String restaurantNumber;


    /**
     * Latest brand list from the server. updateList re-sorts it in place and refills the adapter,
     * and it stays null until the first successful load, so updateList does nothing before then.
     */
    List<Brand> brands;

    /**
     * Header button, null until onGetBrands inflates the header, which is why cardBalanceCheck
     * checks for null.
     */
    Button guest_card;

    /**
     * These fields hold the chosen social link models, while onGetBrands uses same-named local
     * ImageViews for the icons. The footer code uses this. to tell the two apart.
     */
    SocialItemModel facebook = null;
    SocialItemModel vk = null;
    SocialItemModel instagram = null;
    SocialItemModel odnoklassniki = null;
    SocialItemModel twitter = null;
    SocialItemModel youtube = null;

    @ViewById
    ImageView splash;

    RelativeLayout socialFooter;

    /**
     * Set in onGetBrands from the promo_action extra. While non-null, startActivityMain skips
     * banners entirely and opens the main screen with this promotion.
     */
    Promotion promotion;

    /**
     * Fired by PositionManager.POSITION_CHANGED while the activity is resumed. It re-sorts the
     * list so distance ordering follows the latest location.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    };

    /**
     * Static, so the time of the last back press survives activity recreation within the process.
     * It feeds the two-second double-press exit check in onBackPressed.
     */
    private static long backPressed;

    public boolean isFromSplash() {
        return fromSplash;
    }

    public boolean isFromMainByBack() {
        return fromMainByBack;
    }

    /**
     * Computed just before a brand is stored. True when no brand was stored yet or the screen was
     * opened from splash or from main by back. startActivityMain reads it to choose between
     * opening the next screen and returning RESULT_OK to the caller.
     */
    private boolean isNeedSplashLoad;

    public boolean isNeedSplashLoad() {
        return isNeedSplashLoad;
    }

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Runtime permission requests exist only from Android 6.0. Location is needed so
        // sortBrands can order by distance; without it brands fall back to order_by. 1337 is only
        // the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Utils.canAccessLocation(this)) {
                requestPermissions(Utils.LOCATION_PERMS, 1337);
            }
        }

        adapter = new AdapterBrandOldDesign(this);

        // The splash image stands in for the progress dialog while brands load. onGetBrands hides
        // whichever is showing once the list arrives.
        if (fromSplash) {
            splash.setVisibility(View.VISIBLE);
        } else {
           splash.setVisibility(View.GONE);
           Utils.showProgress(this);
        }

        // Order matters only loosely: the push and service dialogs are queued on the UI thread,
        // the social list is fetched early so the footer can read the saved copy, and login ends
        // by calling getBrands, which builds the list.
        checkRateDialog();

        loadSocialList();

        login();
    }

    @UiThread
    void checkRateDialog() {
        // Push extras take precedence over the restaurant service extras. Status 1 or 2 opens the
        // order's history details if that order is in local history. Status 3 opens the rating
        // dialog. Any other status does nothing but still clears the extras.
        if (order != null && status != null) {
            try {
                int orderId = Integer.parseInt(order);
                int statusId = Integer.parseInt(status);
                if(statusId == 1 || statusId == 2){
                    showOrderByPush(orderId);
                } else if (statusId == 3) {
                    Utils.showRate(this, orderId);
                }
                // The extras are removed from the intent because startActivityMain later forwards
                // getIntent() extras to SplashActivity. Without this the push would be handled
                // again there. The injected fields themselves keep their values.
                getIntent().removeExtra("order");
                getIntent().removeExtra("status");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if(restaurantNumber != null && restaurantName != null) {
            try {
                // The restaurant number must parse as an int. If it doesn't, the dialog is skipped
                // and the extras stay on the intent.
                Utils.showServiceDialog(this, restaurantName, Integer.parseInt(restaurantNumber));
                getIntent().removeExtra("restaurant_name");
                getIntent().removeExtra("restaurant_number");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Background
    void showOrderByPush(int orderId) {
        onGetHistory(orderId);
    }

    @UiThread
    void onGetHistory(int orderId) {
        // A linear scan of the locally stored history. Nothing opens when the pushed order isn't
        // stored yet, and break stops at the first id match.
        for (HistoryModel historyModel : RealmManager.getInstance().getHistory()) {
            if (historyModel.getId() == orderId) {
                ActivityHistoryDetails_.intent(this).itemId(orderId).start();
                break;
            }
        }
    }

    @Background
    void loadSocialList() {
        // The result isn't used here. onGetBrands later reads RequestManager's saved copy, so the
        // footer shows only what was saved by the time the brands arrive.
        RequestManager.getInstance().getSocialItemModelList();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The exception is swallowed so that pausing without a registered receiver, which makes
        // unregisterReceiver throw, doesn't crash.
        try {
            unregisterReceiver(broadcastReceiver);
            PositionManager.getInstance().stop();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        trackPage(AnalyticsPages.BRAND_LIST_PAGE);

        // Called on every resume so the header button label updates after the user returns from
        // registration or login.
        cardBalanceCheck();

        try {
            registerReceiver(broadcastReceiver, new IntentFilter(PositionManager.POSITION_CHANGED));
        } catch (Exception e) {

        }
    }

    @ItemClick
    void list(int position){
        // Position 0 is the header view, so adapter items sit at position - 1. position - 1 equal
        // to getCount() is the footer. For example, with 5 brands, positions 1 to 5 map to items 0
        // to 4 and position 6 is ignored.
        if (position != 0 && (position - 1) != adapter.getCount()) {
            final Brand brand = adapter.getItem(position - 1);
            if (brand != null) {
                checkAgeLimit(brand);
            }
        }

    }

    private void checkAgeLimit(@NonNull final Brand brand) {
        // getAgeLimit returns a Boolean that may be null, and null counts as no age limit. Only
        // the positive dialog button goes on to select the brand; any other button leaves the list
        // as it is.
        if (brand.getAgeLimit() != null && brand.getAgeLimit()) {
            Utils.showAgeLimitDialog(this, brand.getAgeLimitText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        initBrand(brand);
                    }
                }
            });
        } else {
            initBrand(brand);
        }
    }

    private void initBrand(@Nullable Brand brand) {
        // Evaluated before setBrand overwrites the stored brand, because it depends on whether a
        // brand was stored before this selection.
        isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;

        Settings.setBrand(brand);

        refreshRestaurants();

        // The basket is cleared whenever a brand is selected, even if the same brand is picked
        // again.
        BasketModel.getInstance().clearBasket();

        Utils.showProgress(this);

        // -1 sets neither expandAction nor showEvents in startActivityMain, unlike the 1 and 2
        // codes passed from onBrandEventActionClick.
        loadBanner(isNeedSplashLoad, -1);
    }

    /**
     * Only ever switches the label to my_card, for a registered (non-anonymous) account with a
     * non-empty bonus_account. It never sets it back. It does nothing before the header exists.
     */
    void cardBalanceCheck() {
        if(guest_card != null) {
            Account account = Settings.getAccount();
            if (account != null  && !Settings.isAnonymous() && !Utils.isEmpty(account.bonus_account)) {
                guest_card.setText(R.string.my_card);
            }
        }
    }

    @Background
    void refreshRestaurants() {
        RequestManager.getInstance().getRestaurants();
    }

    @Background
    void getBrands() {
        // Runs on a worker thread. A null result from getBrands reaches onGetBrands as null and
        // triggers the retry dialog there.
        onGetBrands(RequestManager.getInstance().getBrands());
    }

    @UiThread
    void onGetBrands(List<Brand> brands) {
        // Hides the progress dialog on both paths. On failure the retry handler shows it again
        // before reloading.
        Utils.hideProgress();
        if (brands != null) {
            splash.setVisibility(View.GONE);

            // A non-numeric promo_action is logged and ignored, leaving promotion null so the
            // normal list is built.
            if(!TextUtils.isEmpty(promoAction)){
                try {
                    int id = Integer.parseInt(promoAction);
                    promotion = RealmManager.getInstance().getPromotion(id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if(promotion != null){
                // Brand ids are strings compared against the promotion's int brand ids. The first
                // promotion brand that appears in the list is selected the same way as in
                // initBrand, and the method returns before any list UI is built.
                for(int promotionBrand : promotion.getBrands()){
                    for (Brand brand : brands) {
                        if(promotionBrand == Integer.parseInt(brand.id)){
                            isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;

                            Settings.setBrand(brand);

                            refreshRestaurants();

                            BasketModel.getInstance().clearBasket();

                            loadBanner(isNeedSplashLoad, -1);

                            return;
                        }
                    }
                }
            }

            this.brands = brands;

            // The header count guard keeps a retried or repeated onGetBrands from adding a second
            // header.
            if(list.getHeaderViewsCount() == 0) {
                final View header = LayoutInflater.from(this).inflate(R.layout.brand_header, null, false);
                guest_card = (Button) header.findViewById(R.id.guest_card);
                ImageView brandHeaderLogo = (ImageView) header.findViewById(R.id.brand_header_logo);
                // GUEST_CARD is a build flag. Without the card button, the logo's end-alignment
                // rules are removed. With it, the logo is aligned to the parent end and the label
                // is refreshed from the stored account.
                if(!BuildConfig.GUEST_CARD){
                    guest_card.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) brandHeaderLogo.getLayoutParams();
                    params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    brandHeaderLogo.setLayoutParams(params);
                } else {
                    guest_card.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) brandHeaderLogo.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    brandHeaderLogo.setLayoutParams(params);
                    cardBalanceCheck();
                }
                guest_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Anonymous or missing accounts go to registration, by SMS or the regular
                        // form according to SMS_REGISTRATION, flagged as started from the guest
                        // card. Signed-in users get a fresh account fetch that ends in
                        // accountCheck. Offline, passing null goes straight to the retry dialog.
                        if (Settings.getAccount() == null || Settings.isAnonymous()) {
                        if (BuildConfig.SMS_REGISTRATION) {
                                ActivitySMSRegistration_.intent(ActivityBrandOldDesign.this).callByGuestCard(true).start();
                            } else {
                            ActivityRegistration_.intent(ActivityBrandOldDesign.this).callByGuestCard(true).start();
                            }
                        } else if (Utils.isNetworkOnline()) {
                            Utils.showProgress(ActivityBrandOldDesign.this);
                            updateAccountForStartCards();
                        } else {
                            onGetUpdateAccount(null);
                        }
                    }
                });

                list.addHeaderView(header);

                // The header's height is known only after layout. The listener removes itself on
                // its first call, passes the measured height to the adapter and refreshes the list
                // only when the height changed.
                final ViewTreeObserver viewTreeObserver = header.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if(header.getHeight() != adapter.getListHeaderHeight()) {
                                adapter.setListHeaderHeight(header.getHeight());
                                updateList();
                            }
                        }
                    });
                }
            }

            // Everything below, including setAdapter and the list height listener, runs only the
            // first time brands arrive, because the footer is then present on later calls.
            if(list.getFooterViewsCount() == 0) {
                final View footer = LayoutInflater.from(this).inflate(R.layout.social_footer_brand, null, false);
                socialFooter = (RelativeLayout) footer.findViewById(R.id.social_footer);

                ImageView facebook = (ImageView) footer.findViewById(R.id.facebook_start);
                ImageView vk = (ImageView) footer.findViewById(R.id.vk_start);
                ImageView instagram = (ImageView) footer.findViewById(R.id.instagram_start);
                ImageView odnoklassniki = (ImageView) footer.findViewById(R.id.odnoklassniki_start);
                ImageView twitter = (ImageView) footer.findViewById(R.id.twitter_start);
                ImageView youtube = (ImageView) footer.findViewById(R.id.youtube_start);

                List<SocialItemModel> socialItemModels = RequestManager.getInstance().getSavedSocialItemModelList();
                if(socialItemModels != null) {
                    for (SocialItemModel socialItemModel : socialItemModels) {
                        // Only entries with an empty brand field and a non-empty link are used.
                        // When two entries share a name, the later one replaces the earlier. Names
                        // outside the six listed cases are ignored.
                        if (TextUtils.isEmpty(socialItemModel.brand) && !TextUtils.isEmpty(socialItemModel.link)) {
                            switch (socialItemModel.name) {
                                case "facebook":
                                    this.facebook = socialItemModel;
                                    break;
                                case "vkontakte":
                                    this.vk = socialItemModel;
                                    break;
                                case "instagram":
                                    this.instagram = socialItemModel;
                                    break;
                                case "odnoklassniki":
                                    this.odnoklassniki = socialItemModel;
                                    break;
                                case "twitter":
                                    this.twitter = socialItemModel;
                                    break;
                                case "youtube":
                                    this.youtube = socialItemModel;
                                    break;
                            }
                        }
                    }
                }

                // The footer is attached only when at least one network has a link, and each icon
                // is shown only for a network that was found. Otherwise the footer view is never
                // added and its social layout is hidden.
                if(this.facebook != null ||
                        this.vk != null ||
                        this.instagram != null ||
                        this.odnoklassniki != null ||
                        this.twitter != null  ||
                        this.youtube != null){
                    list.addFooterView(footer);
                    facebook.setVisibility(this.facebook != null ? View.VISIBLE : View.GONE);
                    vk.setVisibility(this.vk != null ? View.VISIBLE : View.GONE);
                    instagram.setVisibility(this.instagram != null ? View.VISIBLE : View.GONE);
                    odnoklassniki.setVisibility(this.odnoklassniki != null ? View.VISIBLE : View.GONE);
                    twitter.setVisibility(this.twitter != null ? View.VISIBLE : View.GONE);
                    youtube.setVisibility(this.youtube != null ? View.VISIBLE : View.GONE);
                } else {
                    socialFooter.setVisibility(View.GONE);
                }

                // Same one-shot measurement as the header: the footer height is passed to the
                // adapter once known, followed by a refresh.
                final ViewTreeObserver viewTreeObserver = footer.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            footer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if(footer.getHeight() != adapter.getListFooterHeight()) {
                                adapter.setListFooterHeight(footer.getHeight());
                                updateList();
                            }
                        }
                    });
                }

                // The listeners read the fields when tapped, not the values at setup, and
                // openSocial ignores a null model or an empty link.
                facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSocial(ActivityBrandOldDesign.this.facebook);
                    }
                });

                vk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSocial(ActivityBrandOldDesign.this.vk);
                    }
                });

                instagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSocial(ActivityBrandOldDesign.this.instagram);
                    }
                });

                odnoklassniki.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSocial(ActivityBrandOldDesign.this.odnoklassniki);
                    }
                });

                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSocial(ActivityBrandOldDesign.this.twitter);
                    }
                });

                youtube.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSocial(ActivityBrandOldDesign.this.youtube);
                    }
                });

                // The header and footer are added before setAdapter, which older Android versions
                // require for header and footer views.
                list.setAdapter(adapter);

                updateList();

                // The list's own height is also measured once after layout and passed to the
                // adapter, with a list refresh if it differs from the stored value.
                final ViewTreeObserver observer = list.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            list.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                            if(list.getHeight() != adapter.getListHeight()) {
                                adapter.setListHeight(list.getHeight());
                                updateList();
                            }
                        }
                    });
                }
            }
        } else {
            // Retry shows the progress dialog again and reloads brands, whichever button of the
            // retry dialog is pressed.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(ActivityBrandOldDesign.this);
                    getBrands();
                }
            });
        }
    }

    @Background
    void updateAccountForStartCards(){
        // Uses the stored API key. A null or unsuccessful account reaches onGetUpdateAccount,
        // which shows the retry dialog.
        onGetUpdateAccount(RequestManager.getInstance().getAccount(Settings.getApiKey()));
    }

    @UiThread
    void onGetUpdateAccount(Account account){
        Utils.hideProgress();
        // A successful account is stored before accountCheck, so later Settings.getAccount calls
        // see the refreshed data.
        if(account != null && account.success){
            Settings.setAccount(account);
            accountCheck(account);
        } else {
            Utils.showNetworkErrorRetry(ActivityBrandOldDesign.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the negative button retries the account fetch. Any other button simply
                    // dismisses the dialog.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivityBrandOldDesign.this);
                        updateAccountForStartCards();
                    }
                }
            });
        }
    }

    /**
     * Opens ActivityNoCard when the account succeeded but has an empty bonus_account. Every other
     * non-null account opens ActivityMyCard, and null does nothing.
     */
    void accountCheck(Account account) {
        if (account != null) {
            if (account.success && account.bonus_account.isEmpty()) {
                ActivityNoCard_.intent(this).start();
            } else {
                ActivityMyCard_.intent(this).start();
            }
        }
    }

    /**
     * sortBrands reorders brands in place and returns the same list, so the adapter is refilled
     * with the current ordering each time.
     */
    void updateList(){
        if(adapter != null && brands != null){
            adapter.clear();
            adapter.addAll(sortBrands(brands));
        }
    }

    @Override
    public void onBackPressed() {
        // Back works only when this screen is the root of navigation: no brand stored yet, opened
        // from splash, or opened from main by back. In other cases the press is consumed with no
        // effect. Two presses within 2000 ms exit.
        if (Settings.getBrand() == null || isFromSplash() || isFromMainByBack()) {
            // For example, with a first press at t = 10000 ms, a second press at 11500 ms finishes
            // because 12000 > 11500. A second press at 12500 ms shows the toast again and restarts
            // the window.
            if (backPressed + 2000 > System.currentTimeMillis()) {
                finish();
            } else {
                Toast.makeText(this, R.string.click_for_exit, Toast.LENGTH_SHORT).show();
            }
            backPressed = System.currentTimeMillis();
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }

    /**
     * Works in two passes. First each brand's restaurants get a distance and are sorted nearest
     * first, and the nearest one's distance becomes the brand's distance. Then the brands are
     * ordered by delivery and distance, or by order_by when no location is known.
     */
    List<Brand> sortBrands(List<Brand> brands) {
        for(Brand brand : brands){
            List<Restaurant> restaurants = new ArrayList<>();
            // Without a location, restaurants stays an empty list, so neither the restaurant
            // distances nor brand.distance change.
            if(PositionManager.getInstance().getLocation() != null) {
                restaurants = brand.restaurants;
                for (Restaurant restaurant : restaurants) {
                    float latitude = -1;
                    float longitude = -1;
                    try {
                        // map_position is expected as "latitude,longitude". A missing or
                        // unparsable value leaves both coordinates at -1, which are still passed
                        // to getDistanceFrom.
                        latitude = Float.valueOf(restaurant.map_position.split(",")[0]);
                        longitude = Float.valueOf(restaurant.map_position.split(",")[1]);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ignored) {

                        }
                    }
                    try {
                        restaurant.distance = PositionManager.getInstance().getDistanceFrom(latitude, longitude);
                    } catch (Exception ignored) {

                    }
                }
                Collections.sort(restaurants, new Comparator<Restaurant>() {
                    @Override
                    public int compare(Restaurant restaurant, Restaurant t1) {
                        // Each distance is scaled by 1000 and truncated to int before subtracting.
                        // For example, 1.2345 and 1.2349 both become 1234 and compare as equal.
                        return (int) (restaurant.distance * 1000) - (int) (t1.distance * 1000);
                    }
                });
            }
            // The first restaurant is the nearest one after the sort above, so a brand's distance
            // is its closest restaurant's distance.
            if(!restaurants.isEmpty()){
                brand.distance = restaurants.get(0).distance;
            }
        }
        if(PositionManager.getInstance().getLocation() != null) {
            Collections.sort(brands, new Comparator<Brand>() {
                @Override
                public int compare(Brand brand, Brand t1) {
                    // Brands with delivery go first, then ordered by distance
                    if (brand.with_delivery && t1.with_delivery) {
                        // Among delivery brands the nearer one comes first. For example, distances
                        // 1.25 and 0.8 give 1250 - 800 = 450, so the 0.8 brand sorts ahead.
                        return (int) (brand.distance * 1000 - t1.distance * 1000);
                    } else if (brand.with_delivery) {
                        return -1;
                    } else if (t1.with_delivery) {
                        return 1;
                    }
                    return (int) (brand.distance * 1000 - t1.distance * 1000);
                }
            });
        } else {
            Collections.sort(brands, new Comparator<Brand>() {
                @Override
                public int compare(Brand brand, Brand t1) {
                    // Without a location, brands follow the server-provided order_by, lowest
                    // first.
                    return brand.order_by - t1.order_by;
                }
            });
        }
        return brands;
    }

    @Background
    void loadBanner(boolean isSplashLoad, int action) {
        // Fetches banners on a worker thread. The result, which may be null, decides in
        // startActivityMain whether a banner dialog appears before moving on.
        startActivityMain(RequestManager.getInstance().getBanner(), isSplashLoad, action);
    }

    @UiThread
    public void startActivityMain(List<Banner> banners, boolean isSplashLoad, int action){
        Utils.hideProgress();
        // action 1 opens the main screen with actions expanded, and action 2 with events shown.
        // The -1 used for list clicks sets neither.
        boolean expandAction = action == 1;
        boolean showEvents = action == 2;
        // A promotion from the promo_action extra bypasses banners and the splash decision
        // entirely.
        if(promotion != null){
            ActivityMain_.intent(this)
                    .promo_action(promotion.getId())
                    .event(promotion.isEvent())
                    .expand_action(expandAction)
                    .show_events(showEvents)
                    .start();
            finish();
        } else {
            Banner banner = null;

            Brand.PromoCount promoCount = null;

            if (banners != null) {
                // First pass: banners of show_type 0 not yet marked as shown (keyed by id plus
                // image) whose start is in the past and stop in the future. The last matching
                // banner in the list wins, and unparsable dates are logged and skipped.
                for (int i = 0; i < banners.size(); i++) {
                    Banner current = banners.get(i);
                    if (!Settings.getBannerShown(String.valueOf(current.id) + current.image)) {
                        if (current.show_type == 0) {
                            try {
                                DateTime from = new DateTime(current.date_start);
                                DateTime to = new DateTime(current.date_stop);
                                if(from.isBefore(DateTime.now()) && to.isAfter(DateTime.now())) {
                                    banner = current;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (banner != null) {
                    Utils.showProgress(this);

                    DialogBanner_ banner_ = new DialogBanner_();
                    banner_.setCancelable(false);
                    banner_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("banner", banner);
                    // The dialog gets the main layout's current pixel size to fit the banner to
                    // the screen.
                    bundle.putSerializable("width", mainLayout.getWidth());
                    bundle.putSerializable("height", mainLayout.getHeight());
                    banner_.setArguments(bundle);
                    try {
                        // If the dialog can't be shown, the method calls itself with null banners,
                        // which skips straight to the navigation branch with the same load flag
                        // and action.
                        banner_.show(getSupportFragmentManager(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.hideProgress();
                        startActivityMain(null, isSplashLoad, action);
                    }
                } else {
                    // Second pass, reached only when no show_type 0 banner qualified. It picks a
                    // show_type 1 banner within its date window, without checking the shown flag,
                    // so such a banner can appear on every selection.
                    for (int i = 0; i < banners.size(); i++) {
                        Banner current = banners.get(i);

                        if (current.show_type == 1) {
                            try {
                                DateTime from = new DateTime(current.date_start);
                                DateTime to = new DateTime(current.date_stop);
                                if (from.isBefore(DateTime.now()) && to.isAfter(DateTime.now())) {
                                    banner = current;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (banner != null) {
                        Utils.showProgress(this);
                        DialogBanner_ banner_ = new DialogBanner_();
                        banner_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);

                        Bundle bundle = new Bundle();
                        banner_.setCancelable(false);
                        bundle.putSerializable("banner", banner);
                        bundle.putSerializable("width", mainLayout.getWidth());
                        bundle.putSerializable("height", mainLayout.getHeight());
                        banner_.setArguments(bundle);
                        try {
                            banner_.show(getSupportFragmentManager(), "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.hideProgress();
                            startActivityMain(null, isSplashLoad, action);
                        }
                    } else {
                        // With a splash load the app moves on. Multibrand builds go to the events
                        // view for a non-delivery brand with zero actions but some events, or to
                        // the first saved restaurant for a to_restaurant brand. Every other case
                        // goes to SplashActivity with brandChange and the current intent extras.
                        if (isSplashLoad) {
                            Brand brand = Settings.getBrand();
                            if(brand != null){
                                promoCount = brand.promo_count;
                            }
                            if(BuildConfig.MULTIBRAND && promoCount != null && !brand.with_delivery && promoCount.actions == 0 && promoCount.events > 0){
                                ActivityMain_.intent(this)
                                        .expand_action(false)
                                        .show_events(true)
                                        .start();
                            } else if (BuildConfig.MULTIBRAND && brand.to_restaurant) {
                                List<Restaurant> restaurants  = RequestManager.getInstance().getSavedRestaurants();
                                ActivityInfoRestaurant_.intent(this)
                                        .extra("item", (Serializable) restaurants.get(0))
                                        .extra("backToBrands", true)
                                        .start();
                            } else {
                                SplashActivity_.intent(ActivityBrandOldDesign.this)
                                        .brandChange(true)
                                        .extras(getIntent())
                                        .startForResult(REGISTER);
                            }
                            finish();
                        } else {
                            // Otherwise this screen was opened for a brand change from inside the
                            // app, so it returns RESULT_OK to the caller.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            } else {
                // Same navigation decision as above, for when no banner list could be loaded at
                // all.
                if (isSplashLoad) {
                    Brand brand = Settings.getBrand();
                    if(brand != null){
                        promoCount = brand.promo_count;
                    }
                    if(BuildConfig.MULTIBRAND && promoCount != null && !brand.with_delivery && promoCount.actions == 0 && promoCount.events > 0){
                        ActivityMain_.intent(this)
                                .expand_action(false)
                                .show_events(true)
                                .start();
                    } else if (BuildConfig.MULTIBRAND && brand.to_restaurant) {
                        List<Restaurant> restaurants  = RequestManager.getInstance().getSavedRestaurants();
                        ActivityInfoRestaurant_.intent(this).extra("item", (Serializable) restaurants.get(0)).extra("backToBrands", true).start();
                    } else {
                        SplashActivity_.intent(ActivityBrandOldDesign.this)
                                .brandChange(true)
                                .extras(getIntent())
                                .startForResult(REGISTER);
                    }
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    private void openSocial(SocialItemModel social) {
        // Opens the link with ACTION_VIEW, so whichever app handles that URL opens it.
        if(social != null && !TextUtils.isEmpty(social.link)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(social.link));
            startActivity(intent);
        }
    }

    @Background
    void login(){
        // Runs on a worker thread. With no stored API key it signs in anonymously. On success it
        // stores the key, marks the session anonymous, fetches the user's promotions and tries to
        // store the account.
        if (TextUtils.isEmpty(Settings.getApiKey())) {
            AccountResponse accountResponse = RequestManager.getInstance().signInAsAnonym();
            if (accountResponse != null) {
                if (accountResponse.success) {
                    userLoggedIn(accountResponse.api_key);
                    Settings.setApiKey(accountResponse.api_key);
                    Settings.setAnonymous(true);
                    RequestManager.getInstance().getPromotionsForUser();
                    Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
                    if(account != null && account.success) {
                        Settings.setAccount(account);
                    }
                } else {
                    String error;
                    // A null reason is mapped to "" because a switch on a null String throws
                    // NullPointerException. Every reason shows the same message.
                    switch (accountResponse.reason != null ? accountResponse.reason : "") {
                        case "NOT_ENOUGH_PARAMS":
                        case "WRONG_CITY_ID":
                        default:
                            error = getString(R.string.anonymous_error);
                            break;
                    }
                    Utils.showAnonymousSignInErrorDialog(this, error);
                    // After a failed anonymous sign-in, brands are never loaded and only the error
                    // dialog remains. A null response instead falls through to getBrands.
                    return;
                }
            }
        } else {
            // With a stored key the account is refreshed. Brands load whether or not that fetch
            // succeeds, and only a successful account is stored and reported with its id.
            Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
            if(account != null && account.success) {
                userLoggedIn(String.valueOf(account.id));
                Settings.setAccount(account);
                RequestManager.getInstance().getPromotionsForUser();
            }
        }

        getBrands();
    }

    public void onBrandEventActionClick(int position, int action) {
        // Returns early for the footer position, then uses position directly as the adapter index.
        if ((position - 1) == adapter.getCount()) {
            return;
        }
        final Brand brand = adapter.getItem(position);
        // The brand is stored and the basket cleared as in initBrand. Action 2 then opens the main
        // screen on events right away and finishes, skipping banners. Other actions go through
        // loadBanner, passing the action along.
        isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;

        Settings.setBrand(brand);

        refreshRestaurants();

        BasketModel.getInstance().clearBasket();

        Utils.showProgress(this);
        if (action == 2) {
            ActivityMain_.intent(this)
                    .expand_action(false)
                    .show_events(true)
                    .start();
            finish();
        } else {
            loadBanner(isNeedSplashLoad, action);
        }
    }

    /**
     * Request code used when starting SplashActivity in startActivityMain, and checked in
     * onActivityResult.
     */
    int REGISTER = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REGISTER){
            if(resultCode == RESULT_OK){
                // Only RESULT_OK for REGISTER is handled. Missing or anonymous accounts go to
                // ActivityEnter. Registered users get a fresh account fetch that ends in
                // accountCheck, or the retry dialog when offline.
                if(Settings.getAccount() == null || Settings.isAnonymous()) {
                    ActivityEnter_.intent(this).start();
                } else if(Utils.isNetworkOnline()) {
                    Utils.showProgress(this);
                    updateAccountForStartCards();
                } else {
                    onGetUpdateAccount(null);
                }
            }
        }
    }
}
