/*
 * Shows the user's saved payment cards in a list and lets them add a new one. Each resume clears
 * the list and fetches cards on a background thread. The result goes to a UI-thread callback,
 * which either fills the adapter or shows a retry dialog. Adding a card asks the server for a
 * binding. On success it opens the card payment screen with the returned order id and form URL in
 * binding mode.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityCardPayment_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.CreditCardAdapter;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.BindCreditCardResponse;
import ru.quarorel.dpsorder.server.model.CreditCardResponse;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@EFragment(R.layout.fragment_profile_cards)
public class FragmentProfileCards extends BaseDPSOrderFragment {
    /**
     * Created in initFragment, so it is null until the views are bound; onResume and both
     * callbacks rely on that having happened first.
     */
    CreditCardAdapter creditCardAdapter;

    @ViewById
    LinearLayout no_cards_layout;

    @ViewById
    ListView cards_list;

    @AfterViews
    void initFragment() {
        creditCardAdapter = new CreditCardAdapter(getContext());
        cards_list.setAdapter(creditCardAdapter);
        // With the empty view set, the list hides itself and shows no_cards_layout whenever the
        // adapter has no items, including while a fetch is still pending.
        cards_list.setEmptyView(no_cards_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before the fetch keeps stale cards from showing while the new request runs.
        creditCardAdapter.clear();
        getCreditCards();
    }

    @Click(R.id.add_card_btn)
    void onAddCardButton() {
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.ADD_CARD_CLICK);
        bindCreditCard();
    }

    @Background
    void bindCreditCard() {
        BindCreditCardResponse response = RequestManager.getInstance().bindCreditCard();
        onBindCreditCard(response);
    }

    @UiThread
    void onBindCreditCard(BindCreditCardResponse response) {
        if (response != null) {
            ActivityCardPayment_.intent(this).paymentOrderId(response.getOrderId()).formUrl(response.getFormUrl()).binding(true).start();
        } else {
            // Any exception from building or showing the dialog is logged rather than propagated,
            // and the error event is still tracked afterwards.
            try {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());

                builder2.setTitle(R.string.connect_error_title);
                builder2.setMessage(R.string.connect_error);
                builder2.setPositiveButton(android.R.string.ok, null);

                builder2.setCancelable(false);
                builder2.create().show();
            } catch (Exception e) {
                Logger.w("DPSO", e);
            }
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_NETWORK_ERROR_DIALOG);
        }
    }

    @Background
    void getCreditCards() {
        CreditCardResponse response = RequestManager.getInstance().getCreditCards();
        onGetCreditCards(response);
    }

    @UiThread
    void onGetCreditCards(CreditCardResponse response) {
        Utils.hideProgress();
        // Cleared again so the list holds only this response's bindings, even if an earlier fetch
        // already added items.
        creditCardAdapter.clear();
        // A null or empty error code, or the codes "0" and "2", count as success; any other code,
        // or a null response, leads to the retry dialog. For example, code "1" shows the dialog.
        if (response != null && (TextUtils.isEmpty(response.getErrorCode()) ||
                response.getErrorCode().equals("0") ||
                response.getErrorCode().equals("2"))) {
            creditCardAdapter.addAll(response.getBindings());
        } else {
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // -1 is DialogInterface.BUTTON_POSITIVE; it pops the back stack through
                        // the activity's fragment manager.
                        case -1:
                            getActivity().getFragmentManager().popBackStack();
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                            break;
                        // -2 is DialogInterface.BUTTON_NEGATIVE; calling onResume directly clears
                        // the list and fetches again, which serves as the retry.
                        case -2:
                            onResume();
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                            break;
                    }
                }
            });
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_NETWORK_ERROR_DIALOG);
        }
    }

    public void removeCard(String bindingId) {
    }
}
