/*
 * Signs the user in with e-mail and password and offers password recovery. enter_btn checks that
 * both fields are filled and sends the request off the main thread. onSendAccountRequest either
 * stores the key and starts three background calls or shows the wrong-login dialog, while a null
 * answer goes through a reachability probe to a retry dialog. onGetAccount ends the screen once
 * the account request returns. The password's visibility lives in a PasswordVisibilityModel, which
 * showPassword applies to the field and to its toggle.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import ru.quarorel.dpsorder.model.PasswordVisibilityModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountRequest;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.PasswordResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Sign-in with e-mail and password. A successful sign-in stores the new api key, reloads the
 * account and the promotions for it and binds the Firebase id; then the profile opens, unless the
 * screen was started from a brand screen, which simply gets RESULT_OK back.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_enter_profile)
public class ActivityEnter extends BaseDPSOrderActivity {

    @ViewById
    TextView forget_btn;
    @ViewById
    Button buttonApply;
    /**
     * Explanatory text of the layout; the code leaves it as it is.
     */
    @ViewById
    TextView enter_info;
    @ViewById(R.id.tv_registration)
    TextView tvRegistration;
    @ViewById
    EditText password_edit, e_mail_edit;
    @ViewById
    ImageView passwordVisibility;

    @StringRes(R.string.button_sign_up_prefix)
    String signUpPrefixString;
    @StringRes(R.string.button_sign_up)
    String signUpString;

    /**
     * Read from the starting intent; it stays false when the caller does not set it.
     */
    @Extra
    boolean from_brand;

    /**
     * Created in initActivity from the toggle image and the password field; swapStateVisibility
     * and showPassword both work on it.
     */
    PasswordVisibilityModel passwordModel;

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.SIGN_IN_PAGE);
    }

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // "prefix" + " " + "link": only the link part is underlined and coloured.
        Spannable spn = new SpannableString(signUpPrefixString + " " + signUpString);
        // The span starts just past the space; for example an 11-character prefix puts the link
        // from index 12 to the end of the text.
        spn.setSpan(new UnderlineSpan(), signUpPrefixString.length() + 1, spn.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour covers the same range as the underline.
        spn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_of_use_link_color)),
                signUpPrefixString.length() + 1, spn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRegistration.setText(spn);

        // The password starts hidden.
        passwordModel = new PasswordVisibilityModel(passwordVisibility, password_edit);
        showPassword(passwordModel);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }

    @Click(R.id.main_layout)
    void hideKeyboard() {
        Utils.hideKeyboard(this);
    }

    @Click(R.id.passwordVisibility)
    void swapStateVisibility() {
        // The flag is flipped first, then the new state is applied to the field and the icon.
        passwordModel.swapVisibility();
        showPassword(passwordModel);
    }

    /**
     * Applies the model's flag to its field and toggle icon; the cursor stays at the end.
     */
    private void showPassword(PasswordVisibilityModel model) {
        // Visible means TEXT | VISIBLE_PASSWORD, which shows the characters; hidden means TEXT |
        // PASSWORD, which masks them.
        model.setInputType(InputType.TYPE_CLASS_TEXT | (model.isVisible()
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        model.getEditText().setInputType(model.getInputType());
        model.getEditText().setSelection(model.getEditText().length());
        model.getImageView().setSelected(model.isVisible());
    }

    @Click(R.id.tv_registration)
    void registration() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SIGN_UP_CLICK);
        // The registration screen is fixed at build time by BuildConfig.SMS_REGISTRATION.
        if (BuildConfig.SMS_REGISTRATION)
            ActivitySMSRegistration_.intent(this).start();
        else
            ActivityRegistration_.intent(this).start();
        // Finishing keeps the sign-in screen off the back stack under the registration screen.
        finish();
    }

    @Click(R.id.buttonApply)
    void enter_btn() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.LOG_IN_CLICK);
        Utils.hideKeyboard(this);

        String email = e_mail_edit.getText().toString().trim();
        String password = password_edit.getText().toString();
        // Both fields are checked before giving up, so both errors can show at once.
        boolean correct = true;
        if (TextUtils.isEmpty(email)) {
            e_mail_edit.setError(getString(R.string.field_must_not_be_empty));
            correct = false;
        }
        if (TextUtils.isEmpty(password)) {
            password_edit.setError(getString(R.string.field_must_not_be_empty));
            correct = false;
        }

        if (correct) {
            AccountRequest accountRequest = new AccountRequest();
            accountRequest.e_mail = email;
            accountRequest.password = password;
            // The progress shown here is hidden by showErrorDialog, by the wrong-login branch or
            // by onGetAccount.
            Utils.showProgress(this);
            sendAccountRequest(accountRequest);
        }
    }

    @Background
    void sendAccountRequest(AccountRequest accountRequest) {
        // The result, which may be null, goes straight to the UI-thread handler.
        onSendAccountRequest(RequestManager.getInstance().sendAccountRequest(accountRequest));
    }

    @UiThread
    void onSendAccountRequest(AccountResponse accountResponse) {
        // No answer at all: the reachability probe picks the message and hides the progress.
        if (accountResponse == null) {
            isURLReachable(this);
            return;
        }

        if (accountResponse.success) {
            userLoggedIn(accountResponse.api_key);
            // The key is stored before the background calls below, which all read it.
            Settings.setApiKey(accountResponse.api_key);
            // Marks the session as a signed-in one rather than anonymous.
            Settings.setAnonymous(false);
            // The promotions and Firebase calls run on their own background threads and nothing
            // waits for them; only getAccount leads on to finishing the screen.
            refreshPromotions();
            setFirebasePlayerId();
            // The progress stays up until the account is loaded.
            getAccount();
        } else {
            Utils.hideProgress();
            trackError(AnalyticsEvents.WRONG_LOGIN_OR_PASSWORD);
            // The dialog has only OK and cannot be cancelled; the fields keep their contents, so
            // the user can correct them and try again.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setMessage(R.string.enter_wrong_login_or_password);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_WRONG_LOGIN_OR_PASSWORD_DIALOG);
        }
    }

    @Background
    void getAccount() {
        // Reads the key that onSendAccountRequest has just stored.
        onGetAccount(RequestManager.getInstance().getAccount(Settings.getApiKey()));
    }

    /**
     * The sign-in already holds when the account cannot be loaded; later screens reload it.
     */
    @UiThread
    void onGetAccount(Account account) {
        Utils.hideProgress();
        // An account is stored only when it loaded with success; otherwise nothing is stored here.
        if (account != null && account.success) {
            Settings.setAccount(account);
        }
        // RESULT_OK is set in both cases, since the sign-in itself has succeeded.
        setResult(Activity.RESULT_OK);
        // With from_brand true the caller only receives the result and no profile is opened.
        if (!from_brand) ActivityProfile_.intent(this).start();
        finish();
    }

    @Background
    void refreshPromotions() {
        // Promotions depend on the account, so they are fetched anew for the new key.
        RequestManager.getInstance().getPromotionsForUserFromServer();
    }

    @Background
    void setFirebasePlayerId() {
        RequestManager.getInstance().setFirebasePlayerId();
    }

    /**
     * A true result of testConnection means the internet works and the server failed.
     */
    @Background
    void isURLReachable(Context context) {
        // testConnection blocks on this background thread; its boolean then picks the message on
        // the UI thread.
        showErrorDialog(RequestManager.getInstance().testConnection());
    }

    @UiThread
    void showErrorDialog(boolean reachable) {
        Utils.hideProgress();
        trackError(AnalyticsEvents.SERVER_UNREACHABLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        // For example a true result shows no_server_message, and a false one shows
        // no_internet_message.
        builder.setMessage(reachable ? R.string.no_server_message : R.string.no_internet_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                // Retry runs enter_btn again, which reads the fields anew, so edits made in
                // between are used.
                enter_btn();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
    }

    /**
     * Asks for the e-mail (prefilled from the sign-in field) and has the server send the password
     * to it.
     */
    @Click(R.id.forget_btn)
    void forget() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.RECOVER_PASSWORD_CLICK);
        trackPage(AnalyticsPages.RECOVER_PASSWORD_PAGE);

        // The dialog reads its own field on send, so editing the address there leaves the sign-in
        // field unchanged.
        final EditText emailEdit = new EditText(this);
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEdit.setText(e_mail_edit.getText());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.recover_password_title);
        builder.setView(emailEdit);
        builder.setPositiveButton(R.string.recover_password_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SEND_PASSWORD_CLICK);
                final String email = emailEdit.getText().toString().trim();
                // An address that fails the platform's e-mail pattern only shows a toast; the
                // dialog closes anyway, because the button dismisses it.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(ActivityEnter.this, R.string.enter_wrong_email, Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.showProgress(ActivityEnter.this);
                // The generated subclass has no background wrapper for this request, so it runs on
                // its own thread and comes back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final PasswordResponse response = RequestManager.getInstance().sendPassword(email);
                        // onSendPassword builds a dialog, so it has to run on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSendPassword(response);
                            }
                        });
                    }
                }).start();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Runs on the main thread; a null response means no answer, otherwise the success flag picks
     * the message.
     */
    void onSendPassword(PasswordResponse response) {
        Utils.hideProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        if (response == null) {
            builder.setMessage(R.string.no_internet_connection);
        } else {
            builder.setMessage(response.success ? R.string.recover_password_sent : R.string.recover_password_error);
        }
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }
}
