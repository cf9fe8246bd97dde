/*
 * Subclass that injects actionToShow, binds list and text_no_actions and then runs initFragment.
 * It follows the same order as the other fragments: register in onCreate, keep or inflate the
 * layout in onCreateView, bind the views on notify. It also overrides showActionFromPush so the
 * call is posted to the UI thread and the parent's version runs 1000 ms later. The builder writes
 * actionToShow into the arguments under ACTION_TO_SHOW_ARG.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentActionList_
        extends FragmentActionList
        implements HasViews, OnViewChangedListener
{

    public final static String ACTION_TO_SHOW_ARG = "actionToShow";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is current so the registration lands here;
        // actionToShow is therefore set before super.onCreate.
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
            // Inflates fragment_actions only when the superclass returned no view; the fragment
            // manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_actions, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the bound views lets the old layout be freed; the next onViewChanged binds them
        // again.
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
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        text_no_actions = ((TextView) hasViews.internalFindViewById(R.id.text_no_actions));
        // Views come first, then initFragment, which reads the actionToShow value already set in
        // onCreate.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // getInt matches the builder's putInt; a missing key leaves actionToShow at 0, so no
            // promotion is opened.
            if (args.containsKey(ACTION_TO_SHOW_ARG)) {
                actionToShow = args.getInt(ACTION_TO_SHOW_ARG);
            }
        }
    }

    @Override
    void showActionFromPush() {
        // The caller returns at once, and the parent method runs 1000 ms later on the UI thread,
        // after initFragment has finished.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentActionList_.super.showActionFromPush();
            }

        }, 1000);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentActionList_.FragmentBuilder_, FragmentActionList>
    {

        @Override
        public FragmentActionList build() {
            FragmentActionList_ fragment_ = new FragmentActionList_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentActionList_.FragmentBuilder_ actionToShow(int actionToShow) {
            // Stored as a primitive int; an id above zero makes initFragment schedule the delayed
            // open.
            args.putInt(ACTION_TO_SHOW_ARG, actionToShow);
            return this;
        }

    }

}
