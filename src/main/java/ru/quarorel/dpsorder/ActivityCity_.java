/*
 * Wires ActivityCity up by binding the city list and search views and putting its loading and
 * search on the right threads. onCreate registers for view changes, runs the base onCreate and
 * then sets city_layout. That fires onViewChanged, which binds list, empty, searchLayout and
 * search before calling initActivity. onSearchDelay is posted to the main thread 200 ms late under
 * a fixed id. getCities runs the base request on BackgroundExecutor, and onGetCities posts the
 * result back to the main thread. The screen reads no extras, so IntentBuilder_ only chooses who
 * starts it.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import ru.quarorel.dpsorder.server.model.CityModel;

/**
 * Subclass of ActivityCity that binds the list and search views, runs the delayed search on the
 * main thread and the city request on a background pool. Start it through intent().
 */
public final class ActivityCity_ extends ActivityCity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that every setContentView overload fires. It is the current notifier
     * only while init_ runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ attaches to this activity's notifier; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // No extras are read for this screen, so init_ only registers this activity as a listener.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the base onCreate, so the views are bound and initActivity runs only once
        // the base setup is done.
        setContentView(R.layout.city_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected type; an id missing from the layout returns
        // null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged on every call, so a second setContentView rebinds the four fields
        // and runs initActivity again.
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

    /**
     * Builder for starting this screen; it carries no extras.
     */
    public static ActivityCity_.IntentBuilder_ intent(Context context) {
        return new ActivityCity_.IntentBuilder_(context);
    }

    public static ActivityCity_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityCity_.IntentBuilder_(fragment);
    }

    public static ActivityCity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityCity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = (ListView) hasViews.internalFindViewById(R.id.list);
        empty = (TextView) hasViews.internalFindViewById(R.id.empty);
        searchLayout = hasViews.internalFindViewById(R.id.search_layout);
        search = (EditText) hasViews.internalFindViewById(R.id.search);
        // Runs last: initActivity uses list, empty, searchLayout and search.
        initActivity();
    }

    @Override
    void onSearchDelay(final String str) {
        // The SEARCHDELAY id lets afterTextChanged cancel a pending search with cancelAll. The id
        // and the 200 ms delay match ActivityCity's own annotation.
        UiThreadExecutor.runTask("SEARCHDELAY", new Runnable() {
            @Override
            public void run() {
                ActivityCity_.super.onSearchDelay(str);
            }
        }, 200);
    }

    @Override
    void onGetCities(final List<CityModel> res) {
        // Posts the base call to the main thread with no delay, so the base method can update
        // views. The list reference res is captured as it is.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCity_.super.onGetCities(res);
            }
        }, 0);
    }

    @Override
    void getCities() {
        // The base request runs on the executor's pool, and the override returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityCity_.super.getCities();
                } catch (Throwable e) {
                    // Anything the request throws, errors included, is handed to the default
                    // uncaught handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityCity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The platform fragment's activity is used as the context. The fragment is kept so
            // that startForResult can send the result back to it.
            super(fragment.getActivity(), ActivityCity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityCity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then the context. A context that is
            // not an Activity starts the screen without a result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            // The PostActivityStarter is built on the context, whichever branch started the
            // screen.
            return new PostActivityStarter(context);
        }

    }

}
