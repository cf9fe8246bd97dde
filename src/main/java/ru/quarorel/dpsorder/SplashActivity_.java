/*
 * Extends SplashActivity with the wiring its annotations ask for: it copies intent extras into
 * fields, binds the splash image, moves chosen methods onto the main thread or a background
 * executor, and offers a builder for launch intents. In onCreate the extras are read and this
 * activity is registered as a view listener before the parent's onCreate runs. The later
 * setContentView call then fires onViewChanged, which binds the view and calls initActivity. Each
 * overridden worker method calls the parent version inside a task, so a caller on any thread gets
 * the parent's logic on the thread the wrapper picks. The builder writes extras under the same
 * keys that injectExtras_ reads back.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.Restaurant;

@SuppressLint("Registered")
public final class SplashActivity_ extends SplashActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_; if a key is renamed on only one side,
     * the value never arrives and the field keeps its default.
     */
    public static final String BRAND_CHANGE_EXTRA = "brandChange";
    public static final String ACTION_TO_SHOW_EXTRA = "actionToShow";
    public static final String ACTION_EXTRA = "action";
    public static final String EXPAND_ACTION_EXTRA = "expand_action";
    public static final String SHOW_EVENTS_EXTRA = "show_events";
    public static final String SELECTED_CUISINE_ID_EXTRA = "selectedCuisineId";
    /**
     * Notifier owned by this activity; it holds the listener registered in init_ and is fired by
     * every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this activity's notifier the current one sends the registration in init_ to it;
        // the previous notifier is put back straight after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before the parent's onCreate, so SplashActivity code run from there
        // already sees the passed flags and ids.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged through the notifier, so initActivity
        // runs after the parent's onCreate and once the splash view exists.
        setContentView(R.layout.splash);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the type the caller expects is taken as given, and a mismatch
        // throws ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the parent has set the content, so onViewChanged
        // always looks up views in the new hierarchy.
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
     * Entry points for the launch builder; the two fragment variants take their context from the
     * fragment's getActivity().
     */
    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    public static SplashActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SplashActivity_.IntentBuilder_(fragment);
    }

    public static SplashActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragmentSupport) {
        return new SplashActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must give R.id.splash to an ImageView; if that id is absent, the field
        // becomes null and initActivity still runs.
        splash = (ImageView) hasViews.internalFindViewById(R.id.splash);
        this.initActivity();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Without extras, every field keeps its default. With extras, only keys that are present
        // overwrite a field, so a later intent that lacks a key leaves the earlier value in place.
        if (extras_ != null) {
            if (extras_.containsKey(BRAND_CHANGE_EXTRA)) {
                brandChange = extras_.getBoolean(BRAND_CHANGE_EXTRA);
            }
            if (extras_.containsKey(ACTION_TO_SHOW_EXTRA)) {
                actionToShow = extras_.getInt(ACTION_TO_SHOW_EXTRA);
            }
            if (extras_.containsKey(ACTION_EXTRA)) {
                // action and selectedCuisineId are boxed Integers read through getSerializable, so
                // they can end up null where the int and boolean fields cannot.
                action = ((Integer) extras_.getSerializable(ACTION_EXTRA));
            }
            if (extras_.containsKey(EXPAND_ACTION_EXTRA)) {
                expand_action = extras_.getBoolean(EXPAND_ACTION_EXTRA);
            }
            if (extras_.containsKey(SHOW_EVENTS_EXTRA)) {
                show_events = extras_.getBoolean(SHOW_EVENTS_EXTRA);
            }
            if (extras_.containsKey(SELECTED_CUISINE_ID_EXTRA)) {
                selectedCuisineId = ((Integer) extras_.getSerializable(SELECTED_CUISINE_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent re-reads its extras, so for every key the new intent carries, the
        // fields follow that intent.
        this.injectExtras_();
    }

    @Override
    public void onCheckForceUpdates() {
        // Queues the parent's onCheckForceUpdates on the main thread with no delay, so background
        // code can call it directly.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.onCheckForceUpdates();
            }
        }, 0);
    }

    @Override
    void onUrgentRequestsCompleted() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.onUrgentRequestsCompleted();
            }
        }, 0);
    }

    @Override
    void firstBrandStart() {
        // Runs the parent's firstBrandStart on the main thread after a 1000 ms delay, so that code
        // starts no sooner than one second after this call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.firstBrandStart();
            }
        }, 1000);
    }

    @Override
    void firstKitchenStart() {
        // Uses the same 1000 ms main-thread delay as firstBrandStart.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.firstKitchenStart();
            }
        }, 1000);
    }

    @Override
    public void startActivityMain(@Nullable final List<Banner> bannersToShow) {
        // bannersToShow is final so the Runnable can capture it; the list reaches the parent as
        // passed, null included.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.startActivityMain(bannersToShow);
            }
        }, 0);
    }

    @Override
    void checkRateDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.checkRateDialog();
            }
        }, 0);
    }

    @Override
    void showErrorDialog(final boolean isNetworkError) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showErrorDialog(isNetworkError);
            }
        }, 0);
    }

    @Override
    void onLoadCity(final List<CityModel> cities) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.onLoadCity(cities);
            }
        }, 0);
    }

    @Override
    void onLoadRestaurants(final List<Restaurant> savedRestaurants) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.onLoadRestaurants(savedRestaurants);
            }
        }, 0);
    }

    @Override
    void getMenuForNonMultiBrand() {
        // Runs the parent's menu loading as a BackgroundExecutor task with no delay, off the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.getMenuForNonMultiBrand();
                } catch (Throwable e) {
                    // Any Throwable from the parent's work goes to the default uncaught-exception
                    // handler, so a failure surfaces as it would on an ordinary thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void urgentRequests() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.urgentRequests();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkForceUpdates() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.checkForceUpdates();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void requestCityForMultibrand() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.requestCityForMultibrand();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void checkAnonymousEnter() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.checkAnonymousEnter();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void setFirebasePlayerId() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.setFirebasePlayerId();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadBanner() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.loadBanner();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadMenu() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.loadMenu();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void isURLReachable(final Context context) {
        // context is captured as final and handed unchanged to the parent's isURLReachable on the
        // worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.isURLReachable(context);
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
                    SplashActivity_.super.login();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadCity() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.loadCity();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadRestaurants() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.loadRestaurants();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch Intent for SplashActivity_; every setter below stores its value under the
     * key that injectExtras_ reads.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_> {

        /**
         * At most one of these two fields is set, each by its matching constructor; startForResult
         * checks them to decide who starts the activity.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, since getActivity() supplies the builder's context.
            super(fragment.getActivity(), SplashActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context;
            // any other context starts the activity with startActivity, and the requestCode is not
            // used on that path.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra and returns the builder for chaining; for example,
         * intent(ctx).brandChange(true).actionToShow(3) carries brandChange=true and
         * actionToShow=3 into the new activity.
         */
        public SplashActivity_.IntentBuilder_ brandChange(boolean brandChange) {
            return super.extra(BRAND_CHANGE_EXTRA, brandChange);
        }

        public SplashActivity_.IntentBuilder_ actionToShow(int actionToShow) {
            return super.extra(ACTION_TO_SHOW_EXTRA, actionToShow);
        }

        public SplashActivity_.IntentBuilder_ action(Integer action) {
            return super.extra(ACTION_EXTRA, action);
        }

        public SplashActivity_.IntentBuilder_ expand_action(boolean expand_action) {
            return super.extra(EXPAND_ACTION_EXTRA, expand_action);
        }

        public SplashActivity_.IntentBuilder_ show_events(boolean show_events) {
            return super.extra(SHOW_EVENTS_EXTRA, show_events);
        }

        public SplashActivity_.IntentBuilder_ selectedCuisineId(Integer selectedCuisineId) {
            return super.extra(SELECTED_CUISINE_ID_EXTRA, selectedCuisineId);
        }

    }

}
