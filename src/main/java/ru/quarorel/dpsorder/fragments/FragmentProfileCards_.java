/*
 * Subclass created through builder() that binds the annotated view fields, wires the add-card
 * click, and moves the background and UI-thread methods onto the right threads. The lifecycle
 * order matters. First, onCreate registers this object as a view-change listener. Next,
 * onCreateView supplies the layout. Then onViewCreated fires the notifier, which runs
 * onViewChanged and, after the lookups, initFragment. onDestroyView drops the view references
 * until a new view is created.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.BindCreditCardResponse;
import ru.quarorel.dpsorder.server.model.CreditCardResponse;

public final class FragmentProfileCards_
        extends FragmentProfileCards
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that holds this fragment's listener; onViewCreated fires it once the
     * view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped so that the registration in init_ lands on this
        // fragment's notifier. It is then restored so that registrations made elsewhere later are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, since contentView_ is null in both
     * cases.
     */
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only if the superclass supplied no view; attachToRoot is false
        // because the fragment manager adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile_cards, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed view hierarchy is not held; the fields are looked up again in
        // onViewChanged when a new view is created.
        contentView_ = null;
        no_cards_layout = null;
        cards_list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentProfileCards_.FragmentBuilder_ builder() {
        return new FragmentProfileCards_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are fetched from contentView_ through internalFindViewById; the click listener is
        // attached only if the button is found in the layout.
        no_cards_layout = (LinearLayout) hasViews.internalFindViewById(R.id.no_cards_layout);
        cards_list = (ListView) hasViews.internalFindViewById(R.id.cards_list);
        View view_add_card_btn = hasViews.internalFindViewById(R.id.add_card_btn);
        if (view_add_card_btn != null) {
            view_add_card_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentProfileCards_.this.onAddCardButton();
                }
            });
        }
        // Must run after the fields above are set, because initFragment uses cards_list and
        // no_cards_layout.
        initFragment();
    }

    @Override
    void onBindCreditCard(final BindCreditCardResponse response) {
        // Posts the parent's handler to the main thread with zero delay, so background code can
        // call it directly with the response.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentProfileCards_.super.onBindCreditCard(response);
            }
        }, 0);

    }

    @Override
    void onGetCreditCards(final CreditCardResponse response) {
        // Same dispatch as onBindCreditCard; the parent's handler touches the adapter and dialogs,
        // so it has to run on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentProfileCards_.super.onGetCreditCards(response);
            }
        }, 0);

    }

    @Override
    void bindCreditCard() {
        // Runs the parent's network call as an executor task; any throwable goes to the default
        // uncaught exception handler, so the executor does not swallow failures.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FragmentProfileCards_.super.bindCreditCard();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });

    }

    @Override
    void getCreditCards() {
        // Same dispatch as bindCreditCard, so onResume returns at once while the card request runs
        // elsewhere.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FragmentProfileCards_.super.getCreditCards();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });

    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentProfileCards_.FragmentBuilder_, FragmentProfileCards> {

        @Override
        public FragmentProfileCards build() {
            FragmentProfileCards_ fragment_ = new FragmentProfileCards_();
            // args is the bundle collected through FragmentBuilder; it becomes the new fragment's
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
