/*
 * Runs the app's main screen: a content frame whose fragments (menu, promotions, news, history,
 * restaurants, settings) are swapped by switchFragment, a left navigation drawer and a right
 * drawer of menu categories. Startup goes initViews, then loadMenuActivity on a background thread,
 * then onLoadMenuActivity on the UI thread, which builds the left drawer, handles push extras and
 * picks the first fragment before calling loadMenu. loadMenu fetches the menu, promotions and
 * cities, resolves the city and ends in onLoadCompl or checkAnonymousEnter, which fill the right
 * drawer and may open a promotion through expandAction. State is shared through
 * mFragment/currentFragment, promo_action and the static Settings.category, and child activities
 * report back through onActivityResult.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.adapters.ExpandableListAdapter;
import ru.quarorel.dpsorder.adapters.MenuAdapter;
import ru.quarorel.dpsorder.dialogs.DialogAddIngredients_;
import ru.quarorel.dpsorder.fragments.FragmentActionList;
import ru.quarorel.dpsorder.fragments.FragmentActionList_;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides_;
import ru.quarorel.dpsorder.fragments.FragmentActions;
import ru.quarorel.dpsorder.fragments.FragmentActions_;
import ru.quarorel.dpsorder.fragments.FragmentBrandMenu;
import ru.quarorel.dpsorder.fragments.FragmentBrandMenu_;
import ru.quarorel.dpsorder.fragments.FragmentDeliveryInfo;
import ru.quarorel.dpsorder.fragments.FragmentDeliveryInfo_;
import ru.quarorel.dpsorder.fragments.FragmentHistory;
import ru.quarorel.dpsorder.fragments.FragmentHistory_;
import ru.quarorel.dpsorder.fragments.FragmentMainPage;
import ru.quarorel.dpsorder.fragments.FragmentMainPage_;
import ru.quarorel.dpsorder.fragments.FragmentNews;
import ru.quarorel.dpsorder.fragments.FragmentNews_;
import ru.quarorel.dpsorder.fragments.FragmentRestaurant;
import ru.quarorel.dpsorder.fragments.FragmentRestaurant_;
import ru.quarorel.dpsorder.fragments.FragmentSettings;
import ru.quarorel.dpsorder.fragments.FragmentSettings_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BrandItemModel;
import ru.quarorel.dpsorder.model.Cuisine;
import ru.quarorel.dpsorder.model.MenuModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.SocialItemModel;
import ru.quarorel.dpsorder.utils.FragmentOfMenu;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@SuppressLint("Registered")
@EActivity(R.layout.activity_main)
public class ActivityMain extends BaseDPSOrderActivity {

    /**
     * Request code for registration. On RESULT_OK the promotion flagged as a registration bonus is
     * looked up and opened through goToAction.
     */
    public static final int REQUEST_CODE_REGISTRATION = 3112;
    /**
     * Request code for the cuisine picker. Its result carries the chosen cuisine id under
     * EXTRA_CHANGE_CUISINE.
     */
    public static final int KITCHEN = 3496;
    /**
     * Request code for the brand picker. An OK result restarts the splash screen in brand-change
     * mode and finishes this activity.
     */
    public static final int BRAND = 3;
    /**
     * Request code used when the city picker is launched from loadMenu. An OK result continues the
     * startup with checkAnonymousEnter.
     */
    private static final int ANONYMOUS = 1;
    /**
     * Request code for the basket. An OK result shows the main page again after a 500 ms delay
     * (showMenuDelay).
     */
    public static final int BASKET = 4;
    /**
     * Set to true by onLoadCompl once the category tree for the right drawer has been built.
     */
    public boolean loaded = false;

    /**
     * Static guard that stops the card screen from being opened twice by repeated taps. It is set
     * before the account request starts. In this class it is cleared only when that request fails;
     * other classes can reset it through the public setter.
     */
    static boolean cardActivityAlreadyRun = false;

    public static void setCardActivityAlreadyRun(boolean cardActivityAlreadyRun) {
        ActivityMain.cardActivityAlreadyRun = cardActivityAlreadyRun;
    }

    /**
     * The fragment most recently handed to switchFragment or setCurrentFragment. onResume, onPause
     * and the back handling read it to decide basket visibility and to read the current menu
     * category.
     */
    Fragment currentFragment;

    /**
     * Root drawer container, injected by AndroidAnnotations from the view whose id matches the
     * field name. Each drawer is locked and unlocked per gravity so that only one of them can be
     * open at a time.
     */
    @ViewById
    DrawerLayout drawer_layout;
    /**
     * Navigation list filled with MenuModel items in onLoadMenuActivity. In MULTIBRAND or
     * MULTIKITCHEN builds it also carries a header view added in onResume, which shifts click
     * positions by one.
     */
    @ViewById
    ListView left_drawer;
    /**
     * Two-level category list filled in onLoadCompl. A click on a group with no children, or on
     * any child, becomes the selected category.
     */
    @ViewById
    ExpandableListView right_drawer;
    /**
     * Top-level categories of the right drawer, rebuilt by onLoadCompl.
     */
    List<MenuCategory> listDataHeader;
    /**
     * Child categories for each top-level category. Only one level of children is loaded.
     */
    HashMap<MenuCategory, List<MenuCategory>> listDataChild;
    ExpandableListAdapter listAdapter;
    /**
     * Adapter of the left drawer. It is null until onLoadMenuActivity runs, which is why onResume
     * and checkRestaurantsCount check it first.
     */
    MenuAdapter menuAdapter;
    /**
     * Time in milliseconds of the last back press seen by goBackScript. Being static, it is shared
     * across instances.
     */
    private static long backPressed;
    /**
     * Basket action item from the options menu. It is null until onCreateOptionsMenu runs, so
     * every use of it is null-checked.
     */
    MenuItem card;
    MenuItem category;
    /**
     * The fragment last placed by switchFragment or setmFragment. Back navigation, expandAction
     * and the list reloads branch on its type.
     */
    Fragment mFragment;
    /**
     * Lets checkCategoriesItem show the categories item the first time the options menu is
     * prepared. It is cleared after that, or earlier when the screen is opened to show a
     * promotion.
     */
    boolean firstRunning = true;
    @Extra
    int actionToShow;
    @Extra
    boolean show_events;
    @Extra
    boolean expand_action;
    /**
     * Cuisine whose images the drawer header shows. initViews copies it from selectedCuisineId,
     * and the KITCHEN result replaces it with the newly chosen cuisine.
     */
    Integer copySelectedCuisineId;
    @Extra
    Integer selectedCuisineId;
    @Extra
    int promo_action;
    @Extra
    boolean event;
    @Extra
    Integer bannerPromotion;
    @Extra
    boolean showAction;
    /**
     * Last ingredient dialog opened by onDialogOpen, kept so that onSaveInstanceState can dismiss
     * it.
     */
    DialogFragment dialog;
    /**
     * Categories item looked up in onPrepareOptionsMenu and shown or hidden by
     * checkCategoriesItem.
     */
    MenuItem categories_item;
    /**
     * Connection error dialog. It is kept in a field so that its own button listeners can dismiss
     * it.
     */
    AlertDialog mDialog;

    @ViewById
    FrameLayout right_layout;
    @ViewById
    ImageView image_drawer;

    @Nullable
    public Fragment getCurrentFragment() {
        // Returns mFragment, the fragment last set through switchFragment or setmFragment, rather
        // than the currentFragment field.
        return mFragment;
    }

    public void setCurrentFragment(@Nullable Fragment currentFragment) {
        // Changes only currentFragment. mFragment is left as it was, so back handling and
        // getCurrentFragment still see the previous value.
        this.currentFragment = currentFragment;
    }

    @Nullable
    public Integer getSelectedCuisineId() {
        return selectedCuisineId;
    }

    public void setSelectedCuisineId(@Nullable Integer selectedCuisineId) {
        this.selectedCuisineId = selectedCuisineId;
    }


    public int getPromoAction() {
        return promo_action;
    }

    public void setPromoAction(int promo_action) {
        // Sets both fields because expandAction and goToAction read promo_action, while
        // onNewIntent and the firstRunning checks read actionToShow.
        this.promo_action = promo_action;
        this.actionToShow = promo_action;
    }

    public void setmFragment(@Nullable Fragment mFragment) {
        // Only records the reference. No fragment transaction is made and currentFragment is left
        // unchanged.
        this.mFragment = mFragment;
    }

    @Override
    protected void onResume() {
        // Refreshes the drawer header images on every resume, so a cuisine or brand changed in
        // another screen is shown when the user comes back.
        super.onResume();
        if(BuildConfig.MULTIBRAND || BuildConfig.MULTIKITCHEN) {
            // A fresh header is inflated on each resume but added only when the list has none yet.
            // Otherwise the views of the existing header are looked up in the list and written to,
            // and the new view is discarded.
            View v = LayoutInflater.from(this).inflate(R.layout.main_menu_header,null,false);
            boolean layoutFound = false;
            ImageView bg,logo;
            TextView text;
            if(left_drawer.getHeaderViewsCount() == 0) {
                bg = v.findViewById(R.id.bg);
                logo = v.findViewById(R.id.logo);
                text = v.findViewById(R.id.text);
            }
            else {
                bg = left_drawer.findViewById(R.id.bg);
                logo = left_drawer.findViewById(R.id.logo);
                text = left_drawer.findViewById(R.id.text);
            }
            // The cuisine header uses the root category of copySelectedCuisineId. Without one it
            // falls back to the first cuisine stored in Realm.
            if(BuildConfig.MULTIKITCHEN) {
                text.setText(R.string.change_cuisine);
                if(copySelectedCuisineId != null) {
                    MenuCategory rootCategory = RealmManager.getInstance().getMenuCategory(copySelectedCuisineId);
                    if(rootCategory != null) {
                        layoutFound = true;
                        // Background and icon sources are paths appended to a fixed host. Both
                        // memory and disk caching are turned off, so an image replaced under the
                        // same path is fetched again.
                        Glide.with(this)
                                .load("https://shop.example" + rootCategory.getBackgroundSrc())
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(bg);
                        Glide.with(this)
                                .load("https://shop.example" + rootCategory.getCuisineIconSrc())
                                .centerCrop()
                                .transform(new Utils.RoundedCornersTransform(getBaseContext(), 5, 2))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(logo);
                    }
                }
                else{
                    // Fallback when no cuisine was chosen. If the cuisine list is empty or has no
                    // category for the first cuisine, layoutFound stays false.
                    List<Cuisine> cuisines = RealmManager.getInstance().getCuisines();
                    if(!cuisines.isEmpty()) {
                        Cuisine firstCuisine = cuisines.get(0);
                        if(firstCuisine != null) {
                            MenuCategory rootCategory = RealmManager.getInstance().getMenuCategory(firstCuisine.getId());
                            if (rootCategory != null) {
                                layoutFound = true;
                                Glide.with(this)
                                        .load("https://shop.example" + rootCategory.getBackgroundSrc())
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(bg);
                                Glide.with(this)
                                        .load("https://shop.example" + rootCategory.getCuisineIconSrc())
                                        .centerCrop()
                                        .transform(new Utils.RoundedCornersTransform(getBaseContext(), 5, 2))
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(logo);
                            }
                        }
                    }
                }
                // Loading a transparent colour clears images left from an earlier resume when no
                // category matched.
                if(!layoutFound){
                    Glide.with(this).load(android.R.color.transparent).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(bg);
                    Glide.with(this).load(android.R.color.transparent).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(logo);
                }

            }
            // When MULTIBRAND and MULTIKITCHEN are both set, this block runs second, so its text
            // and images override the cuisine header. Here the brand's own image URLs are loaded
            // with Glide's default caching.
            if(BuildConfig.MULTIBRAND){
                text.setText(R.string.change_restaurant);
                Brand brand = Settings.getBrand();
                if(brand != null) {
                    Glide.with(this).load(brand.image).into(bg);
                    Glide.with(this).load(brand.logo).centerCrop().transform(new Utils.RoundedCornersTransform(getBaseContext(), 5, 2)).into(logo);
                }
                else{
                    Glide.with(this).load(android.R.color.transparent).into(bg);
                    Glide.with(this).load(android.R.color.transparent).into(logo);
                }
            }

            // The click listener is attached only when the header is first added, so repeated
            // resumes do not stack listeners.
            if(left_drawer.getHeaderViewsCount() == 0) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDrawler();
                        // Before the cuisine picker opens, the current category is saved to the
                        // static Settings.category so that it can be restored. The picker reports
                        // back through KITCHEN.
                        if (BuildConfig.MULTIKITCHEN) {
                            if (currentFragment instanceof FragmentMainPage) {
                                Settings.category = ((FragmentMainPage) currentFragment).getCurrentMenuCategory();
                            } else {
                                Settings.category = null;
                            }

                            ActivityCuisine_.intent(ActivityMain.this).fromMainByBack(true).startForResult(KITCHEN);
                        }
                        else {
                            // The brand picker is started for a result, and this activity finishes
                            // straight after starting it.
                            if (BuildConfig.BRAND_OLD_DESIGN) {
                                ActivityBrandOldDesign_.intent(ActivityMain.this).fromMainByBack(true).startForResult(BRAND);
                            } else {
                                ActivityBrand_.intent(ActivityMain.this).fromMainByBack(true).startForResult(BRAND);
                            }
                            finish();
                        }
                    }
                });
                left_drawer.addHeaderView(v);
            }
        }
        // Opens the promotions screen on each resume while showAction is set, when both
        // near-restaurant notification flags are on.
        if(BuildConfig.NEW_ACTIONS && BuildConfig.NEAR_RESTORANT_NOTIFICATION) {
            if(showAction){
                switchFragment(FragmentActions_.builder().build());
            }
        }
        // Redraws the drawer rows. The adapter is null if onLoadMenuActivity has not run yet.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
        // With no stored API key, an anonymous account is created on a background thread.
        if (TextUtils.isEmpty(Settings.getApiKey())) {
            setAnonymousUser();
        }

        // Hides the basket item unless main page or history is shown. switchFragment also shows it
        // for FragmentActionSlides_, but after a resume on that screen it ends up hidden here.
        if(!(currentFragment instanceof FragmentMainPage_) && !(currentFragment instanceof FragmentHistory_)) {
            if(card != null) {
                card.setVisible(false);
            }
        }
    }

    /**
     * Runs on a background thread. On success the key is passed to userLoggedIn, stored, marked
     * anonymous, and then the user's promotions and account are fetched. A null response does
     * nothing, while a refused sign-in shows the error dialog whatever the reason.
     */
    @Background
    void setAnonymousUser() {
        AccountResponse mAccountResponse = RequestManager.getInstance().signInAsAnonym();
        if (mAccountResponse != null) {
            if (mAccountResponse.success) {
                userLoggedIn(mAccountResponse.api_key);

                Settings.setApiKey(mAccountResponse.api_key);
                Settings.setAnonymous(true);

                RequestManager.getInstance().getPromotionsForUserFromServer();
                Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
                if (account != null) {
                    if (account.success)
                        Settings.setAccount(account);
                }
            } else {
                switch (mAccountResponse.reason != null ? mAccountResponse.reason : "") {
                    case "WRONG_CITY_ID":
                        break;
                    case "NOT_ENOUGH_PARAMS":
                        break;
                }
                Utils.showAnonymousSignInErrorDialog(this, getString(R.string.anonymous_error));
            }
        }
    }

    public void onDialogOpen(int id, int productCount) {
        // Opens the ingredient dialog for product id with the given count, passed as arguments.
        // The dialog is kept so that onSaveInstanceState can dismiss it.
        DialogAddIngredients_ dialog = new DialogAddIngredients_();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("productCount", productCount);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "");
        this.dialog = dialog;
    }

    public synchronized void onItemClick(@Nullable MenuCategory menuCategory) {
        // A category whose getAll is true means "all categories" and is stored as null. getAll is
        // a Boolean, so it is null-checked before unboxing. Any other category, or null, is stored
        // as is.
        if(menuCategory != null && menuCategory.getAll() != null && menuCategory.getAll()){
            Settings.category = null;
        }

        else {
            Settings.category = menuCategory;
        }
        // Only the main page reads Settings.category, so only it is asked to rebuild its product
        // list.
        if (mFragment instanceof FragmentMainPage_) {
            ((FragmentMainPage_) mFragment).initListViewPizza();
        }

        closeDrawler();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        // Reads the extras of the new intent directly. actionToShow falls back to -1 when it is
        // missing.
        super.onNewIntent(intent);
        actionToShow = intent.getIntExtra("actionToShow", -1);
        if(actionToShow > 0 || showAction){
            firstRunning = false;
        }
        // A promotion from the new intent is taken only while none is pending (-1). Its id is
        // stored, a progress indicator is shown, and expandAction opens it after its 500 ms delay.
        if(promo_action == -1 && intent.getIntExtra("promo_action", -1) != -1){
            promo_action = intent.getIntExtra("promo_action", -1);
            Utils.showProgress(this);
            expandAction();
        }
        // Each new intent resets both flags. Either one being true triggers expandAction again.
        show_events = intent.getBooleanExtra("show_events", false);
        expand_action = intent.getBooleanExtra("expand_action", false);
        if(show_events || expand_action){
            expandAction();
        }
        // The service and rating dialogs are posted with a 1500 ms delay, so they appear after the
        // screen has settled.
        showServiceDelay(intent);
        showRateDelay(intent);
    }

    //отображение сервисного окна ресторана
    @UiThread(delay = 1500)
    void showServiceDelay(Intent intent) {
        // Both extras must be present. They are removed before the dialog opens, so a later pass
        // over the same intent does not show it again. A restaurant number that is not an integer
        // is logged and ignored.
        String service = intent.getStringExtra("restaurant_number");
        String service_name = intent.getStringExtra("restaurant_name");
        if (service != null && service_name != null) {
            intent.removeExtra("restaurant_number");
            intent.removeExtra("restaurant_name");
            try {
                Utils.showServiceDialog(this, service_name, Integer.parseInt(service));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    //отображение модального окна об оценке ресторана
    @UiThread(delay = 1500)
    void showRateDelay(Intent intent) {
        // Only status 3 opens the rating dialog, and only then is the order extra removed. When
        // order or status is missing and an actionToShow is present under NEW_ACTIONS,
        // FragmentActions opens on that promotion instead.
        String order = intent.getStringExtra("order");
        String status = intent.getStringExtra("status");
        if (order != null && status != null) {
            try {
                switch(Integer.parseInt(status)) {
                    case 3:
                        intent.removeExtra("order");
                        Utils.showRate(this, Integer.parseInt(order));
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        else if(intent.getIntExtra("actionToShow", -1) != -1 && BuildConfig.NEW_ACTIONS) {
            switchFragment(FragmentActions_.builder().arg("actionToShow", intent.getIntExtra("actionToShow", -1)).build());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results with RESULT_OK are dispatched by request code. The custom result codes 30 and
        // 124 are handled afterwards.
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case ANONYMOUS:
                    checkAnonymousEnter();
                    break;
                case REQUEST_CODE_REGISTRATION:
                    // Scans every saved promotion, and the last one flagged as a registration
                    // bonus wins, because the loop does not stop early. goToAction then opens it
                    // one second later, but only if promo_action holds a real id (not -1 or 0).
                    List<Promotion> promotions = RequestManager.getInstance().getSavedActions();
                    for(Promotion p: promotions){
                        if(p.getRegisterBonus()){
                            this.promo_action = p.getId();
                        }
                    }

                    goToAction(promo_action);
                    break;
                case KITCHEN:
                    if(data != null) {
                        // A missing cuisine id (-1) is ignored. Otherwise the main page is shown,
                        // the cuisine's root category is selected through onItemClick, and the
                        // header id is updated for the next onResume.
                        int cuisineId = data.getIntExtra("EXTRA_CHANGE_CUISINE", -1);
                        if (cuisineId != -1) {
                            switchFragment(FragmentMainPage_.builder().build());
                            MenuCategory mc = RealmManager.getInstance().getMenuCategory(cuisineId);
                            onItemClick(mc);
                            copySelectedCuisineId = cuisineId;
                        }
                    }
                    break;
                case BRAND:
                    if(data != null){
                        // The splash screen restarts in brand-change mode. It forwards
                        // actionToShow when the picker returned data, and this activity finishes.
                        int action = data.getIntExtra("actionToShow", -1);
                        SplashActivity_.intent(this).brandChange(true).actionToShow(action).start();
                    }
                    else {
                        SplashActivity_.intent(this).brandChange(true).start();
                    }
                    finish();
                    break;
                case BASKET:
                    // Reopens the main page with a delay, forcing a replace even if it is already
                    // shown.
                    showMenuDelay();
                    break;
            }
        }
        else if(resultCode == 30){
            // Result code 30 restarts this activity with the expand_action and show_events flags
            // taken from the returned data, then finishes the current instance.
            if(data != null) {
                ActivityMain_.intent(this).expand_action(data.getBooleanExtra("expand_action", false)).show_events(data.getBooleanExtra("show_events", false)).start();
            }
            finish();
        }
        else if(resultCode == 124){
            // Result code 124 closes the whole task. finishAndRemoveTask also removes it from
            // recents on API 21+, while finishAffinity is the older equivalent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finishAffinity();
            }
        }
    }




    /**
     * Reads the saved restaurants off the UI thread, then hands them to onLoadMenuActivity on the
     * UI thread.
     */
    @Background
    void loadMenuActivity()
    {
        List<Restaurant> restaurants = RequestManager.getInstance().getSavedRestaurants();
        onLoadMenuActivity(restaurants);
    }

    @UiThread
    void onLoadMenuActivity(List<Restaurant> restaurants) {
        // Builds the left drawer from scratch on the UI thread, then handles push extras, chooses
        // the first fragment and starts loadMenu at the end.
        menuAdapter = new MenuAdapter(this);

        // On API 23+ location permission is requested at runtime if it has not been granted yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.canAccessLocation(this)) {
            requestPermissions(Utils.LOCATION_PERMS, 1337);
        }

        if(actionToShow > 0 || showAction){
            firstRunning = false;
        }

        // Push extras in the launch intent open something at once. Status 1 or 2 opens the order
        // details and status 3 the rating dialog. For example, order "57" with status "2" calls
        // showOrderByPush(57). The order extra is then removed so that it is handled once.
        Intent intent = getIntent();
        String order = intent.getStringExtra("order");
        String status = intent.getStringExtra("status");
        if (order != null && status != null) {
            try {
                int order_type = Integer.parseInt(order);
                int status_type = Integer.parseInt(status);
                switch(status_type) {
                    case 1:
                    case 2:
                        showOrderByPush(order_type);
                        break;
                    case 3:
                        Utils.showRate(this, order_type);
                        break;
                    default:
                        break;
                }
                intent.removeExtra("order");

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Same service-dialog handling as showServiceDelay, but without delay and applied to the
        // launch intent.
        String service = intent.getStringExtra("restaurant_number");
        String service_name = intent.getStringExtra("restaurant_name");
        if (service != null && service_name != null) {
            intent.removeExtra("restaurant_number");
            intent.removeExtra("restaurant_name");
            try {
                Utils.showServiceDialog(this, service_name, Integer.parseInt(service));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The order of these adds fixes the item positions. bannerInitialise and onBackPressed
        // assume the menu entry sits at 1 with REGISTRATION and at 0 without it.
        if(BuildConfig.REGISTRATION) {
            menuAdapter.add(new MenuModel(getString(R.string.side_menu_enter), R.drawable.ic_sign_in, FragmentOfMenu.PROFILE));
        }


        Brand brand = Settings.getBrand();
        // A single hard-coded brand name replaces the Menu entry with a Rooms entry. The same name
        // also hides reservation and changes the delivery title below.
        if (brand != null && brand.name.equals("Чайка")) {
            menuAdapter.add( new MenuModel(getString(R.string.side_menu_rooms), R.drawable.ic_guestroom, FragmentOfMenu.ROOMS));
        } else {
            menuAdapter.add(new MenuModel(getString(R.string.side_menu_menu), R.drawable.ic_dishmenu, FragmentOfMenu.MENU));
        }

        // The loyalty card entry appears only for a real, non-anonymous account.
        if (BuildConfig.LOYALTY_CARD && Settings.getAccount() != null && !Settings.isAnonymous()) {
            menuAdapter.add(new MenuModel(getString(R.string.side_menu_card), R.drawable.ic_my_card, FragmentOfMenu.CARD));
        }

        Account account = Settings.getAccount();
        if(BuildConfig.REFERRAL_PROGRAM && account != null && account.success) {
            menuAdapter.add( new MenuModel(getString(R.string.side_menu_promocode), R.drawable.ic_promo, FragmentOfMenu.PROMOCODE));
        }

        // Order history needs delivery: in MULTIBRAND builds it follows the brand's with_delivery
        // flag, otherwise Settings.isDeliveryAvailable.
        if (BuildConfig.HISTORY) {
                if(BuildConfig.MULTIBRAND){
                    if(brand != null && brand.with_delivery)
                        menuAdapter.add(new MenuModel(getString(R.string.side_menu_orders), R.drawable.ic_orders_history, FragmentOfMenu.ORDERS));
                }
                else {
                    if(Settings.isDeliveryAvailable())
                        menuAdapter.add(new MenuModel(getString(R.string.side_menu_orders), R.drawable.ic_orders_history, FragmentOfMenu.ORDERS));
                }
        }

        if (BuildConfig.NEW_ACTIONS) {
            menuAdapter.add(new MenuModel(getString(R.string.side_menu_news), R.drawable.ic_news, FragmentOfMenu.EVENTS));
        }

        menuAdapter.add(new MenuModel(getString(R.string.side_menu_actions), R.drawable.ic_actions, FragmentOfMenu.ACTIONS));

        if(BuildConfig.MULTIBRAND) {
            if(brand != null && brand.with_delivery)
                menuAdapter.add(new MenuModel(getString(R.string.side_menu_basket), R.drawable.ic_cart, FragmentOfMenu.BASKET));
        }
        else {
            if(Settings.isDeliveryAvailable())
                menuAdapter.add(new MenuModel(getString(R.string.side_menu_basket), R.drawable.ic_cart, FragmentOfMenu.BASKET));
        }

        // With exactly one restaurant the entry is labelled as contacts, and the click handler
        // below opens that restaurant directly instead of a list.
        if (restaurants.size() == 1) {
            menuAdapter.add(new MenuModel(getString(R.string.side_menu_contacts), R.drawable.ic_contacts, FragmentOfMenu.RESTAURANTS));
        } else {
            menuAdapter.add(new MenuModel(getString(R.string.side_menu_restaurants), R.drawable.ic_restaurants, FragmentOfMenu.RESTAURANTS));
        }

        if (BuildConfig.FEEDBACK) {
            menuAdapter.add(new MenuModel(getString(R.string.side_menu_feedback), R.drawable.ic_rate, FragmentOfMenu.FEEDBACK));
        }

        if (BuildConfig.RESERVATION_TABLE) {
            if(brand == null || !brand.name.equals("Чайка"))
                menuAdapter.add(new MenuModel(getString(R.string.side_menu_booking), R.drawable.ic_reserved, FragmentOfMenu.RESERVATION));
        }

        // Delivery conditions follow delivery availability. In MULTIBRAND builds a brand without
        // delivery gets the alternative title only when it has the hard-coded name.
        if (BuildConfig.MULTIBRAND) {
            if(brand != null) {
                if (brand.with_delivery)
                    menuAdapter.add( new MenuModel(getString(R.string.side_menu_delivery_conditions), R.drawable.ic_delivery, FragmentOfMenu.DELIVERY));
                else if (brand.name.equals("Чайка"))
                    menuAdapter.add( new MenuModel(getString(R.string.side_menu_delivery_conditions_special), R.drawable.ic_delivery, FragmentOfMenu.DELIVERY));
            }
        } else {
            if (Settings.isDeliveryAvailable())
                menuAdapter.add(new MenuModel(getString(R.string.side_menu_delivery_conditions),  R.drawable.ic_delivery, FragmentOfMenu.DELIVERY));
        }

        menuAdapter.add(new MenuModel(getString(R.string.side_menu_settings), R.drawable.ic_settings, FragmentOfMenu.SETTINGS));

        // A brand without delivery and without menu files has nothing to show under Menu.
        if(BuildConfig.MULTIBRAND) {
            if (brand != null && !brand.with_delivery && brand.menu_items.isEmpty()) {
                //пройдемся по менюшке и уберем оттуда пункт Меню
                for (int i = 0; i < menuAdapter.getCount() - 1; i++) {
                    MenuModel model = menuAdapter.getItem(i);
                    if (model != null) {
                        if (model.fragment == FragmentOfMenu.MENU)
                            menuAdapter.remove(model);
                    }
                }
            }
        }
        // The adapter is attached only after all items are added. The social footer is then loaded
        // from saved data on a background thread.
        left_drawer.setAdapter(menuAdapter);
        initSocialFooter(null);

        BasketModel.getInstance().refreshTexts();

        // Only a group without children acts as a category. Returning false keeps the list's
        // default expand and collapse for groups that have children.
        right_drawer.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (listAdapter.getChildrenCount(groupPosition) == 0) {
                    onItemClick( (MenuCategory) listAdapter.getGroup(groupPosition));
                }
                return false;
            }
        });
        right_drawer.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Any child row selects its category. Returning false keeps the list's default
                // child-click handling.
                onItemClick((MenuCategory) listAdapter.getChild(groupPosition, childPosition));

                return false;
            }
        });

        // Starts with no category selected, which the main page treats as all categories.
        Settings.category = null;
        left_drawer.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try{
                    // In MULTIBRAND and MULTIKITCHEN builds the header occupies list position 0,
                    // so list position 1 maps to adapter item 0. A position without an item is
                    // either null or throws IndexOutOfBoundsException, which the catch logs.
                    MenuModel data = menuAdapter.getItem(BuildConfig.MULTIBRAND || BuildConfig.MULTIKITCHEN ? position - 1 : position);
                    if( data != null) {
                        switch (data.fragment) {
                            case PROFILE:
                                // A real account opens the profile. An anonymous or missing
                                // account opens SMS registration or regular registration,
                                // depending on the build.
                                if(Settings.getAccount() != null && !Settings.isAnonymous())
                                    ActivityProfile_.intent(ActivityMain.this).start();
                                else {
                                    if (BuildConfig.SMS_REGISTRATION)
                                        ActivitySMSRegistration_.intent(ActivityMain.this).start();
                                    else
                                        ActivityRegistration_.intent(ActivityMain.this).start();
                                }
                                break;
                            case MENU:
                                // For MULTIBRAND with a brand without delivery, the brand menu
                                // opens. With delivery, the main page opens. Otherwise PDF menus
                                // decide: more than one opens the list fragment, exactly one opens
                                // that PDF directly, and none does nothing.
                                Brand brand = Settings.getBrand();

                                if (BuildConfig.MULTIBRAND) {
                                    if (brand != null && !brand.with_delivery) {
                                        switchFragment(FragmentBrandMenu_.builder().build());
                                        break;
                                    }
                                }

                                if (Settings.isDeliveryAvailable()) {
                                    switchFragment(FragmentMainPage_.builder().build());
                                }
                                else {
                                    List<BrandItemModel> brandItemModelList = RequestManager.getInstance().getMenuPdf();
                                    if (brandItemModelList != null && brandItemModelList.size() > 1) {
                                        switchFragment(FragmentBrandMenu_.builder().build());
                                    } else if (!Utils.isEmpty(brandItemModelList)) {
                                        ActivityPDF_.intent(ActivityMain.this).url(brandItemModelList.get(0).menu_file).name(brandItemModelList.get(0).name).start();
                                    }
                                }
                                break;
                            case ROOMS:
                                // Opens a fixed booking page in the in-app web view, showing
                                // progress until it loads.
                                Utils.showProgress(ActivityMain.this);
                                ActivityWebView_.intent(ActivityMain.this).name(getString(R.string.side_menu_rooms)).url("https://hotel.example/booking/?utm_source=app&utm_medium=cpc&utm_campaign=mobile-booking").start();
                                break;
                            case CARD:
                                // The static guard makes extra taps do nothing while a card
                                // request is running. Offline goes straight to
                                // onGetUpdateAccount(null), which shows the retry dialog and
                                // clears the guard.
                                if (!cardActivityAlreadyRun) {
                                    setCardActivityAlreadyRun(true);
                                    if(Utils.isNetworkOnline()) {
                                        Utils.showProgress(ActivityMain.this);
                                        updateAccountForStartCards();
                                    }
                                    else{
                                        onGetUpdateAccount(null);
                                    }
                                }
                                break;
                            case PROMOCODE:
                                    Utils.showProgress(ActivityMain.this);
                                    ActivityPromocode_.intent(ActivityMain.this).start();
                                break;
                            case EVENTS:
                                // Both promotion screens start with no promotion preselected (-1).
                                switchFragment(FragmentActions_.builder().actionToShow(-1).build());
                                break;
                            case ACTIONS:
                                switchFragment(FragmentActionList_.builder().actionToShow(-1).build());
                                break;
                            case BASKET:
                                    // Started for a result so that BASKET can reopen the main page
                                    // when the basket finishes OK.
                                    ActivityBasket_.intent(ActivityMain.this).startForResult(BASKET);
                                break;
                            case RESTAURANTS:
                                // Uses the restaurants list captured when the drawer was built.
                                // One restaurant opens its info screen with backToBrands false,
                                // and more than one opens the list fragment.
                                if (restaurants.size() == 1) {
                                    ActivityInfoRestaurant_.intent(ActivityMain.this).extra("item", (Serializable) restaurants.get(0)).extra("backToBrands", false).start();
                                } else
                                    switchFragment(FragmentRestaurant_.builder().build());
                                break;
                            case FEEDBACK:
                                ActivityFeedback_.intent(ActivityMain.this).start();
                                break;
                            case RESERVATION:
                                ActivityReservation_.intent(ActivityMain.this).start();
                                break;
                            case SETTINGS:
                                switchFragment(FragmentSettings_.builder().build());
                                break;
                            case DELIVERY:
                                switchFragment(FragmentDeliveryInfo_.builder().build());
                                break;
                            case ORDERS:
                                switchFragment(FragmentHistory_.builder().build());
                                break;
                        }
                        // Only items that replace this activity's content get highlighted. Items
                        // that open another activity, including a single restaurant, leave the
                        // highlight where it was.
                        if (data.fragment != FragmentOfMenu.BASKET && data.fragment != FragmentOfMenu.PROFILE && data.fragment != FragmentOfMenu.CARD && data.fragment != FragmentOfMenu.FEEDBACK && data.fragment != FragmentOfMenu.RESERVATION && data.fragment != FragmentOfMenu.PROMOCODE && !(data.fragment == FragmentOfMenu.RESTAURANTS && restaurants.size() == 1))
                            menuAdapter.selectPosition(position);
                    }
                    // The drawer closes even when the clicked position has no item.
                    closeDrawler();
                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
        });

        // Chooses the first content fragment and the matching highlighted drawer item.
        bannerInitialise();

        // Settings rate holds a timestamp. 0 means first launch, so the current time is stored and
        // the dialog appears on a later launch once that time has passed. -1 means never ask
        // again.
        if (Settings.getRate() == 0) {
            Settings.setRate(System.currentTimeMillis());
        } else if (Settings.getRate() < DateTime.now().getMillis() && Settings.getRate() != -1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.dialog_rate_title);
            alertDialogBuilder.setMessage(R.string.dialog_rate);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.dialog_rate_rate, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                    Settings.setRate(-1);
                    // Opens the store app, and falls back to the store's web page when no activity
                    // can handle the market scheme.
                    Uri uri = Uri.parse("market://details?id=com.example.app");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY, NEW_TASK and MULTIPLE_TASK open the store outside this task, and
                    // it is not kept in history after the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.example.app")));
                    }
                }
            });
            alertDialogBuilder.setNeutralButton(R.string.dialog_rate_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                    // Later pushes the next prompt seven days ahead.
                    Settings.setRate(new DateTime().plusDays(7).getMillis());
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.dialog_rate_never, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEGATIVE_CLICK);
                    Settings.setRate(-1);
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_RATE_US_DIALOG);
        }

        // A brand without delivery starts with the progress indicator, which onLoadCompl or
        // expandAction hides later.
        if (BuildConfig.MULTIBRAND) {
            if(brand != null && !brand.with_delivery)
                Utils.showProgress(this);
        }
        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Dragging a drawer that was locked closed changes it back to undefined so that
                // the drag can continue.
                if (drawer_layout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED, Gravity.LEFT);
                if (drawer_layout.getDrawerLockMode(Gravity.RIGHT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED, Gravity.RIGHT);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

                // Works out which drawer opened by looking for the left list inside the opened
                // view. The other drawer is then locked closed and focus moves to the open one.
                if (drawerView.findViewById(R.id.left_drawer) != null) {
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

                    left_drawer.setFocusable(true);
                    right_drawer.setFocusable(false);
                    trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.OPEN_LEFT_MENU);
                } else {
                    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);

                    left_drawer.setFocusable(false);
                    right_drawer.setFocusable(true);
                    trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.OPEN_RIGHT_MENU);
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Once a drawer is closed, both are unlocked again so that either can be swiped
                // open.
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Started last, after the drawers and the first fragment are in place.
        loadMenu();
    }

    @UiThread(delay = 500L)
    void showMenuDelay() {
        // notClosePrev forces a fresh main page even when one is already shown, so it reloads
        // after the basket returns.
        switchFragment(FragmentMainPage_.builder().build(), true);
    }

    @AfterViews
    public synchronized void initViews() {
        // Runs once the injected views are ready and starts the whole startup chain.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Keeps the launch cuisine for the header, separate from selectedCuisineId, which outside
        // callers can change through setSelectedCuisineId.
        copySelectedCuisineId = selectedCuisineId;

        // A MULTIBRAND build with no chosen brand cannot continue. It sends the user back to the
        // splash screen, passing any pending promotion on, and returns before anything else is set
        // up.
        if (BuildConfig.MULTIBRAND && Settings.getBrand() == null) {
            ActivityIntentBuilder intent = SplashActivity_.intent(getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.extra("promo_action", promo_action);
            intent.start();
            finish();
            return;
        }
        //добавим плейер id
        if(!TextUtils.isEmpty(Settings.getApiKey())) {
            // Registers the player id on a background thread, only for a user who already has an
            // API key.
            setFirebasePlayerId();
        }
        if (BuildConfig.MULTIBRAND) {
            Brand brand = Settings.getBrand();
            if (brand != null && !brand.with_delivery) {
                // For a brand without delivery the right (category) drawer is locked closed.
                // switchFragment still unlocks it whenever the main page is shown.
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
            }
        }

        //если у нас недоступна доставка, то выключаем правое меню
        if(!Settings.isDeliveryAvailable()) {
            // Without delivery there are no categories to pick, so the right drawer is locked.
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }
        // Reads the saved restaurants on a background thread before the drawer is built.
        loadMenuActivity();
    }

    @Background
    void initSocialFooter(List<SocialItemModel> list) {
        // A null list means "use the saved copy". onLoadMenuActivity calls it that way, and
        // loadMenu calls it again with a freshly fetched list.
        if (list == null) {
            list = RequestManager.getInstance().getSavedSocialItemModelList();
        }

        if (!Utils.isEmpty(list)) {
            // In MULTIBRAND builds only items whose brand equals the current brand id are kept.
            // With no brand an empty list is passed, so the footer is inflated with no buttons
            // wired.
            if (BuildConfig.MULTIBRAND) {

                List<SocialItemModel> smi = new ArrayList<>();
                Brand currentBrand = Settings.getBrand();
                if (currentBrand != null) {
                    for (SocialItemModel item : list) {
                        if (item.brand.equals(currentBrand.id)) {
                            smi.add(item);
                        }
                    }
                }
                addSocialFooter(smi);
            } else {
                addSocialFooter(list);
            }
        }
    }


    private void bannerInitialise() {
        // Decides the first content fragment and highlight. The highlight positions add 1 where
        // the drawer has a header: for MULTIBRAND with REGISTRATION, the Menu item at adapter
        // index 1 is highlighted at list position 2.
        Promotion bannerPromo = RealmManager.getInstance().getPromotion(bannerPromotion);
        if (BuildConfig.MULTIBRAND) {
            Brand currentBrand = Settings.getBrand();
            // For a brand without delivery the promotions list is the home screen. A banner
            // promotion comes first, then show_events (except for the hard-coded brand), then
            // promo_action, opened as FragmentActions when event is set. Otherwise the plain
            // promotions list is shown.
            if (currentBrand != null && !currentBrand.with_delivery) {

                for (int i = 0; i < menuAdapter.getCount() - 1; i++) {
                    MenuModel model = menuAdapter.getItem(i);
                    if (model != null) {
                        if (model.fragment == FragmentOfMenu.ACTIONS)
                            menuAdapter.selectPosition(i + 1);
                    }
                }
                if (bannerPromo != null) {
                    switchFragment(FragmentActions_.builder().actionToShow(promo_action).build());
                } else if (show_events && !currentBrand.name.equals("Чайка")) {
                    switchFragment(FragmentActions_.builder().actionToShow(-1).build());
                } else if (promo_action > 0) {
                    if (event)
                        switchFragment(FragmentActions_.builder().actionToShow(promo_action).build());
                    else
                        switchFragment(FragmentActionList_.builder().actionToShow(promo_action).build());
                } else {
                    switchFragment(FragmentActionList_.builder().actionToShow(-1).build());
                }
            } else {
                // With delivery the Menu item is highlighted. A banner promotion opens
                // FragmentActions through its promotionId, and otherwise the main page opens
                // unless show_events is set.
                for (int i = 0; i < menuAdapter.getCount() - 1; i++) {
                    MenuModel model = menuAdapter.getItem(i);
                    if (model != null) {
                        if (model.fragment == FragmentOfMenu.MENU)
                            menuAdapter.selectPosition(i + 1);
                    }
                }
                if (bannerPromo != null) {
                    switchFragment(FragmentActions_.builder().actionToShow(-1).promotionId(bannerPromo.getId()).build());
                } else {
                    if (!show_events) {
                        switchFragment(FragmentMainPage_.builder().build());
                    }
                }
            }
        } else {
            // Single-brand builds have no header unless MULTIKITCHEN. With delivery, position 1 or
            // 0 is the menu entry, as laid out in onLoadMenuActivity.
            if (Settings.isDeliveryAvailable()) {
                menuAdapter.selectPosition(BuildConfig.REGISTRATION ? 1 : 0);
                switchFragment(FragmentMainPage_.builder().build());
            } else {
                // Without delivery the promotions entry is highlighted, adding 1 under
                // MULTIKITCHEN for the header. The same priority as above then picks the fragment,
                // without the event switch.
                for (int i = 0; i < menuAdapter.getCount() - 1; i++) {
                    MenuModel model = menuAdapter.getItem(i);
                    if (model != null) {
                        if (model.fragment == FragmentOfMenu.ACTIONS)
                            menuAdapter.selectPosition(BuildConfig.MULTIKITCHEN ? i + 1 : i);
                    }
                }

                if (bannerPromo != null) {
                    switchFragment(FragmentActions_.builder().actionToShow(promo_action).build());
                } else if (show_events) {
                    switchFragment(FragmentActions_.builder().actionToShow(-1).build());
                } else if (promo_action > 0) {
                    switchFragment(FragmentActionList_.builder().actionToShow(promo_action).build());
                } else {
                    switchFragment(FragmentActionList_.builder().actionToShow(-1).build());
                }
            }
        }
    }

    /**
     * Becomes true on the first addSocialFooter call, so the saved and the fresh social lists
     * cannot both add a footer.
     */
    private boolean socialFooterInflated = false;

    @UiThread
    void addSocialFooter(List<SocialItemModel> socialItemModels) {

        // Whichever call arrives first adds the footer. Later calls are ignored even if they carry
        // a fresher list.
        if (socialFooterInflated)
            return;

        View view = View.inflate(this, R.layout.social_footer, null);
        socialFooterInflated = true;

        for (final SocialItemModel item : socialItemModels) {

            // Each item is matched to its button by network name. Unknown names get no button,
            // buttons with an empty link are hidden, and networks absent from the list keep the
            // layout's default.
            final ImageButton button = getSocialButton(item.name, view);
            if (button != null) {
                button.setVisibility(TextUtils.isEmpty(item.link) ? View.GONE : View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SOCIAL_BUTTON_CLICK);
                        // A link no activity can open is logged instead of crashing the click.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
                        } catch (Exception e) {
                            Logger.w("DPSO", "Error go to social", e);
                        }
                    }
                });
            }
        }
        left_drawer.addFooterView(view);
    }

    @Background
    void loadMenu() {
        // Runs off the UI thread. It refreshes the menu first, so the emptiness check below sees
        // the result of this request.
        RequestManager.getInstance().getMenu();

        // An empty local menu or missing saved cities counts as a failed load. Without delivery
        // the app continues and still loads promotions. When delivery is expected, the
        // connectivity check starts and this method stops.
        if (Utils.isEmpty(RealmManager.getInstance().getMenu()) || RequestManager.getInstance().getSavedCities() == null) {
            if(!BuildConfig.MULTIBRAND) {
                if(!Settings.isDeliveryAvailable()) {
                    if(BuildConfig.NEW_ACTIONS)
                        RequestManager.getInstance().getPromotionsForUser();
                    else
                        RequestManager.getInstance().getActions();
                }
                else {
                    isURLReachable(this);
                    return;
                }
            }
            else {
                // In MULTIBRAND builds only a brand with delivery needs the menu. Other brands
                // carry on without the promotions request from the else branch.
                Brand brand = Settings.getBrand();
                if(brand != null && brand.with_delivery){
                    isURLReachable(this);
                    return;
                }
            }
        }
        else {
            // When the menu loaded, promotions are fetched through the newer or older request,
            // depending on NEW_ACTIONS.
            if(BuildConfig.NEW_ACTIONS)
                RequestManager.getInstance().getPromotionsForUser();
            else
                RequestManager.getInstance().getActions();
        }
        RequestManager.getInstance().getCities();
        // The freshly fetched social list is ignored if the footer was already added from the
        // saved list.
        initSocialFooter(RequestManager.getInstance().getSocialItemModelList());
        List<CityModel> cityModels = RequestManager.getInstance().getSavedCities();
        // No saved cities even after the request means the server could not be reached, so the
        // error dialog decides what to show.
        if (cityModels == null) {
            isURLReachable(this);
            return;
        }
        // A single city is stored with its delivery limits and hours without asking the user. For
        // two or more cities, a stored id that is found in the list skips the picker: with cities
        // 5 and 7 and stored 7, checkAnonymousEnter runs. A missing or unknown id opens the city
        // picker.
        if (cityModels.size() == 1) {
            CityModel cityModel = cityModels.get(0);
            Settings.setCity(cityModel.id, cityModel.name);
            Settings.setLimit(cityModel.free_delivery_price);
            Settings.setOrderStart(cityModel.delivery_start);
            Settings.setOrderEnd(cityModel.delivery_end);
            Settings.setDeliveryTimeStart(cityModel.getDefaultDeliveryTimeStart());
            onLoadCompl();
        } else if (Settings.getCityId() == null) {
            ActivityCity_.intent(this).startForResult(ANONYMOUS);
        } else {
            boolean needToAskCity = true;
            for (CityModel model : cityModels) {
                if (model.id == Settings.getCityId()) {
                    needToAskCity = false;
                    break;
                }
            }
            if(needToAskCity) {
                ActivityCity_.intent(this).startForResult(ANONYMOUS);
            } else {
                checkAnonymousEnter();
            }
        }
    }

    @UiThread
    void onLoadCompl() {
        // Runs on the UI thread. It marks the load complete and rebuilds the category tree from
        // Realm.
        Utils.loadCompleted();
        loaded = true;
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        listDataHeader.addAll(RealmManager.getInstance().getMenuCategoriesForPanel());

        // Each top-level category gets its direct children only. Deeper levels are not shown in
        // the right drawer.
        for (final MenuCategory menu : listDataHeader) {
            final List<MenuCategory> firstChilds = new ArrayList<>();
            firstChilds.addAll(RealmManager.getInstance().getMenuCategoriesForPanel(menu.getId()));
            listDataChild.put(menu, firstChilds);
        }

        listAdapter = new ExpandableListAdapter(ActivityMain.this, listDataHeader, listDataChild);
        right_drawer.setAdapter(listAdapter);

        // A pending promotion, expand_action or show_events keeps the progress indicator up while
        // expandAction runs. Otherwise loading ends here.
        if(isShouldExpandAction()) {
            Utils.showProgress(this);
            expandAction();
        }
        else {
            hideProgress();
        }
    }

    private boolean isShouldExpandAction(){
        // Both -1 and 0 mean no promotion is pending, matching the checks in expandAction and
        // goToAction.
        return (promo_action != -1 && promo_action != 0) || expand_action || show_events;
    }

    @UiThread(delay = 500L)
    void expandAction(){
        // Runs 500 ms after being posted and closes any open drawer first, so the promotion is not
        // hidden behind it.
        closeDrawler();
        Brand brand = Settings.getBrand();
        // Events are searched before actions. For a promotion limited to certain brands, the id is
        // compared with each brand id parsed from the current brand's string id. When it does not
        // belong to the current brand, the splash screen restarts with promo_action so that the
        // right brand can be chosen, and this activity finishes.
        if(promo_action != -1 && promo_action != 0){
            List<Promotion> events = RequestManager.getInstance().getSavedEvents();
            List<Promotion> actions = RequestManager.getInstance().getSavedActions();
            if(!Utils.isEmpty(events)){
                for (Promotion p : events) {
                    if (p.getId() == promo_action) {
                        if(!Utils.isEmpty(p.getBrands())) {
                            boolean inBrand = false;
                            if (brand != null) {
                                for (Integer i : p.getBrands()) {
                                    if (i == Integer.parseInt(brand.id))
                                        inBrand = true;
                                }
                            }
                            if(!inBrand){
                                try {
                                    ActivityIntentBuilder intent = SplashActivity_.intent(getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.extra("promo_action", promo_action);
                                    intent.start();
                                    Utils.hideProgress();
                                    finish();
                                    return;
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        // An event is shown as FragmentNews on top of the current content. The
                        // method returns before promo_action is reset.
                        if (p.isEvent()) {
                            switchFragment(FragmentNews_.builder().promotionId(p.getId()).build(), true);
                            Utils.hideProgress();
                            return;
                        }
                    }
                }
            }
            if(!Utils.isEmpty(actions)){
                for (Promotion p : actions) {
                    if (p.getId() == promo_action) {
                        if(!Utils.isEmpty(p.getBrands())) {
                            boolean inBrand = false;
                            if (brand != null) {
                                for (Integer i : p.getBrands()) {
                                    if (i == Integer.parseInt(brand.id))
                                        inBrand = true;
                                }
                            }
                            if(!inBrand){
                                try {
                                    ActivityIntentBuilder intent = SplashActivity_.intent(getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.extra("promo_action", promo_action);
                                    intent.start();
                                    Utils.hideProgress();
                                    finish();
                                    return;
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // For a brand without delivery the promotions list is opened on this promotion
                // first.
                if (BuildConfig.MULTIBRAND) {
                    Brand currentBrand = Settings.getBrand();
                    if (currentBrand != null && !currentBrand.with_delivery) {
                        switchFragment(FragmentActionList_.builder().actionToShow(promo_action).build());
                    }
                }
                // goToAction runs one second later. It re-enters expandAction only if promo_action
                // holds a real id again by then, because this method sets it to -1 before
                // returning.
                Utils.showProgress(this);
                goToAction(promo_action);
            }
        }
        if(expand_action){
            // Nothing happens if the user is already on the main page or brand menu, or if no
            // brand is stored. Otherwise promotions are refreshed and the screen goes to the main
            // page or the promotions list, depending on whether the brand has delivery.
            if(!(mFragment instanceof FragmentMainPage) && !(mFragment instanceof FragmentBrandMenu) && brand != null){
                RequestManager.getInstance().getPromotionsForUser();
                RequestManager.getInstance().getSavedActions();
                if (brand.with_delivery) {
                    switchFragment(FragmentMainPage_.builder().build());
                } else {
                    switchFragment(FragmentActionList_.builder().actionToShow(-1).build());
                }
            }
        }

        // Opens the events screen unless the hard-coded brand is active or that screen is already
        // showing.
        if(show_events && (brand == null || !brand.name.equals("Чайка"))){
            if(!(mFragment instanceof FragmentActions)) {
                switchFragment(FragmentActions_.builder().actionToShow(-1).build());
                Utils.showProgress(this);
            }
        }
        // Clearing the id prevents the same promotion from being opened again by a later
        // onLoadCompl or goToAction.
        promo_action = -1;
        Utils.hideProgress();
    }

    @UiThread(delay = 1000L)
    void goToAction(int promoToStart){
        // promoToStart is applied only while promo_action is still a real id. This lets a caller
        // that already reset it cancel the delayed call.
        if(promo_action != -1 && promo_action != 0) {
            promo_action = promoToStart;
            expandAction();
        }
    }

    @UiThread
    void hideProgress(){
        // UI-thread wrapper, so a call from onLoadCompl's chain hides progress on the main thread.
        Utils.hideProgress();
    }

    /**
     * If user already signed in, just load profile info,
     * otherwise sign in as Anonymous
     */
    @Background
    void checkAnonymousEnter() {

        // onLoadCompl is a UI-thread method, so this background call only posts it, and the
        // account work below runs in parallel.
        onLoadCompl();

        // Without a key an anonymous account is created. A null response means the server did not
        // answer, so the connectivity check runs. With a key, the account is refetched and the
        // user is reported as logged in under the account id.
        if (TextUtils.isEmpty(Settings.getApiKey())) {
            AccountResponse mAccountResponse = RequestManager.getInstance().signInAsAnonym();
            if (mAccountResponse != null) {
                if (mAccountResponse.success) {
                    userLoggedIn(mAccountResponse.api_key);

                    Settings.setApiKey(mAccountResponse.api_key);
                    Settings.setAnonymous(true);
                    RequestManager.getInstance().getPromotionsForUser();
                    Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
                    if (account != null) {
                        if (account.success)
                            Settings.setAccount(account);
                    }
                } else {
                    switch (mAccountResponse.reason != null ? mAccountResponse.reason : "") {
                        case "WRONG_CITY_ID":
                            break;
                        case "NOT_ENOUGH_PARAMS":
                            break;
                    }
                    Utils.showAnonymousSignInErrorDialog(this, getString(R.string.anonymous_error));
                }
            }
            else{
                isURLReachable(this);
            }
        } else {
            Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
            if (account != null) {
                if (account.success) {
                    userLoggedIn(String.valueOf(account.id));
                    Settings.setAccount(account);
                }
            }
        }
    }

    @Background
    void isURLReachable(Context context) {
        // Runs the connection test off the UI thread. The result picks which error message the
        // dialog shows.
        showErrorDialog(RequestManager.getInstance().testConnection());
    }

    @UiThread
    void showErrorDialog(boolean isServerOk) {
        // true means the internet works but the server does not, and false means no internet. The
        // dialog cannot be cancelled, so the user must retry or leave.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(null);
        alertDialogBuilder.setMessage(isServerOk ? R.string.no_server_message : R.string.no_internet_message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mDialog.dismiss();
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                // Retry reloads only when the device is online. Otherwise it shows the no-internet
                // message again.
                if(Utils.isNetworkOnline()) {
                    loadMenu();
                }
                else {
                    showErrorDialog(false);
                }
            }
        });

        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mDialog.dismiss();
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEGATIVE_CLICK);
                trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.APP_CLOSE);
                // Cancel closes this activity.
                finish();
            }
        });

        // Creation and show are wrapped so that an exception, for example when the window can no
        // longer host a dialog, is logged rather than crashing.
        try {
            mDialog = alertDialogBuilder.create();
            mDialog.show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public ImageButton getSocialButton(@NonNull String name, @NonNull View view) {
        // Maps a network name to its button in the footer. Any other name returns null, and the
        // caller skips that item.
        switch (name) {
            case "facebook":
                return (ImageButton) view.findViewById(R.id.btn_fb);
            case "vkontakte":
                return (ImageButton) view.findViewById(R.id.btn_vk);
            case "odnoklassniki":
                return (ImageButton) view.findViewById(R.id.btn_ok);
            case "instagram":
                return (ImageButton) view.findViewById(R.id.btn_ig);
            case "twitter":
                return (ImageButton) view.findViewById(R.id.btn_tw);
        }
        return null;
    }

    public synchronized void onBackMenu() {
        // Clears the category selection so that the main page lists every category again.
        Settings.category = null;
        if (mFragment instanceof FragmentMainPage_) {
            ((FragmentMainPage_) mFragment).initListViewPizza();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The categories item toggles the right drawer. Every other item, including the home
        // button, toggles the left one. The event is always reported as handled.
        if (item.getItemId() == R.id.category) {
            if (drawer_layout.isDrawerOpen(Gravity.LEFT) || drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                closeDrawler();
            } else {
                openDrawlerRight();
            }
            return true;
        }
        else if (drawer_layout.isDrawerOpen(Gravity.LEFT) || drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            closeDrawler();
        } else {
            openDrawlerLeft();
        }
        return true;
    }

    public void reloadMenu() {
        // Rebuilds the main page's list, for example after Settings.category changed. Other
        // fragments are left alone.
        if(mFragment instanceof FragmentMainPage_) {
            ((FragmentMainPage_) mFragment).initListViewPizza();
        }
    }

    public void refresh() {
        // Forwards a refresh only to the main page.
        if (mFragment instanceof FragmentMainPage_) {
            ((FragmentMainPage_) mFragment).refresh();
        }
    }

    private void checkCategoriesItem() {
        // A single-brand build without delivery has no categories, so the item is hidden at once.
        if(!BuildConfig.MULTIBRAND && !Settings.isDeliveryAvailable()) {
            categories_item.setVisible(false);
            return;
        }
        // Shown on the first menu preparation unless the promotions list is current, and always
        // for the main page. In MULTIBRAND builds the brand's delivery flag has the last word.
        if((firstRunning && !(currentFragment instanceof FragmentActionList)) || currentFragment instanceof FragmentMainPage_) {
            categories_item.setVisible(true);
            Brand currentBrand = Settings.getBrand();
            if(BuildConfig.MULTIBRAND && currentBrand != null){
                categories_item.setVisible(currentBrand.with_delivery);
            }
            firstRunning = false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        // Android calls this after onCreateOptionsMenu, so card is already set when its action
        // view is used below.
        categories_item = menu.findItem(R.id.category);
        checkCategoriesItem();

        // Registers the basket counter view with BasketModel on every preparation, so its text is
        // refreshed straight after.
        BasketModel.getInstance().addBasketText((TextView) card.getActionView().findViewById(R.id.card_menu));
        card.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.GO_TO_CART_CLICK);
                // Basket is started for a result so that BASKET can reopen the main page.
                ActivityBasket_.intent(ActivityMain.this).startForResult(BASKET);
            }
        });
        BasketModel.getInstance().refreshTexts();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Keeps both items for switchFragment and onResume, and hands the basket item to
        // BasketModel so it can update it.
        getMenuInflater().inflate(R.menu.main, menu);
        card = menu.findItem(R.id.card);
        category = menu.findItem(R.id.category);

        BasketModel.getInstance().addBasketMenu(card);
        return super.onCreateOptionsMenu(menu);
    }

    @Background
    void updateAccountForStartCards() {
        // Background fetch of the account for the stored key. The result is handled on the UI
        // thread.
        Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
        onGetUpdateAccount(account);
    }

    @Background
    void setFirebasePlayerId(){
        // Background call that registers the device's player id with the server.
        RequestManager.getInstance().setFirebasePlayerId();
    }

    @UiThread
    void onGetUpdateAccount(Account account) {
        // Always hides the progress started before the request. A successful account is stored and
        // routed to a card screen.
        Utils.hideProgress();
        if (account != null && account.success) {
            Settings.setAccount(account);
            accountCheck(account);
        } else {
            // On failure the guard is cleared so the card entry works again. Only a
            // negative-button click in the retry dialog repeats the request.
            setCardActivityAlreadyRun(false);
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivityMain.this);
                        updateAccountForStartCards();
                    }
                }
            });
        }
    }

    void accountCheck(Account account) {
        if (account != null) {
            // A successful account with an empty bonus_account opens the no-card screen. Any other
            // non-null account opens the card screen.
            if (account.success && account.bonus_account.isEmpty()) {
                ActivityNoCard_.intent(this).start();
            } else {
                ActivityMyCard_.intent(this).start();
            }
        }
    }

    public void openDrawlerLeft() {
        // Does nothing while the left drawer is locked closed. The restaurants label is updated
        // before opening, and the right drawer is locked so it cannot be swiped open over it.
        if(drawer_layout.getDrawerLockMode(Gravity.LEFT) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawer_layout.requestDisallowInterceptTouchEvent(false);
            checkRestaurantsCount();
            drawer_layout.openDrawer(Gravity.LEFT);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            left_drawer.setFocusable(true);
            right_drawer.setFocusable(false);
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.OPEN_LEFT_MENU);
        }
    }

    public void openDrawlerRight() {
        // Mirror of openDrawlerLeft for the category drawer, which is locked closed on every
        // screen but the main page.
        if(drawer_layout.getDrawerLockMode(Gravity.RIGHT) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawer_layout.requestDisallowInterceptTouchEvent(false);
            drawer_layout.openDrawer(Gravity.RIGHT);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
            left_drawer.setFocusable(false);
            right_drawer.setFocusable(true);
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.OPEN_RIGHT_MENU);
        }
    }

    public void closeDrawler() {
        // Both drawers are unlocked and lose focus at once. The actual close is posted 200 ms
        // later on a Handler tied to the calling thread, so this must be called on a thread with a
        // Looper (the UI thread).
        drawer_layout.requestDisallowInterceptTouchEvent(true);
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        left_drawer.setFocusable(false);
        right_drawer.setFocusable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawer_layout.closeDrawers();
            }
        }, 200);
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.CLOSE_SIDE_MENU);
    }

    public void lockRightMenu() {
        // Locks the drawer on the END side, which openDrawlerRight treats as the right drawer.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
    }

    public void unlockRightMenu() {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
    }

    public void switchFragment(@NonNull Fragment fragment) {
        // Default path: switching to a fragment of the type already shown is ignored.
        switchFragment(fragment, false);
    }

    public void switchFragment(@NonNull Fragment fragment, boolean notClosePrev) {
        try {
            // Type is compared by simple class name, so a new fragment of the type already shown
            // is dropped even with different arguments. For example, FragmentActionList_ for
            // promotion 12 is ignored while FragmentActionList_ is current, unless notClosePrev is
            // true.
            if (mFragment != null && fragment.getClass().getSimpleName().equals(mFragment.getClass().getSimpleName()) && !notClosePrev) {
                return;
            }

            // The category drawer is usable only on the main page.
            if (fragment instanceof FragmentMainPage) {
                unlockRightMenu();
            } else {
                lockRightMenu();
            }

            // Sets the action bar title by the type of the incoming fragment. Types not matched
            // here keep the previous title.
            Brand currentBrand = Settings.getBrand();
            if (getSupportActionBar() != null) {
                if (fragment instanceof FragmentMainPage || fragment instanceof FragmentBrandMenu) {
                    if (BuildConfig.MULTIBRAND && currentBrand != null)
                        getSupportActionBar().setTitle(currentBrand.name);
                    else
                        getSupportActionBar().setTitle(R.string.app_name);
                }
                if (fragment instanceof FragmentHistory) {
                    getSupportActionBar().setTitle(R.string.history_label);
                }
                if (fragment instanceof FragmentRestaurant) {
                    List<Restaurant> restaurants = RequestManager.getInstance().getSavedRestaurants();
                    getSupportActionBar().setTitle(restaurants.size() == 1 ? R.string.side_menu_contacts : R.string.side_menu_restaurants);
                }
                if (fragment instanceof FragmentSettings) {
                    getSupportActionBar().setTitle(R.string.side_menu_settings);
                }
                if (fragment instanceof FragmentDeliveryInfo) {
                    if (currentBrand != null && currentBrand.name.equals("Чайка")) {
                        getSupportActionBar().setTitle(R.string.side_menu_delivery_conditions_special);
                    } else {
                        getSupportActionBar().setTitle(R.string.side_menu_delivery_conditions);
                    }

                }
            }

            if(fragment instanceof FragmentBrandMenu && currentBrand != null){
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(currentBrand.name);
                }
            }

            // The basket item appears only on the main page, history and action slides.
            if (card != null) {
                if (fragment instanceof FragmentMainPage_ || fragment instanceof FragmentHistory_ || fragment instanceof FragmentActionSlides_) {
                    card.setVisible(true);
                    BasketModel.getInstance().refreshTexts();
                } else {
                    card.setVisible(false);
                }
            }

            if(category != null) {
                // Only turns the categories item on. Hiding it is left to checkCategoriesItem.
                if(fragment instanceof FragmentMainPage_){
                    category.setVisible(true);
                }
            }
            if(card != null) {
                if (!(fragment instanceof FragmentMainPage_) && !(fragment instanceof FragmentHistory_) && !(fragment instanceof FragmentActionSlides_)) {
                    card.setVisible(false);
                }
            }

            //ActionSlides и News добавляются поверх текущего фрагмента, остальные заменяют его
            if(!(fragment instanceof FragmentActionSlides) && !(fragment instanceof FragmentNews)){
                // Each switch is pushed on the back stack under the class's simple name, and both
                // fields track the fragment just committed.
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                currentFragment = fragment;
                transaction.replace(R.id.content_frame, fragment);
                transaction.addToBackStack(fragment.getClass().getSimpleName());
                transaction.commit();
                mFragment = fragment;
            }
            else{
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                currentFragment = fragment;
                transaction.setReorderingAllowed(true);
                transaction.add(R.id.content_frame, fragment);
                transaction.addToBackStack(fragment.getClass().getSimpleName());
                transaction.commit();
                mFragment = fragment;
            }
        }
        catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Background
    void showOrderByPush(int order){
        // Hops to the UI thread to read the stored history.
        onGetHistory(order);
    }

    @UiThread
    void onGetHistory(int order){
        // Order details open only when the order id is in the locally stored history, so an
        // unknown id from a push does nothing.
        List<HistoryModel> mLastHistory = RealmManager.getInstance().getHistory();
        for (HistoryModel m : mLastHistory) {
            if (m.getId() == order) {
                ActivityHistoryDetails_.intent(this).itemId(order).start();
                break;
            }
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // The first matching branch wins. An open drawer always closes before any navigation.
        if (drawer_layout.isDrawerOpen(Gravity.LEFT) || drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            closeDrawler();
        }
        else if(BuildConfig.MULTIBRAND && mFragment instanceof FragmentActions){
            // For MULTIBRAND, back from a promotion goes to the promotions list or main page,
            // depending on whether the brand has delivery.
            Brand currentBrand = Settings.getBrand();
            if(currentBrand != null && !currentBrand.with_delivery) {
                switchFragment(FragmentActionList_.builder().build());
            }
            else{
                switchFragment(FragmentMainPage_.builder().build());
            }
        }
        else if(BuildConfig.NEW_ACTIONS && (mFragment instanceof FragmentBrandMenu) && BuildConfig.MULTIBRAND
                && Settings.getBrand() != null && !Settings.getBrand().with_delivery){
            // For a brand without delivery, the brand menu is the top screen, so back leaves the
            // activity.
            finish();
        }
        else if(BuildConfig.NEW_ACTIONS && mFragment instanceof FragmentActionSlides) {
            // From the slides, back goes to whichever of main page or promotions list the fragment
            // manager still holds, checked in its order. With neither present, the back stack is
            // popped.
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for(Fragment fragment: fragmentList) {
                if(fragment instanceof FragmentMainPage) {
                    switchFragment(FragmentMainPage_.builder().build());
                    return;
                }
                else if(fragment instanceof FragmentActionList) {
                    switchFragment(FragmentActionList_.builder().build());
                    return;
                }
            }
            getSupportFragmentManager().popBackStackImmediate();
        }
        else if(BuildConfig.NEW_ACTIONS && (mFragment instanceof FragmentActions)){
            // Without delivery, back from promotions leads to the promotions list. With delivery
            // it leads to the main page.
            if(!Settings.isDeliveryAvailable()){
                if(BuildConfig.MULTIBRAND) {
                    if (BuildConfig.BRAND_OLD_DESIGN)
                        ActivityBrandOldDesign_.intent(ActivityMain.this).startForResult(BRAND);
                    else
                        ActivityBrand_.intent(ActivityMain.this).startForResult(BRAND);
                    return;
                }
                switchFragment(FragmentActionList_.builder().build());
            }
            else{
                switchFragment(FragmentMainPage_.builder().build());
            }
        }
        else if(BuildConfig.NEW_ACTIONS && mFragment instanceof FragmentNews){
            // From a news item, back returns to the promotions screen. For a brand without
            // delivery it passes -1 so no promotion is preselected.
            Brand currentBrand = Settings.getBrand();
            if(BuildConfig.MULTIBRAND && currentBrand != null && !currentBrand.with_delivery) {
                switchFragment(FragmentActions_.builder().actionToShow(-1).build());
            }
            else {
                switchFragment(FragmentActions_.builder().build());
            }
        }
        else if(BuildConfig.NEW_ACTIONS && mFragment instanceof FragmentActionList){
            // From the promotions list, back goes to the main page when delivery exists. Otherwise
            // a MULTIBRAND build returns to the brand picker, and a single-brand build requires a
            // double press to exit.
            if(Settings.isDeliveryAvailable()) {
                switchFragment(FragmentMainPage_.builder().build());
            }
            else{
                if (BuildConfig.MULTIBRAND) {
                    finish();
                    if (BuildConfig.BRAND_OLD_DESIGN)
                        ActivityBrandOldDesign_.intent(ActivityMain.this).fromMainByBack(true).startForResult(BRAND);
                    else
                        ActivityBrand_.intent(ActivityMain.this).fromMainByBack(true).startForResult(BRAND);
                }
                else{
                    goBackScript();
                }
            }
        }
        else if (!(mFragment instanceof FragmentMainPage)) {
            // Any other screen returns to the main page when delivery exists. Otherwise it returns
            // to the promotions list.
            if(Settings.isDeliveryAvailable()){
                switchFragment(FragmentMainPage_.builder().build());
            }
            else {
                if(BuildConfig.MULTIBRAND) {
                    if(mFragment instanceof FragmentActionList){
                        if (BuildConfig.BRAND_OLD_DESIGN)
                            ActivityBrandOldDesign_.intent(ActivityMain.this).startForResult(BRAND);
                        else
                            ActivityBrand_.intent(ActivityMain.this).startForResult(BRAND);
                    }
                    else if((mFragment instanceof FragmentActions)){
                        switchFragment(FragmentActionList_.builder().actionToShow(-1).build());
                    }
                    else if(mFragment instanceof FragmentSettings || mFragment instanceof FragmentDeliveryInfo){
                        switchFragment(FragmentActionList_.builder().actionToShow(-1).build());
                    }
                    else {
                        // Fallback for other screens of a brand without delivery. Only the menu
                        // highlight and title are reset, and the content fragment stays.
                        menuAdapter.selectPosition(BuildConfig.REGISTRATION ? 1 : 0);
                        if(getSupportActionBar() != null) {
                            MenuModel menu = menuAdapter.getItem(BuildConfig.REGISTRATION ? 1 : 0);
                            if(menu != null) {
                                getSupportActionBar().setTitle(menu.name);
                            }
                        }
                    }
                }
                else {
                    switchFragment(FragmentActionList_.builder().build());
                }
            }
        }
        else {
            // Back on the main page leaves it: MULTIBRAND goes to the brand picker and finishes,
            // MULTIKITCHEN saves the category and opens the cuisine picker, and other builds use
            // the double-press exit.
            if(BuildConfig.MULTIBRAND){
                if (BuildConfig.BRAND_OLD_DESIGN)
                    ActivityBrandOldDesign_.intent(ActivityMain.this).fromMainByBack(true).startForResult(BRAND);
                else
                    ActivityBrand_.intent(ActivityMain.this).fromMainByBack(true).startForResult(BRAND);
                finish();
                Utils.hideProgress();
                return;
            }
            if(BuildConfig.MULTIKITCHEN) {
                if(currentFragment instanceof FragmentMainPage) {
                    Settings.category = ((FragmentMainPage) currentFragment).getCurrentMenuCategory();
                }
                else {
                    Settings.category = null;
                }
                ActivityCuisine_.intent(this).fromMainByBack(true).startForResult(KITCHEN);
            }
            else {
                goBackScript();
            }

        }

    }

    void goBackScript() {
        // A second press within 2000 ms exits. Presses at 10.0 s and 11.5 s finish the activity,
        // while presses at 10.0 s and 12.5 s only show the toast again. The time is updated on
        // every press, so each press opens a new window.
        if (backPressed + 2000 > System.currentTimeMillis()) {
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.APP_CLOSE);
            finish();
        } else {
            Toast.makeText(this, R.string.click_for_exit, Toast.LENGTH_SHORT).show();
        }
        backPressed = System.currentTimeMillis();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The ingredient dialog is dismissed before state is saved, so it is not restored from the
        // saved state. The state-loss variant does not throw once state saving has begun.
        DialogFragment fragment = dialog;
        if (fragment != null)
            fragment.dismissAllowingStateLoss();
        super.onSaveInstanceState(outState);
    }

    private void checkRestaurantsCount() {
        // Relabels the restaurants entry as contacts when exactly one restaurant is saved, and
        // stops at the first match.
        int restaurantCount = RequestManager.getInstance().getSavedRestaurants().size();
        if (menuAdapter != null) {
            for (int i = 0; i < menuAdapter.getCount() - 1; i++) {
                MenuModel model = menuAdapter.getItem(i);
                if (model != null) {
                    if (model.fragment == FragmentOfMenu.RESTAURANTS) {
                        model.name = getString(restaurantCount == 1 ? R.string.side_menu_contacts : R.string.side_menu_restaurants);
                        menuAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A favourites selection is kept across pauses. Any other selection is replaced by the
        // main page's current category, or cleared when another fragment is shown. getFavorites is
        // a Boolean, so it is null-checked first.
        if(Settings.category == null || Settings.category.getFavorites() == null || !Settings.category.getFavorites()) {
            if (currentFragment instanceof FragmentMainPage) {
                Settings.category = ((FragmentMainPage) currentFragment).getCurrentMenuCategory();
            } else {
                Settings.category = null;
            }
        }
    }
}
