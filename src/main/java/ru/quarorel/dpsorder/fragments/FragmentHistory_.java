/*
 * Supplies FragmentHistory's view binding and thread switching as a subclass. The same onCreate
 * notifier swap registers this fragment, onCreateView inflates fragment_history and marks the view
 * alive, and onDestroyView unbinds the views and marks it destroyed. getHistory and onGetHistory
 * are overridden to run the base versions on a background executor and on the UI thread, each
 * checking viewDestroyed_ when the task actually runs, so work queued before the view went away is
 * dropped.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class FragmentHistory_ extends FragmentHistory
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so tasks are skipped until a view exists; volatile because the background task
     * reads it off the UI thread.
     */
    private volatile boolean viewDestroyed_ = true;

    public FragmentHistory_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id)
    {
        // Returns null whenever no view is attached.
        return contentView_ != null ? (T)contentView_.findViewById(id) : null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null)
            contentView_ = inflater.inflate(ru.quarorel.dpsorder.R.layout.fragment_history, container, false);
        // Set only after the view exists, so tasks running from now on proceed.
        viewDestroyed_ = false;
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        list = null;
        empty = null;
        // Pending background and UI tasks see true and skip the base methods.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews)
    {
        list = (StickyListHeadersListView)hasViews.internalFindViewById(ru.quarorel.dpsorder.R.id.list);
        empty = (TextView)hasViews.internalFindViewById(ru.quarorel.dpsorder.R.id.empty);
        // init dereferences list and empty, so both are bound before it runs.
        init();
    }

    void getHistory()
    {
        // The zero delay queues the base getHistory at once; the liveness check sits inside the
        // task, so it is judged at run time, not queue time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    if (!viewDestroyed_)
                        FragmentHistory_.super.getHistory();
                }
                catch (Throwable e)
                {
                    // Hands any exception to the default uncaught-exception handler, the path an
                    // uncaught crash would take, instead of losing it inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    void onGetHistory()
    {
        // Posted with no delay; the check inside run covers a view destroyed between posting and
        // running.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                if (!viewDestroyed_)
                    FragmentHistory_.super.onGetHistory();
            }

        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentHistory>
    {

        public FragmentHistory build()
        {
            // Builds FragmentHistory_ so the overrides above take effect.
            FragmentHistory_ fragment = new FragmentHistory_();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
