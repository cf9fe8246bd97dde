/*
 * Subclass that injects the promotion header's argument, binds its views and then runs
 * initFragment. onCreate reads promotionId from the arguments bundle and registers with its own
 * notifier, and onCreateView keeps or inflates fragment_action_in_slide. onViewCreated triggers
 * onViewChanged, which looks up image_action and info_text before calling initFragment. The nested
 * builder stores promotionId in the bundle under PROMOTION_ID_ARG, the key injection reads back.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentActionHeader_
        extends FragmentActionHeader
        implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder and injectFragmentArguments_; both must use the same string
     * or the id is lost.
     */
    public final static String PROMOTION_ID_ARG = "promotionId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is current so the registration lands here; the
        // arguments are injected before super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups then return null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_action_in_slide, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the bound views lets the old layout be freed; they are looked up again in the
        // next onViewChanged.
        image_action = null;
        info_text = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image_action = ((ImageView) hasViews.internalFindViewById(R.id.image_action));
        info_text = ((TextView) hasViews.internalFindViewById(R.id.info_text));
        // The views are assigned first so initFragment can load the image and the text into them.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Without the key, promotionId keeps its current value, null for a new fragment; it is
            // read back as Serializable because the builder writes it with putSerializable.
            if (args.containsKey(PROMOTION_ID_ARG)) {
                promotionId = ((Integer) args.getSerializable(PROMOTION_ID_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentActionHeader_.FragmentBuilder_, FragmentActionHeader>
    {

        @Override
        public FragmentActionHeader build() {
            FragmentActionHeader_ fragment_ = new FragmentActionHeader_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentActionHeader_.FragmentBuilder_ promotionId(Integer promotionId) {
            // putSerializable keeps the boxed Integer, so a null id survives the round trip, which
            // putInt could not carry.
            args.putSerializable(PROMOTION_ID_ARG, promotionId);
            return this;
        }

    }

}
