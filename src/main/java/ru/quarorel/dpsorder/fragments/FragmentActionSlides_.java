/*
 * Extends FragmentActionSlides to inflate fragment_action_slides, bind its four view fields,
 * inject the position argument and run onActionsLoad on the main thread only while a view exists.
 * onCreate registers the instance with its private notifier and reads position. onViewCreated then
 * triggers onViewChanged, which binds the views and calls initFragment. viewDestroyed_ tracks the
 * view's lifetime between onCreateView and onDestroyView.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentActionSlides_
    extends FragmentActionSlides
    implements HasViews, OnViewChangedListener
{

    public final static String POSITION_ARG = "position";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true, so load requests before onCreateView are dropped; volatile makes each write
     * visible to any thread that reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    /**
     * The notifier swap makes init_ register this fragment on its own notifier, and position is
     * injected before super.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_action_slides, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    /**
     * Nulls the bound views and marks the view destroyed, so onActionsLoad tasks that run
     * afterwards do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        main_container = null;
        main_actions = null;
        main_pager = null;
        main_titles = null;
        viewDestroyed_ = true;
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

    public static FragmentActionSlides_.FragmentBuilder_ builder() {
        return new FragmentActionSlides_.FragmentBuilder_();
    }

    /**
     * initFragment runs right after binding, so its use of main_titles and main_pager sees the new
     * views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        main_container = hasViews.internalFindViewById(R.id.main_container);
        main_actions = hasViews.internalFindViewById(R.id.main_actions);
        main_pager = hasViews.internalFindViewById(R.id.main_pager);
        main_titles = hasViews.internalFindViewById(R.id.main_titles);
        initFragment();
    }

    /**
     * A missing key leaves position at its default of 0.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(POSITION_ARG)) {
                position = args_.getInt(POSITION_ARG);
            }
        }
    }

    /**
     * viewDestroyed_ is checked when the task runs, not when it is posted, so a view destroyed in
     * between still cancels the load.
     */
    @Override
    void onActionsLoad() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                FragmentActionSlides_.super.onActionsLoad();
            }

        }
        , 0);
    }

    /**
     * Example: builder().position(2).build() creates an instance whose position is 2 after
     * onCreate, so main_pager opens on page 3.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentActionSlides_.FragmentBuilder_, FragmentActionSlides>
    {


        @Override
        public FragmentActionSlides build() {
            FragmentActionSlides_ fragment_ = new FragmentActionSlides_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentActionSlides_.FragmentBuilder_ position(int position) {
            args.putInt(POSITION_ARG, position);
            return this;
        }

    }

}
