/*
 * Shows order history in a sticky-header list, with a TextView shown when the list is empty. On
 * each resume, if the adapter is empty or Utils reports its items invalid, it shows progress,
 * clears the adapter and reloads. getHistory runs the RequestManager call on a background thread,
 * then onGetHistory reads the brand's history from RealmManager on the UI thread, fills the
 * adapter and hides progress. Both steps are skipped once the view is destroyed.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.HistoryAdapter;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.fragment_history)
public class FragmentHistory extends BaseDPSOrderFragment {

    /**
     * Created in init, so onResume relies on the views having been bound first.
     */
    private HistoryAdapter historyAdapter;

    @ViewById
    StickyListHeadersListView list;

    @ViewById
    TextView empty;

    @AfterViews
    void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The autofill call exists only from API 26, hence the version check; it excludes the
            // list and all its rows.
            list.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        // The list shows empty whenever the adapter has no items, including during a reload.
        list.setEmptyView(empty);
        historyAdapter = new HistoryAdapter(getActivity());
        list.setAdapter(historyAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        trackPage(AnalyticsPages.HISTORY_ORDER_LIST_PAGE);

        // Otherwise the items already shown are kept and no request is made.
        if (historyAdapter.getCount() == 0 || !Utils.isAdapterItemsValidity(historyAdapter)) {
            Utils.showProgress(getActivity());
            refreshHistory();
        }
    }

    public void refreshHistory() {
        // Clearing first shows the empty view until onGetHistory adds fresh results.
        historyAdapter.clear();
        getHistory();
    }

    @Background
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void getHistory() {
        // Its result is not used here; the data is read back from RealmManager in onGetHistory.
        RequestManager.getInstance().getHistory();
        // Adapter changes must happen on the UI thread, so the read-and-fill step is posted there.
        onGetHistory();

    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void onGetHistory() {
        List<HistoryModel> historyModels = RealmManager.getInstance().getHistoryForBrand();
        historyAdapter.addAll(historyModels);
        Utils.hideProgress();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The category item must already be in the menu when super returns; it is hidden on this
        // screen.
        MenuItem item = menu.findItem(R.id.category);
        item.setVisible(false);
    }
}
