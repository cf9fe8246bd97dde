/*
 * Extends ActivityCheck with the intent extras, view binding, click wiring and thread switching
 * that the parent relies on. onCreate installs its own notifier, injects the extras, runs the
 * parent's onCreate, then sets the order_check layout, which fires onViewChanged to bind fields
 * and call initActivity. Request methods are overridden to run the parent's body on a background
 * executor, while the result and error callbacks post the parent's body onto the UI thread. The
 * nested IntentBuilder_ writes the same extra keys that injectExtras_ reads, so the two must stay
 * in step.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.server.model.CanOrderResponse;
import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.InfoMessage;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.OrderResponse;
import ru.quarorel.dpsorder.server.model.Restaurant;

@SuppressLint("Registered")
public final class ActivityCheck_
    extends ActivityCheck
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by injectExtras_ and IntentBuilder_. The builder methods repeat these values as
     * string literals, so renaming a constant here without changing the matching literal stops
     * that extra from arriving.
     */
    public static final String ADDRESS_EXTRA = "addressExtra";
    public static final String CARRY_BOOL_EXTRA = "carryBoolExtra";
    public static final String CITY_EXTRA = "cityExtra";
    public static final String COMMENTS_EXTRA = "commentsExtra";
    public static final String CUTLERY_EXTRA = "cutleryExtra";
    public static final String DELIVERY_EXTRA = "deliveryExtra";
    public static final String GOOGLE_PAY_RESTAURANT_EXTRA = "googlePayRestaurant";
    public static final String NAME_EXTRA = "nameExtra";
    public static final String PHONE_EXTRA = "phoneExtra";
    public static final String SECRET_EXTRA = "secretExtra";
    public static final String TIME_EXTRA = "timeExtra";
    /**
     * Per-instance notifier. It receives the listener registered in init_ and is fired by each
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so that registerOnViewChangedListener in
        // init_ attaches to it. The previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the extras are already in the fields when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored. The overridden setContentView fires
        // onViewChangedNotifier_ directly, which calls onViewChanged and through it initActivity.
        setContentView(R.layout.order_check);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged only after the layout is inflated, so the lookups find the new
        // views. The two overloads below do the same.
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

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Unchecked cast. A wrong expected type fails with ClassCastException where the caller
        // assigns the result, and a missing id gives null.
        return ((T) findViewById(viewId));
    }

    /**
     * Starting point for opening this screen. Chain the extra setters on the returned builder,
     * then start it.
     */
    public static ActivityCheck_.IntentBuilder_ intent(Context context) {
        return new ActivityCheck_.IntentBuilder_(context);
    }

    public static ActivityCheck_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityCheck_.IntentBuilder_(fragment);
    }

    public static ActivityCheck_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityCheck_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null if the layout lacks that id. The field is assigned anyway, but the
        // click listeners below are attached only to views that exist.
        this.content_frame = ((View) hasViews.internalFindViewById(R.id.content_frame));
        this.price_in_sume = ((TextView) hasViews.internalFindViewById(R.id.price_in_sume));
        this.client_name = ((TextView) hasViews.internalFindViewById(R.id.client_name));
        this.type_delivery = ((TextView) hasViews.internalFindViewById(R.id.type_delivery));
        this.phone_number = ((TextView) hasViews.internalFindViewById(R.id.phone_number));
        this.to_adressee = ((TextView) hasViews.internalFindViewById(R.id.to_adressee));
        this.commentery_text = ((TextView) hasViews.internalFindViewById(R.id.commentery_text));
        this.to_time = ((TextView) hasViews.internalFindViewById(R.id.to_time));
        this.tools = ((TextView) hasViews.internalFindViewById(R.id.tools));
        this.item_insert = ((LinearLayout) hasViews.internalFindViewById(R.id.item_insert));
        this.comment_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.comment_layout));
        this.to_time_layout_divider = ((LinearLayout) hasViews.internalFindViewById(R.id.to_time_layout_divider));
        this.to_time_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.to_time_layout));
        this.operator_la = ((View) hasViews.internalFindViewById(R.id.operator_la));
        this.cooking_variant = ((TextView) hasViews.internalFindViewById(R.id.cooking_variant));
        this.no_call_button = ((CheckBox) hasViews.internalFindViewById(R.id.no_call_button));
        this.assume = ((TextView) hasViews.internalFindViewById(R.id.assume));
        this.assume_price_unit = ((TextView) hasViews.internalFindViewById(R.id.assume_price_unit));
        this.discount = ((TextView) hasViews.internalFindViewById(R.id.discount));
        this.pickupDiscount = ((TextView) hasViews.internalFindViewById(R.id.pickup_discount));
        this.bonus_discount = ((TextView) hasViews.internalFindViewById(R.id.bonus_discount));
        this.bonus_assume = ((TextView) hasViews.internalFindViewById(R.id.bonus_assume));
        this.bonus_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.bonus_layout));
        this.bonus_discount_layout = ((FrameLayout) hasViews.internalFindViewById(R.id.bonus_discount_layout));
        this.discount_layout = ((FrameLayout) hasViews.internalFindViewById(R.id.discount_layout));
        this.pickupDiscountLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.pickup_discount_layout));
        this.select_card_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.select_card_layout));
        this.select_card_body = ((TextView) hasViews.internalFindViewById(R.id.select_card_body));
        this.payment_type = ((LinearLayout) hasViews.internalFindViewById(R.id.payment_type));
        this.pay_btn = ((Button) hasViews.internalFindViewById(R.id.pay_btn));
        this.paymentHintLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.payment_hint_layout));
        this.hintText = ((TextView) hasViews.internalFindViewById(R.id.hint_text));
        this.hintImage = ((ImageView) hasViews.internalFindViewById(R.id.hint_image));
        this.bonus_payment_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.bonus_payment_layout));
        this.bonus_payment_title = ((TextView) hasViews.internalFindViewById(R.id.bonus_payment_title));
        this.bonus_payment_body = ((EditText) hasViews.internalFindViewById(R.id.bonus_payment_body));
        this.rest_from = ((TextView) hasViews.internalFindViewById(R.id.rest_from));
        this.rest_from_la = ((LinearLayout) hasViews.internalFindViewById(R.id.rest_from_la));
        this.toolsLayout = ((View) hasViews.internalFindViewById(R.id.tools_layout));
        // Kept as a local because only its click handler is needed.
        View view_next = hasViews.internalFindViewById(R.id.next);
        // These null checks let the layout leave out any of the clickable views without a crash.
        if (this.operator_la!= null) {
            this.operator_la.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityCheck_.this.operator_la();
                }

            }
            );
        }
        if (this.select_card_body!= null) {
            this.select_card_body.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityCheck_.this.selectCardBody();
                }

            }
            );
        }
        if (this.pay_btn!= null) {
            this.pay_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityCheck_.this.pay_btn();
                }

            }
            );
        }
        if (view_next!= null) {
            view_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityCheck_.this.next();
                }

            }
            );
        }
        // Called last, so the parent's setup sees every bound field and every attached listener.
        initActivity();
    }

    private void injectExtras_() {
        // When the screen is launched without extras, every field keeps its value from
        // ActivityCheck.
        Bundle extras_ = this.getIntent().getExtras();
        // Each key is copied only when present, so an absent key leaves the field's current value
        // in place rather than resetting it.
        if (extras_!= null) {
            if (extras_.containsKey(DELIVERY_EXTRA)) {
                deliveryExtra = extras_.getString(DELIVERY_EXTRA);
            }
            if (extras_.containsKey(TIME_EXTRA)) {
                timeExtra = extras_.getString(TIME_EXTRA);
            }
            if (extras_.containsKey(SECRET_EXTRA)) {
                secretExtra = extras_.getString(SECRET_EXTRA);
            }
            if (extras_.containsKey(CARRY_BOOL_EXTRA)) {
                carryBoolExtra = extras_.getBoolean(CARRY_BOOL_EXTRA);
            }
            if (extras_.containsKey(PHONE_EXTRA)) {
                phoneExtra = extras_.getString(PHONE_EXTRA);
            }
            if (extras_.containsKey(NAME_EXTRA)) {
                nameExtra = extras_.getString(NAME_EXTRA);
            }
            if (extras_.containsKey(ADDRESS_EXTRA)) {
                // Read as Serializable and cast to Integer. A stored null stays null, and a value
                // of another type throws ClassCastException.
                addressExtra = ((Integer) extras_.getSerializable(ADDRESS_EXTRA));
            }
            if (extras_.containsKey(COMMENTS_EXTRA)) {
                commentsExtra = extras_.getString(COMMENTS_EXTRA);
            }
            if (extras_.containsKey(CUTLERY_EXTRA)) {
                // getInt returns 0 if the value stored under this key is not an int.
                cutleryExtra = extras_.getInt(CUTLERY_EXTRA);
            }
            if (extras_.containsKey(CITY_EXTRA)) {
                cityExtra = ((Integer) extras_.getSerializable(CITY_EXTRA));
            }
            if (extras_.containsKey(GOOGLE_PAY_RESTAURANT_EXTRA)) {
                googlePayRestaurant = ((ru.quarorel.dpsorder.server.model.Restaurant) extras_.getSerializable(GOOGLE_PAY_RESTAURANT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Injects again so that the new intent's extras overwrite the fields. Keys absent from the
        // new intent keep their earlier values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onGetInfoMessage(final InfoMessage response) {
        // Posts the parent handler to the main thread with no delay, so this callback can be
        // invoked from a worker thread. The next five callbacks follow the same pattern.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCheck_.super.onGetInfoMessage(response);
            }

        }
        , 0);
    }

    @Override
    void onGetTime(final DateTime now) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCheck_.super.onGetTime(now);
            }

        }
        , 0);
    }

    @Override
    void onCheckOrder(final CanOrderResponse response) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCheck_.super.onCheckOrder(response);
            }

        }
        , 0);
    }

    @Override
    void onSendOrder(final OrderResponse response) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCheck_.super.onSendOrder(response);
            }

        }
        , 0);
    }

    @Override
    void showErrorDialog(final boolean isConnect) {
        // Posted to the main thread like the result callbacks, since building and showing the
        // dialog touches views.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCheck_.super.showErrorDialog(isConnect);
            }

        }
        , 0);
    }

    @Override
    void onGetCardAccount(final CardAccount response) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCheck_.super.onGetCardAccount(response);
            }

        }
        , 0);
    }

    @Override
    void getInfoMessage() {
        // Runs the parent's request body on a background executor. Any Throwable is passed to the
        // default uncaught-exception handler rather than dying silently on the worker thread. The
        // methods below follow the same pattern.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityCheck_.super.getInfoMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void geServerTime() {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityCheck_.super.geServerTime();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void checkOrder(final Order order) {
        // The same Order reference is used on the worker thread, so changes the caller makes to it
        // after this call can be seen by the parent's body.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityCheck_.super.checkOrder(order);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendOrder(final Order order, final String googlePayToken) {
        // Both the order and the token are captured as they are and used later on the worker
        // thread.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityCheck_.super.sendOrder(order, googlePayToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendGooglePaySuccess(final String orderId) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityCheck_.super.sendGooglePaySuccess(orderId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void refreshHistory() {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityCheck_.super.refreshHistory();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void isURLReachable(final Context context) {
        // The passed context is held by the background task until the parent's body finishes.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityCheck_.super.isURLReachable(context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getCardAccount() {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ActivityCheck_.super.getCardAccount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for ActivityCheck_. It remembers which kind of fragment it was
     * created from, if any, so that startForResult can route the result back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCheck_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCheck_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must be
            // attached when the builder is created. The support-fragment constructor below has the
            // same requirement.
            super(fragment.getActivity(), ActivityCheck_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityCheck_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses how to launch, in this priority: support fragment, platform fragment,
            // activity context, then plain context. For example, a builder made from a
            // non-Activity context falls through to startActivity, which passes no request code,
            // so no result comes back.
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
            // Returned so the caller can chain further steps after the launch on the same context.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the same literal key that injectExtras_ reads and
         * returns the builder for chaining.
         */
        public ActivityCheck_.IntentBuilder_ deliveryExtra(String deliveryExtra) {
            return super.extra("deliveryExtra", deliveryExtra);
        }

        public ActivityCheck_.IntentBuilder_ timeExtra(String timeExtra) {
            return super.extra("timeExtra", timeExtra);
        }

        public ActivityCheck_.IntentBuilder_ secretExtra(String secretExtra) {
            return super.extra("secretExtra", secretExtra);
        }

        public ActivityCheck_.IntentBuilder_ carryBoolExtra(boolean carryBoolExtra) {
            return super.extra("carryBoolExtra", carryBoolExtra);
        }

        public ActivityCheck_.IntentBuilder_ phoneExtra(String phoneExtra) {
            return super.extra("phoneExtra", phoneExtra);
        }

        public ActivityCheck_.IntentBuilder_ nameExtra(String nameExtra) {
            return super.extra("nameExtra", nameExtra);
        }

        public ActivityCheck_.IntentBuilder_ addressExtra(Integer addressExtra) {
            // An Integer passes through as a Serializable, matching the getSerializable read in
            // injectExtras_. Null is accepted.
            return super.extra("addressExtra", addressExtra);
        }

        public ActivityCheck_.IntentBuilder_ commentsExtra(String commentsExtra) {
            return super.extra("commentsExtra", commentsExtra);
        }

        public ActivityCheck_.IntentBuilder_ cutleryExtra(int cutleryExtra) {
            // Stored as a primitive int, which matches the getInt read.
            return super.extra("cutleryExtra", cutleryExtra);
        }

        public ActivityCheck_.IntentBuilder_ cityExtra(Integer cityExtra) {
            return super.extra("cityExtra", cityExtra);
        }

        public ActivityCheck_.IntentBuilder_ googlePayRestaurant(Restaurant googlePayRestaurant) {
            // Read back in injectExtras_ with getSerializable and a cast to Restaurant.
            return super.extra("googlePayRestaurant", googlePayRestaurant);
        }

    }

}
