/*
 * Subclass of ActivityBonusCardInfo that reads the message extra, binds message_text and routes Up
 * to home(). onCreate injects the extra, and then setting the content view fires onViewChanged,
 * which binds the text view and calls initActivity. Callers start it through intent(), whose
 * IntentBuilder_ carries the message and chooses how the activity is launched.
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityBonusCardInfo_
    extends ActivityBonusCardInfo
    implements HasViews, OnViewChangedListener
{

    public final static String MESSAGE_EXTRA = "message";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current only while init_ and super.onCreate run, so the
        // listener registered in init_ lands in this activity's notifier; the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the notifier swap; this override then fires onViewChanged, which binds the
        // views and runs initActivity.
        setContentView(R.layout.activity_bonus_card_info);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every setContentView form notifies, so initActivity runs again whenever the content is
     * replaced.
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

    public static ActivityBonusCardInfo_.IntentBuilder_ intent(Context context) {
        return new ActivityBonusCardInfo_.IntentBuilder_(context);
    }

    public static ActivityBonusCardInfo_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBonusCardInfo_.IntentBuilder_(fragment);
    }

    public static ActivityBonusCardInfo_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityBonusCardInfo_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        message_text = ((TextView) hasViews.internalFindViewById(R.id.message_text));
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home id is handled here; other items fall through to the base.
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no extras or no message key, message keeps its previous value, which is null on first
     * creation.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(MESSAGE_EXTRA)) {
                message = extras_.getString(MESSAGE_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extra so that message follows the newest intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityBonusCardInfo_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBonusCardInfo_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context and is what
            // PostActivityStarter receives.
            super(fragment.getActivity(), ActivityBonusCardInfo_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityBonusCardInfo_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is the support fragment, then the platform fragment, so the result
            // returns to that fragment; otherwise an Activity context launches through
            // ActivityCompat.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so requestCode is dropped
                        // here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the text under MESSAGE_EXTRA, the key that injectExtras_ reads.
         */
        public ActivityBonusCardInfo_.IntentBuilder_ message(String message) {
            return super.extra(MESSAGE_EXTRA, message);
        }

    }

}
