/*
 * Extends FragmentProfileContacts to bind its views, attach its click and text-change handlers,
 * and move some of the parent's methods onto the right thread. onCreate registers the fragment
 * with its own OnViewChangedNotifier, and onCreateView supplies the layout and clears
 * viewDestroyed_. onViewCreated then fires the notifier, which calls onViewChanged to look up each
 * view, hook up listeners and call initFragment. getAccount, updateAccount and sendJobIDGB run on
 * BackgroundExecutor. Result handlers are posted to the UI thread, and all of them except
 * onGetUpdatedAccount are skipped once onDestroyView has set viewDestroyed_.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;

public final class FragmentProfileContacts_
    extends FragmentProfileContacts
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned by onCreateView; it is null before that call and after onDestroyView, and
     * then internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Per-instance notifier that collects this fragment as a listener in onCreate and fires
     * onViewChanged from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so UI tasks posted before the view exists are skipped; volatile so a write on
     * one thread is seen by a read on another.
     */
    private volatile boolean viewDestroyed_ = true;

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public <T extends View> T internalFindViewById(int id) {
        // The cast to the caller's expected type is unchecked, so a wrong type surfaces as
        // ClassCastException at the call site; a missing id or an absent view gives null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_, so registerOnViewChangedListener
        // attaches this fragment to its own notifier; the previous notifier is restored
        // afterwards, so init_ must run before that restore.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent takes precedence; fragment_profile_contacts is inflated only when
        // the parent returns null, with attachToRoot false because the fragment manager adds the
        // view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile_contacts, container, false);
        }
        // Cleared here so UI tasks queued from now on reach the parent methods.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and every bound view lets them be collected while the fragment
        // instance lives on; these fields stay null until onViewChanged rebinds them.
        contentView_ = null;
        birthday_layout = null;
        sex_layout = null;
        save_btn = null;
        name = null;
        phone = null;
        email = null;
        sex_text = null;
        birthday = null;
        choice_btn = null;
        // Set last so pending UI-thread tasks that check it no longer call into the parent.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source, after the parent's own
        // onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Looks up each view by id in the content view. Any view may be null if the layout lacks it,
     * so each listener is attached only after a null check. initFragment runs last, once fields
     * and listeners are in place.
     */
    public void onViewChanged(HasViews hasViews) {
        birthday_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.birthday_layout));
        sex_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.sex_layout));
        save_btn = ((TextView) hasViews.internalFindViewById(R.id.save_btn));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        phone = ((TextView) hasViews.internalFindViewById(R.id.phone));
        email = ((TextView) hasViews.internalFindViewById(R.id.email));
        sex_text = ((TextView) hasViews.internalFindViewById(R.id.sex_text));
        birthday = ((TextView) hasViews.internalFindViewById(R.id.birthday));
        choice_btn = ((ImageView) hasViews.internalFindViewById(R.id.choice_btn));
        View view_buttonMale = hasViews.internalFindViewById(R.id.buttonMale);
        View view_buttonFemale = hasViews.internalFindViewById(R.id.buttonFemale);
        View view_buttonNonSpecified = hasViews.internalFindViewById(R.id.buttonNonSpecified);
        // sex_text and choice_btn further down both route to onClickSex, which gives two tap
        // targets for the same action.
        if (save_btn!= null) {
            save_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentProfileContacts_.this.save_btn();
                }

            }
            );
        }
        if (birthday!= null) {
            birthday.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentProfileContacts_.this.clickBirthday();
                }

            }
            );
        }
        if (view_buttonMale!= null) {
            view_buttonMale.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentProfileContacts_.this.maleChosen();
                }

            }
            );
        }
        if (view_buttonFemale!= null) {
            view_buttonFemale.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentProfileContacts_.this.femaleChosen();
                }

            }
            );
        }
        if (view_buttonNonSpecified!= null) {
            view_buttonNonSpecified.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentProfileContacts_.this.nonSpecifiedChosen();
                }

            }
            );
        }
        if (sex_text!= null) {
            sex_text.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentProfileContacts_.this.onClickSex();
                }

            }
            );
        }
        if (choice_btn!= null) {
            choice_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentProfileContacts_.this.onClickSex();
                }

            }
            );
        }
        {
            // This is the same view as the birthday field; any text change in it, or in sex_text
            // below, calls setVisibleSaveButton.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.birthday));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable arg0) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        FragmentProfileContacts_.this.setVisibleSaveButton();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.sex_text));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void afterTextChanged(Editable arg0) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        FragmentProfileContacts_.this.setVisibleSaveButton();
                    }

                }
                );
            }
        }
        initFragment();
    }

    @Override
    void initFields() {
        // Posted to the UI thread with zero delay and run only while the view exists, so
        // initFields can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentProfileContacts_.super.initFields();
                }
            }

        }
        , 0);
    }

    @Override
    void onGetAccount(final ServerJobIdRequest accountInfo) {
        // Moves the result handler to the UI thread and skips it if the view was destroyed before
        // the task ran.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentProfileContacts_.super.onGetAccount(accountInfo);
                }
            }

        }
        , 0);
    }

    @Override
    void onSendJobID(final CardRegistration cardRegistration, final String jobID) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentProfileContacts_.super.onSendJobID(cardRegistration, jobID);
                }
            }

        }
        , 0);
    }

    @Override
    void onGetUpdatedAccount(final Account account) {
        // Unlike the other handlers here, this one does not check viewDestroyed_, so the parent's
        // onGetUpdatedAccount runs even after onDestroyView.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentProfileContacts_.super.onGetUpdatedAccount(account);
            }

        }
        , 0);
    }

    @Override
    void updateAccount(final Integer sex, final String birthday) {
        // Runs the parent's work off the UI thread; any Throwable goes to the default
        // uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentProfileContacts_.super.updateAccount(sex, birthday);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void sendJobIDGB(final String jobID) {
        // The second Task argument delays this run by 3000 ms, while getAccount and updateAccount
        // start with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000, "") {


            @Override
            public void execute() {
                try {
                    FragmentProfileContacts_.super.sendJobIDGB(jobID);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getAccount() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentProfileContacts_.super.getAccount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * build() creates FragmentProfileContacts_ rather than the parent, so callers get the wired
     * subclass with the builder's argument Bundle attached.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentProfileContacts_.FragmentBuilder_, FragmentProfileContacts>
    {


        @Override
        public FragmentProfileContacts build() {
            FragmentProfileContacts_ fragment_ = new FragmentProfileContacts_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
