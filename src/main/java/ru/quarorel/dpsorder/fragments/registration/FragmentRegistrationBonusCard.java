/*
 * Lets the user either start a new bonus card, which is handed to ActivityBonusCard, or bind an
 * existing card by number, which is sent to the server on a background thread. Click handlers
 * change the shared static action and call selectAction to sync the radio buttons and the
 * card-number field. buttonApply then branches on that action. A bind result returns through
 * onBind on the UI thread, which either opens the add-card screen or maps the failure reason to a
 * message and an analytics event.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBonusCard;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.BaseDPSOrderFragment;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.BindResponse;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@EFragment(R.layout.fragment_registration_bonus_card)
public class FragmentRegistrationBonusCard extends BaseDPSOrderFragment {
    /**
     * Reason codes compared against BindResponse.reason in responseFailure; WRONG_CARD_NUMBER is
     * only reported to analytics, for reasons matching none of the others.
     */
    private static final String CARD_ALREADY_BOUND = "CARD_ALREADY_BOUND";
    private static final String BINDING_ACCEPTED = "BINDING_ACCEPTED";
    private static final String BINDING_REJECTED = "BINDING_REJECTED";
    private static final String ACCOUNT_NOT_FOUND = "ACCOUNT_NOT_FOUND";
    private static final String WRONG_CARD_NUMBER = "WRONG_CARD_NUMBER";

    @ViewById LinearLayout add_number_card_la;

    @ViewById View add_card_la;

    @ViewById RadioButton rb_new_card;

    @ViewById RadioButton rb_bind_card;

    @ViewById EditText code_edit;

    private enum ACTION {CREATE_NEW_CARD, BIND_EXISTING_CARD}

    /**
     * Static, so the chosen action is shared by every instance and outlives a recreated fragment;
     * onResume reapplies it to the new views.
     */
    private static ACTION currentAction = ACTION.CREATE_NEW_CARD;

    @AfterViews
    void initFragment () {
        // Hides the whole bind-existing-card row unless the build flag enables it.
        if (BuildConfig.BIND_EXISTING_CARD)
            add_card_la.setVisibility(View.VISIBLE);
        else
            add_card_la.setVisibility(View.GONE);
    }

    @Override
    public void onResume () {
        super.onResume();
        // Reapplies the stored action on every resume so the radio buttons and the number field
        // match currentAction, including a choice made before the fragment was recreated.
        selectAction();
    }

    @Click({R.id.rb_new_card, R.id.new_card_la})
    void newCard () {
        // Skips selectAction when the action is unchanged, so repeated taps do nothing.
        if (currentAction != ACTION.CREATE_NEW_CARD) {
            currentAction = ACTION.CREATE_NEW_CARD;
            selectAction();
        }
    }

    @Click({R.id.rb_bind_card, R.id.add_card_la})
    void addCard () {
        if (currentAction != ACTION.BIND_EXISTING_CARD) {
            currentAction = ACTION.BIND_EXISTING_CARD;
            selectAction();
        }
    }

    @Click(R.id.button_apply)
    void buttonApply () {
        switch (currentAction) {
            case CREATE_NEW_CARD:
                // getActivity may be null or a different host; registration is delegated only when
                // the host is ActivityBonusCard, otherwise the tap does nothing.
                FragmentActivity activity = getActivity();
                if (activity instanceof ActivityBonusCard)
                    ((ActivityBonusCard) activity).registerNewCard();
                break;
            case BIND_EXISTING_CARD:
                // The number is kept in the field so the network-error retry can resend it; an
                // empty entry shows an error and sends nothing.
                card = code_edit.getText().toString();
                if (!TextUtils.isEmpty(card)) {
                    // This progress indicator is hidden in onBind whichever way the request ends.
                    Utils.showProgress(getActivity());
                    bind(card);
                } else {
                    Utils.showCardBindingError(getActivity(), R.string.card_bind_empty_field);
                }
                break;
        }
    }

    /**
     * Checks one radio button and unchecks the other explicitly, and shows the card-number input
     * only in binding mode.
     */
    private void selectAction () {
        switch (currentAction) {
            case CREATE_NEW_CARD:
                rb_new_card.setChecked(true);
                rb_bind_card.setChecked(false);
                add_number_card_la.setVisibility(View.GONE);
                break;
            case BIND_EXISTING_CARD:
                rb_bind_card.setChecked(true);
                rb_new_card.setChecked(false);
                add_number_card_la.setVisibility(View.VISIBLE);
                break;
        }
    }

    private String card = "";

    @Background
    void bind (String card) {
        // Runs off the UI thread; a null result from bindAccount is treated in onBind as the
        // server being unreachable.
        onBind(RequestManager.getInstance().bindAccount(card));
    }

    @UiThread
    void onBind (BindResponse response) {
        Utils.hideProgress();
        // Three outcomes: success opens FragmentAddBonusCard_ with the formatted phone from the
        // response, a non-success response goes to responseFailure, and null logs
        // SERVER_UNREACHABLE and offers a retry dialog.
        if (response != null) {
            if (response.success) {
                FragmentActivity activity = getActivity();
                if (activity instanceof ActivityBonusCard)
                    ((ActivityBonusCard) activity).switchFragment(FragmentAddBonusCard_.builder()
                            .phone(response.getPhoneNumberFormat())
                            .build(), true);
            } else {
                responseFailure(response);
            }
        } else {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        dialog.dismiss();
                    }
                    // The negative button retries binding with the last entered card number
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        bind (card);
                    }
                }
            });
        }
    }

    private void responseFailure(BindResponse response) {
        // A failed response without a reason shows no message and logs nothing. Example: reason
        // "CARD_ALREADY_BOUND" logs that code and shows card_bind_card_already_bound; an unknown
        // reason such as "X" logs WRONG_CARD_NUMBER and shows error_card_number.
        if (response.reason != null) {
            switch (response.reason != null ? response.reason : "") {
                case BINDING_ACCEPTED:
                    trackError(BINDING_ACCEPTED);
                    Utils.showCardBindingError(getActivity(), R.string.card_bind_binding_accepted);
                    break;
                case BINDING_REJECTED:
                    trackError(BINDING_REJECTED);
                    Utils.showCardBindingError(getActivity(), R.string.card_bind_binding_rejected);
                    break;
                case CARD_ALREADY_BOUND:
                    trackError(CARD_ALREADY_BOUND);
                    Utils.showCardBindingError(getActivity(), R.string.card_bind_card_already_bound);
                    break;
                case ACCOUNT_NOT_FOUND:
                    trackError(ACCOUNT_NOT_FOUND);
                    Utils.showCardBindingError(getActivity(), R.string.card_bind_account_not_found);
                    break;
                default:
                    trackError(WRONG_CARD_NUMBER);
                    Utils.showCardBindingError(getActivity(), R.string.error_card_number);
                    break;
            }
        }
    }
}
