/*
 * Reads the sign-up form, marks its errors, and freezes the values into registrationRequest on the
 * UI thread before any network call. The server check runs in two hops: checkEmail on a worker
 * thread, then onCheckEmail back on the UI thread. onCheckEmail reads registrationRequest again,
 * so that field must stay set until the callbacks finish. The progress indicator shown in
 * onRegistration is hidden on each failure branch; on success it is left for the next step. Sex,
 * birthday and surname live in chosenButton, dateOfBirth and their views, and are only used when
 * BuildConfig.LOYALTY_CARD is on.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.quarorel.dpsorder.ActivityEnter_;
import ru.quarorel.dpsorder.ActivitySMSRegistration;
import ru.quarorel.dpsorder.ActivityWebView_;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.dialogs.DialogBirthday_;
import ru.quarorel.dpsorder.fragments.BaseDPSOrderFragment;
import ru.quarorel.dpsorder.model.PasswordVisibilityModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CheckPromocode;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.RegistrationRequest;
import ru.quarorel.dpsorder.server.model.VerifyPhoneResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * First step of the SMS registration, hosted by ActivitySMSRegistration. The form is checked
 * here, then the server checks that e-mail and phone are free. When the server confirms phones by
 * SMS, a code is sent and FragmentSMSCodeRegistration takes over; otherwise the activity registers
 * at once. Either way ActivitySMSRegistration.sendRegistration sends the request prepared here.
 */
@EFragment(R.layout.fragment_registration)
public class FragmentRegistration extends BaseDPSOrderFragment {

    /**
     * Reasons of check_email_phone that get their own message.
     */
    static final String EMAIL_AND_PHONE_USED_ALREADY = "EMAIL_AND_PHONE_USED_ALREADY";
    static final String EMAIL_USED_ALREADY = "EMAIL_USED_ALREADY";
    static final String PHONE_USED_ALREADY = "PHONE_USED_ALREADY";
    static final String WRONG_EMAIL_FORMAT = "WRONG_EMAIL_FORMAT";
    static final String WRONG_PROMO_CODE = "WRONG_PROMO_CODE";

    @ViewById
    EditText name;
    @ViewById(R.id.surname_layout)
    View surnameLayout;
    @ViewById
    EditText surname;
    @ViewById(R.id.birthday_layout)
    View birthdayLayout;
    @ViewById
    TextView birthday;
    @ViewById
    TextView sex_text;
    @ViewById
    EditText phone_registration;
    @ViewById
    EditText e_mail;
    @ViewById
    View yourSex;
    @ViewById
    EditText password, password_agree;
    @ViewById(R.id.waiter_code_layout)
    LinearLayout waiterCodeLayout;
    @ViewById(R.id.waiter_code)
    EditText waiterCode;
    @ViewById(R.id.waiter_code_label)
    TextView waiterCodeLabel;
    @ViewById
    ImageView passwordVisibility, passwordAgreeVisibility;
    @ViewById
    TextView personal_data_text_view;
    @ViewById(R.id.tv_enter)
    TextView tvEnter;

    @StringRes(R.string.button_sign_in_prefix)
    String signInPrefixString;
    @StringRes(R.string.button_sign_in)
    String signInString;

    /**
     * Not read by the form itself; passed unchanged to FragmentSMSCodeRegistration when the code
     * screen opens.
     */
    @FragmentArg
    boolean promo;
    @FragmentArg
    boolean callByGuestCard;

    /**
     * Each model pairs a password field with its toggle icon and holds the visibility flag and
     * input type that showPassword applies.
     */
    PasswordVisibilityModel passwordModel;
    PasswordVisibilityModel passwordAgreeModel;

    /**
     * 0 male, 1 female, 2 not specified, as in the card registration request.
     */
    int chosenButton = 2;
    /**
     * Null until the birthday dialog calls setDateOfBirth; if it stays null, the card request gets
     * a null birthday.
     */
    DateTime dateOfBirth;

