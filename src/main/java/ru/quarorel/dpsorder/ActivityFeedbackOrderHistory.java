/*
 * Shows the locally stored order history for the current brand in a list with sticky headers, and
 * returns the order the user picks. onResume reloads the list from the local database each time
 * the screen becomes visible. sendResult hands the order id and date back under the "order_id" and
 * "order_date" keys, which ActivityFeedback reads, and then closes the screen.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.FeedbackOrderHistoryAdapter;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressLint("Registered")
@EActivity(R.layout.feedback_order_history)
public class ActivityFeedbackOrderHistory extends BaseDPSOrderActivity {
    @ViewById
    StickyListHeadersListView list;
    @ViewById
    TextView empty;

    FeedbackOrderHistoryAdapter historyAdapter;

    @AfterViews
    void init() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Excludes the list and all of its rows from the autofill service on API 26 and later.
            list.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        // The empty TextView is shown in place of the list whenever the adapter has no rows.
        list.setEmptyView(empty);
        historyAdapter = new FeedbackOrderHistoryAdapter(this);
        list.setAdapter(historyAdapter);
    }

    public void sendResult(int order_id, String order_date) {
        Intent intent = new Intent();
        intent.putExtra("order_id", order_id);
        intent.putExtra("order_date", order_date);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.HISTORY_ORDER_LIST_PAGE);
        onGetHistory();
    }

    @UiThread
    void onGetHistory() {
        // The adapter is cleared before the fresh query results are added, so a repeated resume
        // does not duplicate rows.
        List<HistoryModel> order_History = RealmManager.getInstance().getHistoryForBrand();
        historyAdapter.clear();
        historyAdapter.addAll(order_History);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
