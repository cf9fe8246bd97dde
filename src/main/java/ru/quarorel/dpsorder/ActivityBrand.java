/*
 * Shows the list of brands, ordered by distance from the device when a location is known, and
 * moves on to the main screen once the user picks a brand. At start-up it signs in, anonymously
 * when no API key is stored, and loads the social footer links. It also acts on push extras and
 * draws the header, which then loads brands either by saved geolocation or by search text. Each
 * load is a pair: a @Background method calls RequestManager, and a @UiThread method stores the
 * result in the shared brands field and refills the adapter through updateList. Picking a brand,
 * directly or through a promo_action extra, stores it in Settings, clears the basket and runs
 * loadBanner. That path then shows a banner dialog, starts the main or splash screen, or returns
 * RESULT_OK.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.adapters.AdapterBrand;
import ru.quarorel.dpsorder.dialogs.DialogBanner;
import ru.quarorel.dpsorder.dialogs.DialogBanner_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.GeoLocationModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.SocialItemModel;
import ru.quarorel.dpsorder.utils.OverScrollListView;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@SuppressLint("Registered")
@EActivity(R.layout.activity_brand)
public class ActivityBrand extends BaseDPSOrderActivity {

    private final static int REQUEST_CODE_ADDRESS = 10895;
    /**
     * Selected header mode. ADDRESS shows the read-only address field and loads brands by saved
     * geolocation, and SEARCH shows the search field and loads brands matching its text.
     */
    enum HEADER_BUTTON {
        ADDRESS,
        SEARCH
    }
    /**
     * When true, the splash image stays visible until the first brand list arrives instead of the
     * progress indicator being shown. It also makes isNeedSplashLoad true when a brand is picked.
     */
    @Extra
    boolean fromSplash;
    @Extra
    boolean fromMainByBack;

    public boolean isFromSplash() {
        return fromSplash;
    }

    public boolean isFromMainByBack() {
        return fromMainByBack;
    }

    /**
     * Holds the value computed at the last brand selection, or false if none has been made yet.
     */
    public boolean isNeedSplashLoad() {
        return isNeedSplashLoad;
    }

    /**
     * Used by checkRateDialog to open the service dialog, but only when the order/status pair is
     * absent. restaurant_number must parse as an int.
     */
    @Extra("restaurant_number")
    String restaurantNumber;
    @Extra("restaurant_name")
    String restaurantName;

    /**
     * Push extras. Both must parse as ints, and status 1 or 2 opens the order details while 3
     * opens the rating dialog.
     */
    @Extra
    String order;
    @Extra
    String status;

    /**
     * Numeric promotion id. When it resolves to a stored promotion that names a loaded brand, that
     * brand is selected without user input.
     */
    @Extra("promo_action")
    String promoAction;

    @ViewById
    Button guest_card;

    @ViewById
    ImageView splash;

    @ViewById(R.id.search_edit_text_layout)
    View searchEditTextLayout;
    @ViewById(R.id.search_clear)
    ImageView searchClear;
    @ViewById(R.id.search_edit_text)
    EditText searchEditText;
    @ViewById(R.id.address_icon)
    ImageView addressIcon;
    @ViewById(R.id.address_edit_text)
    EditText addressEditText;
    @ViewById(R.id.search_icon)
    ImageView searchIcon;

    @ViewById
    LinearLayout headerLayout;

    @ViewById(R.id.brand_address_layout)
    View brandAddressLayout;

    @ViewById
    View mainLayout;

    @ViewById(R.id.body_layout)
    RelativeLayout bodyLayout;

    @ViewById
    OverScrollListView list;
    /**
     * Created in initActivity before any layout listener runs, because those listeners pass the
     * body and footer heights to it.
     */
    AdapterBrand adapter;

    @ViewById
    View empty;

    /**
     * Registered in onResume for PositionManager.POSITION_CHANGED and removed in onPause. It
     * re-sorts the list because sortBrands depends on the current location.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    };

    /**
     * Last list delivered by any of the four load paths; null until a load succeeds. updateList
     * and handlePromoAction both read it.
     */
    List<Brand> brands;
    /**
     * Kept so the dialog's own buttons can dismiss it.
     */
    AlertDialog mDialog;
    /**
     * Starts in ADDRESS. initHeaderAddressLayout moves it to SEARCH when the app settings have no
     * geo zone.
     */
    HEADER_BUTTON headerButtonState = HEADER_BUTTON.ADDRESS;
    /**
     * Set on each brand selection and passed to loadBanner as download. When true,
     * startActivityMain starts the next screen, and when false it only returns RESULT_OK.
     */
    private boolean isNeedSplashLoad;

    /**
     * Set by handlePromoAction. Once non-null, startActivityMain always goes to the main screen
     * with this promotion, skipping banners.
     */
    Promotion promotion;

    @ViewById(R.id.brand_header_logo)
    ImageView brandHeaderLogo;


    @ViewById(R.id.social_footer)
    View socialFooter;
    @ViewById(R.id.facebook_start)
    View facebookIcon;
    @ViewById(R.id.vk_start)
    View vkIcon;
    @ViewById(R.id.instagram_start)
    View instagramIcon;
    @ViewById(R.id.odnoklassniki_start)
    View odnoklassnikiIcon;
    @ViewById(R.id.twitter_start)
    View twitterIcon;
    @ViewById(R.id.youtube_start)
    View youtubeIcon;

    /**
     * Filled by onLoadSocialList. A null entry keeps its icon hidden and makes its click handler
     * do nothing.
     */
    SocialItemModel facebook = null;
    SocialItemModel vk = null;
    SocialItemModel instagram = null;
    SocialItemModel odnoklassniki = null;
    SocialItemModel twitter = null;
    SocialItemModel youtube = null;

    /**
     * True while the footer is shown. It makes the scroll listener start each animation only on a
     * change of state, not on every scroll event.
     */
    boolean socialFooterState = true;
    /**
     * Both animations stay null until the footer's first layout pass builds them. The scroll
     * listener checks for null before using them.
     */
    TranslateAnimation animationShowFooter;
    TranslateAnimation animationHideFooter;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Runtime permissions exist only from Android M, and older versions grant location at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request location permission if not granted yet
            if (!Utils.canAccessLocation(this)) {
                requestPermissions(Utils.LOCATION_PERMS, 1337);
            }
        }
        if (!BuildConfig.BRAND_SEARCH_HEADER) {
            brandAddressLayout.setVisibility(View.GONE);
        }
        // Keeps the keyboard closed on entry even though the header holds edit texts.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        adapter = new AdapterBrand(this);
        // With the splash shown, no progress dialog is needed, and onGetBrands and the other load
        // callbacks hide the splash once data arrives.
        if (fromSplash) {
            splash.setVisibility(View.VISIBLE);
        } else {
            splash.setVisibility(View.GONE);
            Utils.showProgress(this);
        }
        // These three calls hand their work to other threads through their annotations. None of
        // them waits on the layout listeners registered below.
        checkRateDialog();
        loadSocialList();
        login();

        // The footer's position is known only after layout, so the animations are built here and
        // the listener removes itself so they are built once. TranslateAnimation takes deltas, so
        // with the footer at y=1700 hide slides it 1700 px down from its place and show slides it
        // back up to offset 0. setFillAfter keeps the end position after the animation finishes.
        socialFooter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                animationShowFooter = new TranslateAnimation(socialFooter.getX(), socialFooter.getX(), socialFooter.getY(), 0);
                animationHideFooter = new TranslateAnimation(socialFooter.getX(), socialFooter.getX(), 0, socialFooter.getY());
                animationShowFooter.setDuration(300);
                animationHideFooter.setDuration(300);
                animationShowFooter.setFillAfter(true);
                animationHideFooter.setFillAfter(true);

                animationShowFooter.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The footer is made visible at the start so it is drawn while it slides
                        // in. The hide animation sets it to GONE only when its slide ends.
                        socialFooter.setVisibility(View.VISIBLE);
                        showSocialIcons();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                animationHideFooter.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        socialFooter.setVisibility(View.GONE);
                        hideSocialIcons();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                socialFooter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Without the guest card button, the logo drops its align-to-end rules so it is no longer
        // pinned to the right edge. With the button, the logo is aligned to the end and the card
        // label is refreshed.
        if (!BuildConfig.GUEST_CARD) {
            guest_card.setVisibility(View.GONE);
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) brandHeaderLogo.getLayoutParams();
            paramsLogo.removeRule(RelativeLayout.ALIGN_PARENT_END);
            paramsLogo.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            brandHeaderLogo.setLayoutParams(paramsLogo);
        } else {
            guest_card.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) brandHeaderLogo.getLayoutParams();
            paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_END);
            brandHeaderLogo.setLayoutParams(paramsLogo);

            cardBalanceCheck();
        }

        // The first layout pass can report a height of 0, so this listener stays attached until a
        // non-zero height is seen. Each pass hands the height to the adapter and rebuilds the
        // list, which does nothing while brands is still null.
        ViewTreeObserver vtoList = bodyLayout.getViewTreeObserver();
        if (vtoList.isAlive()) {
            vtoList.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (bodyLayout.getHeight() != 0) {
                        bodyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    adapter.setBodyLayoutHeight(bodyLayout.getHeight());
                    updateList();
                }
            });
        }
        // An empty spacer as tall as the social footer is added at the end of the list so the last
        // brand can scroll clear of the footer. The listener removes itself first so only one
        // spacer is ever added.
        ViewTreeObserver vtoFooter = socialFooter.getViewTreeObserver();
        if (vtoFooter.isAlive()) {
            vtoFooter.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    socialFooter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    adapter.setFooterHeight(socialFooter.getHeight());
                    View emptySpaceView = new View(ActivityBrand.this);
                    emptySpaceView.setLayoutParams(
                            new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, socialFooter.getHeight()));
                    list.addFooterView(emptySpaceView);
                    updateList();
                }
            });
        }

        // The header is built right away from cached settings and built again after
        // refreshAppSettings completes. Each build triggers a brand load for the current mode.
        initHeaderAddressLayout();
        refreshAppSettings();
    }

    /**
     * A non-numeric order, status or restaurant number is caught and logged, and the matching
     * extras are then left on the intent. After a successful parse, the extras are removed from
     * the launch intent so later reads of it do not see them, such as the splash start in
     * startActivityMain, which copies this intent's extras.
     */
    @UiThread
    void checkRateDialog() {
        if (order != null && status != null) {
            try {
                int id = Integer.parseInt(order);
                int orderStatus = Integer.parseInt(status);
                if (orderStatus == 1 || orderStatus == 2) {
                    showOrderByPush(id);
                } else if (orderStatus == 3) {
                    Utils.showRate(this, id);

                }
                getIntent().removeExtra("order");
                getIntent().removeExtra("status");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else if (restaurantNumber != null && restaurantName != null) {
            try {
                Utils.showServiceDialog(this, restaurantName, Integer.parseInt(restaurantNumber));
                getIntent().removeExtra("restaurant_name");
                getIntent().removeExtra("restaurant_number");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Moves to a background thread and then straight back to the UI thread, where the history
     * lookup runs.
     */
    @Background
    void showOrderByPush(int id) {
        onGetHistory(id);
    }

    /**
     * Linear scan of the locally stored history; it opens details only for the first entry with
     * this id. If the order is not stored, nothing is shown.
     */
    @UiThread
    void onGetHistory(int id) {
        List<HistoryModel> history = RealmManager.getInstance().getHistory();
        for (HistoryModel historyModel : history) {
            if (historyModel.getId() == id) {
                ActivityHistoryDetails_.intent(this).itemId(id).start();
                break;
            }
        }
    }

    /**
     * Each social icon handler ignores clicks until onLoadSocialList has assigned its item.
     */
    @Click(R.id.facebook_start)
    void openFacebook() {
        if (facebook != null) {
            openSocial(facebook);
        }
    }

    @Click(R.id.vk_start)
    void openVk() {
        if (vk != null) {
            openSocial(vk);
        }
    }

    @Click(R.id.instagram_start)
    void openInstagram() {
        if (instagram != null) {
            openSocial(instagram);
        }
    }

    @Click(R.id.odnoklassniki_start)
    void openOdnoklassniki() {
        if (odnoklassniki != null) {
            openSocial(odnoklassniki);
        }
    }

    @Click(R.id.twitter_start)
    void openTwitter() {
        if (twitter != null) {
            openSocial(twitter);
        }
    }

    @Click(R.id.youtube_start)
    void openYoutube() {
        if (youtube != null) {
            openSocial(youtube);
        }
    }

    /**
     * The fetch result is not used here. initHeaderAddressLayout reads the settings through
     * getCachedAppSettings.
     */
    @Background
    void refreshAppSettings() {
        RequestManager.getInstance().getAppSettings();
        onRefreshAppSettings();
    }

    @UiThread
    void onRefreshAppSettings() {
        initHeaderAddressLayout();
    }

    /**
     * If settings are missing or have no geo zone, the pin icon is hidden and ADDRESS mode is
     * replaced by SEARCH, which is then the only reachable mode because the pin was the way back.
     * handleHeaderAddressLayout then loads brands for whichever mode is active.
     */
    void initHeaderAddressLayout() {
        AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
        if (appSettings != null && appSettings.isGeoZone()) {
            addressIcon.setVisibility(View.VISIBLE);
        } else {
            addressIcon.setVisibility(View.GONE);
            if (headerButtonState == HEADER_BUTTON.ADDRESS) {
                headerButtonState = HEADER_BUTTON.SEARCH;
            }
        }
        handleHeaderAddressLayout();
        // onKey returns false so the edit text still handles the key itself after the search is
        // started.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Search when the "enter" key is pressed
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Utils.showProgress(ActivityBrand.this);
                    getSearchBrands(searchEditText.getText().toString());
                }

                return false;
            }
        });
        // With no key listener the address field cannot be typed into. Tapping it opens the map
        // screen instead.
        addressEditText.setKeyListener(null);
    }

    /**
     * Applies headerButtonState to the header and reloads the list for that mode. SEARCH searches
     * with the current text, which may be empty. ADDRESS hides the keyboard and reloads by the
     * stored geolocation through onResultAddress. The pin icon variant depends on whether an
     * address has been filled in.
     */
    void handleHeaderAddressLayout() {
        switch (headerButtonState) {
            case SEARCH:
                this.searchIcon.setImageResource(R.drawable.ic_search_brand_active);
                searchEditTextLayout.setVisibility(View.VISIBLE);
                this.addressIcon.setImageResource(TextUtils.isEmpty(addressEditText.getText()) ? R.drawable.ic_pin_brand_inactive : R.drawable.ic_pin_brand_select_inactive);
                addressEditText.setVisibility(View.GONE);
                Utils.showProgress(this);
                getSearchBrands(searchEditText.getText().toString());
                break;
            case ADDRESS:
                Utils.hideKeyboard(this);
                this.searchIcon.setImageResource(R.drawable.ic_search_brand_inactive);
                searchEditTextLayout.setVisibility(View.GONE);
                this.addressIcon.setImageResource(TextUtils.isEmpty(addressEditText.getText()) ? R.drawable.ic_pin_brand : R.drawable.ic_pin_brand_active);
                addressEditText.setVisibility(View.VISIBLE);
                onResultAddress();
                break;
        }
    }

    @Click(R.id.search_icon)
    void selectSearch() {
        if (headerButtonState != HEADER_BUTTON.SEARCH) {
            headerButtonState = HEADER_BUTTON.SEARCH;
            handleHeaderAddressLayout();
        }
    }

    /**
     * Clearing the text reloads the full brand list through getBackBrands, not a search with an
     * empty string.
     */
    @Click(R.id.search_clear)
    void searchClear() {
        Utils.showProgress(this);
        searchEditText.setText("");
        getBackBrands();
    }

    /**
     * The first tap on the pin switches to ADDRESS mode. A tap while already in that mode opens
     * the map to choose an address.
     */
    @Click(R.id.address_icon)
    void selectAddress() {
        if (headerButtonState != HEADER_BUTTON.ADDRESS) {
            headerButtonState = HEADER_BUTTON.ADDRESS;
            handleHeaderAddressLayout();
        } else {
            ActivityMapAddress_.intent(this).startForResult(REQUEST_CODE_ADDRESS);
        }
    }

    @Click(R.id.address_edit_text)
    void addressEditText() {
        ActivityMapAddress_.intent(this).startForResult(REQUEST_CODE_ADDRESS);

    }

    @TextChange(R.id.search_edit_text)
    void onSearchTextChanged(TextView tv, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            searchClear.setVisibility(View.GONE);
        } else {
            searchClear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onLoadSocialList builds the footer from RequestManager's saved list, not from the list
     * passed to it.
     */
    @Background
    void loadSocialList() {
        List<SocialItemModel> socialItemModelList = RequestManager.getInstance().getSocialItemModelList();
        onLoadSocialList(socialItemModelList);
    }

    @UiThread
    void onLoadSocialList(List<SocialItemModel> socialItemModelList) {
        List<SocialItemModel> socialItemModels = RequestManager.getInstance().getSavedSocialItemModelList();
        if (socialItemModels != null) {
            for (SocialItemModel item : socialItemModels) {
                // Only items with no brand and a non-empty link are used. Names must match
                // exactly, unknown names are skipped, and a later item with the same name replaces
                // an earlier one.
                if (TextUtils.isEmpty(item.brand) && !TextUtils.isEmpty(item.link)) {
                    switch (item.name) {
                        case "facebook":
                            facebook = item;
                            break;
                        case "vkontakte":
                            vk = item;
                            break;
                        case "instagram":
                            instagram = item;
                            break;
                        case "odnoklassniki":
                            odnoklassniki = item;
                            break;
                        case "twitter":
                            twitter = item;
                            break;
                        case "youtube":
                            youtube = item;
                            break;
                    }
                }
            }
        }
        // With no usable link, the footer is hidden entirely and keeps its layout state but shows
        // no icons.
        if (facebook == null && vk == null && instagram == null && odnoklassniki == null && twitter == null && youtube == null) {
            socialFooter.setVisibility(View.GONE);
        } else {
            showSocialIcons();
        }
    }

    private void showSocialIcons() {
        facebookIcon.setVisibility(facebook == null ? View.GONE : View.VISIBLE);
        vkIcon.setVisibility(vk == null ? View.GONE : View.VISIBLE);
        instagramIcon.setVisibility(instagram == null ? View.GONE : View.VISIBLE);
        odnoklassnikiIcon.setVisibility(odnoklassniki == null ? View.GONE : View.VISIBLE);
        twitterIcon.setVisibility(twitter == null ? View.GONE : View.VISIBLE);
        youtubeIcon.setVisibility(youtube == null ? View.GONE : View.VISIBLE);
    }

    private void hideSocialIcons() {
        facebookIcon.setVisibility(View.GONE);
        vkIcon.setVisibility(View.GONE);
        instagramIcon.setVisibility(View.GONE);
        odnoklassnikiIcon.setVisibility(View.GONE);
        twitterIcon.setVisibility(View.GONE);
        youtubeIcon.setVisibility(View.GONE);
    }

    /**
     * Both calls share one try, so an exception from unregisterReceiver, for example when the
     * receiver is not registered, also skips stopping PositionManager.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(broadcastReceiver);
            PositionManager.getInstance().stop();
        } catch (Exception e) {
        }
    }

    /**
     * The guest card label is rechecked on every resume because sign-in may have happened on
     * another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.BRAND_LIST_PAGE);
        cardBalanceCheck();
        try {
            registerReceiver(broadcastReceiver, new IntentFilter(PositionManager.POSITION_CHANGED));
        } catch (Exception e) {
        }
    }

    /**
     * A position equal to the adapter count is the row past the last brand, such as the spacer
     * footer added in initActivity, so it is ignored.
     */
    @ItemClick
    void list(int position) {
        if (position == adapter.getCount()) {
            return;
        }
        final Brand brand = adapter.getItem(position);
        if (brand != null) {
            checkAgeLimit(brand);
        }
    }

    /**
     * A null age-limit flag counts as no limit. With a limit, only the dialog's positive button
     * continues to initBrand.
     */
    private void checkAgeLimit(@NonNull final Brand brand) {
        if (brand.getAgeLimit() != null && brand.getAgeLimit()) {
            Utils.showAgeLimitDialog(ActivityBrand.this, brand.getAgeLimitText(), new DialogInterface.OnClickListener() {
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

    /**
     * isNeedSplashLoad must be computed before setBrand, because it checks whether a brand was
     * stored before this selection. -1 means neither actions nor events are expanded on the main
     * screen.
     */
    private void initBrand(@Nullable final Brand brand) {
        isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;
        Settings.setBrand(brand);
        BasketModel.getInstance().clearBasket();
        Utils.showProgress(this);
        loadBanner(isNeedSplashLoad, -1);
    }

    /**
     * Only ever switches the label to my_card, for a signed-in, non-anonymous account with a bonus
     * account. It never switches it back.
     */
    void cardBalanceCheck() {
        if (guest_card != null) {
            Account account = Settings.getAccount();
            if (account != null && !Settings.isAnonymous() && !Utils.isEmpty(account.bonus_account)) {
                guest_card.setText(R.string.my_card);
            }
        }
    }

    @Background
    void refreshRestaurants() {
        RequestManager.getInstance().getRestaurants();
    }

    /**
     * Unlike refreshRestaurants, this waits for the restaurant refresh and then opens the main
     * screen with events shown, closing this one.
     */
    @Background
    void refreshRestaurantsEventClick() {
        RequestManager.getInstance().getRestaurants();
        onRefreshRestaurantsEventClick();
    }

    @UiThread
    void onRefreshRestaurantsEventClick() {
        ActivityMain_.intent(this).expand_action(false).show_events(true).start();
        finish();
    }

    @Background
    void getBrands() {
        List<Brand> brands = RequestManager.getInstance().getBrands();
        onGetBrands(brands);
    }

    /**
     * A null list is treated as a failed request and offers a retry of the full list. When
     * handlePromoAction selects a brand, the list is not filled and the screen moves on.
     */
    @UiThread
    void onGetBrands(List<Brand> brands) {
        Utils.hideProgress();
        if (brands != null) {
            splash.setVisibility(View.GONE);
            this.brands = brands;

            if (handlePromoAction()) return;

            updateList();
            list.setAdapter(adapter);
            // Touch scrolling hides the footer, and it comes back only when scrolling stops with
            // the list at its top. Any scroll state change also hides the keyboard.
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    Utils.hideKeyboard(ActivityBrand.this);
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            if (socialFooterState && animationHideFooter != null) {
                                socialFooter.startAnimation(animationHideFooter);
                                socialFooterState = false;
                            }
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            if (view != null && Utils.listIsAtTop(view)) {
                                if (!socialFooterState && animationShowFooter != null) {
                                    socialFooter.startAnimation(animationShowFooter);
                                    socialFooterState = true;
                                }
                            }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    } else

    {
        Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.showProgress(ActivityBrand.this);
                getBrands();
            }
        });

    }

}

/**
 * promoAction is parsed again on each call, and a promotion found earlier stays set. The match
 * follows the promotion's brand order. For example, if the promotion lists brands [7, 3] and the
 * loaded list has both, brand 7 is selected. The selection mirrors initBrand but shows no progress
 * dialog.
 */
private boolean handlePromoAction() {
    if (!TextUtils.isEmpty(promoAction)) {
        try {
            int promotionId = Integer.parseInt(promoAction);
            promotion = RealmManager.getInstance().getPromotion(promotionId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    if (promotion != null) {
        for (Integer brandId : promotion.getBrands()) {
            for (Brand brand : brands) {
                if (brandId == Integer.parseInt(brand.id)) {
                    isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;
                    Settings.setBrand(brand);
                    BasketModel.getInstance().clearBasket();
                    loadBanner(isNeedSplashLoad, -1);
                    return true;
                }
            }
        }
    }
    return false;
}

/**
 * The network connection test runs off the UI thread, and its result picks the dialog message.
 */
@Background
void isURLReachable() {
    boolean isServerOnline = RequestManager.getInstance().testConnection();
    showErrorDialog(isServerOnline);
}

/**
 * If the server answers the dialog shows the server message, otherwise the no-internet one. The
 * dialog cannot be cancelled. Retry checks connectivity again and either reloads the full list or
 * shows the offline dialog again, while cancel closes the activity.
 */
@UiThread
void showErrorDialog(boolean isServerOnline) {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(null);
    builder.setMessage(isServerOnline ? R.string.no_server_message : R.string.no_internet_message);
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            mDialog.dismiss();
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
            if (Utils.isNetworkOnline()) {
                getBrands();
            } else {
                showErrorDialog(false);
            }
        }
    });
    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            mDialog.dismiss();
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEGATIVE_CLICK);
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.APP_CLOSE);
            finish();
        }
    });
    try {
        mDialog = builder.create();
        mDialog.show();
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

@Background
void getSearchBrands(String search) {
    List<Brand> brands = RequestManager.getInstance().getBrandsSearch(search);
    onGetFilterBrands(brands);
}

/**
 * updateList hides the empty view first, so it is shown only for an empty result. The retry button
 * here loads the full list, not the search again.
 */
@UiThread
void onGetFilterBrands(List<Brand> brands) {
    Utils.hideProgress();
    if (brands != null) {
        splash.setVisibility(View.GONE);
        this.brands = brands;

        if (handlePromoAction()) return;

        updateList();
        if (brands.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
        }

        list.setAdapter(adapter);
    } else {
        Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.showProgress(ActivityBrand.this);
                getBrands();
            }
        });
    }
}

