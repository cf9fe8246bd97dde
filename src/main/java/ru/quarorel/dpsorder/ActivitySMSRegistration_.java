/*
 * Carries out the parent activity's annotations. It reads the promo and callByGuestCard extras
 * from the intent, calls initActivity each time content is set, and routes the home menu item to
 * home(). It also runs each background-marked method on BackgroundExecutor and
 * onSendRegistrationRequest on the UI thread. IntentBuilder_ targets this subclass and writes the
 * same extra keys that injectExtras_ reads.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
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

import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;

@SuppressLint("Registered")
public final class ActivitySMSRegistration_
    extends ActivitySMSRegistration
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent extra keys shared by IntentBuilder_ and injectExtras_.
     */
    public final static String PROMO_EXTRA = "promo";
    public final static String CALL_BY_GUEST_CARD_EXTRA = "callByGuestCard";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Installs this activity's notifier while init_ runs so the listener registration lands in it,
     * injects extras before super.onCreate, then restores the previous notifier. setContentView
     * comes last, so initActivity runs with the layout present and the extras already read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_profile_sms_registration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies listeners after the view is set, which reaches
     * onViewChanged and so initActivity.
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

    public static ActivitySMSRegistration_.IntentBuilder_ intent(Context context) {
        return new ActivitySMSRegistration_.IntentBuilder_(context);
    }

    public static ActivitySMSRegistration_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivitySMSRegistration_.IntentBuilder_(fragment);
    }

    public static ActivitySMSRegistration_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivitySMSRegistration_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Overwrites a field only when its key is present, so a missing extra leaves the field at
     * false; a null bundle changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ActivitySMSRegistration_.PROMO_EXTRA)) {
                promo = extras_.getBoolean(ActivitySMSRegistration_.PROMO_EXTRA);
            }
            if (extras_.containsKey(ActivitySMSRegistration_.CALL_BY_GUEST_CARD_EXTRA)) {
                callByGuestCard = extras_.getBoolean(ActivitySMSRegistration_.CALL_BY_GUEST_CARD_EXTRA);
            }
        }
    }

    /**
     * Reads the extras again so the fields follow a replaced intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivitySMSRegistration_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySMSRegistration_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivitySMSRegistration_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySMSRegistration_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts for a result from the support fragment if one was given, else from the platform
         * fragment, else from the context when it is an Activity. Any other context gets a plain
         * start, and no result comes back.
         */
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

        public ActivitySMSRegistration_.IntentBuilder_ promo(boolean promo) {
            return super.extra(ActivitySMSRegistration_.PROMO_EXTRA, promo);
        }

        public ActivitySMSRegistration_.IntentBuilder_ callByGuestCard(boolean callByGuestCard) {
            return super.extra(ActivitySMSRegistration_.CALL_BY_GUEST_CARD_EXTRA, callByGuestCard);
        }

    }

    /**
     * Posts the reply handling to the main thread with no delay, so the parent's dialogs and
     * finish calls run on the UI thread even though sendRegistration calls this from a background
     * task.
     */
    @Override
    void onSendRegistrationRequest(final RegistrationRequestResponse registrationRequestResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySMSRegistration_.super.onSendRegistrationRequest(registrationRequestResponse);
            }

        }, 0L);
    }

    /**
     * Each background override queues the parent method on BackgroundExecutor and hands any
     * Throwable to the default uncaught exception handler, so a failure is reported rather than
     * ending inside the catch.
     */
    @Override
    void refreshPromotions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ActivitySMSRegistration_.super.refreshPromotions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateSavedAccount() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ActivitySMSRegistration_.super.updateSavedAccount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The parameter is final so the queued task can pass it on to the parent method.
     */
    @Override
    public void sendRegistration(@Nullable final String phoneSecretKey) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ActivitySMSRegistration_.super.sendRegistration(phoneSecretKey);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateAddresses() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ActivitySMSRegistration_.super.updateAddresses();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void setFirebasePlayerId() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    ActivitySMSRegistration_.super.setFirebasePlayerId();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
