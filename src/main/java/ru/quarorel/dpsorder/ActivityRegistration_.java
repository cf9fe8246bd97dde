/*
 * Subclass of ActivityRegistration that wires the form. Before super.onCreate, onCreate reads the
 * promo and callByGuestCard extras and registers for view changes. It then sets the layout, which
 * makes onViewChanged bind the four fields, hook the apply button to onRegistration and call
 * initActivity. sendRegistration and afterRegistration run as background tasks and
 * onSendRegistration is posted to the main thread, which gives the base class its fetch-then-show
 * flow. The intent builder carries the two flags as extras under the keys declared here.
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
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.RegistrationRequest;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;

public final class ActivityRegistration_
    extends ActivityRegistration
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder's setters and injectExtras_, so both sides write and read
     * the same names.
     */
    public final static String PROMO_EXTRA = "promo";
    public final static String CALL_BY_GUEST_CARD_EXTRA = "callByGuestCard";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes this instance's notifier current while init_ registers; the previous one
        // is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged and so initActivity.
        setContentView(R.layout.activity_registration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Extras are read before super.onCreate and before any view callback, so promo and
     * callByGuestCard already hold their values when the screen first acts on them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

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

    public static ActivityRegistration_.IntentBuilder_ intent(Context context) {
        return new ActivityRegistration_.IntentBuilder_(context);
    }

    public static ActivityRegistration_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityRegistration_.IntentBuilder_(fragment);
    }

    public static ActivityRegistration_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityRegistration_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four fields are assigned before initActivity runs and before a click can call
        // onRegistration, which reads them.
        name = ((EditText) hasViews.internalFindViewById(R.id.name));
        phone = ((EditText) hasViews.internalFindViewById(R.id.phone));
        e_mail = ((EditText) hasViews.internalFindViewById(R.id.e_mail));
        password = ((EditText) hasViews.internalFindViewById(R.id.password));
        View view_buttonApply = hasViews.internalFindViewById(R.id.buttonApply);
        if (view_buttonApply!= null) {
            view_buttonApply.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityRegistration_.this.onRegistration();
                }

            }
            );
        }
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to home(); any other item is left to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A key missing from the intent, or an intent with no extras, leaves the field as it was,
     * which is false on a first start.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(PROMO_EXTRA)) {
                promo = extras_.getBoolean(PROMO_EXTRA);
            }
            if (extras_.containsKey(CALL_BY_GUEST_CARD_EXTRA)) {
                callByGuestCard = extras_.getBoolean(CALL_BY_GUEST_CARD_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent re-reads the flags, so promo and callByGuestCard follow the newest
        // intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onSendRegistration(final RegistrationRequestResponse response, final RegistrationRequest request) {
        // Posts to the main thread with no delay. The background sendRegistration calls this
        // method, while the base method, which shows dialogs and starts screens, still runs on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityRegistration_.super.onSendRegistration(response, request);
            }

        }, 0);
    }

    @Override
    void sendRegistration(final RegistrationRequest request) {
        // The network call runs on the background executor; a throwable is handed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityRegistration_.super.sendRegistration(request);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void afterRegistration() {
        // onSendRegistration calls this on the main thread, and the follow-up requests run here as
        // a separate task. The main thread goes on to change screens without waiting for them.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityRegistration_.super.afterRegistration();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityRegistration_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityRegistration_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityRegistration_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityRegistration_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Start order: support fragment, platform fragment, then an Activity context. Any other
         * context starts the screen without a result, so the request code goes unused there.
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

        /**
         * Stored under PROMO_EXTRA and read back by injectExtras_ when the screen starts.
         */
        public ActivityRegistration_.IntentBuilder_ promo(boolean promo) {
            return super.extra(PROMO_EXTRA, promo);
        }

        public ActivityRegistration_.IntentBuilder_ callByGuestCard(boolean callByGuestCard) {
            return super.extra(CALL_BY_GUEST_CARD_EXTRA, callByGuestCard);
        }

    }

}
