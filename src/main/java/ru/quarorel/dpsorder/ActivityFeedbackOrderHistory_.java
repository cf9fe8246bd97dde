/*
 * Lets the order-history screen build itself. onCreate makes this activity's notifier current
 * while ActivityFeedbackOrderHistory creates, then sets the feedback_order_history layout; the
 * setContentView override binds list and empty and runs init. Calls to onGetHistory are re-posted
 * so that the superclass body runs on the main thread, whatever thread called it. The nested
 * builder starts the screen for a result from an activity, a platform fragment, a support fragment
 * or a plain context.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Subclass of ActivityFeedbackOrderHistory that binds the list, maps the Up button to home() and
 * posts onGetHistory to the main thread. ActivityFeedback starts it for a result through intent().
 */
public final class ActivityFeedbackOrderHistory_ extends ActivityFeedbackOrderHistory implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ registers with the current notifier, so this instance's notifier is made current
        // before it and the previous one is put back after super.onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the restore, through the override below, so that the notification reaches this
        // activity's listener.
        setContentView(R.layout.feedback_order_history);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: T is taken from the caller, so a wrong type shows up as a
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the content binds list and empty again and runs
        // init again.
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

    public static ActivityFeedbackOrderHistory_.IntentBuilder_ intent(Context context) {
        return new ActivityFeedbackOrderHistory_.IntentBuilder_(context);
    }

    public static ActivityFeedbackOrderHistory_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityFeedbackOrderHistory_.IntentBuilder_(fragment);
    }

    public static ActivityFeedbackOrderHistory_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityFeedbackOrderHistory_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = (StickyListHeadersListView) hasViews.internalFindViewById(R.id.list);
        empty = (TextView) hasViews.internalFindViewById(R.id.empty);
        // init sets the adapter on list, so it runs after binding.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up item is handled here; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onGetHistory() {
        // The superclass body always runs through UiThreadExecutor on the main thread, so the list
        // can be updated there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityFeedbackOrderHistory_.super.onGetHistory();
            }
        }, 0);
    }

    /**
     * Holds at most one fragment, set by the constructor that was used.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityFeedbackOrderHistory_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityFeedbackOrderHistory_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityFeedbackOrderHistory_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityFeedbackOrderHistory_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment; either one receives
            // the result in its own onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an activity cannot receive a result, so the request
                    // code is dropped and the screen is only started.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
