/*
 * Screen shown when the user has no bonus card, driving card registration from the account data
 * stored in Settings. A click on the add button saves a RegisterCardRequestModel, fetches app
 * settings off the UI thread and, depending on build flags and those settings, either opens a
 * binding or bonus-card screen for a result or registers straight away. Registration returns a job
 * id, saved in Settings, which sendJobID then polls until the server reports success or a final
 * error; success refreshes the account and moves on to the card or profile screen. Each
 * @Background method hands its result to a matching @UiThread method, and network failures offer
 * finish or retry.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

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
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * The annotations make AndroidAnnotations inflate the layout and menu and fill the fields below,
 * so those fields are usable from initActivity onward.
 */
@EActivity(R.layout.activity_no_card)
@OptionsMenu(R.menu.card_info)
public class ActivityNoCard extends BaseDPSOrderActivity {

    @ViewById
    ImageView add_new_card_image;

    @ViewById
    TextView add_new_card_text;

    /**
     * Bound from the card_info menu and null until the options menu exists, which
     * onPrepareOptionsMenu guards against.
     */
    @OptionsMenuItem(R.id.card_info)
    MenuItem menuCardInfo;

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, not just on first creation.
        trackPage(AnalyticsPages.NO_CARD_PAGE);
    }

    @ViewById
    TextView name, surname;

    @AfterViews
    void initActivity() {

        // A job id still saved in Settings means an earlier registration is pending; the dialog's
        // button closes this screen instead of letting a second registration start.
        if (!TextUtils.isEmpty(Settings.getJobIdReistration()))
            Utils.showCardUnderProgressNoCardDialog(this, getString(R.string.card_registration_in_progress),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

        Utils.hideProgress();
        if (getSupportActionBar() != null)
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Начальная загрузка имени и фамилии пользователя в хэдер заголовка
        Account account = Settings.getAccount();
        // Without a stored account the name fields keep the layout's default text.
        if (account != null) {
            name.setText(account.first_name);
            surname.setText(account.last_name);
        }
    }

    @Click(2131361861)
    void onClickNext() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.NO_CARD_ADD_CARD_CLICK);
        // Without an account no model is saved, yet needChoiceActivity still runs; registerCard
        // then uses whatever model Settings already holds and skips the request if there is none.
        Account account = Settings.getAccount();
        if (account != null) {
            final RegisterCardRequestModel model = new RegisterCardRequestModel(account.first_name,
                    account.phone, account.email);
            Settings.updateRegisterCardRequestModel(model);
        }
        needChoiceActivity();
    }

    @Background
    void needChoiceActivity() {
        // Fresh settings are fetched off the main thread; a null result is allowed and just takes
        // the bonus-card-field test out of play in onNeedChoiceActivity.
        AppSettings appSettings = RequestManager.getInstance().getAppSettings();
        onNeedChoiceActivity(appSettings);
    }

    @UiThread
    void onNeedChoiceActivity(AppSettings appSettings) {
        // Order matters: with both binding flags true only the binding screen opens. Example:
        // ONLY_BIND_EXISTING_CARD false and BIND_EXISTING_CARD true opens the bonus-card screen;
        // both false, REFERRAL_PROGRAM false and settings null registers directly with no promo
        // code. Both screens use request code 3349, matched in onActivityResult.
        if (BuildConfig.ONLY_BIND_EXISTING_CARD && // только привязка существующей карты
                BuildConfig.BIND_EXISTING_CARD) {
            ActivityBonusBinding_.intent(ActivityNoCard.this).startForResult(3349);
        } else if (BuildConfig.BIND_EXISTING_CARD || // регистрация с привязкой существующей карты или
                (appSettings != null && appSettings.isBonusCardField()) || // поле бонусной карты включено в настройках или
                BuildConfig.REFERRAL_PROGRAM) { // реферального промо
            ActivityBonusCard_.intent(ActivityNoCard.this)
                    .promo(false)
                    .callByGuestCard(false)
                    .onRegistration(false)
                    .startForResult(3349);
        } else { // обычная регистрация
            registerCard(null);
        }
    }

    /**
     * Отображения диалога вопроса по бонусной программе
     */
    @OptionsItem(R.id.card_info)
    void showCardInfoDialog() {
        // Uses cached settings, not a network call, since this runs on the UI thread; with no
        // bonus text the item is hidden instead of opening an empty screen.
        AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
        if (appSettings != null && !TextUtils.isEmpty(appSettings.getBonusProgramText())) {
            ActivityBonusCardInfo_.intent(ActivityNoCard.this).message(appSettings.getBonusProgramText()).start();
        } else {
            menuCardInfo.setVisible(false);
        }
    }

    /**
     * Нажатие на кнопку "назад" в тулбаре
     */
    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }

    /**
     * Set when a job id is first received and cleared once the in-progress dialog has been shown,
     * so that dialog appears at most once per received job id.
     */
    private boolean cardUnderProcess;

    /**
     * Promo code of the last registerCard call, kept so the network-retry button resends the same
     * request.
     */
    private String registerPromocode;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityMain.setCardActivityAlreadyRun(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from the binding or bonus-card screen means that flow is done, so
        // this screen closes as well.
        if (requestCode == 3349 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Background
    public void registerCard(@Nullable String promocode) {
        registerPromocode = promocode;
        // If Settings holds no model the request is skipped and onRegisterCard never runs, so no
        // dialog appears and any progress stays as it was.
        RegisterCardRequestModel model = Settings.getRegisterCardRequestModel();
        if (model != null) {
            model.setPromocode(promocode);
            // A null response from registerCardRequest reaches onRegisterCard as null and brings
            // up the network-retry dialog.
            onRegisterCard(RequestManager.getInstance().registerCardRequest(model));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // даблчек на отображение кнопки информации о бонусной программе в тулбаре
        AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
        if (menuCardInfo != null) {
            // Re-evaluated each time the menu is prepared, so the info item shows only while
            // cached settings carry non-empty bonus text.
            menuCardInfo.setVisible(appSettings != null && !TextUtils.isEmpty(appSettings.getBonusProgramText()));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Закончена регистрация с полученным идентификатором jobId
     * @param serverJobIdRequest с идентификатором jobId
     */
    @UiThread
    void onRegisterCard(final ServerJobIdRequest serverJobIdRequest) {
        // Progress is hidden first and, on success, shown again while the job is polled.
        Utils.hideProgress();
        if (serverJobIdRequest != null) {
            if (serverJobIdRequest.success) {

                // Persisting the job id before polling lets initActivity detect the pending
                // registration if the screen is opened again.
                Settings.setJobIdReistration(serverJobIdRequest.job_id);
                sendJobID(serverJobIdRequest.job_id);
                cardUnderProcess = true;
                Utils.showProgress(ActivityNoCard.this);

            } else {

                // A null reason maps to the empty string and falls to the default branch, as does
                // any unknown reason, showing the generic service-error text.
                switch (serverJobIdRequest.reason != null ? serverJobIdRequest.reason : "") {
                    case "EMAIL_AND_PHONE_USED_ALREADY":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.email_phone_used_already), null);
                        break;
                    case "EMAIL_USED_ALREADY":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.email_used_already), null);
                        break;
                    case "PHONE_USED_ALREADY":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.phone_used_already), null);
                        break;
                    case "CARD_ALREADY_HAVE":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.card_already_have), null);
                        break;
                    case "WRONG_EMAIL_FORMAT":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.wrong_email_format), null);
                        break;
                    case "NOT_ENOUGH_PARAMS":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.not_enough_params), null);
                        break;
                    case "WRONG_PROMO_CODE":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.wrong_promo_code), null);
                        break;
                    case "CARD_POOL_EXCEEDED":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.card_pool_exceeded), null);
                        break;
                    case "WRONG_API_KEY":
                    case "CARD_SERVICE_ERROR":
                    default:
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.card_service_error), null);
                        break;
                }
            }

        } else {

            // Positive button closes the screen; negative sends the registration again.
            Utils.showNetworkErrorRetry(ActivityNoCard.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        registerCard(registerPromocode);
                    }
                }
            });

        }
    }

    /**
     * Отправка jobId для завершения регистрации
     * @param jobId - идентификатор задания
     */
    @Background(delay = 3000)
    void sendJobID(final String jobId) {
        // Each call waits 3000 ms first. A JOB_IN_PROCESS answer schedules the next call, so
        // polling repeats about every 3 s. A null response offers a retry of the same job id.
        onSendJobID(RequestManager.getInstance().sendJobId(jobId), jobId);
    }

    @UiThread
    void onSendJobID(final CardRegistration cardRegistration, final String jobId) {
        Utils.hideProgress();
        if (cardRegistration != null) {

            if (cardRegistration.success) {
                // Success clears both the stored job id and the request model, so a later visit
                // starts fresh, then fetches the updated account.
                Settings.setJobIdReistration(null);
                Settings.clearRegisterCardRequestModel();
                updateAccount();
            } else {

                // Every failure except JOB_IN_PROCESS clears the stored job id and ends polling;
                // JOB_IN_PROCESS keeps it and schedules another delayed sendJobID.
                switch (cardRegistration.reason != null ? cardRegistration.reason : "") {

                    case "JOB_NOT_FOUND":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.card_service_error), null);
                        Settings.setJobIdReistration(null);
                        break;

                    case "NOT_ENOUGH_PARAMS":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.not_enough_params), null);
                        Settings.setJobIdReistration(null);
                        break;

                    case "JOB_IN_PROCESS":
                        // Example: the first poll answers JOB_IN_PROCESS while the flag is true,
                        // so the dialog shows and the flag drops; later JOB_IN_PROCESS answers
                        // only reschedule the poll.
                        if (cardUnderProcess) {
                            Utils.showProgressRegistrationDialog(ActivityNoCard.this, getString(R.string.card_registration_in_progress), null);
                            cardUnderProcess = false;
                        }
                        sendJobID(jobId);
                        break;

                    case "EMAIL_USED_ALREADY":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.email_used_already), null);
                        Settings.setJobIdReistration(null);
                        break;
                    case "PHONE_USED_ALREADY":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.phone_used_already), null);
                        Settings.setJobIdReistration(null);
                        break;
                    case "CARD_ALREADY_HAVE":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.card_already_have), null);
                        Settings.setJobIdReistration(null);
                        break;
                    case "WRONG_EMAIL_FORMAT":
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.wrong_email_format), null);
                        Settings.setJobIdReistration(null);
                        break;
                    case "WRONG_API_KEY":
                    case "CARD_SERVICE_ERROR":
                    default:
                        Utils.showCardRegistrationDialog(ActivityNoCard.this, getString(R.string.card_service_error), null);
                        Settings.setJobIdReistration(null);
                        break;

                }
            }

        } else {

            // A network failure keeps the job id stored; the retry button polls the same job
            // again, after the usual 3000 ms delay.
            Utils.showNetworkErrorRetry(ActivityNoCard.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        sendJobID(jobId);
                    }
                }
            });

        }
    }

    @Background
    void updateAccount() {
        // Fetches the account with the stored API key off the UI thread; a null result goes to the
        // retry branch of onUpdateAccount.
        onUpdateAccount(RequestManager.getInstance().getAccount(Settings.getApiKey()));
    }

    @UiThread
    void onUpdateAccount(Account updatedAccount) {
        Utils.hideProgress();
        if (updatedAccount != null) {
            // An unsuccessful response is not stored, but the completion dialog still appears.
            if (updatedAccount.success)
                Settings.setAccount(updatedAccount);

            Utils.showGraduationDialog(ActivityNoCard.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                    // RESULT_OK tells the caller the flow finished; LOYALTY_CARD then picks the
                    // card screen or the profile screen, and this screen closes either way.
                    setResult(Activity.RESULT_OK);

                    if (BuildConfig.LOYALTY_CARD) {
                        ActivityMyCard_.intent(ActivityNoCard.this).start();
                        finish();
                    } else {
                        ActivityProfile_.intent(ActivityNoCard.this).start();
                        finish();
                    }
                }
            });

        } else {

            Utils.showNetworkErrorRetry(ActivityNoCard.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finish closes the screen; the negative button repeats the account fetch with
                    // the same stored API key.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        updateAccount();
                    }
                }
            });

        }
    }
}
