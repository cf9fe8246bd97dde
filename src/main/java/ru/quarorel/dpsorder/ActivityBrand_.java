/*
 * Subclass of ActivityBrand that binds views, installs click and text listeners, copies
 * launch-intent extras into the activity's fields, and offers a fluent IntentBuilder_ for starting
 * this screen. Creation runs in a fixed order: the listener is registered and extras are injected,
 * then the parent onCreate runs, then setContentView fires onViewChanged, which looks up the views
 * and ends with initActivity. Network-style operations such as getBrands or login are overridden
 * to run the parent code on a background executor. Callbacks such as onGetBrands or
 * showErrorDialog are overridden to run the parent code on the UI thread.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.SocialItemModel;
import ru.quarorel.dpsorder.utils.OverScrollListView;

@SuppressLint("Registered")
public final class ActivityBrand_
        extends ActivityBrand
        implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by the IntentBuilder_ setters and injectExtras_; renaming one on only one
     * side would make the value silently fail to arrive.
     */
    public final static String FROM_SPLASH_EXTRA = "fromSplash";
    public final static String FROM_MAIN_BY_BACK_EXTRA = "fromMainByBack";
    public final static String PROMO_ACTION_EXTRA = "promo_action";
    public final static String RESTAURANT_NAME_EXTRA = "restaurant_name";
    public final static String RESTAURANT_NUMBER_EXTRA = "restaurant_number";
    public final static String ORDER_EXTRA = "order";
    public final static String STATUS_EXTRA = "status";
    /**
     * Notifier owned by this activity; onCreate installs it briefly so that init_ registers this
     * activity as its listener, and every setContentView overload fires it to trigger
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The old notifier is kept so it can be restored after super.onCreate; registration in
        // init_ goes to whichever notifier is current, so the swap must happen first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the parent's onCreate already sees
        // fromSplash, order, status and the other fields filled in.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps this activity's registration from leaking into any
        // other object created later on the same thread.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound only here, after super.onCreate, so the view fields are still null while
        // the parent onCreate runs.
        setContentView(R.layout.activity_brand);
    }

    /**
     * Unchecked cast: a wrong target type shows up as a ClassCastException at the caller's
     * assignment, not inside this method.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Runs once, from onCreate; savedInstanceState is not read here, so restored state is left to
     * the parent class.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every setContentView overload notifies after the layout is set, so replacing the content
     * view again repeats the whole binding step, including the initActivity call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for building a launch intent; the fragment variants let a result be delivered
     * back to that fragment instead of to its activity.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Called by the notifier after each setContentView, and all view fields are assigned here. Any
     * id missing from the current layout yields null, and the null checks below then skip that
     * view's listener instead of failing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // The list and other views are cast to concrete widget types, so a layout that uses a
        // different widget type for one of these ids throws a ClassCastException here.
        list = ((OverScrollListView) hasViews.internalFindViewById(R.id.list));
        empty = hasViews.internalFindViewById(R.id.empty);
        splash = ((ImageView) hasViews.internalFindViewById(R.id.splash));
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        brandHeaderLogo = ((ImageView) hasViews.internalFindViewById(R.id.brand_header_logo));
        guest_card = ((Button) hasViews.internalFindViewById(R.id.guest_card));
        headerLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.headerLayout));
        bodyLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.body_layout));
        socialFooter = hasViews.internalFindViewById(R.id.social_footer);
        vkIcon = hasViews.internalFindViewById(R.id.vk_start);
        facebookIcon = hasViews.internalFindViewById(R.id.facebook_start);
        instagramIcon = hasViews.internalFindViewById(R.id.instagram_start);
        odnoklassnikiIcon = hasViews.internalFindViewById(R.id.odnoklassniki_start);
        twitterIcon = hasViews.internalFindViewById(R.id.twitter_start);
        youtubeIcon = hasViews.internalFindViewById(R.id.youtube_start);
        brandAddressLayout = hasViews.internalFindViewById(R.id.brand_address_layout);
        searchIcon = ((ImageView) hasViews.internalFindViewById(R.id.search_icon));
        searchEditTextLayout = hasViews.internalFindViewById(R.id.search_edit_text_layout);
        searchEditText = ((EditText) hasViews.internalFindViewById(R.id.search_edit_text));
        searchClear = ((ImageView) hasViews.internalFindViewById(R.id.search_clear));
        addressEditText = ((EditText) hasViews.internalFindViewById(R.id.address_edit_text));
        addressIcon = ((ImageView) hasViews.internalFindViewById(R.id.address_icon));
        {
            // Each icon or button gets a click listener that only forwards to a parent method with
            // no arguments, so the clicked view is not passed on.
            if (facebookIcon != null) {
                facebookIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFacebook();
                    }
                });
            }
            if (vkIcon != null) {
                vkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openVk();
                    }
                });
            }
            if (instagramIcon != null) {
                instagramIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openInstagram();
                    }
                });
            }
            if (odnoklassnikiIcon != null) {
                odnoklassnikiIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openOdnoklassniki();
                    }
                });
            }
            if (twitterIcon != null) {
                twitterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTwitter();
                    }
                });
            }
            if (youtubeIcon != null) {
                youtubeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openYoutube();
                    }
                });
            }
            if (searchIcon != null) {
                searchIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectSearch();
                    }
                });
            }
            if (searchClear != null) {
                searchClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchClear();
                    }
                });
            }
            if (addressIcon != null) {
                addressIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectAddress();
                    }
                });
            }
            if (addressEditText != null) {
                addressEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addressEditText();
                    }
                });
            }
            if (guest_card != null) {
                guest_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickGuestCard();
                    }
                });
            }
            // Only the row position is forwarded; the list's id and view arguments are dropped, so
            // the parent method must map the position to its data.
            if (list != null) {
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ActivityBrand_.this.list(position);
                    }
                });
            }
        }
        {
            // The search field is looked up again as a TextView for the watcher; it is the same
            // view assigned to searchEditText above.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.search_edit_text));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Fires on every edit, including text set by code, so setting the field from
                    // the parent class also triggers onSearchTextChanged.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        ActivityBrand_.this.onSearchTextChanged(view, s);
                    }
                });
            }
        }
        // Runs after all views and listeners are in place, so initActivity may rely on every
        // non-null view field being set.
        initActivity();
    }

    /**
     * The toolbar home button is handled locally by home() and reports the event as consumed; any
     * other item is passed to the parent implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    /**
     * Each field is written only if its key is present, so a missing key leaves the field's
     * current value unchanged. For example, an intent carrying only "order" updates order and
     * leaves status as it was.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // getExtras returns null when the intent has no extras at all; nothing is injected then.
        if (extras_!= null) {
            if (extras_.containsKey(FROM_SPLASH_EXTRA)) {
                fromSplash = extras_.getBoolean(FROM_SPLASH_EXTRA);
            }
            if (extras_.containsKey(FROM_MAIN_BY_BACK_EXTRA)) {
                fromMainByBack = extras_.getBoolean(FROM_MAIN_BY_BACK_EXTRA);
            }
            if (extras_.containsKey(PROMO_ACTION_EXTRA)) {
                promoAction = extras_.getString(PROMO_ACTION_EXTRA);
            }
            if (extras_.containsKey(RESTAURANT_NAME_EXTRA)) {
                restaurantName = extras_.getString(RESTAURANT_NAME_EXTRA);
            }
            if (extras_.containsKey(RESTAURANT_NUMBER_EXTRA)) {
                restaurantNumber = extras_.getString(RESTAURANT_NUMBER_EXTRA);
            }
            if (extras_.containsKey(ORDER_EXTRA)) {
                order = extras_.getString(ORDER_EXTRA);
            }
            if (extras_.containsKey(STATUS_EXTRA)) {
                status = extras_.getString(STATUS_EXTRA);
            }
        }
    }

    /**
     * Any later setIntent call re-reads the extras, and keys absent from the new intent keep the
     * values from the earlier one.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Only request code 10895 is dispatched; resultCode and data are not checked, so
     * onResultAddress runs for that code whatever the outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10895:
                this.onResultAddress();
                break;
            default:
                break;
        }
    }

    /**
     * Each of the following overrides re-runs the parent method on the UI thread. Background code
     * can therefore call them directly to update views. Arguments are captured as final locals, so
     * lists are passed by reference, not copied.
     */
    @Override
    void checkRateDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.checkRateDialog();
            }
        }
                , 0);
    }

    @Override
    void onGetHistory(final int size) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.onGetHistory(size);
            }
        }
                , 0);
    }

    @Override
    void onRefreshAppSettings() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.onRefreshAppSettings();
            }
        }
                , 0);
    }

    /**
     * Because the call is deferred to the UI thread, the caller should not change _socialList
     * after passing it in, since the parent may read it later.
     */
    @Override
    void onLoadSocialList(final java.util.List<SocialItemModel> _socialList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.onLoadSocialList(_socialList);
            }
        }
                , 0);
    }

    @Override
    void onRefreshRestaurantsEventClick() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.onRefreshRestaurantsEventClick();
            }
        }
                , 0);
    }

    /**
     * onGetBrands, onGetFilterBrands, onGetBackBrands and onGetBrandsGeoLocation all follow the
     * same pattern: the list reaches the parent method on the UI thread.
     */
    @Override
    void onGetBrands(final java.util.List<Brand> brandList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.onGetBrands(brandList);
            }
        }
                , 0);
    }

    /**
     * The error dialog is shown on the UI thread even when the failure is reported from a
     * background task.
     */
    @Override
    void showErrorDialog(final boolean dataNotFound) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.showErrorDialog(dataNotFound);
            }
        }
                , 0);
    }

    @Override
    void onGetFilterBrands(final java.util.List<Brand> brandList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.onGetFilterBrands(brandList);
            }
        }
                , 0);
    }

    @Override
    void onGetBackBrands(final java.util.List<Brand> brandList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.onGetBackBrands(brandList);
            }
        }
                , 0);
    }

    @Override
    void onGetUpdateAccount(final Account account) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.onGetUpdateAccount(account);
            }
        }
                , 0);
    }

    /**
     * Public, unlike the other callbacks; it runs on the UI thread, so it can be called from the
     * background loadBanner path.
     */
    @Override
    public void startActivityMain(final java.util.List<Banner> banners, final boolean isNeedSplashLoad, final int isAction) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.startActivityMain(banners, isNeedSplashLoad, isAction);
            }
        }
                , 0);
    }

    @Override
    void onGetBrandsGeoLocation(final java.util.List<Brand> list) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrand_.super.onGetBrandsGeoLocation(list);
            }
        }
                , 0);
    }

    /**
     * Each of the following overrides returns at once and runs the parent method on
     * BackgroundExecutor, so the caller receives no result or exception and must not touch views
     * in that code except through the UI-thread callbacks above.
     */
    @Override
    void showOrderByPush(final int pushType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.showOrderByPush(pushType);
                } catch (Throwable e) {
                    // Any throwable, including errors, is passed to the process-wide default
                    // handler rather than being lost inside the executor's thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * refreshAppSettings runs in the background; its UI-side counterpart is the separately
     * overridden onRefreshAppSettings.
     */
    @Override
    void refreshAppSettings() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.refreshAppSettings();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadSocialList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.loadSocialList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * refreshRestaurants and refreshRestaurantsEventClick are both sent to the executor
     * separately; nothing here orders them relative to each other.
     */
    @Override
    void refreshRestaurants() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.refreshRestaurants();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void refreshRestaurantsEventClick() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.refreshRestaurantsEventClick();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * getBrands, getBackBrands, getSearchBrands and getBrandsGeoLocation each run in the
     * background, and none of them cancels an earlier call that is still running.
     */
    @Override
    void getBrands() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.getBrands();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void isURLReachable() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.isURLReachable();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The search string is captured when the call is made, so rapid typing can queue several
     * searches with different strings.
     */
    @Override
    void getSearchBrands(final String search) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.getSearchBrands(search);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getBackBrands() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.getBackBrands();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateAccountForStartCards() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.updateAccountForStartCards();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Both parameters are carried unchanged to the parent method and can be passed on to
     * startActivityMain later.
     */
    @Override
    void loadBanner(final boolean isNeedSplashLoad, final int isAction) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.loadBanner(isNeedSplashLoad, isAction);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * login runs off the UI thread like the other background operations; any exception it throws
     * goes to the default handler.
     */
    @Override
    void login() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.login();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getBrandsGeoLocation() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrand_.super.getBrandsGeoLocation();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder whose setters store extras under the same keys that injectExtras_ reads.
     * Extras are inherited from ActivityIntentBuilder.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * At most one of these two fields is set, according to the constructor used; a
         * Context-only builder leaves both null.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBrand_.class);
        }

        /**
         * The fragment's activity is used as the context, so the fragment must already be attached
         * or the builder gets a null context.
         */
        public IntentBuilder_(Fragment fragment) {
            super((Activity) fragment.getActivity(), ActivityBrand_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super((Activity) fragment.getActivity(), ActivityBrand_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in priority order: support fragment, then framework fragment, then an
         * Activity context. The result goes back to whichever of these started it.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive results, so this path starts the
                    // activity without a result and ignores requestCode.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned PostActivityStarter wraps the builder's context, which is used for any
            // follow-up step such as a transition.
            return new PostActivityStarter(context);
        }

        /**
         * Boolean extras are read with getBoolean, and the string extras below with getString; a
         * value stored under a different type would not be read back as intended.
         */
        public IntentBuilder_ fromSplash(boolean fromSplash) {
            return super.extra(FROM_SPLASH_EXTRA, fromSplash);
        }

        public IntentBuilder_ fromMainByBack(boolean fromMainByBack) {
            return super.extra(FROM_MAIN_BY_BACK_EXTRA, fromMainByBack);
        }

        public IntentBuilder_ promoAction(String promoAction) {
            return super.extra(PROMO_ACTION_EXTRA, promoAction);
        }

        public IntentBuilder_ restaurantName(String restaurantName) {
            return super.extra(RESTAURANT_NAME_EXTRA, restaurantName);
        }

        public IntentBuilder_ restaurantNumber(String restaurantNumber) {
            return super.extra(RESTAURANT_NUMBER_EXTRA, restaurantNumber);
        }

        public IntentBuilder_ order(String order) {
            return super.extra(ORDER_EXTRA, order);
        }

        /**
         * Each setter returns the builder so calls can be chained, for example
         * intent(ctx).order(id).status(s).start().
         */
        public IntentBuilder_ status(String status) {
            return super.extra(STATUS_EXTRA, status);
        }

    }

}
