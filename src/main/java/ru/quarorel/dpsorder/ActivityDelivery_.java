/*
 * Runs the delivery screen's setup and threading. onCreate installs this activity's view-change
 * notifier while init_ registers the activity as a listener and super.onCreate runs, then restores
 * the previous notifier and sets the delivery layout. The setContentView overrides fire
 * onViewChanged, which binds widget fields, attaches click and text-change listeners and calls
 * initActivity last. The five work methods (checkDeliveryPossibility, checkRestaurants,
 * checkOrder, isURLReachable, saveAddress) run their superclass body on BackgroundExecutor, while
 * the result and error callbacks run their superclass body on the main thread through
 * UiThreadExecutor. IntentBuilder_ builds and starts intents for this activity from a context or
 * fragment.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.CanOrderResponse;
import ru.quarorel.dpsorder.server.model.CheckDelivery;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.ServerAddress;

/**
 * The Registered lint check flags activity classes that are not declared in the manifest; the
 * annotation silences it for this class.
 */
@SuppressLint("Registered")
public final class ActivityDelivery_
        extends ActivityDelivery
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered while it is the current notifier; notifyViewChanged calls
     * them with this activity once content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back once
        // this activity's registrations are done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run while onViewChangedNotifier_ is current, or the registration would land
        // on whatever notifier was installed before.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations by other components off this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after registration is what triggers onViewChanged; if this came
        // before init_, no listener would be present and every widget field would stay null.
        setContentView(R.layout.delivery_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // findViewById returns null when the id is not in the current layout, which is why
        // onViewChanged checks each view before attaching listeners.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the current notifier, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the new views already exist when
        // onViewChanged looks them up; the other two overloads do the same, so every way of
        // setting content rebinds the fields.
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

    public static ActivityDelivery_.IntentBuilder_ intent(Context context) {
        return new ActivityDelivery_.IntentBuilder_(context);
    }

    public static ActivityDelivery_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivityDelivery_.IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches the layout just set; an id missing from it leaves the matching
        // field null instead of failing.
        this.delivery_case = ((LinearLayout) hasViews.internalFindViewById(R.id.delivery_case));
        this.self_carry_case = ((LinearLayout) hasViews.internalFindViewById(R.id.self_carry_case));
        this.delivery = ((ImageView) hasViews.internalFindViewById(R.id.delivery));
        this.self_carry = ((ImageView) hasViews.internalFindViewById(R.id.self_carry));
        this.enter_name = ((EditText) hasViews.internalFindViewById(R.id.enter_name));
        this.adresse_btn = ((Button) hasViews.internalFindViewById(R.id.adresse_btn));
        this.tools_btn = ((Button) hasViews.internalFindViewById(R.id.tools_btn));
        this.edit_tel = ((EditText) hasViews.internalFindViewById(R.id.edit_tel));
        this.comments = ((EditText) hasViews.internalFindViewById(R.id.comments));
        this.secret_word = ((EditText) hasViews.internalFindViewById(R.id.secret_word));
        this.delivery_text = ((TextView) hasViews.internalFindViewById(R.id.delivery_text));
        this.self_carry_text = ((TextView) hasViews.internalFindViewById(R.id.self_carry_text));
        this.pay_btn = ((Button) hasViews.internalFindViewById(R.id.pay_btn));
        this.time = ((TextView) hasViews.internalFindViewById(R.id.time));
        this.restaurants = ((TextView) hasViews.internalFindViewById(R.id.restaurants));
        // These four fields are kept as plain View with no cast, so any widget type with these ids
        // is accepted.
        this.secret_la = (hasViews.internalFindViewById(R.id.secret_la));
        this.care_la = (hasViews.internalFindViewById(R.id.care_la));
        this.delivery_la = (hasViews.internalFindViewById(R.id.delivery_la));
        this.payment_type = (hasViews.internalFindViewById(R.id.payment_type));
        this.secret_or_promo_text = ((TextView) hasViews.internalFindViewById(R.id.secret_or_promo_text));
        this.personal_data_text_view = ((TextView) hasViews.internalFindViewById(R.id.personal_data_text_view));
        this.toolsLayout = (hasViews.internalFindViewById(R.id.tools_layout));
        // These three views are only needed for their click listeners, so they stay local instead
        // of becoming fields.
        View view_self_carry_la = hasViews.internalFindViewById(R.id.self_carry_la);
        View view = hasViews.internalFindViewById(R.id.next);
        View view1 = hasViews.internalFindViewById(R.id.restaurant_la);

        // Every listener below is attached only when its view was found, so a layout lacking one
        // of these ids just loses that action.
        if (personal_data_text_view != null) {
            personal_data_text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.license();
                }
            });
        }
        if (delivery_la != null) {
            delivery_la.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.deliveryPositionClick();
                }
            });
        }
        if (view_self_carry_la != null) {
            view_self_carry_la.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.selfCarryPositionClick();
                }
            });
        }
        if (adresse_btn != null) {
            adresse_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.onButtonClick();
                }
            });
        }
        if (tools_btn != null) {
            tools_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.onToolsClick();
                }
            });
        }
        if (time != null) {
            time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.time();
                }
            });
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.clickNext();
                }
            });
        }
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.restaurant_la();
                }
            });
        }
        // editTel and edit_tel point to the same EditText after this line, or are both null if the
        // id is absent.
        editTel = edit_tel;
        {
            // afterTextChanged fires once per change, including changes made by setText in code,
            // so comments() runs for each one.
            TextView view_comments = ((TextView) hasViews.internalFindViewById(R.id.comments));
            if (view_comments != null) {
                view_comments.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        ActivityDelivery_.this.comments();
                    }
                });
            }
        }
        {
            // Every edit to the phone field, typed or set in code, calls onPhoneEdited.
            TextView view_edit_tel = ((TextView) hasViews.internalFindViewById(R.id.edit_tel));
            if (view_edit_tel != null) {
                view_edit_tel.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        ActivityDelivery_.this.onPhoneEdited();
                    }
                });
            }
        }
        {
            TextView view_enter_name = ((TextView) hasViews.internalFindViewById(R.id.enter_name));
            if (view_enter_name != null) {
                view_enter_name.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        ActivityDelivery_.this.onNameEdited();
                    }
                });
            }
        }
        {
            // tools_btn is a Button, which is a TextView, so this watcher fires when the button's
            // label text changes and calls onCutleryEdited each time.
            TextView view_tools_btn = ((TextView) hasViews.internalFindViewById(R.id.tools_btn));
            if (view_tools_btn != null) {
                view_tools_btn.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        ActivityDelivery_.this.onCutleryEdited();
                    }
                });
            }
        }
        // initActivity runs after all fields and listeners are in place, and again on every
        // setContentView call, since each one reaches onViewChanged.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's home or up item; returning true marks the event as
        // handled so the superclass does not also process it.
        if ((item.getItemId() == android.R.id.home)) {
            home();
            return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    void onCheckDeliveryPossibility(final CheckDelivery deliveryPossibility) {
        // The parameter is final so the Runnable can capture it; the task runs the superclass
        // callback on the main thread with zero delay, where it can touch views.
        UiThreadExecutor.runTask("",
                                 new Runnable() {
                                     @Override
                                     public void run() {
                                         ActivityDelivery_.super.onCheckDeliveryPossibility(deliveryPossibility);
                                     }
                                 }, 0);

    }

    @Override
    public void onCheckRestaurants(@NonNull
                                   final List<Restaurant> restaurants) {
        // Same main-thread hand-off as above, for the restaurant list.
        UiThreadExecutor.runTask("",
                                 new Runnable() {
                                     @Override
                                     public void run() {
                                         ActivityDelivery_.super.onCheckRestaurants(restaurants);
                                     }
                                 }, 0);

    }

    @Override
    void onCheckOrder(final CanOrderResponse canOrderResponse, final List<Restaurant> restaurants) {
        // Both values are captured by the Runnable and passed unchanged to the superclass on the
        // main thread.
        UiThreadExecutor.runTask("",
                                 new Runnable() {
                                     @Override
                                     public void run() {
                                         ActivityDelivery_.super.onCheckOrder(canOrderResponse, restaurants);
                                     }
                                 }, 0);

    }

    @Override
    void showErrorDialog(final boolean reachable) {
        // The error dialog is shown from the main thread even when the call comes from a
        // background task.
        UiThreadExecutor.runTask("",
                                 new Runnable() {
                                     @Override
                                     public void run() {
                                         ActivityDelivery_.super.showErrorDialog(reachable);
                                     }
                                 }, 0);
    }

    @Override
    void onSaveAddress(final Integer deliveryId) {
        // The saved delivery id, which may be null as a boxed Integer, is passed to the superclass
        // on the main thread.
        UiThreadExecutor.runTask("",
                                 new Runnable() {
                                     @Override
                                     public void run() {
                                         ActivityDelivery_.super.onSaveAddress(deliveryId);
                                     }
                                 }, 0);

    }

    @Override
    void checkDeliveryPossibility() {
        // The call returns to its caller at once; the superclass body then runs on a
        // BackgroundExecutor thread with zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityDelivery_.super.checkDeliveryPossibility();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void checkRestaurants() {
        // Same background hand-off as checkDeliveryPossibility, for the restaurant check.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityDelivery_.super.checkRestaurants();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void checkOrder(final Order order) {
        // The order is captured as final and handed to the superclass body on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityDelivery_.super.checkOrder(order);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void isURLReachable(final Context finalContext) {
        // The context is captured for the background task and is used after this method has
        // already returned.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityDelivery_.super.isURLReachable(finalContext);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void saveAddress(final ServerAddress server_address) {
        // The address is captured and saved by the superclass body on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityDelivery_.super.saveAddress(server_address);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds an intent aimed at ActivityDelivery_ and remembers an optional fragment to launch
     * from, so a result can be routed to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityDelivery_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityDelivery_.class);
        }

        /**
         * A fragment-based builder uses the fragment's activity as its context and also keeps the
         * fragment for startForResult.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityDelivery_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), ActivityDelivery_.class);
            fragmentSupport_ = fragmentSupport;
        }

        /**
         * A support fragment wins over a platform fragment, which wins over the plain context, so
         * the result is delivered to that fragment's onActivityResult. Every call that starts the
         * activity passes lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so it falls back
                    // to a plain startActivity and the requestCode is dropped.
                    context.startActivity(intent, lastOptions);
                }
            }
            // The returned object wraps the same context for any follow-up calls after the launch.
            return new PostActivityStarter(context);
        }

    }

}
