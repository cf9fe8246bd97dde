/*
 * Subclass used at runtime for FragmentDeliveryInfo. Its lifecycle overrides inflate
 * fragment_delivery_info, bind web_view when the view is created and then call initFragment, and
 * clear the references on onDestroyView. It also overrides the three thread-annotated methods:
 * showErrorDialog and loadEmptyPage are posted to the UI thread, and isURLReachable is run as a
 * background task. Because the parent's WebView callbacks and JavaScript bridge call these methods
 * on this instance, those calls are moved to the right thread.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentDeliveryInfo_
    extends FragmentDeliveryInfo
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view searched by internalFindViewById; null before creation and after destruction.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to this fragment's notifier; the prior global notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only when the superclass returns no view, without attaching to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_delivery_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the WebView reference, which is why loadEmptyPage checks for null.
        web_view = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        web_view = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        // initFragment needs web_view, so it runs only after the lookup.
        initFragment();
    }

    @Override
    void showErrorDialog(final boolean isReachable) {
        // Posts the parent's dialog code to the main thread with no delay, so callers on any
        // thread can use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentDeliveryInfo_.super.showErrorDialog(isReachable);
            }
        }, 0L);
    }

    @Override
    void loadEmptyPage() {
        // Same posting as for the dialog: WebView methods must be called on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentDeliveryInfo_.super.loadEmptyPage();
            }
        }, 0L);
    }

    @Override
    void isURLReachable(final Context context) {
        // Queues the parent's network check on a background executor with empty id and serial
        // strings and no delay, so it returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentDeliveryInfo_.super.isURLReachable(context);
                } catch (Throwable e) {
                    // Throwables are passed to the default uncaught-exception handler instead of
                    // being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentDeliveryInfo>
    {


        public FragmentDeliveryInfo build() {
            // Creates the subclass so the overrides above are in effect, with the builder's Bundle
            // as arguments.
            FragmentDeliveryInfo_ fragment_ = new FragmentDeliveryInfo_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
