/*
 * Subclass used at runtime for FragmentActions. Its builder puts promotionId and actionToShow into
 * the arguments Bundle, and onCreate reads them back into the parent's fields before the parent's
 * onCreate runs. onCreateView inflates fragment_actions, and onViewCreated fires the notifier,
 * which makes onViewChanged look up the two views and call initFragment. onDestroyView clears the
 * root and view fields, so initFragment runs again with fresh views whenever the view is
 * recreated.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentActions_
    extends FragmentActions
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_; changing one without
     * the other loses the argument.
     */
    public static final String PROMOTION_ID_ARG = "promotionId";

    public static final String ACTION_TO_SHOW_ARG = "actionToShow";

    /**
     * Root view that view lookups read from; it is null before onCreateView and after
     * onDestroyView.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the listener registration inside init_ goes to it;
        // the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when the view is gone, so lookups made outside the view
        // lifecycle yield null fields.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the layout when the superclass gives no view; attachToRoot is
        // false because the fragment manager attaches the view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_actions, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed view hierarchy so they are not held past
        // onDestroyView.
        contentView_ = null;
        list = null;
        text_no_actions = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only once the root exists, so the finds in onViewChanged succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        text_no_actions = ((TextView) hasViews.internalFindViewById(R.id.text_no_actions));
        // initFragment is called only after both fields are assigned, since it uses list and
        // text_no_actions directly.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing arguments leave the defaults: promotionId null and actionToShow 0, which skips
        // the push lookup.
        if (args_!= null) {
            if (args_.containsKey(PROMOTION_ID_ARG)) {
                // Stored as a Serializable so that a null Integer can be kept, which putInt could
                // not express.
                promotionId = ((Integer) args_.getSerializable(PROMOTION_ID_ARG));
            }
            if (args_.containsKey(ACTION_TO_SHOW_ARG)) {
                actionToShow = args_.getInt(ACTION_TO_SHOW_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentActions>
    {


        public FragmentActions build() {
            FragmentActions_ fragment_ = new FragmentActions_();
            // args is the Bundle held by the FragmentBuilder base and filled by the setters below.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ promotionId(Integer promotionId) {
            args.putSerializable(PROMOTION_ID_ARG, promotionId);
            return this;
        }

        public FragmentBuilder_ actionToShow(int actionToShow) {
            args.putInt(ACTION_TO_SHOW_ARG, actionToShow);
            return this;
        }

    }

}
