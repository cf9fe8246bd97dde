/*
 * Binds the address-search screen's views, listeners and threads onto ActivityMapAddressSearch.
 * During onCreate the activity registers itself with its own OnViewChangedNotifier. The later
 * setContentView inflates the layout and fires onViewChanged, which binds the spinner, edit text
 * and list fields, attaches the click, item-click and text-change listeners, and then calls init.
 * Loading cities, fetching addresses and the reachability check go to a background executor. The
 * result callbacks and the error dialog are handed back to the main thread. IntentBuilder_ builds
 * the launch intent and starts the screen from a context, a platform fragment or a support
 * fragment.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import ru.quarorel.dpsorder.server.model.CitySearch;

@SuppressLint("Registered")
public final class ActivityMapAddressSearch_
    extends ActivityMapAddressSearch
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it holds only the listeners registered while it was the current
     * notifier, which here is this activity, registered by init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so that init_ registers into it. The previous
        // notifier is saved and put back after super.onCreate, so the shared current notifier is
        // left as it was found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here goes through the overridden setContentView, which notifies
        // onViewChanged; the view fields stay null until this line runs.
        setContentView(R.layout.activity_map_address_search);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to the caller's expected type is not checked here, so a view of another type
        // fails with ClassCastException at the caller's assignment, and an unknown id gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the view is set, so calling any of them
        // again rebinds the fields, resets the listeners and runs init again.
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
     * Static entry points; the component passed in decides how IntentBuilder_.startForResult
     * launches the screen and who receives the result.
     */
    public static ActivityMapAddressSearch_.IntentBuilder_ intent(Context context) {
        return new ActivityMapAddressSearch_.IntentBuilder_(context);
    }

    public static ActivityMapAddressSearch_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityMapAddressSearch_.IntentBuilder_(fragment);
    }

    public static ActivityMapAddressSearch_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityMapAddressSearch_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned even when a view is absent, leaving them null; the listener blocks
        // below check for null before attaching anything.
        citySpinner = ((Spinner) hasViews.internalFindViewById(R.id.city_spinner));
        search = ((EditText) hasViews.internalFindViewById(R.id.search_edit_text));
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_search_clear = hasViews.internalFindViewById(R.id.search_clear);
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMapAddressSearch_.this.close();
                }

            }
            );
        }
        if (view_search_clear!= null) {
            view_search_clear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMapAddressSearch_.this.clear();
                }

            }
            );
        }
        {
            // The list is looked up again as a plain view and cast to AdapterView so that the
            // item-click listener can be attached.
            View view = hasViews.internalFindViewById(R.id.list);
            if (view!= null) {
                AdapterView<?> adapterView = ((AdapterView<?> ) view);
                adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter item at the tapped position is cast to CitySearch.Result, so
                        // the list's adapter must supply items of that type.
                        ActivityMapAddressSearch_.this.list(((CitySearch.Result) parent.getAdapter().getItem(position)));
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.search_edit_text));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Forwards the new text and the edit text itself; before is passed ahead
                        // of start, then count, unlike the callback's own start, before, count
                        // order.
                        ActivityMapAddressSearch_.this.searchTextChanged(s, view, before, start, count);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // init runs last, after every field and listener is in place, so it can rely on them.
        init();
    }

    @Override
    void onLoadAllCities(@Nullable final List<CityModel> cities) {
        // Whatever thread calls this, the superclass method is queued to run on the main thread
        // with no delay, where view updates must happen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMapAddressSearch_.super.onLoadAllCities(cities);
            }

        }
        , 0);
    }

    @Override
    void onGetAddresses(@Nullable final List<CitySearch.Result> adresses) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMapAddressSearch_.super.onGetAddresses(adresses);
            }

        }
        , 0);
    }

    /**
     * Same hand-off to the main thread, so the error dialog can be requested from a background
     * task.
     */
    @Override
    void showErrorDialog(final boolean isLoadingError) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMapAddressSearch_.super.showErrorDialog(isLoadingError);
            }

        }
        , 0);
    }

    @Override
    void loadAllCities() {
        // The superclass load runs on a background executor thread and this call returns at once.
        // Any throwable is passed to the default uncaught-exception handler rather than being lost
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityMapAddressSearch_.super.loadAllCities();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    @Override
    void getAddresses(final CityModel city, final String text) {
        // city and text are captured as finals, so the background task works with the arguments
        // given at call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityMapAddressSearch_.super.getAddresses(city, text);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    @Override
    void isURLReachable(final Context context) {
        // The reachability check also runs off the main thread; the task keeps a reference to the
        // given context until it finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityMapAddressSearch_.super.isURLReachable(context);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    /**
     * Launch builder; the fragment it stores, if any, is the component that receives the activity
     * result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityMapAddressSearch_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMapAddressSearch_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the intent's context, so the fragment should be
            // attached when the builder is created.
            super(fragment.getActivity(), ActivityMapAddressSearch_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityMapAddressSearch_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch priority is the support fragment, then the platform fragment, then an
            // Activity context; the result goes to the onActivityResult of whichever one is used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context cannot receive results, so the screen is started
                        // plainly and requestCode is ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned from every branch; it wraps the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
