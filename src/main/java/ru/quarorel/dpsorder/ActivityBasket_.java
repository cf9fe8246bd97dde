/*
 * Extends ActivityBasket to bind its views, wire a click handler and move selected methods onto
 * the UI or a background thread using AndroidAnnotations helpers. onCreate installs this
 * activity's OnViewChangedNotifier while init_ registers the activity as a listener and
 * super.onCreate runs, then puts the previous notifier back. Every setContentView overload then
 * calls notifyViewChanged, which drives onViewChanged to look up the view fields, attach the
 * conditions-button listener and call initActivity. IntentBuilder_ builds launch intents from a
 * Context, a framework Fragment or a support Fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.AppSettings;

public final class ActivityBasket_
    extends ActivityBasket
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaced, so the registration made in init_
        // lands on this activity's own notifier and the old one can be restored once
        // super.onCreate has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, so the view fields stay unassigned
        // until this call triggers onViewChanged.
        setContentView(R.layout.activity_basket);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of a different type than the caller expects surfaces as
        // a ClassCastException at the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is attached lets onViewChanged find views by id; the other
        // two overloads repeat this so any way of setting content binds the fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityBasket_.IntentBuilder_ intent(Context context) {
        return new ActivityBasket_.IntentBuilder_(context);
    }

    public static ActivityBasket_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBasket_.IntentBuilder_(fragment);
    }

    public static ActivityBasket_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityBasket_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the current layout lacks that id, and the fields are
        // assigned without a check.
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.app_bar));
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        empty = ((View) hasViews.internalFindViewById(R.id.empty));
        next = ((View) hasViews.internalFindViewById(R.id.next));
        menuLayout = ((View) hasViews.internalFindViewById(R.id.menuLayout));
        conditions = ((TextView) hasViews.internalFindViewById(R.id.conditions));
        buttonApply = ((Button) hasViews.internalFindViewById(R.id.btn_conditions));
        recycle_picker = ((RecyclerView) hasViews.internalFindViewById(R.id.recycle_picker));
        buttonFooter = ((View) hasViews.internalFindViewById(R.id.button_footer));
        scrollSpaceCompensation = ((View) hasViews.internalFindViewById(R.id.scroll_space_compensation));
        {
            // The same id as buttonApply is looked up again here; the null check skips the
            // listener when the layout has no such button.
            final View view = ((View) hasViews.internalFindViewById(R.id.btn_conditions));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityBasket_.this.onNextClick();
                    }

                }
                );
            }
        }
        // Called last so initActivity can rely on every field above being assigned.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button is routed to home() and reported as consumed, so the superclass
        // never sees it.
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void showProgress() {
        // Posting the superclass call to the main thread lets background code such as loadActions
        // trigger UI changes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBasket_.super.showProgress();
            }
        }
        , 0);
    }

    @Override
    void onActionsLoad(final AppSettings appSettings) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBasket_.super.onActionsLoad(appSettings);
            }
        }
        , 0);
    }

    @Override
    void loadActions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityBasket_.super.loadActions();
                } catch (Throwable e) {
                    // Any throwable from the background work is handed to the process-wide default
                    // uncaught-exception handler instead of being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityBasket_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, depending on which constructor ran;
         * startForResult checks them in that order.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBasket_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityBasket_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityBasket_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment takes precedence, then the framework fragment, then an Activity
            // context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the request code is
                        // dropped and the activity is started plainly.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
