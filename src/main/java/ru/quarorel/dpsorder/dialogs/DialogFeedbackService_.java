/*
 * Adds view binding, argument injection and thread switching to the feedback dialog fragment.
 * Arguments are read into restaurant_name and restaurant_number in onCreate before the base class
 * runs. The view comes from the base onCreateView or from order_done_layout, and onViewCreated
 * fires onViewChanged, which binds the rating bars, their texts, the buttons and the comment box,
 * hooks three click handlers and calls initViews. sendFeedBack runs on a background thread and
 * onSendFeedBack on the main thread, and onDestroyView clears every view field.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Rating;
import ru.quarorel.dpsorder.server.model.RatingResponse;

/**
 * Subclass that binds the rating views, the click handlers and the restaurant arguments. It also
 * moves sendFeedBack onto a background thread and onSendFeedBack onto the main thread. Instances
 * come from builder().
 */
public final class DialogFeedbackService_
    extends DialogFeedbackService
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by the builder and injectFragmentArguments_.
     */
    public final static String RESTAURANT_NAME_ARG = "restaurant_name";
    public final static String RESTAURANT_NUMBER_ARG = "restaurant_number";

    /**
     * Listener slot for this fragment alone; onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Root view of the current layout, set in onCreateView and cleared in onDestroyView;
     * internalFindViewById searches under it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers here, then restores the previous
        // one once the base onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; only when it returns null is order_done_layout
        // inflated, unattached to the container, as a fragment view must be.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.order_done_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The view fields are cleared together with the root so the fragment holds no detached
        // views while it waits for a new view; onViewChanged binds them again.
        ratingService = null;
        bodyLayout = null;
        body = null;
        rate_text_service = null;
        ratingKitchen = null;
        rate_text_kitchen = null;
        rate_btn = null;
        cancel_btn = null;
        rate_edit_text = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the base onCreate and everything after it already see the
        // argument values.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the base onViewCreated, when contentView_ is set, so the lookups in
        // onViewChanged find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ratingService = ((RatingBar) hasViews.internalFindViewById(R.id.ratingService));
        bodyLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.bodyLayout));
        body = ((TextView) hasViews.internalFindViewById(R.id.body));
        rate_text_service = ((TextView) hasViews.internalFindViewById(R.id.rate_text_service));
        ratingKitchen = ((RatingBar) hasViews.internalFindViewById(R.id.ratingKitchen));
        rate_text_kitchen = ((TextView) hasViews.internalFindViewById(R.id.rate_text_kitchen));
        rate_btn = ((TextView) hasViews.internalFindViewById(R.id.rate_btn));
        cancel_btn = ((TextView) hasViews.internalFindViewById(R.id.cancel_btn));
        rate_edit_text = ((EditText) hasViews.internalFindViewById(R.id.rate_edit_text));
        // Each listener is attached only if its view exists in the layout; the rating bars and
        // their texts get no listener here.
        if (cancel_btn != null) {
            cancel_btn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DialogFeedbackService_.this.cancel_btn();
                }

            }
            );
        }
        if (bodyLayout != null) {
            bodyLayout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DialogFeedbackService_.this.hideKeyboard();
                }

            }
            );
        }
        if (rate_btn != null) {
            rate_btn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DialogFeedbackService_.this.clickRateButton();
                }

            }
            );
        }
        // initViews runs last because it uses the fields bound above.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves the field at its default (null name, number 0).
            if (args_.containsKey(RESTAURANT_NAME_ARG)) {
                restaurant_name = args_.getString(RESTAURANT_NAME_ARG);
            }
            if (args_.containsKey(RESTAURANT_NUMBER_ARG)) {
                restaurant_number = args_.getInt(RESTAURANT_NUMBER_ARG);
            }
        }
    }

    @Override
    void onSendFeedBack(final RatingResponse response) {
        // Posts the base handler to the main thread with no delay so it can update views.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                DialogFeedbackService_.super.onSendFeedBack(response);
            }

        }
        , 0);
    }

    @Override
    void sendFeedBack(final Rating r) {
        // Runs the base send on a background executor thread; a throwable is handed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DialogFeedbackService_.super.sendFeedBack(r);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments under the same keys that injectFragmentArguments_ reads.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DialogFeedbackService>
    {


        @Override
        public DialogFeedbackService build() {
            // Each build makes a new fragment with the arguments put so far; a setter not called
            // leaves its key absent.
            DialogFeedbackService_ fragment_ = new DialogFeedbackService_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ restaurant_name(String restaurant_name) {
            args.putString(RESTAURANT_NAME_ARG, restaurant_name);
            return this;
        }

        public FragmentBuilder_ restaurant_number(int restaurant_number) {
            args.putInt(RESTAURANT_NUMBER_ARG, restaurant_number);
            return this;
        }

    }

}
