/*
 * Hosts the bonus-card registration fragments and drives registration of a new card with the
 * server. initActivity either shows the bind-existing-card fragment or enters the new-card flow,
 * depending on a BuildConfig flag. In the new-card flow, onRegisterNewCard picks a remarks or
 * promo-code fragment or registers at once. registerCard sends the stored request model, and
 * onRegisterCard saves the returned job id and starts sendJobID polling. Polling repeats every
 * three seconds while the server answers JOB_IN_PROCESS. Success clears the stored job and model,
 * reloads the account and shows the success dialog. Methods marked @Background do the network
 * calls and hand their results to @UiThread methods. The fields registerCode and cardUnderProcess
 * carry state between those calls.
 */
package ru.quarorel.dpsorder;

import android.content.DialogInterface;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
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

import ru.quarorel.dpsorder.fragments.registration.FragmentAddBonusCard;
import ru.quarorel.dpsorder.fragments.registration.FragmentNewBonusCardPromocode;
import ru.quarorel.dpsorder.fragments.registration.FragmentNewBonusCardPromocode_;
import ru.quarorel.dpsorder.fragments.registration.FragmentNewBonusCardRemarks;
import ru.quarorel.dpsorder.fragments.registration.FragmentNewBonusCardRemarks_;
import ru.quarorel.dpsorder.fragments.registration.FragmentRegistrationBonusCard;
import ru.quarorel.dpsorder.fragments.registration.FragmentRegistrationBonusCard_;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@EActivity(R.layout.activity_profile_sms_registration)
public class ActivityBonusCard extends BaseDPSOrderActivity {
    public final static int REQUEST_CODE_BONUS_CARD = 3349;
    /**
     * These strings are compared with the reason field of failed server responses in the switch
     * statements of onRegisterCard and onSendJobID.
     */
    public static final String WRONG_API_KEY = "WRONG_API_KEY";
    public static final String JOB_NOT_FOUND = "JOB_NOT_FOUND";
    public static final String NOT_ENOUGH_PARAMS = "NOT_ENOUGH_PARAMS";
    public static final String WRONG_EMAIL_FORMAT = "WRONG_EMAIL_FORMAT";
    public static final String EMAIL_AND_PHONE_USED_ALREADY = "EMAIL_AND_PHONE_USED_ALREADY";
    public static final String EMAIL_USED_ALREADY = "EMAIL_USED_ALREADY";
    public static final String PHONE_USED_ALREADY = "PHONE_USED_ALREADY";
    public static final String CARD_ALREADY_HAVE = "CARD_ALREADY_HAVE";
    public static final String CARD_POOL_EXCEEDED = "CARD_POOL_EXCEEDED";
    public static final String WRONG_PROMO_CODE = "WRONG_PROMO_CODE";
    public static final String CARD_SERVICE_ERROR = "CARD_SERVICE_ERROR";
    public static final String JOB_IN_PROCESS = "JOB_IN_PROCESS";

    /**
     * The last fragment passed to switchFragment; it is used to skip switching to a fragment of
     * the same class.
     */
    Fragment mFragment;
    DialogFragment dialog;
    /**
     * Set when the server accepts a registration job. It is cleared after the first JOB_IN_PROCESS
     * reply, so the in-progress dialog appears once per job.
     */
    private boolean cardUnderProcess;

    /**
     * Kept so that the network-retry dialog resends the same promo code.
     */
    private String registerCode;

