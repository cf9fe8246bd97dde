/*
 * Subclass that carries out the annotations of FragmentSMSCodeRegistration. In onCreate it reads
 * the fragment arguments and registers itself with a view-change notifier; once the view exists,
 * onViewChanged finds the views, attaches the click handlers and then calls initFragment. The two
 * send methods are rerouted to BackgroundExecutor and the two reply handlers are posted to the
 * main thread through UiThreadExecutor. FragmentBuilder_ creates instances with their arguments
 * bundle.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.VerifyPhoneResponse;
import ru.quarorel.dpsorder.server.model.VerifySmsResponse;

public final class FragmentSMSCodeRegistration_
        extends FragmentSMSCodeRegistration
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys, matched to the names of the argument fields.
     */
    public static final String CALL_BY_GUEST_CARD_ARG = "callByGuestCard";
    public static final String PHONE_ARG = "phone";
    public static final String PROMO_ARG = "promo";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ runs, so its listener registration lands
        // there, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null until the view is created and after it is destroyed.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the annotated layout only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_registration_sms_code, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears view references so code that runs after the view is destroyed, such as timer
        // ticks, cannot reach the old views.
        contentView_ = null;
        this.code_edit = null;
        this.code_confirm = null;
        this.timer_edit = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and then runs initFragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        code_edit = hasViews.internalFindViewById(R.id.code_edit);
        code_confirm = hasViews.internalFindViewById(R.id.code_confirm);
        timer_edit = hasViews.internalFindViewById(R.id.timer_edit);

        View view_buttonApply = hasViews.internalFindViewById(R.id.buttonApply);
        if (view_buttonApply != null) {
            view_buttonApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonApply();
                }
            });
        }

        if (timer_edit != null) {
            timer_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resendCode();
                }
            });
        }

        // Called last, because initFragment uses the views bound above.
        initFragment();
    }

    /**
     * Only keys present in the bundle overwrite fields; without PHONE_ARG, phone stays null and
     * initFragment shows an error.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(PHONE_ARG)) {
                phone = args_.getString(PHONE_ARG);
            }
            if (args_.containsKey(PROMO_ARG)) {
                promo = args_.getBoolean(PROMO_ARG);
            }
            if (args_.containsKey(CALL_BY_GUEST_CARD_ARG)) {
                callByGuestCard = args_.getBoolean(CALL_BY_GUEST_CARD_ARG);
            }
        }
    }

    @Override
    void onSentVerificationPhone(final VerifyPhoneResponse response) {
        // Posts the handler to the main thread with no delay, so it can update views and show
        // dialogs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentSMSCodeRegistration_.super.onSentVerificationPhone(response);
            }
        }, 0L);
    }

    @Override
    void onSentVerificationSms(final VerifySmsResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentSMSCodeRegistration_.super.onSentVerificationSms(response);
            }
        }, 0L);
    }

    @Override
    void sendVerificationPhone(@NonNull final String phone) {
        // Runs the blocking request on a background executor; any throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentSMSCodeRegistration_.super.sendVerificationPhone(phone);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendVerificationSms(@NonNull final String phone, @NonNull final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentSMSCodeRegistration_.super.sendVerificationSms(phone, code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentSMSCodeRegistration> {

        /**
         * Returns the annotated subclass so argument injection and view binding take place.
         */
        @Override
        public FragmentSMSCodeRegistration build() {
            FragmentSMSCodeRegistration_ fragment_ = new FragmentSMSCodeRegistration_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ phone(String phone) {
            args.putString(PHONE_ARG, phone);
            return this;
        }

        public FragmentBuilder_ promo(boolean promo) {
            args.putBoolean(PROMO_ARG, promo);
            return this;
        }

        public FragmentBuilder_ callByGuestCard(boolean callByGuestCard) {
            args.putBoolean(CALL_BY_GUEST_CARD_ARG, callByGuestCard);
            return this;
        }
    }
}
