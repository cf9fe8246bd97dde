/*
 * Hosts the registration screen. On setup it shows the registration fragment with the promo and
 * callByGuestCard extras, and it keeps a back stack of fragments named by class. Fragments hand in
 * the request and card data through the setters and then call sendRegistration, which picks the
 * plain or SMS request and passes the server reply to onSendRegistrationRequest. A successful
 * reply stores the new API key, marks the user as not anonymous and starts background refreshes of
 * promotions, the account and addresses. A failed or missing reply shows a dialog instead.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;

import ru.quarorel.dpsorder.fragments.registration.FragmentRegistration;
import ru.quarorel.dpsorder.fragments.registration.FragmentRegistration_;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.RegistrationRequest;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@SuppressLint("Registered")
@EActivity(R.layout.activity_profile_sms_registration)
public class ActivitySMSRegistration extends BaseDPSOrderActivity {

    /**
     * Reason codes that clearReason compares with the server's reason string; any other code gets
     * the default message.
     */
    private static final String ERROR_NOT_ENOUGH_PARAMS = "NOT_ENOUGH_PARAMS";
    private static final String ERROR_ACCOUNT_DUPLICATE = "ACCOUNT_DUPLICATE";
    private static final String ERROR_WRONG_CITY_ID = "WRONG_CITY_ID";
    private static final String ERROR_WRONG_PROMO_CODE = "WRONG_PROMO_CODE";

    DialogFragment dialog;

    @Extra
    boolean promo;
    @Extra
    boolean callByGuestCard;

    Fragment mFragment;
    private RegistrationRequest registrationRequest;

    private RegisterCardRequestModel registerCardRequestModel;

    private Long timerStartAt = null;

    /**
     * Turns on up navigation and sets the title, then shows the registration fragment built with
     * this activity's two extras. That makes the first back stack entry carry that fragment's
     * class name.
     */
    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.registration);

        switchFragment(FragmentRegistration_
                        .builder()
                        .promo(promo)
                        .callByGuestCard(callByGuestCard)
                        .build()
        );
    }

    public Fragment getCurrentFragment() {
        return mFragment;
    }

    public void switchFragment(Fragment fragment) {
        switchFragment(fragment, false);
    }

    /**
     * Replaces the content frame with the fragment and pushes it onto the back stack under its
     * simple class name. Unless force is true, a fragment with the same simple class name as the
     * one shown is ignored, so reopening the current step adds no duplicate entry. An
     * IllegalStateException, which the fragment manager throws for example when committing after
     * state was saved, is printed and the switch is dropped.
     */
    public void switchFragment(Fragment fragment, boolean force) {
        try {
            if (mFragment != null && fragment.getClass().getSimpleName().equals(mFragment.getClass().getSimpleName()) && !force)
                return;

            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_registration_frame, fragment);
            ft.addToBackStack(String.valueOf(fragment.getClass().getSimpleName()));
            ft.commit();

            // Assigned after the commit, so it keeps naming the shown fragment if commit
            // throws.
            mFragment = fragment;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }

    /**
     * With more than one entry, the top entry's name minus its last character is compared with
     * FragmentRegistration's simple name. An entry named FragmentRegistration_ becomes
     * FragmentRegistration and matches, so the activity finishes, and the back press is still
     * passed on. With one entry or none, back closes the activity rather than leaving an empty
     * frame.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 1) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(count - 1);
            if (entry.getName().substring(0, entry.getName().length() - 1).equals(FragmentRegistration.class.getSimpleName())) {
                finish();
            }
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * The dialog's button opens the profile screen only when the user did not arrive through
     * promo, then closes this screen either way.
     */
    public void showDialogSuccess() {
        Utils.showGraduationDialog(this, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                if (!promo) ActivityProfile_.intent(ActivitySMSRegistration.this).start();
                finish();
            }
        });
    }

    /**
     * Null becomes the empty string because a switch on a null String throws NullPointerException;
     * it then falls to the default message like any unknown code.
     */
    private String clearReason(String reason) {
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

    @Background
    void refreshPromotions() {
        RequestManager.getInstance().getPromotionsForUserFromServer();
    }

    /**
     * Saves the fetched account only when the server returns one, then refreshes addresses.
     * Because onSendRegistrationRequest stores the new key before calling this, the fetch uses the
     * key of the account just registered.
     */
    @Background
    void updateSavedAccount() {

        Account accountOnServer = RequestManager.getInstance().getAccount(Settings.getApiKey());

        if (accountOnServer != null) {
            Settings.setAccount(accountOnServer);
        }

        updateAddresses();
    }

    public void setRegistrationRequest(RegistrationRequest registrationRequest) {
        this.registrationRequest = registrationRequest;
    }

    public void setRegisterCardRequestModel(RegisterCardRequestModel registerCardRequestModel) {
        this.registerCardRequestModel = registerCardRequestModel;
    }

    @Nullable
    public RegisterCardRequestModel getRegisterCardRequestModel() {
        return registerCardRequestModel;
    }

    /**
     * Does nothing until setRegistrationRequest has supplied a request. A null or empty
     * phoneSecretKey sends the plain registration, and any other value sends the SMS variant with
     * it. Either reply, possibly null, goes to onSendRegistrationRequest.
     */
    @Background
    public void sendRegistration(@Nullable String phoneSecretKey) {
        if (registrationRequest != null) {
            if (TextUtils.isEmpty(phoneSecretKey)) {
                onSendRegistrationRequest(RequestManager.getInstance().sendRegistration(registrationRequest));
            } else {
                onSendRegistrationRequest(RequestManager.getInstance().sendRegistrationSMS(registrationRequest, phoneSecretKey));
            }
        }
    }

    /**
     * Hides the progress indicator first. A null reply is treated as no connection: a dialog is
     * shown and the screen stays open for another try. A reply with success false shows the mapped
     * reason and closes the screen on OK.
     */
    @UiThread
    void onSendRegistrationRequest(final RegistrationRequestResponse registrationRequestResponse) {

        Utils.hideProgress();

        if (registrationRequestResponse != null) {
            if (registrationRequestResponse.success) {
                trackEvent(AnalyticsEventCategory.REGISTRATION, AnalyticsEvents.USER_REGISTERED);
                // In loyalty card builds, a reply with no card number sends the user to the bonus
                // card screen with request code 3349, after saving any card details a fragment
                // set. Otherwise the success dialog is shown.
                if (BuildConfig.LOYALTY_CARD && TextUtils.isEmpty(registrationRequestResponse.card_number)) {

                    if (registerCardRequestModel != null) {
                        Settings.updateRegisterCardRequestModel(registerCardRequestModel);
                    }

                    ActivityBonusCard_
                            .intent(ActivitySMSRegistration.this)
                            .promo(promo)
                            .callByGuestCard(callByGuestCard)
                            .onRegistration(true)
                            .startForResult(3349);

                    //Закрываем ActivitySMSRegistration
                    finish();
                } else {
                    showDialogSuccess();
                    trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_SUCCESS_REGISTRATION_DIALOG);
                }

                // Runs after both success branches, even after finish(), because finish only
                // schedules the close. The key is saved before updateSavedAccount, which reads it
                // from Settings.
                userLoggedIn(registrationRequestResponse.api_key);

                Settings.setApiKey(registrationRequestResponse.api_key);
                Settings.setAnonymous(false);
                refreshPromotions();
                updateSavedAccount();

                setFirebasePlayerId();

            } else {
                trackEvent(AnalyticsEventCategory.REGISTRATION, AnalyticsEvents.ERROR_USER_REGISTRATION);
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySMSRegistration.this);
                builder.setTitle(null);
                builder.setMessage(clearReason(registrationRequestResponse.reason));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ERROR_REGISTRATION_DIALOG);
            }
        } else {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySMSRegistration.this);
            builder.setTitle(null);
            builder.setMessage(R.string.no_internet_connection);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
        }
    }

    /**
     * Held on the activity rather than in a fragment, so the value lasts across fragment
     * replacement.
     */
    @Nullable
    public Long getTimerStartAt() {
        return timerStartAt;
    }

    public void setTimerStartAt(@Nullable Long timerStartAt) {
        this.timerStartAt = timerStartAt;
    }

    /**
     * Copies addresses between accounts first and then loads them; the last step of
     * updateSavedAccount.
     */
    @Background
    void updateAddresses() {
        RequestManager.getInstance().copyAddressesBetweenAccounts();
        RequestManager.getInstance().getAddresses();
    }

    @Background
    void setFirebasePlayerId() {
        RequestManager.getInstance().setFirebasePlayerId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
