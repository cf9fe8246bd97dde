/*
 * Generated AndroidAnnotations subclass that supplies ActivityAboutApp's runtime wiring. onCreate
 * installs this activity's notifier while the listener registers, restores the previous one, and
 * then sets the layout. The setContentView overloads call notifyViewChanged, which leads to
 * onViewChanged. That method looks up the views, attaches click listeners to the parent's handlers
 * and finally runs initActivity. onOptionsItemSelected routes the home button to home(), and the
 * nested IntentBuilder_ builds and starts intents for this screen from a Context or from either
 * fragment type.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityAboutApp_
    extends ActivityAboutApp
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. It collects the listener registered in init_ and is the notifier the
     * setContentView overrides fire.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier and returns the old one, so the
        // registration in init_ lands on this activity's notifier. The old one is put back right
        // after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so view lookup and initActivity both
        // happen inside onCreate.
        setContentView(R.layout.activity_about_app);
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
        // super runs first so the views exist by the time listeners are notified. The other two
        // overloads keep the same order.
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
     * Usage: ActivityAboutApp_.intent(context).start() opens the screen. The fragment overloads
     * exist so a fragment can receive results.
     */
    public static ActivityAboutApp_.IntentBuilder_ intent(Context context) {
        return new ActivityAboutApp_.IntentBuilder_(context);
    }

    public static ActivityAboutApp_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityAboutApp_.IntentBuilder_(fragment);
    }

    public static ActivityAboutApp_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityAboutApp_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        version = ((TextView) hasViews.internalFindViewById(R.id.version));
        version_time = ((TextView) hasViews.internalFindViewById(R.id.version_time));
        license = ((TextView) hasViews.internalFindViewById(R.id.license));
        requestEmail = ((TextView) hasViews.internalFindViewById(R.id.request_email));
        mainLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.mainLayout));
        View view_developer_site = hasViews.internalFindViewById(R.id.developer_site);
        if (license!= null) {
            license.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityAboutApp_.this.clickLicense();
                }

            }
            );
        }
        {
            View view = view_developer_site;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityAboutApp_.this.openDeveloperSite();
                    }

                }
                );
            }
        }
        if (requestEmail!= null) {
            requestEmail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityAboutApp_.this.sendRequest();
                }

            }
            );
        }
        // Runs last, so every bound field and listener is in place before the parent's setup code
        // reads them.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed with true. Any other item falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityAboutApp_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of these. Both stay null when building from a
         * plain Context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityAboutApp_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes its context from the fragment's activity, and keeps the fragment so that
            // startForResult can deliver the result to it.
            super(fragment.getActivity(), ActivityAboutApp_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityAboutApp_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, so the result
            // reaches the fragment that asked. A context that is not an Activity cannot get a
            // result, so it only starts the screen and the request code is dropped.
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
            // Every branch ends by wrapping the same context in the returned starter.
            return new PostActivityStarter(context);
        }

    }

}
