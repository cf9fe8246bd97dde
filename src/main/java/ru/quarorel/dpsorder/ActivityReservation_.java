/*
 * Wraps the reservation screen so that, once the layout is set, its fields are bound, taps on
 * restaurant, date and send call chooseRestaurant, chooseDate and send, and initActivity runs.
 * onCreate registers this activity on its own view-change notifier, and each setContentView
 * overload then fires onViewChanged, which does the binding. sendReservation is moved onto a
 * background thread and onSendReservation back onto the main thread. The static intent methods
 * return a builder that starts this activity from a context, a framework fragment or a support
 * fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.BookingResponse;

public final class ActivityReservation_
    extends ActivityReservation
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; every setContentView call fires onViewChanged through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is a static slot: swapping in this activity's own one lets init_ register
        // on it, and the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier is restored, which still works because setContentView
        // notifies through the instance field; this call is what triggers onViewChanged.
        setContentView(R.layout.activity_reservation);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so setting the content view again rebinds the fields and runs
        // initActivity again.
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

    public static ActivityReservation_.IntentBuilder_ intent(Context context) {
        return new ActivityReservation_.IntentBuilder_(context);
    }

    public static ActivityReservation_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityReservation_.IntentBuilder_(fragment);
    }

    public static ActivityReservation_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityReservation_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups go through findViewById, so an id absent from the layout leaves its field null
        // and the matching listener below is skipped.
        restaurant = ((TextView) hasViews.internalFindViewById(R.id.restaurant));
        date = ((TextView) hasViews.internalFindViewById(R.id.date));
        guests = ((EditText) hasViews.internalFindViewById(R.id.guests));
        name = ((EditText) hasViews.internalFindViewById(R.id.name));
        phone = ((EditText) hasViews.internalFindViewById(R.id.phone));
        comment = ((EditText) hasViews.internalFindViewById(R.id.comment));
        View view_send = hasViews.internalFindViewById(R.id.send);
        if (restaurant!= null) {
            restaurant.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReservation_.this.chooseRestaurant();
                }

            }
            );
        }
        if (date!= null) {
            date.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReservation_.this.chooseDate();
                }

            }
            );
        }
        if (view_send!= null) {
            view_send.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityReservation_.this.send();
                }

            }
            );
        }
        // Called only after the fields and listeners are in place.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar home item is handled here and reported as consumed; every other item
        // goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onSendReservation(final BookingResponse response) {
        // Posts the base handler to the main thread with no delay, so it can touch views whatever
        // thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityReservation_.super.onSendReservation(response);
            }

        }, 0);
    }

    @Override
    void sendReservation(final String name, final String phone, final String time, final int guests, final int restaurantId, final String comment) {
        // The base request runs on a background executor thread; any throwable is passed to the
        // default uncaught-exception handler instead of ending inside the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityReservation_.super.sendReservation(name, phone, time, guests, restaurantId, comment);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builder for the Intent that opens this activity; the constructor used decides which
     * component startForResult launches from.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityReservation_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityReservation_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityReservation_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityReservation_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then framework fragment, then an Activity context,
            // so the result comes back to whoever created the builder.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive results, so the activity is started
                        // without the request code and no result is delivered.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned for chaining after the launch, bound to the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