    /**
     * These launch extras decide where the Back button leads from the bind-existing-card fragment
     * in onBackPressed.
     */
    @Extra
    boolean onRegistration;
    @Extra
    boolean promo;
    @Extra
    boolean callByGuestCard;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.registration);
        if (BuildConfig.BIND_EXISTING_CARD) {
            FragmentRegistrationBonusCard fragment = FragmentRegistrationBonusCard_.builder().build();
            switchFragment(fragment, false);
        } else {
            // Uses the cached settings, so this runs on the UI thread without a network call;
            // registerNewCard is the variant that fetches fresh settings.
            AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
            onRegisterNewCard(appSettings);
        }
    }

    public Fragment getCurrentFragment() {
        return mFragment;
    }

    public void switchFragment(Fragment fragment) {
        switchFragment(fragment, false);

    }

    public void switchFragment(Fragment fragment, boolean force) {
        try {
            // The comparison uses simple class names, so a new instance of the same fragment class
            // is ignored unless force is true.
            if (mFragment != null)
                if (fragment.getClass().getSimpleName().equals(mFragment.getClass().getSimpleName()) && !force) {
                    return;
                }
            // The action bar title is chosen from the fragment's type; a fragment of any other
            // type keeps the current title.
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                if (fragment instanceof FragmentRegistrationBonusCard) {
                    ab.setTitle(R.string.registration_bonus_card_label);
                }
                if (fragment instanceof FragmentAddBonusCard) {
                    ab.setTitle(R.string.add_bonus_card_label);
                }
                if (fragment instanceof FragmentNewBonusCardPromocode || fragment instanceof FragmentNewBonusCardRemarks) {
                    ab.setTitle(R.string.new_bonus_card_label);
                }
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_registration_frame, fragment);
            // The back-stack entry is named after the fragment's simple class name; onBackPressed
            // relies on this name.
            fragmentTransaction.addToBackStack(String.valueOf(fragment.getClass().getSimpleName()));
            fragmentTransaction.commit();
            mFragment = fragment;
        } catch (IllegalStateException e) {
            // Thrown, for example, when committing after the activity state is saved; it is only
            // logged, and mFragment keeps its old value.
            e.printStackTrace();
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();

    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        final int backStackEntryCount = fm.getBackStackEntryCount();
        // With an empty back stack, the default back handling applies.
        if (backStackEntryCount == 0) {
            super.onBackPressed();
            return;
        }
        FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(backStackEntryCount - 1);
        // Drops the last character of the entry name before comparing. For example, an entry named
        // "FragmentRegistrationBonusCard_" becomes "FragmentRegistrationBonusCard" and matches,
        // while the bare class name would lose its final "d" and not match.
        if (backStackEntry.getName().substring(0, backStackEntry.getName().length() - 1).equals(FragmentRegistrationBonusCard.class.getSimpleName())) {
            // Opened outside registration: just close. During registration, go to the profile
            // unless the screen was opened for a promo or from a guest card, in which case go to
            // ActivityNoCard.
            if (!onRegistration) {
                finish();
            } else {
                if (!promo && !callByGuestCard) {
                    ActivityProfile_.intent(this).start();
                    finish();
                } else {
                    ActivityNoCard_.intent(this).start();
                    finish();
                }
            }
        } else if (backStackEntryCount == 1) {
            finish();
        } else super.onBackPressed();
    }

    @Override
    public void userLoggedIn(String guestCardId) {
        super.userLoggedIn(guestCardId);
    }

    /**
     * The neutral button opens the card screen when the LOYALTY_CARD build flag is set, and the
     * profile otherwise. It then reports RESULT_OK to the caller and closes.
     */
    public void showDialogSuccess() {
        Utils.showGraduationDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //NEUTRAL
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                if (BuildConfig.LOYALTY_CARD)
                    ActivityMyCard_.intent(ActivityBonusCard.this).start();
                else
                    ActivityProfile_.intent(ActivityBonusCard.this).start();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Fetches settings from the server off the main thread, then hands them to the UI-thread
     * chooser below.
     */
    @Background
    public void registerNewCard() {
        AppSettings appSettings = RequestManager.getInstance().getAppSettings();
        onRegisterNewCard(appSettings);
    }

    @UiThread
    void onRegisterNewCard(AppSettings appSettings) {
        // Null settings skip the first check. The order is: remarks fragment if the settings
        // enable the bonus-card field, then the promo-code fragment if the referral program is
        // built in, else register at once with no code.
        if (appSettings != null && appSettings.isBonusCardField()) {
            switchFragment(FragmentNewBonusCardRemarks_.builder().build(), true);
        } else if (BuildConfig.REFERRAL_PROGRAM) {
            switchFragment(FragmentNewBonusCardPromocode_.builder().build(), true);
        } else {
            registerCard(null);
        }
    }

    @Background
    public void registerCard(@Nullable String code) {
        // The code is stored before the model check, so a later retry reuses it.
        registerCode = code;
        RegisterCardRequestModel model = Settings.getRegisterCardRequestModel();
        // With no saved request model, nothing is sent and onRegisterCard is not called.
        if (model != null) {
            model.setPromocode(code);
            ServerJobIdRequest result = RequestManager.getInstance().registerCardRequest(model);
            onRegisterCard(result);
        }
    }

    @UiThread
    void onRegisterCard(ServerJobIdRequest jobIdRequest) {
        Utils.hideProgress();
        if (jobIdRequest != null) {
            if (jobIdRequest.success) {
                // The job id is persisted, and polling starts after the 3000 ms delay on
                // sendJobID. The progress indicator is shown again to cover the wait.
                Settings.setJobIdReistration(jobIdRequest.job_id);
                sendJobID(jobIdRequest.job_id);
                cardUnderProcess = true;
                Utils.showProgress(this);
            }
            else {
                // A null reason would make a string switch throw NullPointerException. It is
                // mapped to "", which matches no case and lands on the shared card-service-error
                // message.
                switch (jobIdRequest.reason != null ? jobIdRequest.reason : "") {
                    case EMAIL_AND_PHONE_USED_ALREADY:
                        Utils.showCardRegistrationDialog(this, getString(R.string.email_phone_used_already), null);
                        break;

                    case EMAIL_USED_ALREADY:
                        Utils.showCardRegistrationDialog(this, getString(R.string.email_used_already), null);
                        break;
                    case PHONE_USED_ALREADY:
                        Utils.showCardRegistrationDialog(this, getString(R.string.phone_used_already), null);
                        break;
                    case CARD_ALREADY_HAVE:
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_already_have), null);
                        break;
                    case WRONG_EMAIL_FORMAT:
                        Utils.showCardRegistrationDialog(this, getString(R.string.wrong_email_format), null);
                        break;
                    case NOT_ENOUGH_PARAMS:
                        Utils.showCardRegistrationDialog(this, getString(R.string.not_enough_params), null);
                        break;
                    case WRONG_PROMO_CODE:
                        Utils.showCardRegistrationDialog(this, getString(R.string.wrong_promo_code), null);
                        break;
                    case CARD_POOL_EXCEEDED:
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_pool_exceeded), null);
                        break;
                    // default shares the CARD_SERVICE_ERROR branch, so any unknown reason shows
                    // the generic service error.
                    default:
                    case CARD_SERVICE_ERROR:
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_service_error), null);
                        break;
                }
            }
        } else {
            // A null response is treated as a network failure: the positive button closes the
            // activity and the negative button retries with the remembered code.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        finish();
                    if (which == DialogInterface.BUTTON_NEGATIVE)
                        registerCard(registerCode);
                }
            });
        }
    }


    /**
     * Each poll waits 3000 ms before asking the server, so repeated JOB_IN_PROCESS replies produce
     * roughly one request every three seconds plus request time.
     */
    @Background(delay = 3000)
    void sendJobID(String jobID) {
        CardRegistration cardRegistration = RequestManager.getInstance().sendJobId(jobID);
        onSendJobID(cardRegistration, jobID);
    }

    @UiThread
    void onSendJobID(CardRegistration cardRegistration, String jobId) {
        Utils.hideProgress();
        if (cardRegistration != null) {
            // On success, the stored job id and request model are cleared so they are not resent,
            // then the account is reloaded.
            if (cardRegistration.success) {
                Settings.setJobIdReistration(null);
                Settings.clearRegisterCardRequestModel();
                updateAccount();
            } else {
                switch (cardRegistration.reason != null ? cardRegistration.reason : "") {
                    case JOB_IN_PROCESS:
                        // Trace: the first in-progress reply shows the dialog and clears the flag,
                        // then polls again; the second in-progress reply only polls again.
                        if (cardUnderProcess) {
                            Utils.showProgressRegistrationDialog(this, getString(R.string.card_registration_in_progress), null);
                            cardUnderProcess = false;
                        }
                        sendJobID(jobId);
                        break;
                    // Final failures clear the stored job id but keep the request model, so the
                    // entered data survives for another attempt.
                    case EMAIL_USED_ALREADY:
                        Utils.showCardRegistrationDialog(this, getString(R.string.email_used_already), null);
                        Settings.setJobIdReistration(null);
                        break;
                    case PHONE_USED_ALREADY:
                        Utils.showCardRegistrationDialog(this, getString(R.string.phone_used_already), null);
                        Settings.setJobIdReistration(null);
                        break;
                    case CARD_ALREADY_HAVE:
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_already_have), null);
                        Settings.setJobIdReistration(null);
                        break;
                    case WRONG_EMAIL_FORMAT:
                        Utils.showCardRegistrationDialog(this, getString(R.string.wrong_email_format), null);
                        Settings.setJobIdReistration(null);
                        break;
                    case NOT_ENOUGH_PARAMS:
                        Utils.showCardRegistrationDialog(this, getString(R.string.not_enough_params), null);
                        Settings.setJobIdReistration(null);
                        break;
                    // An invalid API key, an unknown job, any unrecognised reason and the service
                    // error itself all show the same generic message.
                    case WRONG_API_KEY:
                    case JOB_NOT_FOUND:
                    default:
                    case CARD_SERVICE_ERROR:
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_service_error), null);
                        Settings.setJobIdReistration(null);
                        break;
                }
            }
        } else {
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        finish();
                    // The retry shows progress again and repolls the same job id, again after the
                    // three-second delay.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivityBonusCard.this);
                        sendJobID(jobId);
                    }
                }
            });
        }
    }


    @Background
    void updateAccount() {
        // Reloads the account with the stored API key so the newly registered card appears in it.
        Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
        onUpdateAccount(account);
    }

    @UiThread
    void onUpdateAccount(Account account) {
        Utils.hideProgress();
        if (account != null) {
            // The account is saved only when the response reports success, but the success dialog
            // appears for any non-null response.
            if (account.success) {
                Settings.setAccount(account);
            }
            showDialogSuccess();
        } else {
            // A null account means a network failure: the positive button closes the activity and
            // the negative button repeats the account fetch.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        finish();
                    if (which == DialogInterface.BUTTON_NEGATIVE)
                        updateAccount();
                }
            });
        }
    }
}
