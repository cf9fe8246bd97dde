/*
 * Wires ActivityMap to the map layout and the Up button. During onCreate a private view-change
 * notifier is current, so the registration in init_ lands there; the old notifier is then restored
 * and the layout set. Every setContentView overload fires that notifier, and onViewChanged answers
 * by calling initActivity. The nested builder starts the screen from a context, a platform
 * fragment or a support fragment, with or without a result.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ActivityMap that sets the map layout, runs initActivity once it exists and maps Up
 * to home(). Start it through intent().
 */
public final class ActivityMap_ extends ActivityMap implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that registrations made during the base onCreate
        // are attached to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier once the base setup is done, so it does not stay bound to
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout adds its map fragment, which initActivity looks up by R.id.map.
        setContentView(R.layout.activity_map);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the requested view type is not verified here, so a mismatch fails at the
        // caller's assignment.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means initActivity sees the inflated layout; a
        // repeated call repeats initActivity.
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

    public static ActivityMap_.IntentBuilder_ intent(Context context) {
        return new ActivityMap_.IntentBuilder_(context);
    }

    public static ActivityMap_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityMap_.IntentBuilder_(fragment);
    }

    public static ActivityMap_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityMap_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Nothing is bound here, so a layout change only runs initActivity.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is the only item handled here; everything else goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityMap_.IntentBuilder_> {

        /**
         * Only the field matching the constructor used is set; the other stays null and decides
         * the branch taken in startForResult.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMap_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityMap_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityMap_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                // A non-activity context has no way to get a result back, so it starts the screen
                // without one and ignores requestCode.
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
