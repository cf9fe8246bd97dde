/*
 * Subclass of DialogRate that plugs it into the fragment lifecycle. It reads the "id" argument in
 * onCreate and creates the content view from the dialog_rate layout when the base class returns
 * none. Once the view exists, onViewChanged binds the view fields and click handlers and then runs
 * initViews. sendFeedBack is moved onto a background executor, while onGetOrder and onSendFeedBack
 * are posted back to the main thread. FragmentBuilder_ is how callers create an instance with its
 * argument bundle.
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

public final class DialogRate_
    extends DialogRate
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key written by FragmentBuilder_.id and read by injectFragmentArguments_.
     */
    public final static String ID_ARG = "id";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current while init_ runs, so that
        // registerOnViewChangedListener attaches this fragment to it. The previous notifier is
        // then restored so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups made outside
        // that window give null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base class supplies no view, the dialog_rate layout is inflated without attaching
        // it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_rate, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears every view reference after the view is torn down, so the fragment does not keep
        // the old hierarchy alive. The fields are filled again on the next onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        ratingService = null;
        ratingKitchen = null;
        cancel_btn = null;
        rate_btn = null;
        rate_text_service = null;
        rate_text_kitchen = null;
        rate_edit_text = null;
        ratingKitchenLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires onViewChanged only after the view exists, so the view lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound before the click handlers and before initViews, because initViews uses
        // them straight away.
        ratingService = ((RatingBar) hasViews.internalFindViewById(R.id.ratingService));
        ratingKitchen = ((RatingBar) hasViews.internalFindViewById(R.id.ratingKitchen));
        cancel_btn = ((TextView) hasViews.internalFindViewById(R.id.cancel_btn));
        rate_btn = ((TextView) hasViews.internalFindViewById(R.id.rate_btn));
        rate_text_service = ((TextView) hasViews.internalFindViewById(R.id.rate_text_service));
        rate_text_kitchen = ((TextView) hasViews.internalFindViewById(R.id.rate_text_kitchen));
        rate_edit_text = ((EditText) hasViews.internalFindViewById(R.id.rate_edit_text));
        ratingKitchenLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ratingKitchenLayout));
        {
            View view = hasViews.internalFindViewById(R.id.cancel_btn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        DialogRate_.this.clickCancelButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.rate_btn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        DialogRate_.this.clickRateButton();
                    }

                }
                );
            }
        }
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // If there are no arguments or no "id" key, id keeps its default of 0.
        if (args_ != null) {
            if (args_.containsKey(ID_ARG)) {
                id = args_.getInt(ID_ARG);
            }
        }
    }

    @Override
    void onGetOrder(final int id, final Rating rating) {
        // The super call is posted to the main thread with no delay. It then runs after the
        // current task instead of inline.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                DialogRate_.super.onGetOrder(id, rating);
            }

        }
        , 0);
    }

    @Override
    void onSendFeedBack(final RatingResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                DialogRate_.super.onSendFeedBack(response);
            }

        }
        , 0);
    }

    @Override
    void sendFeedBack(final Rating rating) {
        // The request runs on the background executor. Any throwable is passed to the thread's
        // default uncaught-exception handler instead of being swallowed by the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DialogRate_.super.sendFeedBack(rating);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DialogRate>
    {


        @Override
        public DialogRate build() {
            // Creates the subclass so the lifecycle wiring above applies. The builder's bundle
            // becomes the fragment arguments.
            DialogRate_ fragment_ = new DialogRate_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ id(int id) {
            args.putInt(ID_ARG, id);
            return this;
        }

    }

}
