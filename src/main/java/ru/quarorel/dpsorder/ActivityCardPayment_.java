/*
 * Wires ActivityCardPayment up with its three payment extras, its WebView and its threaded status
 * check. onCreate injects paymentOrderId, formUrl and binding before the base onCreate. Setting
 * the layout afterwards fires onViewChanged, which binds web_view and calls initActivity to load
 * formUrl. When paymentDone asks for the status, getPaymentStatus runs the bank request on
 * BackgroundExecutor. The result comes back through onGetPaymentStatus, posted to the main thread,
 * where the screen sets its result and finishes.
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
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.PaymentStatus;

public final class ActivityCardPayment_
    extends ActivityCardPayment
    implements HasViews, OnViewChangedListener
{

    /**
     * The key names match the base field names, so IntentBuilder_ and injectExtras_ agree on them.
     */
    public final static String PAYMENT_ORDER_ID_EXTRA = "paymentOrderId";
    public final static String FORM_URL_EXTRA = "formUrl";
    public final static String BINDING_EXTRA = "binding";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras must be injected here, before setContentView below, because initActivity loads
        // formUrl as soon as the views are bound.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged and so initActivity. Calling any setContentView overload again
        // would configure the WebView and load the form a second time.
        setContentView(R.layout.activity_payment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No explicit cast is needed, because the generic findViewById infers T directly.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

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

    public static ActivityCardPayment_.IntentBuilder_ intent(Context context) {
        return new ActivityCardPayment_.IntentBuilder_(context);
    }

    public static ActivityCardPayment_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityCardPayment_.IntentBuilder_(fragment);
    }

    public static ActivityCardPayment_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityCardPayment_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound before initActivity, which configures this WebView and starts loading the form.
        web_view = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to home(), which runs paymentDone. It therefore ends with the bank's
                // status rather than simply closing the screen.
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Both the payment and the binding caller pass the order id and the form URL.
        if (extras_ != null) {
            if (extras_.containsKey(PAYMENT_ORDER_ID_EXTRA)) {
                paymentOrderId = extras_.getString(PAYMENT_ORDER_ID_EXTRA);
            }
            if (extras_.containsKey(FORM_URL_EXTRA)) {
                formUrl = extras_.getString(FORM_URL_EXTRA);
            }
            if (extras_.containsKey(BINDING_EXTRA)) {
                // When the key is absent, binding stays false, so the screen takes the payment
                // path and asks the bank for the order status.
                binding = extras_.getBoolean(BINDING_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // After a new intent the fields are read again, but the WebView keeps the page it already
        // loaded. Only later status checks use the new order id.
        injectExtras_();
    }

    @Override
    void onGetPaymentStatus(final PaymentStatus status) {
        // Posted to the main thread because the base method hides the progress, sets the result
        // and calls finish. The status object is passed unchanged, null included, and the base
        // method treats null as no connection.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCardPayment_.super.onGetPaymentStatus(status);
            }

        }, 0);
    }

    @Override
    void getPaymentStatus() {
        // The bank request runs on the executor's pool, off the main thread. The override returns
        // at once; by then paymentDone has already set finishing.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCardPayment_.super.getPaymentStatus();
                } catch (Throwable e) {
                    // A throw inside the base call skips its onGetPaymentStatus call and is handed
                    // to the default uncaught handler instead.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCardPayment_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCardPayment_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityCardPayment_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityCardPayment_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result routing tries the support fragment, then the platform fragment, then an
            // Activity context. The caller's onActivityResult then receives RESULT_OK, or
            // RESULT_CANCELED with the "message" extra.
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

        public ActivityCardPayment_.IntentBuilder_ paymentOrderId(String paymentOrderId) {
            return super.extra(PAYMENT_ORDER_ID_EXTRA, paymentOrderId);
        }

        public ActivityCardPayment_.IntentBuilder_ formUrl(String formUrl) {
            return super.extra(FORM_URL_EXTRA, formUrl);
        }

        public ActivityCardPayment_.IntentBuilder_ binding(boolean binding) {
            // binding(true) makes paymentDone finish with RESULT_OK at once, without asking the
            // bank for a status.
            return super.extra(BINDING_EXTRA, binding);
        }

    }

}
