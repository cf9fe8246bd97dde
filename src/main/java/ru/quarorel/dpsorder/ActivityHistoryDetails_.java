/*
 * Extends ActivityHistoryDetails with the wiring its annotations ask for: it reads the itemId
 * extra, binds the views once the layout is set, hooks the repeat button and the Up item, and
 * moves refreshHistory to a background executor and onRefreshHistory to the UI thread. onCreate
 * installs its own view-change notifier while the base onCreate runs and then sets the layout.
 * setContentView notifies the listener, and its onViewChanged binds the fields and calls
 * initActivity. The static intent() methods return a builder that puts itemId into the intent and
 * starts this class.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityHistoryDetails_
    extends ActivityHistoryDetails
    implements HasViews, OnViewChangedListener
{

    /**
     * Key of the extra read by injectExtras_ and written by IntentBuilder_.itemId; both sides must
     * use the same string.
     */
    public final static String ITEM_ID_EXTRA = "itemId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // itemId is injected before the views exist, so initActivity finds the order.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ registers this activity with the notifier swapped in on the line above, so the
        // notify in setContentView below reaches onViewChanged.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so registrations made later elsewhere are
        // not tied to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_history_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the content is in place; a second call rebinds every
        // field and runs initActivity again.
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

    public static ActivityHistoryDetails_.IntentBuilder_ intent(Context context) {
        return new ActivityHistoryDetails_.IntentBuilder_(context);
    }

    public static ActivityHistoryDetails_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityHistoryDetails_.IntentBuilder_(fragment);
    }

    public static ActivityHistoryDetails_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityHistoryDetails_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; only the repeat button is checked
        // before use.
        order_number = ((TextView) hasViews.internalFindViewById(R.id.order_number));
        date = ((TextView) hasViews.internalFindViewById(R.id.date));
        status = ((TextView) hasViews.internalFindViewById(R.id.status));
        address = ((TextView) hasViews.internalFindViewById(R.id.address));
        details_list = ((ListView) hasViews.internalFindViewById(R.id.details_list));
        View view_repeat_order = hasViews.internalFindViewById(R.id.repeat_order);
        if (view_repeat_order!= null) {
            view_repeat_order.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityHistoryDetails_.this.repeatOrder();
                }

            }
            );
        }
        // initActivity runs last, after every field is bound, because showOrder writes to them.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Without the extra itemId stays 0, which matches no stored order.
        if (extras_ != null) {
            // containsKey keeps the earlier id when a replacement intent lacks the extra.
            if (extras_.containsKey(ITEM_ID_EXTRA)) {
                itemId = extras_.getInt(ITEM_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent only re-reads itemId; the screen shows the new id the next time
        // showOrder runs, for example after a status refresh.
        injectExtras_();
    }

    @Override
    void onRefreshHistory(final boolean reloaded, final int status) {
        // Posts the base method to the main thread with no delay, so the result from the worker
        // thread can touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityHistoryDetails_.super.onRefreshHistory(reloaded, status);
            }

        }, 0);
    }

    @Override
    void refreshHistory(final int status) {
        // Runs the base refreshHistory off the main thread, so its network call does not block the
        // UI.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityHistoryDetails_.super.refreshHistory(status);
                } catch (Throwable e) {
                    // Anything thrown in the task is passed to the default uncaught-exception
                    // handler on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityHistoryDetails_.IntentBuilder_>
    {

        /**
         * The constructor that is used sets at most one of the two fragment fields; startForResult
         * tries the support fragment first, then the platform one, then the context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityHistoryDetails_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityHistoryDetails_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityHistoryDetails_.class);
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
                        // A context that is not an activity cannot take a result, so the screen
                        // starts plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityHistoryDetails_.IntentBuilder_ itemId(int itemId) {
            // Stores the order id under ITEM_ID_EXTRA, which injectExtras_ reads once the screen
            // starts.
            return super.extra(ITEM_ID_EXTRA, itemId);
        }

    }

}
