/*
 * Subclass of ActivityPromocode that supplies its screen wiring. onCreate sets the
 * activity_promocode layout, and that makes onViewChanged look up the five text views, attach
 * share() to the share button and then call initActivity. loadPromocode is moved onto a background
 * task and onLoadPromocode onto the main thread, so the base code can fetch data off the main
 * thread and then touch views from the result. The static intent methods return a builder that
 * starts this screen from a context, a platform fragment or a support fragment.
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

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AppSettings;

public final class ActivityPromocode_
    extends ActivityPromocode
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; every setContentView overload reports view changes through
     * it to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must register this activity while its own notifier is the current one, so it runs
        // between the swap and the restore. The layout is set only after super.onCreate, and that
        // is what fires onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_promocode);
    }

    /**
     * Lookup that onViewChanged uses through the HasViews interface.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload calls super first, so the views exist by the time listeners are told to look
     * them up.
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

    public static ActivityPromocode_.IntentBuilder_ intent(Context context) {
        return new ActivityPromocode_.IntentBuilder_(context);
    }

    public static ActivityPromocode_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityPromocode_.IntentBuilder_(fragment);
    }

    public static ActivityPromocode_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityPromocode_.IntentBuilder_(supportFragment);
    }

    /**
     * Runs after each setContentView. A layout without the share button just gets no click
     * handler. initActivity is called last, once every field is bound, so it can use them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        promocode_title = ((TextView) hasViews.internalFindViewById(R.id.promocode_title));
        promocode_text = ((TextView) hasViews.internalFindViewById(R.id.promocode_text));
        promocode_value = ((TextView) hasViews.internalFindViewById(R.id.promocode_value));
        promocode_bonus = ((TextView) hasViews.internalFindViewById(R.id.promocode_bonus));
        promocode_help = ((TextView) hasViews.internalFindViewById(R.id.promocode_help));
        View view_share_btn = hasViews.internalFindViewById(R.id.share_btn);
        if (view_share_btn!= null) {
            view_share_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPromocode_.this.share();
                }

            }
            );
        }
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up item is handled here: it goes to home() and the event is consumed. Any other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onLoadPromocode(final AppSettings appSettings, final Account account) {
        // Posts the base method to the main thread with no delay, so it can be called from the
        // background task that loadPromocode starts.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityPromocode_.super.onLoadPromocode(appSettings, account);
            }

        }, 0);
    }

    @Override
    void loadPromocode() {
        // Runs the base method on the background executor. Anything it throws is passed to the
        // default uncaught-exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityPromocode_.super.loadPromocode();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Intent builder whose startForResult picks how to start, in this order: support fragment,
     * platform fragment, an Activity context, otherwise a plain start.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityPromocode_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityPromocode_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context; the fragment itself is kept so
            // the result is delivered to it.
            super(fragment.getActivity(), ActivityPromocode_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityPromocode_.class);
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
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
