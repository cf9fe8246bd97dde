/*
 * Stand-in for com.google.android.gms.wallet.PaymentsClient of play-services-wallet (Google Pay,
 * not served by any Maven registry). A billing service is not rebuilt: this client answers "not
 * ready to pay", and a payment-data request ends as if the buyer cancelled it, so nothing is paid.
 * Only a test's own call to setTestAnswer may make it answer otherwise.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private static boolean testReadyToPay;
    private static String testPaymentDataJson;

    PaymentsClient() {
    }

    /**
     * For tests only: from now on isReadyToPay answers readyToPay, and loadPaymentData returns
     * the payment data in paymentDataJson (or is cancelled when it is null). setTestAnswer(false,
     * null) restores the answers a client gives by itself.
     */
    public static synchronized void setTestAnswer(boolean readyToPay, String paymentDataJson) {
        testReadyToPay = readyToPay;
        testPaymentDataJson = paymentDataJson;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        synchronized (PaymentsClient.class) {
            return Tasks.forResult(testReadyToPay);
        }
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        synchronized (PaymentsClient.class) {
            if (testPaymentDataJson != null) {
                return Tasks.forResult(PaymentData.fromJson(testPaymentDataJson));
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "No payment")));
    }
}
