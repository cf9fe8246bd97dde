/*
 * Wires ActivityBrandOldDesign up and moves its threaded methods onto other threads. onCreate
 * swaps in its own view notifier, registers itself and copies the launch extras into the base
 * fields, then runs the base onCreate, restores the previous notifier and sets the layout. Setting
 * the layout fires onViewChanged, which binds the list, layout and splash views and then calls
 * initActivity. The UI-thread overrides post the base call to the main thread, and the background
 * overrides hand it to BackgroundExecutor, so none of them waits for the work. IntentBuilder_
 * writes the extras under the constants below and starts the screen.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import java.util.List;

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

/**
 * Subclass of ActivityBrandOldDesign that injects the launch and push extras, binds the brand
 * list and moves the annotated methods onto the main thread or a background pool. Start it through
 * intent() so the extras are written under the keys injectExtras_ reads.
 */
public final class ActivityBrandOldDesign_ extends ActivityBrandOldDesign implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by IntentBuilder_ and injectExtras_. They are the same keys ActivityBrand_
     * uses, so SplashActivity can forward one launch intent to either screen.
     */
    public final static String FROM_SPLASH_EXTRA = "fromSplash";
    public final static String FROM_MAIN_BY_BACK_EXTRA = "fromMainByBack";
    public final static String STATUS_EXTRA = "status";
    public final static String ORDER_EXTRA = "order";
    public final static String PROMO_ACTION_EXTRA = "promo_action";
    public final static String RESTAURANT_NAME_EXTRA = "restaurant_name";
    public final static String RESTAURANT_NUMBER_EXTRA = "restaurant_number";
    /**
     * Notifier owned by this instance. onCreate makes it the shared current notifier only while
     * init_ registers the listener, and every setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are injected before super.onCreate, so ActivityBrandOldDesign.onCreate already
        // sees them.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while onViewChangedNotifier_ is the current notifier, because
        // registerOnViewChangedListener attaches to whichever notifier is current.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so registrations made after this point
        // do not land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the base onCreate runs before any view field is bound.
        // This overload then triggers onViewChanged and therefore initActivity.
        setContentView(R.layout.activity_brand_old_design);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller expects. An id missing from the layout gives
        // null, and a view of the wrong type fails only at the caller's own cast.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the layout is in place. Because of this, every call to any overload, later
        // ones included, rebinds the view fields and runs initActivity again.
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
     * Static entry points. Each builder targets ActivityBrandOldDesign_ itself, so the extras it
     * sets are injected when the screen starts.
     */
    public static ActivityBrandOldDesign_.IntentBuilder_ intent(Context context) {
        return new ActivityBrandOldDesign_.IntentBuilder_(context);
    }

    public static ActivityBrandOldDesign_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBrandOldDesign_.IntentBuilder_(fragment);
    }

    public static ActivityBrandOldDesign_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityBrandOldDesign_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = (ListView) hasViews.internalFindViewById(R.id.list);
        // Assigned without a cast, so the type comes from the declared type of the mainLayout
        // field.
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        splash = (ImageView) hasViews.internalFindViewById(R.id.splash);
        // A layout without R.id.list leaves list null and skips the listener, but initActivity is
        // still called below.
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is forwarded; header and footer rows are counted in it.
                    ActivityBrandOldDesign_.this.list(position);
                }
            });
        }
        // Runs last, after every field is bound and the item listener is attached.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up button goes to home() and is consumed. Every other item falls
        // through to the base activity's handling.
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each key is read only when present, so an absent extra leaves the field as it is.
     */
    private void injectExtras_() {
        // getExtras returns null for an intent with no extras. In that case every field keeps its
        // declared or previously injected value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(FROM_SPLASH_EXTRA)) {
                // The key is known to be present here, yet a non-boolean value stored under it
                // still reads as false.
                fromSplash = extras_.getBoolean(FROM_SPLASH_EXTRA);
            }
            if (extras_.containsKey(FROM_MAIN_BY_BACK_EXTRA)) {
                fromMainByBack = extras_.getBoolean(FROM_MAIN_BY_BACK_EXTRA);
            }
            if (extras_.containsKey(STATUS_EXTRA)) {
                status = extras_.getString(STATUS_EXTRA);
            }
            if (extras_.containsKey(ORDER_EXTRA)) {
                order = extras_.getString(ORDER_EXTRA);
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
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The base call comes first so injectExtras_ reads the new intent. Any key the new intent
        // lacks keeps the value injected from the earlier one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void checkRateDialog() {
        // Posts the base call to the main thread with no delay. The override returns at once, and
        // the base method runs on a later pass of the main loop.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrandOldDesign_.super.checkRateDialog();
            }
        }, 0L);
    }

    @Override
    void onGetHistory(final int orderId) {
        // Same posting as checkRateDialog; the captured orderId reaches the base method on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrandOldDesign_.super.onGetHistory(orderId);
            }
        }, 0L);
    }

    @Override
    void onGetBrands(final List<Brand> brands) {
        // Lets a caller on any thread hand over the brand list. Only the reference is captured, so
        // changes made to the list before the post runs are what the base method sees.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrandOldDesign_.super.onGetBrands(brands);
            }
        }, 0L);
    }

    @Override
    void onGetUpdateAccount(final Account account) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrandOldDesign_.super.onGetUpdateAccount(account);
            }
        }, 0L);
    }

    @Override
    public void startActivityMain(final List<Banner> banners, final boolean isSplashLoad, final int action) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBrandOldDesign_.super.startActivityMain(banners, isSplashLoad, action);
            }
        }, 0L);
    }

    @Override
    void showOrderByPush(final int orderId) {
        // Runs the base method on BackgroundExecutor's pool instead of on the caller's thread; the
        // override returns without waiting.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrandOldDesign_.super.showOrderByPush(orderId);
                } catch (Throwable e) {
                    // Anything the base method throws, errors included, goes to the default
                    // uncaught handler rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadSocialList() {
        // Same background hand-off as showOrderByPush.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrandOldDesign_.super.loadSocialList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void refreshRestaurants() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrandOldDesign_.super.refreshRestaurants();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getBrands() {
        // Same hand-off. The base method runs off the main thread here, so its results must reach
        // views through the posting overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrandOldDesign_.super.getBrands();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateAccountForStartCards() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrandOldDesign_.super.updateAccountForStartCards();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadBanner(final boolean isSplashLoad, final int action) {
        // isSplashLoad and action are captured as finals and passed unchanged to the base
        // loadBanner.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrandOldDesign_.super.loadBanner(isSplashLoad, action);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void login() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBrandOldDesign_.super.login();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder over ActivityIntentBuilder. Each setter stores one extra under the key
     * injectExtras_ reads and returns the builder for chaining.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityBrandOldDesign_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBrandOldDesign_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The platform fragment's activity serves as the context. The fragment itself is kept
            // so that startForResult delivers the result to it.
            super(fragment.getActivity(), ActivityBrandOldDesign_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityBrandOldDesign_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then the context. A
            // context that is not an Activity starts the screen with no result channel, so
            // requestCode goes unused there.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            // The PostActivityStarter is built on the context in every branch, the fragment ones
            // included.
            return new PostActivityStarter(context);
        }

        public ActivityBrandOldDesign_.IntentBuilder_ fromSplash(boolean fromSplash) {
            // If a setter is never called, its key is left out, and the matching activity field
            // keeps its default.
            return super.extra(FROM_SPLASH_EXTRA, fromSplash);
        }

        public ActivityBrandOldDesign_.IntentBuilder_ fromMainByBack(boolean fromMainByBack) {
            return super.extra(FROM_MAIN_BY_BACK_EXTRA, fromMainByBack);
        }

        public ActivityBrandOldDesign_.IntentBuilder_ status(String status) {
            return super.extra(STATUS_EXTRA, status);
        }

        public ActivityBrandOldDesign_.IntentBuilder_ order(String order) {
            return super.extra(ORDER_EXTRA, order);
        }

        public ActivityBrandOldDesign_.IntentBuilder_ promoAction(String promoAction) {
            return super.extra(PROMO_ACTION_EXTRA, promoAction);
        }

        public ActivityBrandOldDesign_.IntentBuilder_ restaurantName(String restaurantName) {
            return super.extra(RESTAURANT_NAME_EXTRA, restaurantName);
        }

        public ActivityBrandOldDesign_.IntentBuilder_ restaurantNumber(String restaurantNumber) {
            return super.extra(RESTAURANT_NUMBER_EXTRA, restaurantNumber);
        }

    }

}
