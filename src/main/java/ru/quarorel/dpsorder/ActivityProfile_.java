/*
 * Subclass of ActivityProfile that fills in its bindings. It loads the titles_profile array before
 * the base onCreate, binds pager, tabs and profile_name once a layout is set, then calls
 * initActivity. setAnonymous and unbindOSPlayerId are overridden to run the base versions on
 * BackgroundExecutor, and any throwable goes to the default uncaught-exception handler.
 * IntentBuilder_ builds Intents for this class and starts it from a context, a platform fragment
 * or a support fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;

public final class ActivityProfile_
    extends ActivityProfile
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped so init_'s registration targets this activity, and
        // restored after the base onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which binds the views and then runs initActivity.
        setContentView(ru.quarorel.dpsorder.R.layout.activity_profile_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loaded before super.onCreate and before initActivity, so getPageTitle always finds the
        // array filled.
        titles_profile = resources_.getStringArray(R.array.titles_profile);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView reruns initActivity, which appends to fragmentList, so the layout
        // should be set once.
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

    public static ActivityProfile_.IntentBuilder_ intent(Context context) {
        return new ActivityProfile_.IntentBuilder_(context);
    }

    public static ActivityProfile_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityProfile_.IntentBuilder_(supportFragment);
    }

    public static ActivityProfile_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityProfile_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        tabs = ((PagerSlidingTabStrip) hasViews.internalFindViewById(R.id.tabs));
        profile_name = ((TextView) hasViews.internalFindViewById(R.id.profile_name));
        // Called only after all three views are assigned, since initActivity uses each of them.
        initActivity();
    }

    @Override
    void setAnonymous() {
        // Returns at once; the base method runs on an executor thread with zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityProfile_.super.setAnonymous();
                } catch (Throwable e) {
                    // Any throwable from the base method goes to the default uncaught-exception
                    // handler on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void unbindOSPlayerId(final String apiKey) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // apiKey is declared final so the anonymous task can capture it.
                    ActivityProfile_.super.unbindOSPlayerId(apiKey);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityProfile_.IntentBuilder_>
    {

        /**
         * At most one is set by the chosen constructor; both stay null for a Context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityProfile_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityProfile_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityProfile_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Same dispatch order as elsewhere: support fragment, platform fragment, Activity
            // context, then plain startActivity with no request code.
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
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

    }

}
