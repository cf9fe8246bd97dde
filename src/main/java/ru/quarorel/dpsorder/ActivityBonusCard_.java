/*
 * Wraps ActivityBonusCard so that its three boolean extras are injected before the base onCreate,
 * the Up item calls home(), and its card calls are split between threads. The request methods
 * (registerNewCard, registerCard, sendJobID, updateAccount) run their base bodies on
 * BackgroundExecutor. The on* answer methods run theirs on the main thread through
 * UiThreadExecutor. No views are bound: setting the content view only fires onViewChanged, which
 * calls initActivity. IntentBuilder_ writes the same extra keys that injectExtras_ reads and
 * chooses how to launch.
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

import androidx.annotation.Nullable;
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
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;

/**
 * Subclass of ActivityBonusCard that injects its three extras, maps Up to home() and moves the
 * card requests and their answers onto the right thread. Start it through intent().
 */
public final class ActivityBonusCard_ extends ActivityBonusCard implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by the intent builder and injectExtras_.
     */
    public final static String ON_REGISTRATION_EXTRA = "onRegistration";
    public final static String PROMO_EXTRA = "promo";
    public final static String CALL_BY_GUEST_CARD_EXTRA = "callByGuestCard";
    /**
     * Made current during onCreate so that listeners registered then, this activity included, are
     * notified by the setContentView overrides.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the base already sees onRegistration,
        // promo and callByGuestCard set; the previous global notifier is restored right after.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged and so initActivity.
        setContentView(R.layout.activity_profile_sms_registration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is decided by the caller, so a view of the wrong type fails with
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every form notifies, so initActivity runs again each time content is set.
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

    /**
     * Launch entry points; each returns a builder bound to the given context or fragment.
     */
    public static ActivityBonusCard_.IntentBuilder_ intent(Context context) {
        return new ActivityBonusCard_.IntentBuilder_(context);
    }

    public static ActivityBonusCard_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBonusCard_.IntentBuilder_(fragment);
    }

    public static ActivityBonusCard_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityBonusCard_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is consumed here and handed to home(); all other items go to the base.
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing key leaves the field unchanged (false by default).
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(ON_REGISTRATION_EXTRA)) {
                onRegistration = extras_.getBoolean(ON_REGISTRATION_EXTRA);
            }
            if (extras_.containsKey(PROMO_EXTRA)) {
                promo = extras_.getBoolean(PROMO_EXTRA);
            }
            if (extras_.containsKey(CALL_BY_GUEST_CARD_EXTRA)) {
                callByGuestCard = extras_.getBoolean(CALL_BY_GUEST_CARD_EXTRA);
            }
        }
    }

    /**
     * Re-injects from the new intent; keys that the new intent lacks keep their current values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout only holds the fragment frame; initActivity picks the first fragment.
        initActivity();
    }

    /**
     * Posts the base body to the main thread with no delay and an empty id, so the answer can
     * touch views whichever thread calls it. onRegisterCard, onSendJobID and onUpdateAccount below
     * do the same, with their arguments captured as finals.
     */
    @Override
    void onRegisterNewCard(final AppSettings appSettings) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusCard_.super.onRegisterNewCard(appSettings);
            }
        }, 0L);
    }

    @Override
    void onRegisterCard(final ServerJobIdRequest jobIdRequest) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusCard_.super.onRegisterCard(jobIdRequest);
            }
        }, 0L);
    }

    @Override
    void onSendJobID(final CardRegistration cardRegistration, final String jobId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusCard_.super.onSendJobID(cardRegistration, jobId);
            }
        }, 0L);
    }

    @Override
    void onUpdateAccount(final Account account) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusCard_.super.onUpdateAccount(account);
            }
        }, 0L);
    }

    /**
     * Runs the base registerNewCard on BackgroundExecutor with no delay and an empty id and
     * serial. A Throwable from it goes to the thread's default uncaught handler, as an unhandled
     * exception would, instead of staying inside the executor; the other three background methods
     * do the same.
     */
    @Override
    public void registerNewCard() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusCard_.super.registerNewCard();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * code may be null; it is captured as a final and passed on unchanged.
     */
    @Override
    public void registerCard(@Nullable final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusCard_.super.registerCard(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendJobID(final String jobID) {
        // Each poll waits 3000 ms before asking, as the base's @Background(delay = 3000) says.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000L, "") {
            @Override
            public void execute() {
                try {
                    // The delay applies to this call only; each further sendJobID call waits again
                    // before the base runs.
                    ActivityBonusCard_.super.sendJobID(jobID);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background pattern as registerNewCard, with no delay.
     */
    @Override
    void updateAccount() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusCard_.super.updateAccount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for ActivityBonusCard_; at most one of the two fragment fields is
     * set, depending on which constructor is used.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityBonusCard_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBonusCard_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is the context that the base builder stores.
            super(fragment.getActivity(), ActivityBonusCard_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityBonusCard_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the platform fragment, so the result returns to
            // that fragment's onActivityResult; otherwise an Activity context starts it through
            // ActivityCompat.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive results, so requestCode is dropped and
                    // a plain start is used.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its boolean under the key that injectExtras_ reads; a flag left unset
         * is absent from the intent, and its field keeps its default.
         */
        public ActivityBonusCard_.IntentBuilder_ onRegistration(boolean onRegistration) {
            return super.extra(ON_REGISTRATION_EXTRA, onRegistration);
        }

        public ActivityBonusCard_.IntentBuilder_ promo(boolean promo) {
            return super.extra(PROMO_EXTRA, promo);
        }

        public ActivityBonusCard_.IntentBuilder_ callByGuestCard(boolean callByGuestCard) {
            return super.extra(CALL_BY_GUEST_CARD_EXTRA, callByGuestCard);
        }

    }

}
