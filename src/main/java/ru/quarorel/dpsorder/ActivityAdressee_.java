/*
 * Subclass that wires ActivityAdressee at runtime. During onCreate it reads the "id" extra and
 * registers itself for view-change notification. Setting the layout then binds the views and click
 * listeners and calls initActivity, so id is already set when the fields are filled. saveAddress
 * and isURLReachable are moved onto BackgroundExecutor, and onSaveAddress and showErrorDialog onto
 * UiThreadExecutor, giving the save flow its background-then-UI hops. IntentBuilder_ builds the
 * intent that starts this screen, including the id extra.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.ServerAddress;

public final class ActivityAdressee_
    extends ActivityAdressee
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key read by injectExtras_ and written by IntentBuilder_.id.
     */
    public final static String ID_EXTRA = "id";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ attach to it. The
        // previous notifier is restored after super.onCreate so other instances keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which leads to onViewChanged and then
        // initActivity.
        setContentView(R.layout.adresse);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked here, so a view of the wrong type fails at the cast in
        // onViewChanged instead.
        return(T)findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every setContentView overload re-notifies, so replacing the content rebinds the fields and
     * runs initActivity again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ActivityAdressee_.IntentBuilder_ intent(Context context) {
        return new ActivityAdressee_.IntentBuilder_(context);
    }

    public static ActivityAdressee_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityAdressee_.IntentBuilder_(fragment);
    }

    public static ActivityAdressee_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityAdressee_.IntentBuilder_(supportFragment);
    }

    /**
     * Lookups run in the order shown. A missing fab, street or city view simply gets no listener,
     * and initActivity runs only after all fields are assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        enter_street = ((Button) hasViews.internalFindViewById(R.id.enter_street));
        enter_city = ((Button) hasViews.internalFindViewById(R.id.enter_city));
        enter_house_name = ((EditText) hasViews.internalFindViewById(R.id.enter_house_name));
        enter_building = ((EditText) hasViews.internalFindViewById(R.id.enter_building));
        enter_department = ((EditText) hasViews.internalFindViewById(R.id.enter_department));
        enter_flat = ((EditText) hasViews.internalFindViewById(R.id.enter_flat));
        enter_access = ((EditText) hasViews.internalFindViewById(R.id.enter_access));
        enter_profile = ((EditText) hasViews.internalFindViewById(R.id.enter_profile));
        enter_floor = ((EditText) hasViews.internalFindViewById(R.id.enter_floor));
        {
            View view = hasViews.internalFindViewById(R.id.fab);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View param) {
                        onSaveClick();
                    }

                }
                );
            }
        }
        if (enter_street!= null) {
            enter_street.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View param) {
                    onEditStreetClick();
                }

            }
            );
        }
        if (enter_city!= null) {
            enter_city.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View param) {
                    onEditCityClick();
                }

            }
            );
        }
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps the action bar's home item to home(); other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // id changes only when the key is present; otherwise it keeps its previous value, null at
        // first.
        if (extras_!= null) {
            if (extras_.containsKey(ID_EXTRA)) {
                id = ((Integer) extras_.getSerializable(ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so a new intent's id replaces the old one; the fields are refilled
        // only when views change again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onSaveAddress(final Integer addressId) {
        // Hands the original method to UiThreadExecutor with zero delay and an empty task id, so
        // callers on background threads can use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAdressee_.super.onSaveAddress(addressId);
            }

        }
        , 0L);
    }

    @Override
    void showErrorDialog(final boolean urlReachable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAdressee_.super.showErrorDialog(urlReachable);
            }

        }
        , 0L);
    }

    @Override
    void saveAddress(final ServerAddress address) {
        // The original method runs as a BackgroundExecutor task, so the call returns at once. Any
        // Throwable is passed to the default uncaught-exception handler rather than being dropped
        // by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityAdressee_.super.saveAddress(address);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void isURLReachable(final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityAdressee_.super.isURLReachable(context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the launch intent for this screen from a Context, a platform Fragment or an androidx
     * Fragment. The fragment constructors take the context from fragment.getActivity().
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityAdressee_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityAdressee_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityAdressee_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityAdressee_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity)(context));
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityAdressee_.IntentBuilder_ id(Integer id) {
            // Uses the same "id" key that injectExtras_ reads back.
            return super.extra("id", id);
        }

    }

}
