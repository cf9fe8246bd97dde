/*
 * Extends StreetsActivity to bind its views, run its annotated methods on the right thread and
 * give it a launch builder. onCreate registers this activity on its own view notifier, runs the
 * parent's onCreate and then sets the layout. Setting the layout fires onViewChanged, which looks
 * up the list, the edit field and the progress view, attaches the list's click listener and calls
 * initActivity. onSearchDelay is posted to the main thread under the SEARCHDELAY id with a 1000 ms
 * delay, the same id the parent cancels. search runs on a background executor, and onSearchRes
 * runs back on the main thread.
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
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.CitySearch;

public final class StreetsActivity_ extends StreetsActivity implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; every setContentView overload fires it, and that call leads
     * to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap sends the registration in init_ to this activity's notifier; the previous
        // notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means views are bound, and initActivity runs, only after the
        // parent's onCreate completes.
        setContentView(R.layout.streets_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent sets the content lets onViewChanged find views in the new
        // hierarchy.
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

    public static StreetsActivity_.IntentBuilder_ intent(Context context) {
        return new StreetsActivity_.IntentBuilder_(context);
    }

    public static StreetsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new StreetsActivity_.IntentBuilder_(fragment);
    }

    public static StreetsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragmentSupport) {
        return new StreetsActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        streets_list = (ListView) hasViews.internalFindViewById(R.id.streets_list);
        edit_street = (EditText) hasViews.internalFindViewById(R.id.edit_street);
        // progress is kept as a plain View, so any view type can carry that id.
        progress = hasViews.internalFindViewById(R.id.progress);
        // If the layout lacks streets_list, no click listener is attached, and initActivity still
        // runs.
        if (streets_list != null) {
            streets_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter position goes straight to chooseStreet, which ignores positions
                    // that belong to the footer.
                    StreetsActivity_.this.chooseStreet(position);
                }
            });
        }
        this.initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home item is handled here and returns true to consume the event; every
        // other item falls through to the parent.
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onSearchDelay(final String newFilter) {
        // The SEARCHDELAY id ties this task to the cancelAll call in afterTextChanged, so a newer
        // edit removes it before its 1000 ms have passed.
        UiThreadExecutor.runTask("SEARCHDELAY", new Runnable() {
            @Override
            public void run() {
                StreetsActivity_.super.onSearchDelay(newFilter);
            }
        }, 1000);
    }

    @Override
    void onSearchRes(final List<CitySearch.Result> results) {
        // Results reach the adapter and the views on the main thread, which view updates require.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StreetsActivity_.super.onSearchRes(results);
            }
        }, 0);
    }

    @Override
    void search(final String newFilter) {
        // The street request runs off the main thread; any Throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    StreetsActivity_.super.search(newFilter);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Launch builder for StreetsActivity_; it declares no extra setters of its own, and the chosen
     * street comes back through the result intent.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<StreetsActivity_.IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, StreetsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), StreetsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), StreetsActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context;
            // any other context starts the activity with startActivity and does not use the
            // requestCode.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
