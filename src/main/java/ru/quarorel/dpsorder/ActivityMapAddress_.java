/*
 * Binds the map-address screen's views, clicks and threads onto ActivityMapAddress. onCreate
 * registers the activity with its own notifier. The later setContentView fires onViewChanged,
 * which binds the panel, pin, address and button fields, attaches click handlers, looks up the map
 * fragment and finally calls init. The up button is routed to home, and a result for request code
 * 1412 is unpacked into a CitySearch.Result and passed to onSearchResult. Geocoding and address
 * lookups run on a background executor, while onAddressBuilt and moveCamera are handed to the main
 * thread.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.SupportMapFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.model.GeoLocationModel;
import ru.quarorel.dpsorder.server.model.CitySearch;

@SuppressLint("Registered")
public final class ActivityMapAddress_
    extends ActivityMapAddress
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key that onActivityResult reads to fetch the chosen search result from the returned
     * intent.
     */
    public static final String EXTRACITY_EXTRA = "EXTRA_CITY";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is current so the registration lands in it; putting
        // the previous one back afterwards leaves the shared current notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fills the view fields, because the override below notifies, which runs
        // onViewChanged.
        setContentView(R.layout.activity_map_address);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is not checked here; a mismatched view type fails at the caller's assignment,
        // and an unknown id gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload re-notifies, so a second setContentView rebinds the fields, resets the
        // click listeners and calls init again.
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

    public static ActivityMapAddress_.IntentBuilder_ intent(Context context) {
        return new ActivityMapAddress_.IntentBuilder_(context);
    }

    public static ActivityMapAddress_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityMapAddress_.IntentBuilder_(fragment);
    }

    public static ActivityMapAddress_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityMapAddress_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        centerPin = ((ImageView) hasViews.internalFindViewById(R.id.center_pin));
        topPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.top_panel));
        address = ((TextView) hasViews.internalFindViewById(R.id.address));
        bottomPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.bottom_panel));
        gps = ((ImageView) hasViews.internalFindViewById(R.id.gps));
        search = ((LinearLayout) hasViews.internalFindViewById(R.id.search));
        select = ((TextView) hasViews.internalFindViewById(R.id.select));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_remove = hasViews.internalFindViewById(R.id.remove);
        // gps, search and select are kept as fields and also used as click targets; back and
        // remove are looked up only to attach their handlers.
        if (gps!= null) {
            gps.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMapAddress_.this.gps();
                }

            }
            );
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMapAddress_.this.back();
                }

            }
            );
        }
        if (view_remove!= null) {
            view_remove.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMapAddress_.this.remove();
                }

            }
            );
        }
        if (search!= null) {
            search.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMapAddress_.this.search();
                }

            }
            );
        }
        if (select!= null) {
            select.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityMapAddress_.this.select();
                }

            }
            );
        }
        // The map fragment is fetched through the support fragment manager once the layout is set.
        // The cast requires R.id.map to hold a SupportMapFragment, and an absent fragment gives
        // null.
        mapFragment = ((SupportMapFragment) findSupportFragmentById(R.id.map));
        // init is called only after all views, listeners and the map fragment are bound.
        init();
    }

    private androidx.fragment.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up button is consumed here; any other item falls through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first. Only request code 1412 is handled here, and
        // resultCode is not checked, so a cancelled result takes the same path.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1412:
                // A null intent, or one without extras, is replaced by an empty Bundle;
                // getSerializable then returns null and onSearchResult receives null instead of
                // the call failing.
                Bundle extras = (data == null? null:data.getExtras());
                if (extras == null) {
                    extras = new Bundle();
                }
                // The value stored under EXTRA_CITY must be a CitySearch.Result, or the cast
                // throws.
                onSearchResult(((CitySearch.Result) extras.getSerializable(EXTRACITY_EXTRA)));
            break;
        }
    }

    @Override
    void onAddressBuilt(final GeoLocationModel address) {
        // Queues the superclass update on the main thread, so map and view changes happen there
        // whichever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMapAddress_.super.onAddressBuilt(address);
            }

        }
        , 0);
    }

    @Override
    void moveCamera(final double lat, final double lng, final boolean animated) {
        // lat, lng and animated are captured for the queued task; the camera moves when the main
        // thread runs it, not when this call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityMapAddress_.super.moveCamera(lat, lng, animated);
            }

        }
        , 0);
    }

    @Override
    void decodeGeolocation(final CitySearch.Result city) {
        // The geocoder lookup runs off the main thread; moveCamera posts the result back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityMapAddress_.super.decodeGeolocation(city);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    @Override
    void showAddress(final Double latitude, final Double longitude) {
        // The address lookup for a coordinate runs on a background thread; the boxed Double
        // arguments are passed through unchanged, null included, and any throwable goes to the
        // default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityMapAddress_.super.showAddress(latitude, longitude);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityMapAddress_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMapAddress_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityMapAddress_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityMapAddress_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Same launch priority as the search screen's builder: support fragment, then platform
            // fragment, then an Activity context; a plain context starts the screen without any
            // result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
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
