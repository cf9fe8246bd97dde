/*
 * Shows the start of a card number from the phone argument and asks for its last digits, so the
 * user can confirm binding a bonus card. A click on apply sends the trimmed digits off the UI
 * thread through RequestManager.acceptBindAccount. The response comes back to onAcceptBind on the
 * UI thread, which picks one of four outcomes: success, attempt limit reached, wrong digits with a
 * count, or no response. After success the account is fetched again in the background, stored in
 * Settings, and ActivityBonusCard is asked to show its success dialog. The thread switching only
 * happens when the methods are called on the FragmentAddBonusCard_ subclass that the builder
 * creates.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBonusCard;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.BaseDPSOrderFragment;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.AcceptBindResponse;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@EFragment (R.layout.fragment_add_bonus_card)
public class FragmentAddBonusCard extends BaseDPSOrderFragment {

    // Compared against AcceptBindResponse.reason, and also used as the error name passed to
    // trackError.
    private static final String EXCEEDED_LIMIT = "EXCEEDED_LIMIT";

    // Comes from the fragment arguments and is shown unchanged as the start of the number; it
    // stays null if the argument was not supplied.
    @FragmentArg
    String phone;

    @ViewById
    TextView number_start;

    @ViewById
    EditText last_digits;

    @ViewById
    TextView tries_counter;

    @AfterViews
    void initFragment() {
        number_start.setText(phone);
    }

    @Click (R.id.button_apply)
    void buttonApply() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BONUS_BINDING_FIRST_STEP_APPLY_CLICK);
        // The click is tracked before this check, so an empty or whitespace-only field still
        // records an event but sends nothing. The text is read and trimmed again for the request,
        // so " 1234 " is sent as "1234".
        if (!TextUtils.isEmpty(last_digits.getText().toString().trim())) {
            Utils.hideKeyboard(getActivity());
            // The progress shown here is hidden at the top of onAcceptBind on every outcome,
            // including a null response.
            Utils.showProgress(getActivity());
            acceptBind(last_digits.getText().toString().trim());
        }
    }

    @Background
    void acceptBind(String digits) {
        // Runs on a background thread; the result, which may be null, is passed to onAcceptBind,
        // and that call switches back to the UI thread.
        onAcceptBind(RequestManager.getInstance().acceptBindAccount(digits));
    }

    @UiThread
    void onAcceptBind(AcceptBindResponse response) {
        Utils.hideProgress();
        // A null response is treated as the server being unreachable.
        if (response != null) {
            if (response.success) {
                // The account reload starts only after the user dismisses the done dialog.
                Utils.showDoneDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateAccountAndFinish();
                    }
                });
            } else if (EXCEEDED_LIMIT.equals(response.reason)) {
                // When no attempts remain, closing the dialog finishes the host activity.
                trackError(EXCEEDED_LIMIT);
                Utils.showNoAttemptsDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } else {
                // Any other failure counts as wrong digits, and response.attempt is shown as the
                // number of attempts.
                showAttempts(response.attempt);
            }
        } else {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button closes the activity. The negative button calls this
                    // fragment's onResume and does not send the request again.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        onResume();
                    }
                }
            });
        }
    }

    // Picks one of three string resources by count. 1 uses one_turn, 2 through 4 use some_turns,
    // and every other value (0, negatives, 5 or more) uses many_turns. For example, 3 gives
    // some_turns with "3" filled in, and 7 gives many_turns. The counter is made visible only
    // after its text is set.
    private void showAttempts(int attempts) {
        switch (attempts) {
            case 1:
                tries_counter.setText(getString(R.string.one_turn, String.valueOf(attempts)));
                break;
            case 2:
            case 3:
            case 4:
                tries_counter.setText(getString(R.string.some_turns, String.valueOf(attempts)));
                break;
            default:
                tries_counter.setText(getString(R.string.many_turns, String.valueOf(attempts)));
                break;
        }
        tries_counter.setVisibility(View.VISIBLE);
    }

    private void finish() {
        getActivity().finish();
    }

    @Background
    void updateAccountAndFinish() {
        // Reloads the account with the API key stored in Settings once the bind has succeeded.
        onUpdateAccount(RequestManager.getInstance().getAccount(Settings.getApiKey()));
    }

    @UiThread
    void onUpdateAccount(Account account) {
        // If the reload fails, the previously stored account is kept, but the success dialog is
        // still requested.
        if (account != null) {
            Settings.setAccount(account);
        }
        // If the host is not ActivityBonusCard, nothing more happens; this path never calls
        // finish().
        if (getActivity() instanceof ActivityBonusCard)
            ((ActivityBonusCard) getActivity()).showDialogSuccess();
    }

}