/**
 * Same request as getBrands, but its callback installs no scroll listener.
 */
@Background
void getBackBrands() {
    List<Brand> brands = RequestManager.getInstance().getBrands();
    onGetBackBrands(brands);
}

@UiThread
void onGetBackBrands(List<Brand> brands) {
    Utils.hideProgress();
    if (brands != null) {
        splash.setVisibility(View.GONE);
        this.brands = brands;

        if (handlePromoAction()) return;

        updateList();
        list.setAdapter(adapter);
    } else {
        Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.showProgress(ActivityBrand.this);
                getBrands();
            }
        });
    }
}

@Background
void updateAccountForStartCards() {
    Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
    onGetUpdateAccount(account);
}

/**
 * A null or unsuccessful account shows the retry dialog, and the request is repeated only when the
 * dialog reports BUTTON_NEGATIVE. A good account is stored before the card screen is chosen.
 */
@UiThread
void onGetUpdateAccount(Account account) {
    Utils.hideProgress();
    if (account == null || !account.success) {
        Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    Utils.showProgress(ActivityBrand.this);
                    updateAccountForStartCards();
                }
            }
        });
    } else {
        Settings.setAccount(account);
        accountCheck(account);
    }
}

/**
 * A successful account with an empty bonus account goes to the no-card screen; any other account
 * goes to the card screen.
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
 * Does nothing before the first load. Otherwise it re-sorts the current list in place and replaces
 * the adapter contents.
 */
