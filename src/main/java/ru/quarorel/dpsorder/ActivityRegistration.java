/*
 * Registration form that works in three steps. onRegistration checks the four fields on the main
 * thread, sendRegistration posts them from a background thread, and onSendRegistration handles the
 * reply back on the main thread. On success the reply's api key is stored, the anonymous flag is
 * cleared, afterRegistration starts in the background and RESULT_OK is set. A loyalty build whose
 * reply has no card number then goes on to the card screen; otherwise a closing dialog leads to
 * the profile unless promo is set. Failures show a dialog.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.RegistrationRequest;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Registration without SMS confirmation (builds whose SMS_REGISTRATION is off): name, phone,
 * e-mail and password are sent at once. Afterwards the account is no longer anonymous; in
 * loyalty builds a user without a card goes on to get one.
 */
@EActivity(R.layout.activity_registration)
public class ActivityRegistration extends BaseDPSOrderActivity {

    /**
     * Reason codes the server may send back; clearReason turns them into messages.
     */
    private static final String ERROR_NOT_ENOUGH_PARAMS = "NOT_ENOUGH_PARAMS";
    private static final String ERROR_ACCOUNT_DUPLICATE = "ACCOUNT_DUPLICATE";
    private static final String ERROR_WRONG_CITY_ID = "WRONG_CITY_ID";
    private static final String ERROR_WRONG_PROMO_CODE = "WRONG_PROMO_CODE";

    /**
     * Opened from a promotion that needs an account: the screen then returns RESULT_OK to it
     * instead of opening the profile.
     */
    @Extra
    boolean promo;
    /**
     * Passed on unchanged to the card screen when registration leads there.
     */
    @Extra
    boolean callByGuestCard;

    /**
     * phone holds only the digits after +7; the prefix is added when the request is built.
     */
    @ViewById
    EditText name, phone, e_mail, password;

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.REGISTRATION_PAGE);
    }

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.registration);
        }
    }

    /**
     * Marks every wrong field. The phone field holds the number without "+7".
     */
    private boolean isCorrect() {
        // Each check runs even after an earlier one fails, so every wrong field shows its error at
        // once.
        boolean correct = true;
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            name.setError(getString(R.string.enter_wrong_name));
            correct = false;
        }
        if (!Utils.isPhone(phone.getText().toString())) {
            phone.setError(getString(R.string.enter_wrong_phone));
            correct = false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(e_mail.getText().toString().trim()).matches()) {
            e_mail.setError(getString(R.string.enter_wrong_email));
            correct = false;
        }
        // The password is not trimmed, so spaces count as content and are sent as typed.
        if (TextUtils.isEmpty(password.getText())) {
            password.setError(getString(R.string.field_must_not_be_empty));
            correct = false;
        }
        return correct;
    }

    @Click(R.id.buttonApply)
    void onRegistration() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.REGISTER_CLICK);
        Utils.hideKeyboard(this);
        // Returns before the progress indicator is shown, so an invalid form needs no cleanup.
        if (!isCorrect()) {
            return;
        }
        // Hidden again at the start of onSendRegistration, whatever the reply.
        Utils.showProgress(this);
        // Name and e-mail are trimmed and the phone gets the prefix, so 9001112233 is sent as
        // +79001112233.
        sendRegistration(new RegistrationRequest(name.getText().toString().trim(), "+7" + phone.getText().toString(),
                e_mail.getText().toString().trim(), password.getText().toString(), null));
    }

    @Background
    void sendRegistration(RegistrationRequest request) {
        // Runs off the main thread and hands the reply and the request to onSendRegistration,
        // which treats a null reply as no connection.
        onSendRegistration(RequestManager.getInstance().sendRegistration(request), request);
    }

    @UiThread
    void onSendRegistration(RegistrationRequestResponse response, RegistrationRequest request) {
        Utils.hideProgress();
        if (response == null) {
            // The form stays, so the user can try again.
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            showMessage(getString(R.string.no_internet_connection));
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
            return;
        }
        // A reply without success shows the mapped reason and leaves the form as it is.
        if (!response.success) {
            trackEvent(AnalyticsEventCategory.REGISTRATION, AnalyticsEvents.ERROR_USER_REGISTRATION);
            showMessage(clearReason(response.reason));
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ERROR_REGISTRATION_DIALOG);
            return;
        }

        trackEvent(AnalyticsEventCategory.REGISTRATION, AnalyticsEvents.USER_REGISTERED);
        userLoggedIn(response.api_key);
        // The key is stored before the refreshes below, which read it.
        Settings.setApiKey(response.api_key);
        Settings.setAnonymous(false);
        // Starts a background task and returns at once, so the steps below do not wait for the
        // account data.
        afterRegistration();
        // Set before either branch, so a caller that started this screen for a result gets
        // RESULT_OK whichever way it closes.
        setResult(RESULT_OK);

        // A build without the loyalty card, or a reply that already carries a card number, skips
        // the card screen.
        if (BuildConfig.LOYALTY_CARD && TextUtils.isEmpty(response.card_number)) {
            // The card form starts filled with what was just typed.
            Settings.updateRegisterCardRequestModel(new RegisterCardRequestModel(request.name, request.phone, request.email));
            ActivityBonusCard_
                    .intent(this)
                    .promo(promo)
                    .callByGuestCard(callByGuestCard)
                    .onRegistration(true)
                    .startForResult(3349);
            // This screen closes straight away and the card screen takes over with the flags
            // passed on.
            finish();
        } else {
            // The dialog's button decides the next step. With promo set the screen only closes,
            // returning RESULT_OK to the promotion; otherwise the profile opens first.
            Utils.showGraduationDialog(this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                    if (!promo) ActivityProfile_.intent(ActivityRegistration.this).start();
                    finish();
                }
            });
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_SUCCESS_REGISTRATION_DIALOG);
        }
    }

    /**
     * Loads what belongs to the new account: its promotions, its data, the addresses typed while
     * anonymous, and the push id.
     */
    @Background
    void afterRegistration() {
        // getAccount reads the key that onSendRegistration stored just before starting this task.
        RequestManager.getInstance().getPromotionsForUserFromServer();
        Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
        // A failed account fetch keeps whatever account Settings already holds.
        if (account != null) {
            Settings.setAccount(account);
        }
        // The addresses are copied before the address list is fetched.
        RequestManager.getInstance().copyAddressesBetweenAccounts();
        RequestManager.getInstance().getAddresses();
        RequestManager.getInstance().setFirebasePlayerId();
    }

    /**
     * Server reason codes as user messages; any other code gets the default message.
     */
    private String clearReason(String reason) {
        // A null reason becomes the empty string, because a switch on a null String throws
        // NullPointerException; the empty string then falls to the default message.
        switch (reason == null ? "" : reason) {
            case ERROR_NOT_ENOUGH_PARAMS:
                return getString(R.string.registration_not_enough_params);
            case ERROR_ACCOUNT_DUPLICATE:
                return getString(R.string.registration_account_duplicate);
            case ERROR_WRONG_CITY_ID:
                return getString(R.string.registration_wrong_city_id);
            case ERROR_WRONG_PROMO_CODE:
                return getString(R.string.registration_wrong_promo_code);
            default:
                return getString(R.string.registration_default);
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through its OK button.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
