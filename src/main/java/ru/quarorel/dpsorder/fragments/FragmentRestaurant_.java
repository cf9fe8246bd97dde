/*
 * Extends FragmentRestaurant to inflate restaurant_layout, bind listRestaurant and run the
 * parent's refresh steps on the right threads. onCreate registers the fragment with its own
 * OnViewChangedNotifier, onViewCreated fires that notifier, and onViewChanged binds the list and
 * calls initFragment. refreshRestaurants runs on BackgroundExecutor and onRefreshRestaurants runs
 * on the UI thread; each calls the parent only while viewDestroyed_ is false.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

    public final class FragmentRestaurant_
        extends FragmentRestaurant
        implements HasViews, OnViewChangedListener
    {

        private View contentView_;
        private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
        /**
         * Volatile because refreshRestaurants reads it on a background thread while the UI thread
         * sets it in onCreateView and onDestroyView; it starts true until a view exists.
         */
        private volatile boolean viewDestroyed_ = true;

        @SuppressWarnings({
            "unchecked",
            "TypeParameterUnusedInFormals"
        })
        public <T extends View> T internalFindViewById(int id) {
            return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
        }

        public void onCreate(Bundle savedInstanceState) {
            // Swaps in this fragment's notifier only while init_ registers the listener, then
            // restores the previous one.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
            init_(savedInstanceState);
            super.onCreate(savedInstanceState);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Falls back to inflating restaurant_layout only when the parent returns no view.
            contentView_ = super.onCreateView(inflater, container, savedInstanceState);
            if (contentView_ == null) {
                contentView_ = inflater.inflate(R.layout.restaurant_layout, container, false);
            }
            viewDestroyed_ = false;
            return contentView_;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            contentView_ = null;
            // Clears the list reference, so the parent's listRestaurant stays null until the next
            // onViewChanged.
            listRestaurant = null;
            viewDestroyed_ = true;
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

        public void onViewChanged(HasViews hasViews) {
            // The list is bound first because initFragment uses listRestaurant immediately.
            listRestaurant = ((StickyListHeadersListView) hasViews.internalFindViewById(R.id.listRestaurant));
            initFragment();
        }

        @Override
        void refreshRestaurants() {
            BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


                @Override
                public void execute() {
                    try {
                        // Checked when the task runs, not when it is queued, so a refresh queued
                        // before onDestroyView does nothing once it runs afterwards; failures go
                        // to the default uncaught-exception handler.
                        if (!viewDestroyed_) {
                            FragmentRestaurant_.super.refreshRestaurants();
                        }
                    } catch (Throwable e) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }

            });
        }

        @Override
        void onRefreshRestaurants() {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // Rechecked on the UI thread, since the view may be destroyed between the
                    // background fetch and this post.
                    if (!viewDestroyed_) {
                        FragmentRestaurant_.super.onRefreshRestaurants();
                    }
                }

            }
            , 0);
        }

        public static class FragmentBuilder_
            extends FragmentBuilder<FragmentRestaurant_.FragmentBuilder_, FragmentRestaurant>
        {


            @Override
            public FragmentRestaurant build() {
                // Builds this subclass so the view binding and threading above apply; args is the
                // Bundle collected by the builder.
                FragmentRestaurant_ fragment_ = new FragmentRestaurant_();
                fragment_.setArguments(args);
                return fragment_;
            }

        }

    }
