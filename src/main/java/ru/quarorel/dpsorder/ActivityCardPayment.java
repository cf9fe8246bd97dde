package ru.quarorel.dpsorder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.Transport;
import ru.quarorel.dpsorder.server.model.PaymentStatus;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * The bank's card form for an order (or for binding a card) in a WebView. When the form sends the
 * user back to the shop, or the user leaves it, the bank is asked whether the order is paid: paid
 * ends with RESULT_OK, anything else with a "message" extra saying why.
 */
@EActivity(R.layout.activity_payment)
public class ActivityCardPayment extends BaseDPSOrderActivity {

    /**
     * The bank's status of an order paid in full.
     */
    private static final int ORDER_STATUS_PAID = 2;

    @Extra
    String paymentOrderId;
    @Extra
    String formUrl;
    /**
     * True when the form binds a card to the account instead of paying an order.
     */
    @Extra
    boolean binding;

    @ViewById
    WebView web_view;

    /**
     * Set once the status has been asked for, so a second return page or Back does not ask again.
     */
    boolean finishing;

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.CARD_PAYMENT_PAGE);
    }

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.card_payment_title);
        }
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isReturnUrl(url)) {
                    paymentDone();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Redirects that do not pass through shouldOverrideUrlLoading.
                if (isReturnUrl(url)) {
                    view.stopLoading();
                    paymentDone();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Utils.hideProgress();
            }
        });
        Utils.showProgress(this);
        web_view.loadUrl(formUrl);
    }

    /**
     * The form returns to a page of the shop; pages of the form itself never count, even when
     * the bank serves them from the shop's host.
     */
    boolean isReturnUrl(String url) {
        return url != null && url.startsWith(Transport.HOST) && !(formUrl != null && url.startsWith(formUrl));
    }

    void paymentDone() {
        if (finishing) {
            return;
        }
        finishing = true;
        web_view.stopLoading();
        if (binding) {
            // The card list is reloaded when the profile shows again.
            setResult(RESULT_OK);
            finish();
            return;
        }
        Utils.showProgress(this);
        getPaymentStatus();
    }

    @Background
    void getPaymentStatus() {
        onGetPaymentStatus(RequestManager.getInstance().getPaymentStatus(paymentOrderId));
    }

    @UiThread
    void onGetPaymentStatus(PaymentStatus status) {
        Utils.hideProgress();
        if (status != null && status.payment_order_status == ORDER_STATUS_PAID) {
            trackEvent(AnalyticsEventCategory.CARD_PAYMENT_FLOW, AnalyticsEvents.PAYMENT_OK);
            setResult(RESULT_OK);
        } else {
            trackEvent(AnalyticsEventCategory.CARD_PAYMENT_FLOW, AnalyticsEvents.PAYMENT_ERROR);
            String message;
            if (status == null) {
                message = getString(R.string.no_internet_connection);
            } else if (status.payment_info != null && !TextUtils.isEmpty(status.payment_info.ErrorMessage)
                    && !TextUtils.isEmpty(status.payment_info.ErrorCode) && !"0".equals(status.payment_info.ErrorCode)) {
                // A non-zero error code means the bank refused the request; its text says why.
                message = status.payment_info.ErrorMessage;
            } else {
                message = getString(R.string.card_payment_not_paid);
            }
            Intent data = new Intent();
            data.putExtra("message", message);
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }

    /**
     * Leaving the form also ends with the bank's answer: the order may have been paid already.
     */
    @Override
    public void onBackPressed() {
        paymentDone();
    }

    @OptionsItem(android.R.id.home)
    void home() {
        paymentDone();
    }
}
