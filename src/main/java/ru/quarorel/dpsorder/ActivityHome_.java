/*
 * A subclass of ActivityHome that is the class actually started. It binds the annotated views and
 * listeners, forwards the back-arrow menu item and moves the background and UI-thread methods onto
 * executors. When the layout is set in onCreate, the notifier calls onViewChanged, which looks up
 * the views, attaches the click handlers and then calls initActivity. This completes before
 * onResume uses listHome. IntentBuilder_ builds launch intents from an activity, a platform
 * fragment or a support fragment, and sends any result back to whichever one started it.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.ServerAddress;

public final class ActivityHome_
    extends ActivityHome
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is registered with this activity's notifier while it is installed. The
        // previous notifier is restored afterwards so other notifiers are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout at the end of onCreate triggers onViewChanged, so the views are bound
        // by the time onCreate returns.
        setContentView(R.layout.home);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies the notifier, so the fields are looked up again
        // whenever the content view changes.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityHome_.IntentBuilder_ intent(Context context) {
        return new ActivityHome_.IntentBuilder_(context);
    }

    public static ActivityHome_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityHome_.IntentBuilder_(fragment);
    }

    public static ActivityHome_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityHome_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field becomes null if the current layout lacks that id, and the null checks below skip
        // its listeners.
        empty = (TextView) hasViews.internalFindViewById(R.id.empty);
        listHome = (ListView) hasViews.internalFindViewById(R.id.listHome);
        View view_fab5 = hasViews.internalFindViewById(R.id.fab5);
        if (view_fab5 != null) {
            view_fab5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityHome_.this.onFabClick();
                }
            });
        }
        if (listHome != null) {
            listHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    ActivityHome_.this.listHome(pos);
                }
            });
            listHome.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    ActivityHome_.this.listHomeLong(pos);
                    // Returning true consumes the long-press, so the ordinary item click does not
                    // fire as well.
                    return true;
                }
            });
        }
        // Runs last so that initActivity sees the bound views.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow goes to home(), which calls onBackPressed. All other items go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    void onRemoveAddress() {
        // Posts the superclass body to the main thread with no delay. Calls from any thread
        // therefore run on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityHome_.super.onRemoveAddress();
            }
        }, 0);
    }

    @Override
    void onGetServerAddress(final List<ServerAddress> addressModels) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityHome_.super.onGetServerAddress(addressModels);
            }
        }, 0);
    }

    @Override
    void removeAddress(final int id) {
        // Runs the superclass body on the background executor. Anything thrown there is handed to
        // the default uncaught-exception handler instead of being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityHome_.super.removeAddress(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Remembers the fragment that created it so that startForResult can deliver the result to that
     * fragment instead of its activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityHome_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityHome_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context for building the intent.
            super(fragment.getActivity(), ActivityHome_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityHome_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // context. A context that is not an Activity starts the screen without a result, and
            // requestCode is ignored.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
