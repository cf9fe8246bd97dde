/*
 * Lets the user pick a street. Text typed into edit_street is searched after a one-second pause,
 * the results fill the list, and the chosen name goes back to the caller as EXTRA_STREET with
 * RESULT_OK. afterTextChanged stores the text in mSearchID, cancels the pending SEARCHDELAY task
 * and schedules onSearchDelay. That method checks the text is still current, shows the progress
 * view and starts search off the main thread; the results come back to onSearchRes. When nothing
 * is found, the footer shows the typed text itself, and tapping it returns that text instead of a
 * list item.
 */
package ru.quarorel.dpsorder;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

import ru.quarorel.dpsorder.adapters.AdapterStreets;
import ru.quarorel.dpsorder.server.RequestManagerStreet;
import ru.quarorel.dpsorder.server.model.CitySearch;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.streets_activity)
public class StreetsActivity extends BaseDPSOrderActivity {

    /**
     * Result key under which the caller reads the chosen street name.
     */
    public static final String EXTRA_STREET = "extra_street";

    @ViewById
    ListView streets_list;
    AdapterStreets adapter;
    @ViewById
    EditText edit_street;
    @ViewById
    View progress;
    View footer;
    TextView textView;
    /**
     * volatile because search reads it on a worker thread while afterTextChanged writes it on the
     * main thread; it always holds the latest typed text.
     */
    private volatile String mSearchID = "";

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.STREET_CHOOSE_LIST);
    }

    @ItemClick(R.id.streets_list)
    void chooseStreet(int position) {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.CHOSE_STREET_FROM_LIST_CLICK);
        Intent data = new Intent();
        // Positions at or past the adapter's count belong to the footer, which handles its own
        // clicks, so they are ignored here.
        if (position < adapter.getCount()) {
            CitySearch.Result street = adapter.getItem(position);
            if (street != null) {
                data.putExtra(EXTRA_STREET, street.getResultName());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new AdapterStreets(this);
        streets_list.setAdapter(adapter);
        edit_street.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mSearchID = edit_street.getText().toString();
                textView.setText(mSearchID);
                // Hiding the footer on each edit stops an old typed-text row from showing while
                // the new search is pending.
                textView.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
                // Cancelling first means only the last edit within a second reaches onSearchDelay;
                // typing "Le" and then "Len" quickly searches only "Len".
                UiThreadExecutor.cancelAll("SEARCHDELAY");
                onSearchDelay(mSearchID);
            }
        });

        footer = LayoutInflater.from(this).inflate(R.layout.item_streets, null, false);
        textView = (TextView) footer.findViewById(R.id.text_items);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(textView.getText().toString().trim())) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.CHOSE_USERTYPED_STREET_FROM_LIST_CLICK);
                    Intent data = new Intent();
                    data.putExtra(EXTRA_STREET, textView.getText().toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        footer.setVisibility(View.GONE);

        // The guard keeps a single footer on the list if initActivity runs again.
        if (streets_list.getFooterViewsCount() == 0) {
            streets_list.addFooterView(footer);
        }

    }

    @UiThread(delay = 1000, id = "SEARCHDELAY")
    void onSearchDelay(String newFilter) {
        // Drops a call whose text is no longer current; search repeats the same check for replies
        // that arrive late.
        if (!newFilter.equals(mSearchID)) {
            return;
        }
        streets_list.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // Blank or whitespace-only text skips the request and shows the list again with the footer
        // hidden.
        if (!TextUtils.isEmpty(newFilter.trim())) {
            search(newFilter);
        } else {
            progress.setVisibility(View.GONE);
            streets_list.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);
        }
    }

    @Background
    void search(String newFilter) {
        List<CitySearch.Result> results = RequestManagerStreet.getInstance().getStreet(newFilter);
        // A reply for text that has changed since is dropped, so it cannot replace a newer one.
        if (newFilter.equals(mSearchID)) {
            onSearchRes(results);
        }
    }

    @UiThread
    void onSearchRes(List<CitySearch.Result> results) {
        streets_list.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        adapter.clear();
        // A null or empty result shows the footer, so the typed text can be chosen as it is.
        if (results != null) {
            adapter.addAll(results);
            if (results.isEmpty()) {
                footer.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            } else
                footer.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }


}
