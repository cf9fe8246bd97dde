/*
 * Wires ActivityFeedback's form to feedback_layout. onCreate makes this activity's notifier
 * current during the superclass's creation and then sets the layout; the setContentView override
 * fires onViewChanged. onViewChanged looks up the form's views, attaches five click handlers and
 * calls initActivity last. sendFeedBack and isURLReachable run on a background executor, while
 * onSendFeedBack and showErrorDialog are posted to the main thread. The nested builder starts the
 * screen for a result from an activity or either kind of fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Rating;
import ru.quarorel.dpsorder.server.model.RatingResponse;

/**
 * Subclass of ActivityFeedback that binds the form, attaches the click handlers and moves the
 * send and the reachability probe off the main thread. Start it through intent().
 */
public final class ActivityFeedback_ extends ActivityFeedback implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with the current notifier, so this instance's notifier is made current
        // first and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout through the override below is what triggers the binding.
        setContentView(R.layout.feedback_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; T follows the type the caller expects.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so replacing the content binds the form again and repeats
        // initActivity.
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

    public static ActivityFeedback_.IntentBuilder_ intent(Context context) {
        return new ActivityFeedback_.IntentBuilder_(context);
    }

    public static ActivityFeedback_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityFeedback_.IntentBuilder_(fragment);
    }

    public static ActivityFeedback_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityFeedback_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        buttonApply = (Button) hasViews.internalFindViewById(R.id.buttonApply);
        self_carry_case = (LinearLayout) hasViews.internalFindViewById(R.id.self_carry_case);
        delivery_case = (LinearLayout) hasViews.internalFindViewById(R.id.delivery_case);
        // care_la and deliveryLayout take no cast, because T is inferred from the types of the
        // fields they are assigned to.
        care_la = hasViews.internalFindViewById(R.id.care_la);
        deliveryLayout = hasViews.internalFindViewById(R.id.delivery_la);
        self_carry = (ImageView) hasViews.internalFindViewById(R.id.self_carry);
        delivery = (ImageView) hasViews.internalFindViewById(R.id.delivery);
        phone = (EditText) hasViews.internalFindViewById(R.id.phone);
        name = (EditText) hasViews.internalFindViewById(R.id.name);
        rate_edit_text = (EditText) hasViews.internalFindViewById(R.id.rate_edit_text);
        chooseRestaurantTitle = (TextView) hasViews.internalFindViewById(R.id.choose_restaurant);
        restaurants = (TextView) hasViews.internalFindViewById(R.id.restaurants);
        self_carry_text = (TextView) hasViews.internalFindViewById(R.id.self_carry_text);
        delivery_text = (TextView) hasViews.internalFindViewById(R.id.delivery_text);
        rate_text_service = (TextView) hasViews.internalFindViewById(R.id.rate_text_service);
        rate_text_kitchen = (TextView) hasViews.internalFindViewById(R.id.rate_text_kitchen);
        order = (TextView) hasViews.internalFindViewById(R.id.order);
        ratingService = (RatingBar) hasViews.internalFindViewById(R.id.ratingService);
        ratingKitchen = (RatingBar) hasViews.internalFindViewById(R.id.ratingKitchen);
        ratingKitchenLayout = (LinearLayout) hasViews.internalFindViewById(R.id.ratingKitchenLayout);
        // These two views are looked up only to attach listeners and are not kept in fields.
        View view_self_carry_la = hasViews.internalFindViewById(R.id.self_carry_la);
        View view_button = hasViews.internalFindViewById(R.id.button);
        // Each listener is attached only when its view exists, so a layout without that id leaves
        // the action unwired.
        if (deliveryLayout != null) {
            deliveryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityFeedback_.this.deliveryPositionClick();
                }
            });
        }
        if (view_self_carry_la != null) {
            view_self_carry_la.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityFeedback_.this.selfCarryPositionClick();
                }
            });
        }
        if (view_button != null) {
            view_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view with id button calls onButtonClick, which is a different handler
                    // from buttonApply, reached through the buttonApply view below.
                    ActivityFeedback_.this.onButtonClick();
                }
            });
        }
        if (restaurants != null) {
            restaurants.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityFeedback_.this.chooseRestaurant();
                }
            });
        }
        if (buttonApply != null) {
            buttonApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityFeedback_.this.buttonApply();
                }
            });
        }
        // Runs last: initActivity uses the fields bound above.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up calls home() and consumes the event; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void showErrorDialog(final boolean canReach) {
        // Whatever thread calls it, the superclass body runs on the main thread with the captured
        // flag.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.showErrorDialog(canReach);
            }
        }, 0);
    }

    @Override
    void onSendFeedBack(final RatingResponse response) {
        // The response is captured as a final variable and handed to the superclass body on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedback_.super.onSendFeedBack(response);
            }
        }, 0);
    }

    @Override
    void isURLReachable(final Context context) {
        // The probe runs on the library's background executor; a throwable from it goes to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityFeedback_.super.isURLReachable(context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendFeedBack(final Rating rating) {
        // The send runs off the main thread with the captured rating, and failures are passed to
        // the default handler in the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityFeedback_.super.sendFeedBack(rating);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Holds at most one fragment, set by the constructor that was used.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityFeedback_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityFeedback_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityFeedback_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityFeedback_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment; either one gets the
            // result in its own onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A plain context cannot receive a result, so the screen is only started and
                    // the request code is dropped.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
