/*
 * Wires ActivityRestaurantChoose up at runtime. It copies the three boolean extras into the
 * inherited fields, binds the list view once a layout is set and then calls initActivity. By
 * overriding loadRestaurants and onLoadRestaurants, it runs the loading on a background executor
 * and the display on the UI thread. The nested IntentBuilder_ lets callers set the same extras by
 * name and start the screen for a result from an activity, a platform fragment or a support
 * fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Restaurant;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class ActivityRestaurantChoose_ extends ActivityRestaurantChoose
    implements HasViews, OnViewChangedListener
{

    /**
     * These key strings are the same ones injectExtras_ reads and the IntentBuilder_ setters
     * write.
     */
    public final static String ADD_ALL_RESTAURANT_ITEM_EXTRA = "addAllRestaurantItem";
    public final static String FROM_ACTIVITY_DELIVERY_EXTRA = "fromActivityDelivery";
    public final static String FROM_ACTIVITY_RESERVATION_EXTRA = "fromActivityReservation";
    /**
     * Carries the listeners registered during onCreate and notifies them each time a content view
     * is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Order matters here: the notifier is swapped in, this activity is registered and the extras
     * are injected before super.onCreate runs. The call to setContentView at the end then fires
     * onViewChanged, which binds the list and calls initActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_restaurant_choose);

    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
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

    public static ActivityRestaurantChoose_.IntentBuilder_ intent(Context context) {
        return new ActivityRestaurantChoose_.IntentBuilder_(context);
    }

    public static ActivityRestaurantChoose_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityRestaurantChoose_.IntentBuilder_(fragment);
    }

    public static ActivityRestaurantChoose_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityRestaurantChoose_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((StickyListHeadersListView) hasViews.internalFindViewById(R.id.list));
        initActivity();
    }

    /**
     * A key that is absent leaves its field unchanged, which is false unless an earlier intent set
     * it.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("addAllRestaurantItem")) {
                addAllRestaurantItem = extras_.getBoolean("addAllRestaurantItem");
            }
            if (extras_.containsKey("fromActivityDelivery")) {
                fromActivityDelivery = extras_.getBoolean("fromActivityDelivery");
            }
            if (extras_.containsKey("fromActivityReservation")) {
                fromActivityReservation = extras_.getBoolean("fromActivityReservation");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onLoadRestaurants(final List<Restaurant> rawRestaurantsList) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ActivityRestaurantChoose_.super.onLoadRestaurants(rawRestaurantsList);
            }
        }, 0);
    }

    @Override
    public void loadRestaurants() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ActivityRestaurantChoose_.super.loadRestaurants();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the launch intent; each setter stores a boolean extra under the key that
     * injectExtras_ reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityRestaurantChoose_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityRestaurantChoose_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityRestaurantChoose_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityRestaurantChoose_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityRestaurantChoose_.IntentBuilder_ addAllRestaurantItem(boolean addAllRestaurantItem) {
            return super.extra("addAllRestaurantItem", addAllRestaurantItem);
        }

        public ActivityRestaurantChoose_.IntentBuilder_ fromActivityDelivery(boolean fromActivityDelivery) {
            return super.extra("fromActivityDelivery", fromActivityDelivery);
        }

        public ActivityRestaurantChoose_.IntentBuilder_ fromActivityReservation(boolean fromActivityReservation) {
            return super.extra("fromActivityReservation", fromActivityReservation);
        }

    }

}