void updateList() {
    if (brands != null) {
        adapter.clear();
        adapter.addAll(sortBrands(brands));
        empty.setVisibility(View.GONE);
    }
}

// Back button
int REGISTER = 1;
/**
 * Static, so the last press time is shared by all instances of this activity and survives its
 * recreation.
 */
private static long backPressed;

/**
 * For example, with a first press at t=10000 ms, a second press at 11500 finishes with result 124
 * because 12000 > 11500. A second press at 12500 only shows the toast again. The time is updated
 * on every press either way.
 */
@Override
public void onBackPressed() {
    if (backPressed + 2000 > System.currentTimeMillis()) {
        setResult(124);
        finish();
    } else Toast.makeText(this, R.string.click_for_exit, Toast.LENGTH_SHORT).show();
    backPressed = System.currentTimeMillis();
}

@OptionsItem(android.R.id.home)
void home() {
    onBackPressed();
}

/**
 * Sorts in place and returns the same list. Each restaurant's map_position is read as "lat,lng".
 * If parsing fails, -1/-1 is used for the distance call. Each brand's restaurant list is sorted
 * nearest first, and brand.distance takes the nearest one's distance. Without a location the
 * restaurant step is skipped, brand.distance is left unchanged, and brands are ordered by
 * order_by.
 */
