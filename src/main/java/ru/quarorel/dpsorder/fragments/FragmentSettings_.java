/*
 * Extends FragmentSettings to build and wire its settings screen at runtime. onCreate registers
 * this object as a view-change listener and turns on the options menu, and onCreateView uses the
 * parent's view or inflates R.layout.settings. onViewCreated then fires the notifier, so
 * onViewChanged looks up the views, attaches the click handlers and calls initFragment.
 * internalFindViewById searches only the kept root view, so lookups return null before
 * onCreateView and after onDestroyView.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentSettings_
    extends FragmentSettings
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; it holds only the listeners registered while it is
     * installed during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the current view hierarchy; it is non-null only between onCreateView and
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this instance's notifier as the static current one, so
        // registerOnViewChangedListener in init_ adds to it. Restoring the previous notifier
        // afterwards stops later registrations from landing on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet, or after the view is destroyed, every lookup returns null instead of
        // throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent is kept as is. Only a null result falls back to
        // inflating the settings layout, with attachToRoot false because the fragment manager adds
        // the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be collected while the fragment
        // instance lives on. onViewChanged fetches cityName again when a new view is created.
        contentView_ = null;
        cityName = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this flag, onCreateOptionsMenu below is never called and card is never assigned.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so listeners, including this object's
        // onViewChanged, see a fully created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Stays null if the layout has no view with this id.
        cityName = ((TextView) hasViews.internalFindViewById(R.id.city_settings));
        final View view_about_app_layout = hasViews.internalFindViewById(R.id.about_app_layout);
        final View view_push_layout = hasViews.internalFindViewById(R.id.push_layout);
        final View view_city_layout = hasViews.internalFindViewById(R.id.city_layout);
        final View view_support_layout = hasViews.internalFindViewById(R.id.support_layout);
        final View view_mark_layout = hasViews.internalFindViewById(R.id.mark_layout);
        // Each handler is attached only when its row exists, so a layout without one of these ids
        // simply gets no click for it.
        if (view_about_app_layout!= null) {
            view_about_app_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentSettings_.this.aboutApp();
                }

            }
            );
        }
        if (view_push_layout!= null) {
            view_push_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentSettings_.this.push();
                }

            }
            );
        }
        if (view_city_layout!= null) {
            view_city_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentSettings_.this.selectCity();
                }

            }
            );
        }
        if (view_support_layout!= null) {
            view_support_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentSettings_.this.support();
                }

            }
            );
        }
        if (view_mark_layout!= null) {
            view_mark_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentSettings_.this.mark();
                }

            }
            );
        }
        // Called last, once cityName is set and every click handler is attached.
        initFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // card is assigned before super so the parent's onCreateOptionsMenu can already use it.
        card = menu.findItem(R.id.card);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentSettings>
    {


        @Override
        public FragmentSettings build() {
            // The builder creates this subclass so the wiring above runs, and hands it the
            // builder's argument bundle.
            FragmentSettings_ fragment_ = new FragmentSettings_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
