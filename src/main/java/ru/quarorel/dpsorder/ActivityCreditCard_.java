/*
 * Subclass of ActivityCreditCard that wires its annotated members. It binds the list and the empty
 * view once the layout is set, turns list taps into cardChosen and maps the Up item to home().
 * getCreditCards runs on a background executor, and onGetCreditCards is posted back to the main
 * thread. onCreate makes its own view-change notifier current while the superclass creates, then
 * sets the layout; the setContentView override fires onViewChanged, which binds the views and
 * calls initActivity. intent() returns a builder that starts the screen for a result from an
 * activity, a platform fragment or a support fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.model.CreditCard;
import ru.quarorel.dpsorder.server.model.CreditCardResponse;

public final class ActivityCreditCard_
    extends ActivityCreditCard
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this activity with whichever notifier is current, so this instance's
        // notifier is made current first and the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the restore, through the override below, whose notification
        // binds the views and initialises the screen.
        setContentView(R.layout.activity_credit_card);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three setContentView overloads notifies, so replacing the content binds the
        // views again and runs initActivity again, which builds a new adapter.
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

    public static ActivityCreditCard_.IntentBuilder_ intent(Context context) {
        return new ActivityCreditCard_.IntentBuilder_(context);
    }

    public static ActivityCreditCard_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityCreditCard_.IntentBuilder_(fragment);
    }

    public static ActivityCreditCard_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityCreditCard_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cards_list = ((ListView) hasViews.internalFindViewById(R.id.cards_list));
        no_cards = ((TextView) hasViews.internalFindViewById(R.id.no_cards));
        // The click listener is attached only when the layout contains the list.
        if (cards_list!= null) {
            cards_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position is looked up in the list's own adapter, so the cast
                    // holds as long as that adapter holds CreditCard items.
                    ActivityCreditCard_.this.cardChosen(((CreditCard) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // Called last because it sets the adapter and the empty view on the fields bound just
        // above.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
        }
        // Items other than Up fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onGetCreditCards(final CreditCardResponse response) {
        // The response is captured as a final variable so that the runnable can pass it to the
        // superclass body on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreditCard_.super.onGetCreditCards(response);
            }

        }, 0);
    }

    @Override
    void getCreditCards() {
        // The fetch runs on the library's background executor, so the network call stays off the
        // main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCreditCard_.super.getCreditCards();
                } catch (Throwable e) {
                    // A throwable from the fetch goes to the default uncaught-exception handler
                    // instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Holds at most one fragment, set by the constructor that was used; startForResult prefers the
     * support fragment, then the platform fragment, then the context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCreditCard_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCreditCard_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment constructors take their context from the fragment's activity.
            super(fragment.getActivity(), ActivityCreditCard_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityCreditCard_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // Starting through the fragment delivers the result to that fragment's
                // onActivityResult instead of to its activity.
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so the
                        // request code is dropped and the screen is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
