/*
 * Runs a bonus-card binding flow over three panels: first_step takes a card number, email_step
 * restores access by email, and second_step confirms the binding with the card's last digits.
 * next() picks the request from whichever panel is visible, each request runs in a @Background
 * method that calls RequestManager, and the response is handed to a @UiThread handler that hides
 * the progress indicator and then switches panels or shows an error. A null response is treated as
 * a network failure and offers a retry dialog. A confirmed binding refreshes the stored account,
 * finishes with RESULT_OK and opens ActivityMyCard_.
 */
package ru.quarorel.dpsorder;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.AcceptBindResponse;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.BindResponse;
import ru.quarorel.dpsorder.server.model.RestoreResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.activity_bonus_binding)
public class ActivityBonusBinding extends BaseDPSOrderActivity {

    @ViewById
    TextView tries_counter,
            number_start,
            error_text,
            forget_btn,
            binding_label;

    @ViewById
    EditText last_digits,
            card_number,
            email;

    @ViewById
    Button card_number_second;

    @ViewById
    View email_step;

    @ViewById
    View first_step;

    @ViewById
    View second_step;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is tracked on every resume, including the direct onResume calls made by the
        // retry dialogs.
        trackPage(AnalyticsPages.BONUS_BINDING_PAGE);
    }

    @Click(R.id.next)
    void next() {
        // Panels are checked in this order: first_step wins, then email_step, and any other state
        // is treated as the last-digits step. Trimmed empty input sends no request and shows no
        // message.
        if (first_step.getVisibility() == View.VISIBLE) {
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BONUS_BINDING_FIRST_STEP_APPLY_CLICK);
            if (!TextUtils.isEmpty(card_number.getText().toString().trim())) {
                Utils.hideKeyboard(this);
                // The progress shown here is hidden by the matching onBind, onRestore or
                // onAcceptBind handler when the response arrives.
                Utils.showProgress(this);
                bind(card_number.getText().toString().trim());
            }
        } else if (email_step.getVisibility() == View.VISIBLE) {
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BONUS_BINDING_FORGET_APPLY_CLICK);
            if (!TextUtils.isEmpty(email.getText().toString().trim())) {
                Utils.hideKeyboard(this);
                Utils.showProgress(this);
                restoreByEmail(email.getText().toString().trim());
            }
        } else {
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BONUS_BINDING_SECOND_STEP_APPLY_CLICK);
            if (!TextUtils.isEmpty(last_digits.getText().toString().trim())) {
                Utils.hideKeyboard(this);
                Utils.showProgress(this);
                acceptBind(last_digits.getText().toString().trim());
            }
        }
    }

    @Click(R.id.forget_btn)
    void forgetNumber() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BONUS_BINDING_FIRST_STEP_FORGET_CLICK);
        first_step.setVisibility(View.GONE);
        forget_btn.setVisibility(View.GONE);
        // Only the text is cleared here; error_text keeps its current visibility.
        error_text.setText("");
        email_step.setVisibility(View.VISIBLE);
    }

    @Click(R.id.error_text)
    void hideErrorText() {
        error_text.setVisibility(View.GONE);
    }

    @Click(R.id.tries_counter)
    void hideErrorText2() {
        error_text.setVisibility(View.GONE);
    }

    /**
     * Taps on empty panel areas dismiss the soft keyboard.
     */
    @Click({R.id.first_step, R.id.second_step, R.id.email_step})
    void  hideKeyboard() {
        Utils.hideKeyboard(this);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }

    @Background
    void bind(String cardNumber) {
        // The RequestManager call blocks on this background thread, and its result, possibly null,
        // goes to the UI-thread handler.
        onBind(RequestManager.getInstance().bindAccount(cardNumber));
    }

    @UiThread
    void onBind(BindResponse response) {
        Utils.hideProgress();
        if (response != null) {
            if (response.success) {
                // The end state shows only second_step, with first_step, email_step and forget_btn
                // gone, the tries counter hidden and the entered card number copied onto
                // card_number_second.
                second_step.setVisibility(View.INVISIBLE);
                number_start.setText(response.getPhoneNumberFormat());
                first_step.setVisibility(View.GONE);
                card_number_second.setText(card_number.getText());
                binding_label.setText(getString(R.string.label_register));
                tries_counter.setVisibility(View.INVISIBLE);
                forget_btn.setVisibility(View.GONE);
                email_step.setVisibility(View.GONE);
                second_step.setVisibility(View.VISIBLE);
            } else {
                responseFailure(response);
            }
        } else {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button closes the screen, while the negative button
                            // only re-runs onResume, which tracks the page again without resending
                            // the bind request.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                finish();
                            }
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                onResume();
                            }
                        }
                    }
            );
        }
    }

    @Background
    void restoreByEmail(String emailAddress) {
        onRestore(RequestManager.getInstance().restoreAccount(emailAddress));
    }

    @UiThread
    void onRestore(RestoreResponse response) {
        Utils.hideProgress();
        if (response != null) {
            if (response.success) {
                Utils.showRestoreDialog(ActivityBonusBinding.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                );
            } else {
                // A null reason becomes an empty string, which matches no case and falls into the
                // default branch, so it shows the card-not-found message just like NOT_FOUND_CARD.
                switch (response.reason != null ? response.reason : "") {
                    case "NOT_ENOUGH_PARAMS":
                        trackError("NOT_ENOUGH_PARAMS");
                        error_text.setText(getString(R.string.not_enough_params));
                        break;
                    case "NOT_FOUND_CARD":
                    default:
                        trackError("NOT_FOUND_CARD");
                        error_text.setText(R.string.error_card_number);
                        break;
                    case "WRONG_EMAIL":
                        trackError("WRONG_EMAIL");
                        error_text.setText(getString(R.string.wrong_email_format));
                        break;
                    case "WRONG_API_KEY":
                        trackError("WRONG_API_KEY");
                        error_text.setText(getString(R.string.server_error));
                        break;
                }
                // Reached for every failure reason, since each branch above sets some text.
                error_text.setVisibility(View.VISIBLE);
            }
        } else {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                finish();
                            }
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // Unlike the bind and accept retries, this negative button resends
                                // the restore request using the email field's current text.
                                Utils.showProgress(ActivityBonusBinding.this);
                                restoreByEmail(email.getText().toString().trim());
                            }
                        }
                    }
            );
        }
    }

    private void responseFailure(BindResponse response) {
        // With a null reason no text is set, so error_text is shown below with whatever text it
        // already held.
        if (response.reason != null) {
            switch (response.reason != null ? response.reason : "") {
                case "BINDING_ACCEPTED":
                    trackError("BINDING_ACCEPTED");
                    error_text.setText(getString(R.string.card_bind_binding_accepted));
                    break;
                case "BINDING_REJECTED":
                    trackError("BINDING_REJECTED");
                    error_text.setText(getString(R.string.card_bind_binding_rejected));
                    break;
                case "CARD_ALREADY_BOUND":
                    trackError("CARD_ALREADY_BOUND");
                    error_text.setText(getString(R.string.card_bind_card_already_bound));
                    break;
                case "ACCOUNT_NOT_FOUND":
                    trackError("ACCOUNT_NOT_FOUND");
                    error_text.setText(getString(R.string.card_bind_account_not_found));
                    break;
                case "WRONG_CARD_NUMBER":
                // Any unlisted reason, like WRONG_CARD_NUMBER, shows the card-number error.
                default:
                    trackError("WRONG_CARD_NUMBER");
                    error_text.setText(R.string.error_card_number);
                    break;
            }
        }
        error_text.setVisibility(View.VISIBLE);
    }

    @Background
    void updateAccountAndFinish() {
        // Reloads the account using the stored API key after a successful confirmation.
        onUpdateAccount(RequestManager.getInstance().getAccount(Settings.getApiKey()));
    }

    @UiThread
    void onUpdateAccount(Account account) {
        // The account is saved only when the refresh succeeded, but the screen finishes with
        // RESULT_OK either way.
        if (account != null && account.success) {
            Settings.setAccount(account);
        }
        setResult(RESULT_OK);
        finish();
        // finish() does not stop this method, so ActivityMyCard_ is still started after it.
        ActivityMyCard_.intent(this).start();
    }

    @Background
    void acceptBind(String lastDigits) {
        onAcceptBind(RequestManager.getInstance().acceptBindAccount(lastDigits));
    }

    @UiThread
    void onAcceptBind(AcceptBindResponse response) {
        Utils.hideProgress();
        if (response != null) {
            if (response.success) {
                Utils.showDoneDialog(this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing the done dialog starts the account refresh, and that
                                // refresh is what closes the screen.
                                updateAccountAndFinish();
                            }
                        }
                );
            } else {
                // Only EXCEEDED_LIMIT ends the flow; any other failure just shows the attempt
                // count from the response.
                if ("EXCEEDED_LIMIT".equals(response.reason)) {
                    trackError("EXCEEDED_LIMIT");
                    Utils.showNoAttemptsDialog(this,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }
                    );
                } else {
                    showAttempts(response.attempt);
                }
            }
        } else {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                finish();
                            }
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                onResume();
                            }
                        }
                    }
            );
        }
    }

    private void showAttempts(int attempt) {
        // The count picks the string: 1 gives one_turn; 2, 3 or 4 give some_turns; anything else,
        // for example 0, 5, 11 or a negative value, gives many_turns. Each string receives the
        // number as text.
        switch (attempt) {
            case 1:
                tries_counter.setText(getString(R.string.one_turn, String.valueOf(attempt)));
                break;
            case 2:
            case 3:
            case 4:
                tries_counter.setText(getString(R.string.some_turns, String.valueOf(attempt)));
                break;
            default:
                tries_counter.setText(getString(R.string.many_turns, String.valueOf(attempt)));
                break;
        }
        tries_counter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only from the first panel. From the email or confirmation panel
        // it returns to the first panel and hides the error, without sending any request.
        if (first_step.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            first_step.setVisibility(View.VISIBLE);
            forget_btn.setVisibility(View.VISIBLE);
            email_step.setVisibility(View.GONE);
            second_step.setVisibility(View.GONE);
            error_text.setVisibility(View.GONE);
        }
    }
}
