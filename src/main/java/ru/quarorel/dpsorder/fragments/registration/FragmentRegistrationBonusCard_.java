/*
 * Subclass of FragmentRegistrationBonusCard that supplies the view binding, click wiring and
 * threading its annotated base methods rely on. onCreate registers this fragment with its own
 * notifier and onCreateView inflates the layout. onViewCreated fires the notifier, which runs
 * onViewChanged to look up the views, attach click listeners and call initFragment. bind and
 * onBind are overridden to move work to a background executor and back to the UI thread, and
 * onDestroyView drops every view reference; instances come from the nested builder.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.BindResponse;

public final class FragmentRegistrationBonusCard_ extends FragmentRegistrationBonusCard implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers the listener on it, then restores
        // the previous notifier after the base onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so every lookup in
        // onViewChanged yields null when no view exists.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is used as is; otherwise the layout is inflated
        // without attaching, leaving the framework to add it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_registration_bonus_card, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the destroyed hierarchy; the fields are bound again on the next
        // onViewChanged.
        contentView_ = null;
        add_number_card_la = null;
        add_card_la = null;
        rb_new_card = null;
        rb_bind_card = null;
        code_edit = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source; this has to run after
        // contentView_ is set, since every lookup goes through it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null and skips attaching its click listener.
        add_number_card_la = (LinearLayout) hasViews.internalFindViewById(R.id.add_number_card_la);
        add_card_la = hasViews.internalFindViewById(R.id.add_card_la);
        rb_new_card = (RadioButton) hasViews.internalFindViewById(R.id.rb_new_card);
        rb_bind_card = (RadioButton) hasViews.internalFindViewById(R.id.rb_bind_card);
        code_edit = (EditText) hasViews.internalFindViewById(R.id.code_edit);
        View view_new_card_la = hasViews.internalFindViewById(R.id.new_card_la);
        View view_button_apply = hasViews.internalFindViewById(R.id.button_apply);
        if (rb_new_card != null) {
            // The radio button and its surrounding row both call newCard, so either one selects
            // creating a card; the bind pair does the same with addCard.
            rb_new_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRegistrationBonusCard_.this.newCard();
                }
            });
        }
        if (view_new_card_la != null) {
            view_new_card_la.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRegistrationBonusCard_.this.newCard();
                }
            });
        }
        if (rb_bind_card != null) {
            rb_bind_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRegistrationBonusCard_.this.addCard();
                }
            });
        }
        if (add_card_la != null) {
            add_card_la.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRegistrationBonusCard_.this.addCard();
                }
            });
        }
        if (view_button_apply != null) {
            view_button_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRegistrationBonusCard_.this.buttonApply();
                }
            });
        }
        // Runs the @AfterViews method last, once every field is bound, because it reads
        // add_card_la.
        this.initFragment();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentRegistrationBonusCard> {


        @Override
        public FragmentRegistrationBonusCard build() {
            // Returns the subclass, typed as the base class, carrying the builder's argument
            // bundle.
            FragmentRegistrationBonusCard_ fragment_ = new FragmentRegistrationBonusCard_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    void onBind(final BindResponse response) {
        // Posts the base onBind to the main thread with no delay; the response is captured final
        // for the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentRegistrationBonusCard_.super.onBind(response);
            }
        }
        , 0L);
    }

    @Override
    void bind(final String card) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Any throwable from the request is handed to the default uncaught-exception
                    // handler, the same path an uncaught crash on this thread would take.
                    FragmentRegistrationBonusCard_.super.bind(card);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }
}