List<Brand> sortBrands(List<Brand> brandList) {

    for (Brand brand : brandList) {
        List<Restaurant> restaurants = new ArrayList<>();
        if (PositionManager.getInstance().getLocation() != null) {
            restaurants = brand.restaurants;

            for (Restaurant restaurant : restaurants) {
                float lat = -1;
                float lng = -1;
                try {
                    lat = Float.valueOf(restaurant.map_position.split(",")[0]);
                    lng = Float.valueOf(restaurant.map_position.split(",")[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    restaurant.distance = PositionManager.getInstance().getDistanceFrom(lat, lng);
                } catch (Exception e) {
                }
            }

            Collections.sort(restaurants, new Comparator<Restaurant>() {
                @Override
                public int compare(Restaurant lhs, Restaurant rhs) {
                    // Distances are scaled by 1000 and cut to int before subtracting. For example,
                    // 1.2345 and 1.2341 both become 1234 and compare equal.
                    return (int) (lhs.distance * 1000) - (int) (rhs.distance * 1000);
                }
            });
        }

        if (!restaurants.isEmpty()) {
            brand.distance = restaurants.get(0).distance;
        }
    }

    if (PositionManager.getInstance().getLocation() != null) {
        // Brands with delivery come before those without. Within each group the order is by
        // distance, using the same ×1000 scaling.
        Collections.sort(brandList, new Comparator<Brand>() {
            @Override
            public int compare(Brand lhs, Brand rhs) {
                if (lhs.with_delivery && rhs.with_delivery) {
                    return (int) (lhs.distance * 1000 - rhs.distance * 1000);
                } else if (lhs.with_delivery) {
                    return -1;
                } else if (rhs.with_delivery) {
                    return 1;
                } else {
                    return (int) (lhs.distance * 1000 - rhs.distance * 1000);
                }
            }
        });
    } else {
        Collections.sort(brandList, new Comparator<Brand>() {
            @Override
            public int compare(Brand lhs, Brand rhs) {
                return lhs.order_by - rhs.order_by;
            }
        });
    }

    return brandList;
}

/**
 * Requests a restaurant refresh, fetches the banners and hands them to startActivityMain on the UI
 * thread.
 */
@Background
void loadBanner(boolean download, int showPromoFor) {
    refreshRestaurants();
    List<Banner> banner = RequestManager.getInstance().getBanner();
    startActivityMain(banner, download, showPromoFor);
}

/**
 * showPromoFor 1 expands the action list, 2 shows events, and any other value, such as -1, does
 * neither. A pending promotion wins over everything else.
 */
@UiThread
public void startActivityMain(List<Banner> banner, boolean download, int showPromoFor) {
    Utils.hideProgress();
    boolean expandActionLayout = showPromoFor == 1;
    boolean expandEventsLayout = showPromoFor == 2;
    if (promotion != null) {
        ActivityMain_.intent(this).promo_action(promotion.getId()).event(promotion.isEvent()).expand_action(expandActionLayout).show_events(expandEventsLayout).start();
        finish();
        return;
    }

    // The first pass looks for show_type 0 banners not yet marked shown under the key of id plus
    // image and active now. The second pass looks for show_type 1 banners, which ignore the shown
    // mark. Neither loop breaks, so the last match in the list is used.
    if (banner != null) {
        Banner show = null;
        for (int i = 0; i < banner.size(); i++) {
            Banner tmp = banner.get(i);
            if (!Settings.getBannerShown(String.valueOf(tmp.id) + tmp.image)) {
                if (tmp.show_type == 0) {
                    try {
                        DateTime dateStart = new DateTime(tmp.date_start);
                        DateTime dateStop = new DateTime(tmp.date_stop);
                        if (dateStart.isBefore(DateTime.now()) && dateStop.isAfter(DateTime.now())) {
                            show = tmp;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // After showing a banner this method returns and leaves the activity open. If showing the
        // dialog throws, it calls itself with no banners so navigation still happens.
        if (show != null) {
            Utils.showProgress(this);
            DialogBanner dialogBanner = new DialogBanner_();
            dialogBanner.setCancelable(false);
            dialogBanner.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
            Bundle bundle = new Bundle();
            bundle.putSerializable("banner", show);
            bundle.putSerializable("width", mainLayout.getWidth());
            bundle.putSerializable("height", mainLayout.getHeight());
            dialogBanner.setArguments(bundle);
            try {
                dialogBanner.show(getSupportFragmentManager(), "");
            } catch (Exception e) {
                e.printStackTrace();
                Utils.hideProgress();
                startActivityMain(null, download, showPromoFor);
            }
            return;
        }

        for (int i = 0; i < banner.size(); i++) {
            Banner tmp = banner.get(i);
            if (tmp.show_type == 1) {
                try {
                    DateTime dateStart = new DateTime(tmp.date_start);
                    DateTime dateStop = new DateTime(tmp.date_stop);
                    if (dateStart.isBefore(DateTime.now()) && dateStop.isAfter(DateTime.now())) {
                        show = tmp;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (show != null) {
            Utils.showProgress(this);
            DialogBanner dialogBanner = new DialogBanner_();
            dialogBanner.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
            Bundle bundle = new Bundle();
            dialogBanner.setCancelable(false);
            bundle.putSerializable("banner", show);
            bundle.putSerializable("width", mainLayout.getWidth());
            bundle.putSerializable("height", mainLayout.getHeight());
            dialogBanner.setArguments(bundle);
            try {
                dialogBanner.show(getSupportFragmentManager(), "");
            } catch (Exception e) {
                e.printStackTrace();
                Utils.hideProgress();
                startActivityMain(null, download, showPromoFor);
            }
            return;
        }

    }
    // If delivery is unavailable and the stored brand has no actions but some events, it goes
    // straight to the events screen. Otherwise it starts the splash with the brandChange flag and
    // this intent's extras, using request code REGISTER. Without download it just returns
    // RESULT_OK to the caller.
    if (download) {
        Brand.PromoCount promoCount = null;
        Brand brand = Settings.getBrand();
        if (brand != null) {
            promoCount = brand.promo_count;
        }
        if (!Settings.isDeliveryAvailable() && promoCount != null && promoCount.actions == 0 && promoCount.events > 0) {
            ActivityMain_.intent(this).expand_action(false).show_events(true).start();
        } else {
            SplashActivity_.intent(this).brandChange(true).extras(getIntent()).startForResult(REGISTER);
        }
        finish();
    } else {
        setResult(RESULT_OK);
        finish();
    }
}

/**
 * The link opens only if an installed app can handle the view intent, so a missing browser does
 * not crash the screen.
 */
private void openSocial(SocialItemModel item) {
    if (!TextUtils.isEmpty(item.link)) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(browserIntent);
        }
    }
}

/**
 * With no stored API key it signs in anonymously and, on success, stores the key and the anonymous
 * flag, then loads promotions and the account. A null response does nothing. With a key, it only
 * refreshes the account, and on success it reports the account id and loads promotions.
 */
@Background
void login() {
    Account account;
    if (TextUtils.isEmpty(Settings.getApiKey())) {
        AccountResponse accountResponse = RequestManager.getInstance().signInAsAnonym();
        if (accountResponse != null) {
            if (accountResponse.success) {
                userLoggedIn(accountResponse.api_key);
                Settings.setApiKey(accountResponse.api_key);
                Settings.setAnonymous(true);
                RequestManager.getInstance().getPromotionsForUser();
                account = RequestManager.getInstance().getAccount(Settings.getApiKey());
                if (account != null) {
                    if (account.success) {
                        Settings.setAccount(account);
                    }
                }
            } else {
                // Every failure reason ends in the same error dialog
                switch (accountResponse.reason != null ? accountResponse.reason : "") {
                    case "NOT_ENOUGH_PARAMS":
                    case "WRONG_CITY_ID":
                }
                Utils.showAnonymousSignInErrorDialog(this, getString(R.string.anonymous_error));
            }
        }
    } else {

        account = RequestManager.getInstance().getAccount(Settings.getApiKey());
        if (account != null) {
            if (account.success) {
                userLoggedIn(String.valueOf(account.id));

                Settings.setAccount(account);
                RequestManager.getInstance().getPromotionsForUser();
            }
        }

    }
}

/**
 * The position is checked against the adapter count after subtracting one, unlike the list click
 * handler. The brand is stored and the basket cleared as in initBrand. Events (showPromoFor 2) go
 * to the main screen after the restaurants refresh, and other values go through loadBanner.
 */
public void onBrandEventActionClick(int position, int showPromoFor) {
    if (position - 1 == adapter.getCount()) {
        return;
    }
    final Brand brand = adapter.getItem(position);
    isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;
    Settings.setBrand(brand);
    BasketModel.getInstance().clearBasket();
    Utils.showProgress(this);
    if (showPromoFor == 2) {
        refreshRestaurantsEventClick();
    } else {
        loadBanner(isNeedSplashLoad, showPromoFor);
    }
}

/**
 * A RESULT_OK from the splash started with request code REGISTER lands here. A signed-in,
 * non-anonymous user gets the account check, which goes straight to the retry dialog when offline.
 * Anyone else is sent to the enter screen.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REGISTER && resultCode == RESULT_OK) {
        if (Settings.getAccount() != null && !Settings.isAnonymous()) {
            if (Utils.isNetworkOnline()) {
                Utils.showProgress(this);
                updateAccountForStartCards();
            } else {
                onGetUpdateAccount(null);
            }
        } else {
            ActivityEnter_.intent(this).start();
        }
    }
}

/**
 * Signed-in, non-anonymous users see their card after an account refresh, and everyone else is
 * sent to SMS or plain registration depending on the build flag.
 */
@Click(R.id.guest_card)
void clickGuestCard() {
    if (Settings.getAccount() != null && !Settings.isAnonymous()) {
        if (Utils.isNetworkOnline()) {
            Utils.showProgress(this);
            updateAccountForStartCards();
        } else {
            onGetUpdateAccount(null);
        }
    } else {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SIGN_UP_CLICK);
        if (BuildConfig.SMS_REGISTRATION) {
            ActivitySMSRegistration_.intent(this).callByGuestCard(true).start();
        } else {
            ActivityRegistration_.intent(this).callByGuestCard(true).start();
        }
    }

}

/**
 * Also called directly from handleHeaderAddressLayout, not only on return from the map. It shows
 * the stored address, or blank when none is stored, and reloads brands for that geolocation.
 */
@OnActivityResult(REQUEST_CODE_ADDRESS)
void onResultAddress() {
    GeoLocationModel location = Settings.getGeoLocation();
    if (location != null) {
        addressEditText.setText(location.getAddress());
    } else {
        addressEditText.setText("");
    }
    Utils.showProgress(this);
    getBrandsGeoLocation();
}

@Background
void getBrandsGeoLocation() {
    List<Brand> brands = RequestManager.getInstance().getBrandsGeoLocation(Settings.getGeoLocation());
    onGetBrandsGeoLocation(brands);
}

/**
 * Same handling as onGetFilterBrands, except that retry repeats the geolocation request.
 */
@UiThread
void onGetBrandsGeoLocation(List<Brand> brands) {
    Utils.hideProgress();
    if (brands != null) {
        splash.setVisibility(View.GONE);
        this.brands = brands;

        if (handlePromoAction())
            return;

        updateList();

        if (brands.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
        }

        list.setAdapter(adapter);
    } else {
        Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.showProgress(ActivityBrand.this);
                getBrandsGeoLocation();
            }
        });
    }
}
}
