/*
 * Extends FragmentTryAlso to supply its arguments and views at runtime. onCreate registers this
 * object as a view-change listener and copies id1 and id2 from the argument bundle before the
 * parent's onCreate runs. onCreateView uses the parent's view or inflates
 * R.layout.item_recommended, and onViewCreated fires the notifier. onViewChanged then binds the
 * six views and calls initFragment. The nested builder writes the ids under the same keys that
 * injectFragmentArguments_ reads back.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentTryAlso_
    extends FragmentTryAlso
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_; the two must stay
     * equal or the ids are silently lost.
     */
    public final static String ID1_ARG = "id1";
    public final static String ID2_ARG = "id2";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so init_ registers on it, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for every id while no view exists.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.item_recommended, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears every bound view; onViewChanged rebinds them and reruns initFragment when a new
        // view is created.
        left_layout = null;
        right_layout = null;
        left_text = null;
        right_text = null;
        left_image = null;
        right_image = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected during onCreate, so id1 and id2 are set before initFragment reads
        // them.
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
        // A missing id yields null. A view of a different type with that id makes the cast throw
        // ClassCastException.
        left_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.left_layout));
        right_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.right_layout));
        left_text = ((TextView) hasViews.internalFindViewById(R.id.left_text));
        right_text = ((TextView) hasViews.internalFindViewById(R.id.right_text));
        left_image = ((ImageView) hasViews.internalFindViewById(R.id.left_image));
        right_image = ((ImageView) hasViews.internalFindViewById(R.id.right_image));
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Absent keys leave the fields unchanged. For example, builder().id1(5).build() sets id1
        // to 5 while id2 stays 0.
        if (args!= null) {
            if (args.containsKey(ID1_ARG)) {
                id1 = args.getInt(ID1_ARG);
            }
            if (args.containsKey(ID2_ARG)) {
                id2 = args.getInt(ID2_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentTryAlso>
    {


        @Override
        public FragmentTryAlso build() {
            FragmentTryAlso_ fragment_ = new FragmentTryAlso_();
            // The instance receives the bundle filled by the id1 and id2 setters.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ id1(int id1) {
            args.putInt(ID1_ARG, id1);
            return this;
        }

        public FragmentBuilder_ id2(int id2) {
            args.putInt(ID2_ARG, id2);
            return this;
        }

    }

}
