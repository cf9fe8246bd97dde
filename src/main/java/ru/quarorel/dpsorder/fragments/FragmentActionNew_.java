/*
 * Extends FragmentActionNew to bind its views, arguments and click handlers, and to move two
 * methods onto other threads. onCreate registers the instance with a private notifier and copies
 * Bundle arguments into promotionId and transition_name. onCreateView inflates fragment_action_new
 * when the superclass supplies no view. onViewCreated then fires the notifier, which runs
 * onViewChanged to look up each view field, attach click listeners and finally call initFragment,
 * while onDestroyView nulls those fields again. FragmentBuilder_ creates instances with the
 * arguments packed into the Bundle that injection later reads.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.CheckPromocode;

public final class FragmentActionNew_
    extends FragmentActionNew
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder, which writes them, and injectFragmentArguments_, which
     * reads them; both sides must change together.
     */
    public final static String TRANSITION_NAME_ARG = "transition_name";
    public final static String PROMOTION_ID_ARG = "promotionId";
    private View contentView_;
    /**
     * Receives this fragment as its listener during onCreate and is fired once for each created
     * view in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The notifier swap makes init_ register this fragment on its own notifier, and the previous
     * notifier is put back afterwards. Arguments are injected before super.onCreate, so the
     * superclass already sees promotionId and transition_name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null while no view exists, before onCreateView or after onDestroyView, so lookups
     * then yield null fields instead of throwing.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_action_new, container, false);
        }
        return contentView_;
    }

    /**
     * Clears each bound view reference after the superclass teardown so the destroyed view is not
     * held; onViewChanged assigns them again when a new view is created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        title = null;
        title2 = null;
        description = null;
        description2 = null;
        no_action_single_text = null;
        conditions = null;
        no_action_single_multi = null;
        container_single = null;
        view_for_single = null;
        view_for_multi = null;
        scrollCompensation = null;
        buttonFooter = null;
        btn_conditions = null;
        image = null;
        no_action_multi = null;
        no_action_single = null;
        gradient = null;
        container = null;
        scrollView = null;
        frameLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    /**
     * Binding happens only after super.onViewCreated returns, so code in the superclass's
     * onViewCreated still sees null view fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentActionNew_.FragmentBuilder_ builder() {
        return new FragmentActionNew_.FragmentBuilder_();
    }

    /**
     * Looks up each field by id, then wires swipe_close to close, image to image and
     * btn_conditions to takePromotion; a view absent from the layout simply gets no listener.
     * initFragment is called last so it can rely on the fields being set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.title);
        title2 = hasViews.internalFindViewById(R.id.title2);
        description = hasViews.internalFindViewById(R.id.description);
        description2 = hasViews.internalFindViewById(R.id.description2);
        no_action_single_text = hasViews.internalFindViewById(R.id.no_action_single_text);
        conditions = hasViews.internalFindViewById(R.id.conditions);
        no_action_single_multi = hasViews.internalFindViewById(R.id.no_action_single_multi);
        container_single = hasViews.internalFindViewById(R.id.container_single);
        view_for_single = hasViews.internalFindViewById(R.id.view_for_single);
        view_for_multi = hasViews.internalFindViewById(R.id.view_for_multi);
        scrollCompensation = hasViews.internalFindViewById(R.id.scroll_space_compensation);
        buttonFooter = hasViews.internalFindViewById(R.id.button_footer);
        btn_conditions = hasViews.internalFindViewById(R.id.btn_conditions);
        image = hasViews.internalFindViewById(R.id.image);
        no_action_multi = hasViews.internalFindViewById(R.id.no_action_multi);
        no_action_single = hasViews.internalFindViewById(R.id.no_action_single);
        gradient = hasViews.internalFindViewById(R.id.gradient);
        container = hasViews.internalFindViewById(R.id.container);
        scrollView = hasViews.internalFindViewById(R.id.scrollView);
        frameLayout = hasViews.internalFindViewById(R.id.frameLayout);
        View view_swipe_close = hasViews.internalFindViewById(R.id.swipe_close);
        if (view_swipe_close!= null) {
            view_swipe_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentActionNew_.this.close();
                }

            }
            );
        }
        if (image!= null) {
            image.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentActionNew_.this.image();
                }

            }
            );
        }
        if (btn_conditions!= null) {
            btn_conditions.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentActionNew_.this.takePromotion();
                }

            }
            );
        }
        initFragment();
    }

    /**
     * Each key is read only if present, so a missing key leaves the field at its default.
     * promotionId travels as a Serializable, hence the cast back to Integer; a key stored with a
     * null value yields null.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(PROMOTION_ID_ARG)) {
                promotionId = ((Integer) args_.getSerializable(PROMOTION_ID_ARG));
            }
            if (args_.containsKey(TRANSITION_NAME_ARG)) {
                transition_name = args_.getString(TRANSITION_NAME_ARG);
            }
        }
    }

    /**
     * Posts the superclass body to the main thread with no delay, so a caller on a worker thread
     * can hand a result to code that touches views.
     */
    @Override
    void onPromoChecked(final CheckPromocode checkPromocode, final String promo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentActionNew_.super.onPromoChecked(checkPromocode, promo);
            }

        }
        , 0);
    }

    /**
     * Runs the superclass body on the BackgroundExecutor, so the call returns to its caller at
     * once. Any Throwable is passed to the default uncaught-exception handler together with the
     * worker thread rather than being swallowed.
     */
    @Override
    void promoCheck(final String promo) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentActionNew_.super.promoCheck(promo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments in the inherited args Bundle; build hands that Bundle to a new instance,
     * whose onCreate then injects it. Example: builder().promotionId(7).build() yields a fragment
     * whose promotionId is 7 once onCreate has run.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentActionNew_.FragmentBuilder_, FragmentActionNew>
    {


        @Override
        public FragmentActionNew build() {
            FragmentActionNew_ fragment_ = new FragmentActionNew_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentActionNew_.FragmentBuilder_ promotionId(Integer promotionId) {
            args.putSerializable(PROMOTION_ID_ARG, promotionId);
            return this;
        }

        public FragmentActionNew_.FragmentBuilder_ transition_name(String transitionName) {
            args.putString(TRANSITION_NAME_ARG, transitionName);
            return this;
        }

    }

}
