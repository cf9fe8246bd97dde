package ru.quarorel.dpsorder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.quarorel.dpsorder.adapters.HistoryDetailsAdapter;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * One past order from the stored history: number, date, status, address and its items with the
 * total. The order is looked up by the itemId extra.
 */
@EActivity(R.layout.activity_history_details)
public class ActivityHistoryDetails extends BaseDPSOrderActivity {

    @Extra
    int itemId;

    @ViewById
    TextView order_number, date, status, address;
    @ViewById
    ListView details_list;

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.HISTORY_ORDER_DETAILS_PAGE);
    }

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        showOrder();
    }

    /**
     * An order that is not (or no longer) in the stored history closes the screen.
     */
    void showOrder() {
        HistoryModel order = RealmManager.getInstance().getHistoryOrder(itemId);
        if (order == null) {
            finish();
            return;
        }
        order_number.setText(getString(R.string.order_number, order.getId()));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(order_number.getText());
        }
        date.setText(TextUtils.isEmpty(order.getDate()) ? "" : DateTimeFormat.forPattern("dd MMMM yyyy, HH:mm")
                .withLocale(new Locale("ru", "RU")).print(new DateTime(order.getDate())));
        address.setText(order.getAddress());
        address.setVisibility(TextUtils.isEmpty(order.getAddress()) ? View.GONE : View.VISIBLE);
        showStatus(order.getStatus());

        // The adapter adds the total as its last row itself.
        HistoryDetailsAdapter adapter = new HistoryDetailsAdapter(this, order);
        adapter.addAll(order.getOrderItemOptions());
        details_list.setAdapter(adapter);
    }

    /**
     * The same labels and colours as the history list: 1, 2 and 3 are shown, any other status
     * hides the label.
     */
    private void showStatus(Integer value) {
        int text;
        int color;
        switch (value == null ? -1 : value) {
            case HistoryModel.STATUS_CONFIRMED:
                text = R.string.confirmed;
                color = R.color.status_confirmed;
                break;
            case HistoryModel.STATUS_IN_DELIVERY:
                text = R.string.in_delivery;
                color = R.color.status_in_delivery;
                break;
            case HistoryModel.STATUS_COMPLETED:
                text = R.string.completed;
                color = R.color.status_completed;
                break;
            default:
                status.setVisibility(View.GONE);
                return;
        }
        status.setVisibility(View.VISIBLE);
        status.setText(text);
        status.setTextColor(getResources().getColor(color));
    }

    /**
     * Called when a push reports an order's new status. The push does not say which order, so the
     * history is reloaded and this order shown as stored; without a reload the pushed status is
     * shown.
     */
    public void updateStatus(int status) {
        refreshHistory(status);
    }

    @Background
    void refreshHistory(int status) {
        onRefreshHistory(RequestManager.getInstance().getHistory(), status);
    }

    @UiThread
    void onRefreshHistory(boolean reloaded, int status) {
        if (reloaded) {
            showOrder();
        } else {
            showStatus(status);
        }
    }

    @Click(R.id.repeat_order)
    void repeatOrder() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.REPEAT_ORDER_CLICK);
        Utils.showAddHistoryOrderDialog(this, itemId);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
