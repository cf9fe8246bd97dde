/*
 * Drives the SMS-code step of phone registration: it shows the phone number, runs a 120-second
 * countdown before a new code may be requested, and sends the typed code or a resend request to
 * the server off the main thread. Server replies come back on the UI thread, where success either
 * restarts the countdown (resend) or hands the phone secret key to ActivitySMSRegistration
 * (verify), and failure reasons are mapped to alert messages. The countdown start time is kept in
 * the host activity, so a recreated fragment resumes the remaining time instead of starting over.
 * The countdown object itself is a static field, so all instances share it.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivitySMSRegistration;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.BaseDPSOrderFragment;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.VerifyPhoneResponse;
import ru.quarorel.dpsorder.server.model.VerifySmsResponse;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.fragment_registration_sms_code)
public class FragmentSMSCodeRegistration extends BaseDPSOrderFragment {

    /**
     * Failure reason from the verify-code reply; the other reason strings below come from the
     * send-SMS reply.
     */
    private final static String WRONG_CODE = "WRONG_CODE";

    static final String PHONE_IS_ALREADY_USED = "PHONE_IS_ALREADY_USED";
    static final String SMS_HAS_ALREADY_BEEN_SENT = "SMS_HAS_ALREADY_BEEN_SENT";
    static final String SENDING_SMS_NOT_SUPPORTED = "SENDING_SMS_NOT_SUPPORTED";
    static final String SEND_SMS_ERROR = "SEND_SMS_ERROR";
    static final String WRONG_PHONE = "WRONG_PHONE";
    static final String WRONG_API_KEY = "WRONG_API_KEY";

    @FragmentArg
    String phone;

    @FragmentArg
    boolean promo;

    @FragmentArg
    boolean callByGuestCard;

    @ViewById
    EditText code_edit;

    @ViewById
    TextView code_confirm;

    @ViewById
    TextView timer_edit;

    /**
     * Countdown length in seconds; multiplied by 1000 wherever a millisecond value is needed.
     */
    private static final int TIME_CODE_WAITING = 120;
    static CountDownTimer countDownTimer;

    /**
     * Resending is allowed only in IS_OVER, which is set when the countdown finishes.
     */
    TIMER_STATE currentTimerState = TIMER_STATE.NOT_STARTED;

    /**
     * Runs once the views are bound. A missing phone argument shows an error and goes back,
     * because neither request can be sent without it.
     */
    @AfterViews
    void initFragment(){

        if (phone == null){
            showAlertError(R.string.verify_phone_error_wrong_api_key, true);
            return;
        }

        code_confirm.setText(phone);

        int initTime = TIME_CODE_WAITING * 1000;
        Long elapsedTime = null;

        // Resumes a countdown already started by the host activity: started 30 s ago gives elapsed
        // 30000 and initTime 120000 - 30000 = 90000 ms, so the timer shows 01:30.
        if (getActivity() instanceof ActivitySMSRegistration){
            Long timerStartAt = ((ActivitySMSRegistration) getActivity()).getTimerStartAt();
            if (timerStartAt != null) {
                elapsedTime = System.currentTimeMillis() - timerStartAt;
                long initTimeLong = TIME_CODE_WAITING * 1000L;
                if (initTimeLong > elapsedTime) {
                    initTime = (int) (initTimeLong - elapsedTime);
                }
            }
        }
        initCountDown(initTime);
        timer_edit.setVisibility(View.VISIBLE);
        countDownTimer.start();
        if (getActivity() instanceof ActivitySMSRegistration){
            // When there was no saved start, or the saved one is 120 s or more old, the full
            // countdown runs and its start is recorded as now; a countdown still in progress keeps
            // its start time.
            if (elapsedTime == null || elapsedTime >= TIME_CODE_WAITING * 1000L) {
                ((ActivitySMSRegistration) getActivity()).setTimerStartAt(System.currentTimeMillis());
            }
        }
    }

    /**
     * Replaces the shared static timer with one of initTime ms that ticks every second; the caller
     * must start it.
     */
    private void initCountDown(int initTime) {
        countDownTimer = new CountDownTimer(initTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks can arrive after the fragment is detached, so the view is touched only
                // while it is attached.
                if (isAdded()
                        && getActivity() != null) {
                    // Formats the remaining time as minutes:seconds, e.g. 90000 ms gives 90 / 60 =
                    // 1 and 90 % 60 = 30, so "01:30".
                    String time = String.format(
                            Locale.US,
                            "%02d:%02d",
                            millisUntilFinished / 1000 / 60 % 60,
                            millisUntilFinished / 1000 % 60);
                    timer_edit.setText(getString(R.string.code_wait_timer, time));
                }
            }

            @Override
            public void onFinish() {
                // Set even when detached, so a later tap on the timer label can request a new
                // code.
                currentTimerState = TIMER_STATE.IS_OVER;
                if (isAdded()
                        && getActivity() != null) {
                    timer_edit.setText(R.string.code_recent);
                }
            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The timer is static and would keep ticking after the fragment leaves its activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Click(R.id.buttonApply)
    void buttonApply(){
        String code = code_edit.getText().toString();
        if (code.isEmpty()){
            Utils.showInfoMessage(getActivity(), getString(R.string.sms_registration_error_empty_field));
        } else {
            Utils.showProgress(getActivity());
            sendVerificationSms(phone, code);
        }
    }

    /**
     * The timer label doubles as the resend button; taps before the countdown finishes do nothing.
     */
    @Click(R.id.timer_edit)
    void resendCode(){
        if (currentTimerState == TIMER_STATE.IS_OVER){
            if (phone != null){
                Utils.showProgress(getActivity());
                sendVerificationPhone(phone);
            }
        }
    }

    /**
     * Blocking network call run on a background thread; the reply, possibly null, is passed to the
     * UI-thread handler.
     */
    @Background
    void sendVerificationPhone(@NonNull String phone) {
        VerifyPhoneResponse response = RequestManager.getInstance().sendVerificationPhone(phone);
        onSentVerificationPhone(response);
    }

    /**
     * A null reply is treated like a wrong API key and leaves the screen.
     */
    @UiThread
    void onSentVerificationPhone(VerifyPhoneResponse response) {

        Utils.hideProgress();

        if (response == null) {
            showAlertError(R.string.verify_phone_error_wrong_api_key, true);
            return;
        }

        // A resent SMS restarts the full 120 s countdown and records the new start in the
        // activity, so re-entering the screen resumes it.
        if (response.success) {
            // СМС отправлено

            initCountDown(TIME_CODE_WAITING * 1000);
            currentTimerState = TIMER_STATE.IN_PROCESS;
            countDownTimer.start();
            if (getActivity() instanceof ActivitySMSRegistration){
                ((ActivitySMSRegistration) getActivity()).setTimerStartAt(System.currentTimeMillis());
            }

        } else {
            // СМС не отправлено, парсим причину
            if (response.reason == null) {
                showAlertError(R.string.verify_phone_error_wrong_api_key, true);
                return;
            }

            // Only SMS_HAS_ALREADY_BEEN_SENT keeps the user on this screen; every other reason,
            // including unknown ones, leaves via the back action.
            switch (response.reason != null ? response.reason : "") {
                case PHONE_IS_ALREADY_USED:
                    showAlertError(R.string.verify_phone_error_phone_is_already_used, true);
                    break;
                case SMS_HAS_ALREADY_BEEN_SENT:
                    showAlertError(R.string.verify_phone_error_sms_has_already_been_sent, false);
                    break;
                case SENDING_SMS_NOT_SUPPORTED:
                    showAlertError(R.string.verify_phone_error_sending_sms_not_supported, true);
                    break;
                case SEND_SMS_ERROR:
                    showAlertError(R.string.verify_phone_error_send_sms_error, true);
                    break;
                case WRONG_PHONE:
                    showAlertError(R.string.verify_phone_error_wrong_phone, true);
                    break;
                case WRONG_API_KEY:
                    showAlertError(R.string.verify_phone_error_wrong_api_key, true);
                    break;
                default:
                    showAlertError(R.string.verify_phone_error_wrong_api_key, true);
                    break;
            }
        }
    }

    /**
     * Sends phone and typed code from a background thread and forwards the reply to the UI-thread
     * handler.
     */
    @Background
    void sendVerificationSms(@NonNull String phone, @NonNull String code) {
        VerifySmsResponse response = RequestManager.getInstance().sendVerificationSms(phone, code);
        onSentVerificationSms(response);
    }

    @UiThread
    void onSentVerificationSms(VerifySmsResponse response) {
        if (response == null) {
            Utils.hideProgress();
            showAlertError(R.string.verify_phone_error_wrong_api_key, true);
            return;
        }

        // On success the progress indicator is not hidden here; the activity goes on with
        // registration using the secret key, and the saved timer start is cleared so a later
        // verification begins a fresh countdown.
        if (response.success) {
            // Код подтверждён

            ActivitySMSRegistration activity = (ActivitySMSRegistration) getActivity();
            if (activity != null) {
                activity.sendRegistration(response.phoneSecretKey);
                activity.setTimerStartAt(null);
            }

        } else {
            // Код не подтверждён, парсим причину

            Utils.hideProgress();

            if (response.reason == null) {
                showAlertError(R.string.verify_phone_error_wrong_api_key, true);
                return;
            }

            // WRONG_CODE keeps the user here to retype the code; any other reason goes back.
            switch (response.reason != null ? response.reason : "") {
                case WRONG_CODE:
                    showAlertError(R.string.verify_phone_error_wrong_code, false);
                    break;
                case WRONG_API_KEY:
                    showAlertError(R.string.verify_phone_error_wrong_api_key, true);
                    break;
                default:
                    showAlertError(R.string.verify_phone_error_wrong_api_key, true);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.REGISTRATION_PAGE);
    }

    /**
     * Shows a non-cancelable alert with one OK button; when shouldBack is true, OK triggers the
     * activity's back action.
     */
    private void showAlertError(int stringRes, final boolean shouldBack) {
        showAlertError(getString(stringRes), shouldBack);
    }

    private void showAlertError(String message, final boolean shouldBack) {
        // Reply handlers may run after the fragment is detached, so the dialog is built only when
        // an activity is attached.
        if (isAdded()
                && getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null && shouldBack) {
                        getActivity().onBackPressed();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void showMessage(int stringRes) {
        showMessage(getString(stringRes));
    }

    /**
     * Same dialog as showAlertError, but OK only closes it.
     */
    private void showMessage(String message) {
        if (isAdded()
                && getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * IN_PROCESS is assigned only when a resent SMS restarts the countdown.
     */
    private enum TIMER_STATE{
        NOT_STARTED,
        IN_PROCESS,
        IS_OVER
    }
}
