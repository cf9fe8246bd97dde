/*
 * Subclass of FragmentProfileAddress that binds its views and moves its methods onto the right
 * threads. onCreate installs this instance's notifier and registers the fragment with it.
 * onViewCreated fires the notifier, so onViewChanged finds the three views, attaches the
 * add-button and list-item handlers and calls initFragment. removeAddress runs the parent's code
 * on BackgroundExecutor, while onGetServerAddress and onRemoveAddress are posted to the UI thread
 * with no delay. Only onGetServerAddress checks viewDestroyed_ before running.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.ServerAddress;

public final class FragmentProfileAddress_
    extends FragmentProfileAddress
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the registration made in init_ and is fired from onViewCreated on each view
     * creation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true and is true again after onDestroyView, so a posted onGetServerAddress that runs
     * without a view is dropped. It is volatile because a write on one thread must be visible to
     * reads on others.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers with it, then puts the
        // previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists; the unchecked cast only fails where the result is
        // assigned to a field of another type.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_profile_address only if the parent supplies no view; attachToRoot is
        // false because the framework attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile_address, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The three view fields are cleared together with the flag, and onViewChanged reassigns
        // them on the next view creation.
        super.onDestroyView();
        contentView_ = null;
        no_address_layout = null;
        add_address_btn = null;
        address_list = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the lookup source for the view ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentProfileAddress_.FragmentBuilder_ builder() {
        return new FragmentProfileAddress_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        no_address_layout = hasViews.internalFindViewById(R.id.no_address_layout);
        add_address_btn = hasViews.internalFindViewById(R.id.add_address_btn);
        address_list = hasViews.internalFindViewById(R.id.address_list);
        // Each handler is attached only if its view exists in the inflated layout.
        if ((add_address_btn) != (null)) {
            (add_address_btn).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentProfileAddress_.this.onAddAddresseeClick();
                }

            }
            );
        }
        if ((address_list) != (null)) {
            (address_list).setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is forwarded; the row id from the callback is not used.
                    FragmentProfileAddress_.this.listHomeLong(position);
                }

            }
            );
        }
        // Runs last, after the list and button are bound, so initFragment can set the adapter and
        // the visibility.
        initFragment();
    }

    @Override
    void onGetServerAddress(final List<ServerAddress> getServerAddress) {
        // Posted even when already on the UI thread, so the refill always runs after the caller
        // returns; in onResume, for example, the adapter clear happens first.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Skips the parent's UI updates if the view was destroyed before the posted task
                // ran.
                if (!viewDestroyed_) {
                    FragmentProfileAddress_.super.onGetServerAddress(getServerAddress);
                }
            }

        }
        , 0);
    }

    @Override
    void onRemoveAddress() {
        // Has no view check, so the parent's onRemoveAddress, and through it onResume, runs even
        // if the view is gone.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentProfileAddress_.super.onRemoveAddress();
            }

        }
        , 0);
    }

    @Override
    void removeAddress(final int pos) {
        // The empty id and serial strings and the 0 delay let the task run at once, not queued
        // behind any named serial group.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FragmentProfileAddress_.super.removeAddress(pos);
                } catch (Throwable e) {
                    // Errors thrown on the background thread are passed to the default
                    // uncaught-exception handler instead of being dropped with the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentProfileAddress_.FragmentBuilder_, FragmentProfileAddress>
    {


        @Override
        public FragmentProfileAddress build() {
            // Returns this subclass as the parent type so that the binding and thread dispatch
            // above apply to every built instance.
            FragmentProfileAddress_ fragment_ = new FragmentProfileAddress_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
