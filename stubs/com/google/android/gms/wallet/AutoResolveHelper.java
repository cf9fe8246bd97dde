/*
 * Stand-in for com.google.android.gms.wallet.AutoResolveHelper of play-services-wallet (Google
 * Pay, not served by any Maven registry). When the task completes, its outcome reaches the
 * activity's onActivityResult under the given request code, on the main thread: payment data as
 * RESULT_OK with an intent that PaymentData.getFromIntent reads; anything else (the stand-in
 * client's cancelled request) as RESULT_CANCELED with no intent, as when the buyer backs out.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AutoResolveHelper {
    private AutoResolveHelper() {
    }

    public static <TResult> void resolveTask(Task<TResult> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(@NonNull Task<TResult> task) {
                if (task.isSuccessful() && task.getResult() instanceof PaymentData) {
                    Intent data = new Intent();
                    data.putExtra(PaymentData.EXTRA_PAYMENT_DATA, ((PaymentData) task.getResult()).toJson());
                    deliver(activity, requestCode, Activity.RESULT_OK, data);
                } else {
                    deliver(activity, requestCode, Activity.RESULT_CANCELED, null);
                }
            }
        });
    }

    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            // onActivityResult is protected: call it as the system would on the activity's return.
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
