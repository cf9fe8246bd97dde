/*
 * Loads the account's bound cards each time the screen resumes and lets the user pick one for the
 * order. onResume clears the adapter, shows the progress and calls getCreditCards, which fetches
 * the cards off the main thread. It hands the response to onGetCreditCards on the UI thread, which
 * hides the progress and either fills the adapter or offers a retry dialog. A tap on a card ends
 * the screen with RESULT_OK and the card in the result intent.
 */
package ru.quarorel.dpsorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.CreditCardAdapter;
import ru.quarorel.dpsorder.model.CreditCard;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.CreditCardResponse;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Picks one of the cards bound to the account for paying the order. The chosen card is returned
 * under "credit_card".
 */
@EActivity(R.layout.activity_credit_card)
public class ActivityCreditCard extends BaseDPSOrderActivity {

    @ViewById
    ListView cards_list;
    @ViewById
    TextView no_cards;

    /**
     * Created in initActivity, which runs when the views are bound during onCreate, so it already
     * exists by the time onResume clears it.
     */
    CreditCardAdapter creditCardAdapter;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.credit_card_title);
        }
        creditCardAdapter = new CreditCardAdapter(this);
        cards_list.setAdapter(creditCardAdapter);
        // While the adapter holds no cards the list hides itself and shows no_cards in its place.
        cards_list.setEmptyView(no_cards);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.CREDIT_CARD_LIST_PAGE);
        // Clearing here keeps cards from a previous visit off the screen while the new request is
        // running.
        creditCardAdapter.clear();
        Utils.showProgress(this);
        getCreditCards();
    }

    @Background
    void getCreditCards() {
        onGetCreditCards(RequestManager.getInstance().getCreditCards());
    }

    /**
     * An empty error code, "0" or "2" count as success, as on the profile's card list.
     */
    @UiThread
    void onGetCreditCards(CreditCardResponse response) {
        Utils.hideProgress();
        // Clearing again before adding makes each response replace the list instead of appending
        // to it, even when a retry and a resume overlap.
        creditCardAdapter.clear();
        // A null response and any other error code both lead to the retry dialog; for example code
        // "2" adds the bindings, while code "1" shows the dialog.
        if (response != null && (TextUtils.isEmpty(response.getErrorCode()) ||
                response.getErrorCode().equals("0") ||
                response.getErrorCode().equals("2"))) {
            if (response.getBindings() != null) {
                creditCardAdapter.addAll(response.getBindings());
            }
        } else {
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // The positive button closes the screen without setting a result, so the
                        // caller gets RESULT_CANCELED; the negative button shows the progress
                        // again and repeats the request.
                        case DialogInterface.BUTTON_POSITIVE:
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                            finish();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                            Utils.showProgress(ActivityCreditCard.this);
                            getCreditCards();
                            break;
                    }
                }
            });
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_NETWORK_ERROR_DIALOG);
        }
    }

    @ItemClick(R.id.cards_list)
    void cardChosen(CreditCard card) {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.CREDIT_CARD_CLICK);
        Intent data = new Intent();
        // putExtra accepts the card only as a Parcelable or Serializable, which is how the caller
        // reads it back from the result.
        data.putExtra("credit_card", card);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Called by the card list's delete button, which the list keeps hidden: there is no request
     * that unbinds a card, so nothing is removed, as on the profile's card list.
     */
    public void removeCard(String bindingId) {
    }

    @OptionsItem(android.R.id.home)
    void home() {
        // Leaves without a result, like the dialog's positive button.
        finish();
    }
}
