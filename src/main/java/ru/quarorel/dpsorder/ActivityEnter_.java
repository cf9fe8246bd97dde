/*
 * Runs the e-mail and password screen's setup and threading with the same notifier sequence as the
 * delivery screen. Before super.onCreate, init_ registers the listener, loads the two sign-up
 * strings and reads the from_brand extra; setting the profile layout then fires onViewChanged,
 * which binds fields, attaches click listeners and calls initActivity. The account, request,
 * promotion, player-id and reachability work methods run their superclass body on
 * BackgroundExecutor, while the account callbacks and the error dialog run on the main thread.
 * IntentBuilder_ starts this activity and can set the from_brand extra.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import ru.quarorel.dpsorder.server.model.AccountRequest;
import ru.quarorel.dpsorder.server.model.AccountResponse;

public final class ActivityEnter_
        extends ActivityEnter
        implements HasViews, OnViewChangedListener {

    /**
     * injectExtras_ and the builder's from_brand setter both use this key, so the value written by
     * a caller is the one read back.
     */
    public static final String FROM_BRAND_EXTRA = "from_brand";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_ goes to it; the previous
        // one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after registration is what triggers onViewChanged and the field
        // binding.
        setContentView(R.layout.activity_enter_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Both strings are loaded before super.onCreate and before the layout is bound, so
        // initActivity can already use them.
        Resources resources = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        signUpPrefixString = resources.getString(R.string.button_sign_up_prefix);
        signUpString = resources.getString(R.string.button_sign_up);
        // Extras are read during init_, so from_brand holds its value before onViewChanged and
        // initActivity run.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the new views exist when they are looked up;
        // all three overloads do this.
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

    public static ActivityEnter_.IntentBuilder_ intent(Context context) {
        return new ActivityEnter_.IntentBuilder_(context);
    }

    public static ActivityEnter_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivityEnter_.IntentBuilder_(fragment);
    }

    public static ActivityEnter_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityEnter_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when its id is missing from the current layout.
        forget_btn = ((TextView) hasViews.internalFindViewById(R.id.forget_btn));
        buttonApply = ((Button) hasViews.internalFindViewById(R.id.buttonApply));
        enter_info = ((TextView) hasViews.internalFindViewById(R.id.enter_info));
        tvRegistration = ((TextView) hasViews.internalFindViewById(R.id.tv_registration));
        password_edit = ((EditText) hasViews.internalFindViewById(R.id.password_edit));
        e_mail_edit = ((EditText) hasViews.internalFindViewById(R.id.e_mail_edit));
        passwordVisibility = ((ImageView) hasViews.internalFindViewById(R.id.passwordVisibility));
        // The main layout is looked up only so that a tap on it can hide the keyboard.
        View view = hasViews.internalFindViewById(R.id.main_layout);

        if (tvRegistration != null) {
            tvRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityEnter_.this.registration();
                }
            });
        }
        if (forget_btn != null) {
            forget_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityEnter_.this.forget();
                }
            });
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityEnter_.this.hideKeyboard();
                }
            });
        }
        if (passwordVisibility != null) {
            passwordVisibility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityEnter_.this.swapStateVisibility();
                }
            });
        }
        if (buttonApply != null) {
            buttonApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityEnter_.this.enter_btn();
                }
            });
        }
        // initActivity runs only after every field is bound and every listener is attached.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home or up item calls home() and is reported as handled; any other item goes to the
        // superclass.
        if ((item.getItemId() == android.R.id.home)) {
            home();
            return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    private void injectExtras_() {
        // getExtras returns null for an intent without extras, and then from_brand is left as it
        // was.
        Bundle extras_ = this.getIntent().getExtras();

        if (extras_ != null) {
            // The field is written only when the key is present, so a missing key never resets it.
            if (extras_.containsKey(FROM_BRAND_EXTRA)) {
                from_brand = extras_.getBoolean(FROM_BRAND_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onGetAccount(final Account account) {
        // The account is captured as final and handed to the superclass callback on the main
        // thread with zero delay.
        UiThreadExecutor.runTask("",
                                 new Runnable() {
                                     @Override
                                     public void run() {
                                         ActivityEnter_.super.onGetAccount(account);
                                     }
                                 }, 0);
    }

    @Override
    void onSendAccountRequest(final AccountResponse accountResponse) {
        // The server response is delivered to the superclass on the main thread.
        UiThreadExecutor.runTask("",
                                 new Runnable() {
                                     @Override
                                     public void run() {
                                         ActivityEnter_.super.onSendAccountRequest(accountResponse);
                                     }
                                 }, 0);

    }

    @Override
    void showErrorDialog(final boolean reachable) {
        // The error dialog is shown from the main thread whichever thread calls this.
        UiThreadExecutor.runTask("",
                                 new Runnable() {
                                     @Override
                                     public void run() {
                                         ActivityEnter_.super.showErrorDialog(reachable);
                                     }
                                 }, 0);

    }

    @Override
    void getAccount() {
        // The call returns at once, and the superclass body runs on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    // A Throwable from the body goes to the default uncaught exception handler
                    // with the worker thread, not to the caller.
                    ActivityEnter_.super.getAccount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void sendAccountRequest(final AccountRequest accountRequest) {
        // The request is captured as final and sent by the superclass body off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityEnter_.super.sendAccountRequest(accountRequest);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void refreshPromotions() {
        // Same background hand-off, for refreshing promotions.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityEnter_.super.refreshPromotions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void setFirebasePlayerId() {
        // Same background hand-off, for the player-id update.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityEnter_.super.setFirebasePlayerId();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );

    }

    @Override
    void isURLReachable(final Context context) {
        // The context is captured and used by the background task after this method has returned.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityEnter_.super.isURLReachable(context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityEnter_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityEnter_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityEnter_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), ActivityEnter_.class);
            fragmentSupport_ = fragmentSupport;
        }

        /**
         * The launch target is chosen in this order: support fragment, then platform fragment,
         * then context; with a non-Activity context the activity is started without a result and
         * requestCode is ignored.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the boolean under FROM_BRAND_EXTRA, which injectExtras_ reads on the started
         * activity, and returns the builder for chaining.
         */
        public ActivityEnter_.IntentBuilder_ from_brand(boolean from_brand) {
            return super.extra(FROM_BRAND_EXTRA, from_brand);
        }

    }

}