    /**
     * Built from the form when "register" is pressed; handed to the activity once the server has
     * accepted e-mail and phone.
     */
    RegistrationRequest registrationRequest;

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not once per creation, so coming back from another activity such
        // as the agreement web view counts the page again.
        trackPage(AnalyticsPages.REGISTRATION_PAGE);
    }

    @AfterViews
    void initFragment() {
        // The sign-in prompt and the agreement line are built the same way: plain text, a space,
        // then the clickable word.
        tvEnter.setText(linkText(signInPrefixString, signInString));
        personal_data_text_view.setText(linkText(getString(R.string.processing_personal_data),
                getString(R.string.processing_personal_data_link)));

        // Surname, birthday and sex only feed the loyalty card that follows the registration.
        int cardFields = BuildConfig.LOYALTY_CARD ? View.VISIBLE : View.GONE;
        surnameLayout.setVisibility(cardFields);
        birthdayLayout.setVisibility(cardFields);
        yourSex.setVisibility(cardFields);

        // The waiter code field is shown only when the server settings ask for it.
        AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
        // With no cached settings the field stays hidden, and onRegistration then sends a null
        // waiter code.
        if (appSettings != null && appSettings.isWaiterCode()) {
            waiterCodeLayout.setVisibility(View.VISIBLE);
            // An empty label from the server keeps the label text from the layout.
            if (!TextUtils.isEmpty(appSettings.getLabelWaiterCode()))
                waiterCodeLabel.setText(appSettings.getLabelWaiterCode());
        } else {
            waiterCodeLayout.setVisibility(View.GONE);
        }

        passwordModel = new PasswordVisibilityModel(passwordVisibility, password);
        passwordAgreeModel = new PasswordVisibilityModel(passwordAgreeVisibility, password_agree);
        // Applied once here so both fields start in the model's initial state, whatever input type
        // the layout declared.
        showPassword(passwordModel);
        showPassword(passwordAgreeModel);
    }

    /**
     * "text" + " " + "link", with only the link part underlined and coloured.
     */
    private Spannable linkText(String text, String link) {
        Spannable spn = new SpannableString(text + " " + link);
        // The span starts after the separating space: for text "Have an account?" (16 chars) and
        // link "Sign in", the whole is 24 chars and the span covers 17 to 24.
        spn.setSpan(new UnderlineSpan(), text.length() + 1, spn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_of_use_link_color)),
                text.length() + 1, spn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spn;
    }

    @Click(R.id.tv_enter)
    void clickEnterButton() {
        ActivityEnter_.intent(this).start();
        // Finishing the host closes the registration flow, so Back from the sign-in screen does
        // not come back here.
        if (getActivity() != null) getActivity().finish();
    }

    @Click(R.id.personal_data_text_view)
    void license() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.LICENSE_CLICK);
        Brand brand = Settings.getBrand();
        // With several brands the agreement page is chosen by brand id; a null brand falls back to
        // the common page.
        String url = "https://shop.example/agreement" + (BuildConfig.MULTIBRAND && brand != null ? "/" + brand.id : "");
        ActivityWebView_.intent(this).url(url).name(getString(R.string.agreement)).start();
    }

    @Click(R.id.birthday)
    void birthday() {
        // Shown as a child, so the picker hands the date back through setDateOfBirth.
        DialogBirthday_ dialog = new DialogBirthday_();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        dialog.show(getChildFragmentManager(), "");
    }

    /**
     * Stores the DateTime unchanged; it is formatted again later for the card request, and the
     * field's error is cleared.
     */
    public void setDateOfBirth(DateTime dateTime) {
        dateOfBirth = dateTime;
        // Shown as day.month.year, e.g. 5 March 1990 becomes 05.03.1990; the card request formats
        // the same date as yyyy-MM-dd.
        birthday.setText(DateTimeFormat.forPattern("dd.MM.yyyy").withLocale(new Locale("ru", "RU")).print(dateTime));
        birthday.setError(null);
    }

    @Click(R.id.buttonMale)
    void maleChosen() {
        chooseSex(0);
    }

    @Click(R.id.buttonFemale)
    void femaleChosen() {
        chooseSex(1);
    }

    @Click(R.id.buttonNonSpecified)
    void nonSpecifiedChosen() {
        chooseSex(2);
    }

    /**
     * The dialog's checked row is chosenButton, so the rows of sexNames must stay in the same
     * order as the codes 0, 1, 2.
     */
    @Click({R.id.yourSex, R.id.sex_text})
    void onClickSex() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(sexNames(), chosenButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index, 0 to 2, used directly as the sex code.
                chooseSex(which);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private String[] sexNames() {
        return new String[]{getString(R.string.button_male), getString(R.string.button_female),
                getString(R.string.button_not_specified)};
    }

    private void chooseSex(int sex) {
        chosenButton = sex;
        // sex must be 0, 1 or 2; any other value makes the array index throw.
        sex_text.setText(sexNames()[sex]);
        sex_text.setError(null);
        Utils.hideKeyboard(getActivity());
    }

    @Click(R.id.passwordVisibility)
    void pVisibility() {
        // The flag is flipped first, then applied; the model only holds state, and the EditText
        // changes only in showPassword.
        passwordModel.swapVisibility();
        showPassword(passwordModel);
    }

    @Click(R.id.passwordAgreeVisibility)
    void pAgainVisibility() {
        passwordAgreeModel.swapVisibility();
        showPassword(passwordAgreeModel);
    }

    /**
     * Applies the model's flag to its field and toggle icon; the cursor stays at the end.
     */
    private void showPassword(PasswordVisibilityModel model) {
        // The variation alone does not select text input, so it is combined with TYPE_CLASS_TEXT.
        model.setInputType(InputType.TYPE_CLASS_TEXT | (model.isVisible()
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        model.getEditText().setInputType(model.getInputType());
        model.getEditText().setSelection(model.getEditText().length());
        model.getImageView().setSelected(model.isVisible());
    }

    /**
     * Marks every wrong field. The phone field holds the number without "+7".
     */
    private boolean isCorrect() {
        boolean correct = true;
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            name.setError(getString(R.string.field_must_not_be_empty));
            correct = false;
        }
        // The phone is checked as typed, without trim, and without the "+7" that onRegistration
        // adds later.
        if (!Utils.isPhone(phone_registration.getText().toString())) {
            phone_registration.setError(getString(R.string.enter_wrong_phone));
            correct = false;
        }
        // Matched with the platform e-mail pattern on the trimmed text, which is also the value
        // sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(e_mail.getText().toString().trim()).matches()) {
            e_mail.setError(getString(R.string.enter_wrong_email));
            correct = false;
        }
        // An empty password skips the match check, so with both fields empty only the password
        // field is marked.
        if (TextUtils.isEmpty(password.getText())) {
            password.setError(getString(R.string.field_must_not_be_empty));
            correct = false;
        } else if (!password.getText().toString().equals(password_agree.getText().toString())) {
            password_agree.setError(getString(R.string.passwords_do_not_match));
            correct = false;
        }
        return correct;
    }

    @Click(R.id.buttonApply)
    void onRegistration() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.REGISTER_CLICK);
        Utils.hideKeyboard(getActivity());
        if (!isCorrect()) {
            return;
        }
        // "+7" is added only here, e.g. 9001234567 in the field becomes +79001234567. This is the
        // value the check, the SMS and the card request all use.
        String phone = "+7" + phone_registration.getText().toString();
        String email = e_mail.getText().toString().trim();
        // Null when the field is hidden or holds only spaces; otherwise the trimmed code.
        String waiter = waiterCodeLayout.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(waiterCode.getText().toString().trim()) ? waiterCode.getText().toString().trim() : null;
        // Name trimmed and password raw, as in isCorrect, so the checked values are the ones sent.
        registrationRequest = new RegistrationRequest(name.getText().toString().trim(), phone, email,
                password.getText().toString(), waiter);
        Utils.showProgress(getActivity());
        checkEmail(email, phone);
    }

    /**
     * Also reloads the app settings, whose TELE2SMS_CONFIRM decides between SMS confirmation and
     * direct registration.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @Background
    void checkEmail(String email, String phone) {
        // RequestManager.checkEmailPhone sends its first argument as the "email" query and its
        // second as "phone", so the e-mail goes first.
        CheckPromocode checkResult = RequestManager.getInstance().checkEmailPhone(email, phone, registrationRequest.waiterCode);
        // Runs after the check on the same worker thread; a null settings result sends
        // onCheckEmail to direct registration.
        onCheckEmail(checkResult, RequestManager.getInstance().getAppSettings());
    }

    /**
     * Skipped when the fragment's view has been destroyed, so no view is touched after that.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void onCheckEmail(CheckPromocode checkResult, AppSettings appSettings) {
        // Null means no answer at all, kept apart from a refusal by the server below.
        if (checkResult == null) {
            Utils.hideProgress();
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            showAlertError(getString(R.string.no_internet_connection));
            return;
        }
        // The reason picks the message; a null or unknown reason gets the default text.
        if (!checkResult.success) {
            Utils.hideProgress();
            trackEvent(AnalyticsEventCategory.REGISTRATION, AnalyticsEvents.ERROR_USER_REGISTRATION);
            showAlertError(getString(reasonMessage(checkResult.reason)));
            return;
        }
        // Only ActivitySMSRegistration can take the request; in any other host the flow stops
        // after hiding the progress.
        if (!(getActivity() instanceof ActivitySMSRegistration)) {
            Utils.hideProgress();
            return;
        }

        ActivitySMSRegistration activity = (ActivitySMSRegistration) getActivity();
        // Set before branching, because sendRegistration sends this stored request whichever path
        // follows.
        activity.setRegistrationRequest(registrationRequest);
        // Name, phone and email come from registrationRequest, so they carry the same trimming and
        // "+7". Remarks and promocode stay null, and sex is chosenButton, which is 2 if the user
        // never chose.
        if (BuildConfig.LOYALTY_CARD) {
            // Kept by the activity for the card registration that follows a registration without
            // a card number.
            activity.setRegisterCardRequestModel(new RegisterCardRequestModel(
                    registrationRequest.name,
                    surname.getText().toString().trim(),
                    dateOfBirth != null ? DateTimeFormat.forPattern("yyyy-MM-dd").print(dateOfBirth) : null,
                    registrationRequest.phone,
                    registrationRequest.email,
                    null,
                    null,
                    chosenButton));
        }

        // The progress stays up: the code screen or the registration answer hides it.
        if (appSettings != null && appSettings.isSmsRegistrationAvailable()) {
            sendVerificationPhone(registrationRequest);
        } else {
            activity.sendRegistration(null);
        }
    }

    private int reasonMessage(String reason) {
        // A string switch on null would throw NullPointerException, hence the early default.
        if (reason == null) {
            return R.string.registration_default;
        }
        switch (reason) {
            case EMAIL_AND_PHONE_USED_ALREADY:
                return R.string.email_phone_used_already;
            case EMAIL_USED_ALREADY:
                return R.string.email_used_already;
            case PHONE_USED_ALREADY:
                return R.string.phone_used_already;
            case WRONG_EMAIL_FORMAT:
                return R.string.wrong_email_format;
            // The constant is shared with the code screen, so both screens map WRONG_PHONE to the
            // same text.
            case FragmentSMSCodeRegistration.WRONG_PHONE:
                return R.string.verify_phone_error_wrong_phone;
            case WRONG_PROMO_CODE:
                // An unknown waiter code.
                return R.string.registration_wrong_promo_code;
            default:
                return R.string.registration_default;
        }
    }

    @Background
    void sendVerificationPhone(RegistrationRequest request) {
        // The SMS request goes out on a worker thread; its answer and the request go together to
        // the UI thread.
        onSentVerificationPhone(RequestManager.getInstance().sendVerificationPhone(request.phone), request);
    }

    /**
     * A code sent now, or one sent earlier and still valid, leads to the code screen.
     */
    @UiThread
    void onSentVerificationPhone(VerifyPhoneResponse verifyPhoneResponse, RegistrationRequest request) {
        // Hidden first, since every branch below ends the wait, with either the code screen or an
        // alert.
        Utils.hideProgress();
        if (!(getActivity() instanceof ActivitySMSRegistration)) {
            return;
        }
        ActivitySMSRegistration activity = (ActivitySMSRegistration) getActivity();

        if (verifyPhoneResponse == null) {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            showAlertError(getString(R.string.no_internet_connection));
        } else if (verifyPhoneResponse.success
                || FragmentSMSCodeRegistration.SMS_HAS_ALREADY_BEEN_SENT.equals(verifyPhoneResponse.reason)) {
            // A new code restarts the resend countdown; an earlier code keeps the running one.
            if (verifyPhoneResponse.success) {
                activity.setTimerStartAt(null);
            }
            // The code screen gets the full phone with "+7", the number the SMS went to.
            activity.switchFragment(FragmentSMSCodeRegistration_.builder()
                    .phone(request.phone)
                    .promo(promo)
                    .callByGuestCard(callByGuestCard)
                    .build());
        } else {
            int message;
            // A null reason is switched as an empty string, which falls to default, so a missing
            // or unknown reason shows the API-key message.
            switch (verifyPhoneResponse.reason == null ? "" : verifyPhoneResponse.reason) {
                case FragmentSMSCodeRegistration.PHONE_IS_ALREADY_USED:
                    message = R.string.verify_phone_error_phone_is_already_used;
                    break;
                case FragmentSMSCodeRegistration.SENDING_SMS_NOT_SUPPORTED:
                    message = R.string.verify_phone_error_sending_sms_not_supported;
                    break;
                case FragmentSMSCodeRegistration.SEND_SMS_ERROR:
                    message = R.string.verify_phone_error_send_sms_error;
                    break;
                case FragmentSMSCodeRegistration.WRONG_PHONE:
                    message = R.string.verify_phone_error_wrong_phone;
                    break;
                default:
                    message = R.string.verify_phone_error_wrong_api_key;
                    break;
            }
            showAlertError(getString(message));
        }
    }

    /**
     * The form stays as it is, so the user can correct it and try again.
     */
    private void showAlertError(String message) {
        // Skipped when the fragment is detached, since the builder needs the activity; the message
        // is then not shown.
        if (isAdded() && getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            builder.setMessage(message);
            // Not cancelable and with a null OK listener, so only OK closes it and nothing else
            // happens.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }
    }
}
