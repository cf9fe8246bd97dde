/*
 * Concrete subclass of FragmentAddBonusCard, created through builder(). It reads the arguments,
 * looks up views, wires the click and moves work between threads for the parent's annotated
 * methods. The phone argument is read from the arguments Bundle in onCreate, and the layout is
 * inflated in onCreateView. onViewCreated then triggers onViewChanged, which binds the three
 * views, attaches the apply click and calls initFragment. acceptBind and updateAccountAndFinish
 * are handed to BackgroundExecutor, and their callbacks onAcceptBind and onUpdateAccount are
 * posted back to the UI thread. As a result, the parent's network calls and view updates run on
 * separate threads.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.AcceptBindResponse;
import ru.quarorel.dpsorder.server.model.Account;

public final class FragmentAddBonusCard_ extends FragmentAddBonusCard implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key used both by FragmentBuilder_.phone to store the phone and by
     * injectFragmentArguments_ to read it.
     */
    public final static String PHONE_ARG = "phone";
    /**
     * Root view used by internalFindViewById; it is null before onCreateView and after
     * onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one while init_ runs, so
        // registerOnViewChangedListener attaches this fragment to its own notifier. The previous
        // notifier is restored afterwards, so other fragments keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so phone is already injected when the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // With no view yet, every lookup yields null, and onViewChanged would leave the fields
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes priority; the fixed layout is inflated only when the
        // parent returns none.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_add_bonus_card, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references ties them to the view's lifetime; onViewChanged binds them
        // again the next time the view is created.
        contentView_ = null;
        this.number_start = null;
        this.last_digits = null;
        this.tries_counter = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged is triggered only here, once the view exists, so internalFindViewById can
        // find its children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentAddBonusCard_.FragmentBuilder_ builder() {
        return new FragmentAddBonusCard_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        number_start = ((TextView) hasViews.internalFindViewById(R.id.number_start));
        last_digits = ((EditText) hasViews.internalFindViewById(R.id.last_digits));
        tries_counter = ((TextView) hasViews.internalFindViewById(R.id.tries_counter));
        // The click listener is attached only if the layout contains button_apply.
        View view_button_apply = hasViews.internalFindViewById(R.id.button_apply);
        if (view_button_apply != null) {
            view_button_apply.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentAddBonusCard_.this.buttonApply();
                }

            });
        }
        // initFragment runs last, after number_start is bound, because it writes phone into that
        // view.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or no phone key, phone keeps its current value.
        if (args!= null) {
            if (args.containsKey(PHONE_ARG)) {
                phone = args.getString(PHONE_ARG);
            }
        }
    }

    @Override
    void onAcceptBind(final AcceptBindResponse response) {
        // Posts the parent callback to the main thread with no delay, so the dialogs and view
        // updates leave the background thread that produced the response.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentAddBonusCard_.super.onAcceptBind(response);
            }
        }
        , 0);
    }

    @Override
    void onUpdateAccount(final Account account) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentAddBonusCard_.super.onUpdateAccount(account);
            }
        }
        , 0);
    }

    @Override
    void acceptBind(final String digits) {
        // The network call runs as a background task. Any Throwable is passed to the default
        // uncaught exception handler so it is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FragmentAddBonusCard_.super.acceptBind(digits);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateAccountAndFinish() {
        // Handles the account reload in the background, the same way acceptBind handles the bind
        // request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FragmentAddBonusCard_.super.updateAccountAndFinish();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentAddBonusCard_.FragmentBuilder_, FragmentAddBonusCard>
    {


        @Override
        public FragmentAddBonusCard build() {
            FragmentAddBonusCard_ fragment_ = new FragmentAddBonusCard_();
            // args holds whatever setters such as phone stored. The builder returns this subclass,
            // so the wiring above is in effect.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the phone under PHONE_ARG, where injectFragmentArguments_ picks it up during
         * onCreate.
         */
        public FragmentAddBonusCard_.FragmentBuilder_ phone(String phone) {
            args.putString(PHONE_ARG, phone);
            return this;
        }

    }

}
