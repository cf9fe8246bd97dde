/*
 * Subclass of FragmentRegistration that binds its registration form, reads its string resources
 * and fragment arguments, and runs its email check and phone verification on worker threads.
 * onCreate registers the notifier listener, loads the sign-in strings and copies the promo and
 * callByGuestCard arguments before the base onCreate runs. onViewCreated then binds every form
 * view, attaches the click handlers and calls initFragment. A volatile viewDestroyed_ flag,
 * cleared in onCreateView and set in onDestroyView, lets the email check and its result be skipped
 * once the view is gone.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.CheckPromocode;
import ru.quarorel.dpsorder.server.model.RegistrationRequest;
import ru.quarorel.dpsorder.server.model.VerifyPhoneResponse;

public final class FragmentRegistration_ extends FragmentRegistration implements HasViews, OnViewChangedListener {
    /**
     * Argument key names; injectFragmentArguments_ and the builder use the same literal strings,
     * so both places must change together with these.
     */
    public static final String PROMO_ARG = "promo";

    public static final String CALL_BY_GUEST_CARD_ARG = "callByGuestCard";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so an email check fired before any view exists is skipped; volatile because
     * background tasks read it while the UI thread writes it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers the listener on it, then restores
        // the previous one once the base onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no view exists, so lookups outside the view's lifetime yield null
        // fields.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class is used if present; otherwise the registration layout is
        // inflated without attaching to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_registration, container, false);
        }
        // Marks the view live only after contentView_ is set, so email-check work is allowed from
        // this point on.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Every bound form field is nulled so nothing holds the destroyed hierarchy; onViewChanged
        // fills them again for a new view.
        name = null;
        surnameLayout = null;
        surname = null;
        birthdayLayout = null;
        birthday = null;
        sex_text = null;
        phone_registration = null;
        e_mail = null;
        yourSex = null;
        password = null;
        password_agree = null;
        waiterCodeLayout = null;
        waiterCode = null;
        waiterCodeLabel = null;
        passwordVisibility = null;
        passwordAgreeVisibility = null;
        personal_data_text_view = null;
        tvEnter = null;
        // Set after the references are cleared; pending checkEmail and onCheckEmail tasks that
        // start later return without calling the base methods.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Requires the fragment to be attached to an activity when onCreate runs; the two sign-in
        // strings are loaded once and kept for the fragment's life.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        signInPrefixString = resources_.getString(R.string.button_sign_in_prefix);
        signInString = resources_.getString(R.string.button_sign_in);
        // Arguments are copied before the base onCreate, so the base class already sees promo and
        // callByGuestCard there.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentRegistration_.FragmentBuilder_ builder() {
        return new FragmentRegistration_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null, and the matching click listener below is then not
        // attached.
        name = (EditText) hasViews.internalFindViewById(R.id.name);
        surnameLayout = hasViews.internalFindViewById(R.id.surname_layout);
        surname = (EditText) hasViews.internalFindViewById(R.id.surname);
        birthdayLayout = hasViews.internalFindViewById(R.id.birthday_layout);
        birthday = (TextView) hasViews.internalFindViewById(R.id.birthday);
        sex_text = (TextView) hasViews.internalFindViewById(R.id.sex_text);
        phone_registration = (EditText) hasViews.internalFindViewById(R.id.phone_registration);
        e_mail = (EditText) hasViews.internalFindViewById(R.id.e_mail);
        yourSex = hasViews.internalFindViewById(R.id.yourSex);
        password = (EditText) hasViews.internalFindViewById(R.id.password);
        password_agree = (EditText) hasViews.internalFindViewById(R.id.password_agree);
        waiterCodeLayout = (LinearLayout) hasViews.internalFindViewById(R.id.waiter_code_layout);
        waiterCode = (EditText) hasViews.internalFindViewById(R.id.waiter_code);
        waiterCodeLabel = (TextView) hasViews.internalFindViewById(R.id.waiter_code_label);
        passwordVisibility = (ImageView) hasViews.internalFindViewById(R.id.passwordVisibility);
        passwordAgreeVisibility = (ImageView) hasViews.internalFindViewById(R.id.passwordAgreeVisibility);
        personal_data_text_view = (TextView) hasViews.internalFindViewById(R.id.personal_data_text_view);
        tvEnter = (TextView) hasViews.internalFindViewById(R.id.tv_enter);
        View view_buttonMale = hasViews.internalFindViewById(R.id.buttonMale);
        View view_buttonFemale = hasViews.internalFindViewById(R.id.buttonFemale);
        View view_buttonNonSpecified = hasViews.internalFindViewById(R.id.buttonNonSpecified);
        View view_buttonApply = hasViews.internalFindViewById(R.id.buttonApply);

        if (tvEnter != null) {
            tvEnter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentRegistration_.this.clickEnterButton();
                }
            });
        }
        if (personal_data_text_view != null) {
            personal_data_text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRegistration_.this.license();
                }
            });
        }
        if (birthday != null) {
            birthday.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentRegistration_.this.birthday();
                }
            });
        }
        // Each of the three sex buttons calls its own handler, and the handler runs only if that
        // view was found in the layout.
        if (view_buttonMale != null) {
            view_buttonMale.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentRegistration_.this.maleChosen();
                }
            });
        }
        if (view_buttonFemale != null) {
            view_buttonFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRegistration_.this.femaleChosen();
                }
            });
        }
        if (view_buttonNonSpecified != null) {
            view_buttonNonSpecified.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentRegistration_.this.nonSpecifiedChosen();
                }
            });
        }
        // The yourSex view and the sex_text label both call onClickSex, so tapping either one
        // reaches the same handler.
        if (yourSex != null) {
            yourSex.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentRegistration_.this.onClickSex();
                }
            });
        }
        if (sex_text != null) {
            sex_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRegistration_.this.onClickSex();
                }
            });
        }
        if (view_buttonApply != null) {
            view_buttonApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRegistration_.this.onRegistration();
                }
            });
        }
        if (passwordVisibility != null) {
            passwordVisibility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRegistration_.this.pVisibility();
                }
            });
        }
        if (passwordAgreeVisibility != null) {
            passwordAgreeVisibility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRegistration_.this.pAgainVisibility();
                }
            });
        }
        // initFragment runs last, after all fields are bound and all listeners attached.
        this.initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Only keys that are present overwrite the fields, so a fragment built without one keeps
        // that field's own default. Example: builder().promo(true).build() sets promo to true and
        // leaves callByGuestCard unchanged.
        if (args != null) {
            if (args.containsKey("promo")) {
                promo = args.getBoolean("promo");
            }
            if (args.containsKey("callByGuestCard")) {
                callByGuestCard = args.getBoolean("callByGuestCard");
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentRegistration_.FragmentBuilder_, FragmentRegistration> {

        /**
         * Each setter writes into the builder's argument bundle and returns the builder for
         * chaining; build passes that bundle to setArguments.
         */
        public FragmentBuilder_ promo(boolean promo) {
            args.putBoolean("promo", promo);
            return this;
        }

        public FragmentBuilder_ callByGuestCard(boolean callByGuestCard) {
            args.putBoolean("callByGuestCard", callByGuestCard);
            return this;
        }

        @Override
        public FragmentRegistration build() {
            // Returns the subclass, typed as FragmentRegistration, so the binding and threading
            // overrides above apply.
            FragmentRegistration_ fragment_ = new FragmentRegistration_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    void checkEmail(final String email, final String phone) {
        // Runs the check off the UI thread and only if the view still exists when the task starts;
        // onCheckEmail repeats the test because the view can be destroyed while the request is
        // running.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    if (!FragmentRegistration_.this.viewDestroyed_)
                        FragmentRegistration_.super.checkEmail(email, phone);
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler, the same
                    // path an uncaught crash on this thread would take.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void onCheckEmail(final CheckPromocode promocode, final AppSettings appSettings) {
        // Posts the result to the main thread with no delay and drops it if the view was destroyed
        // in the meantime.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!FragmentRegistration_.this.viewDestroyed_)
                    FragmentRegistration_.super.onCheckEmail(promocode, appSettings);
            }
        }
        , 0L);
    }

    @Override
    void onSentVerificationPhone(final VerifyPhoneResponse verifyPhoneResponse, final RegistrationRequest request) {
        // Unlike onCheckEmail, this result is delivered without a view check, so the base method
        // runs even after onDestroyView.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentRegistration_.super.onSentVerificationPhone(verifyPhoneResponse, request);
            }
        }
        , 0L);
    }

    @Override
    void sendVerificationPhone(final RegistrationRequest request) {
        // The verification request runs on a background thread whether or not the view still
        // exists, and errors take the same uncaught-handler path as checkEmail.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentRegistration_.super.sendVerificationPhone(request);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }
}
