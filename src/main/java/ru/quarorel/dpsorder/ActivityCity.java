/*
 * Shows a list of cities; picking one stores its settings and finishes with RESULT_OK. Cities come
 * from the request manager's saved list, or from a background fetch that reports back on the UI
 * thread when that list is empty. When more than ten cities are known, a search field filters and
 * orders them, with typing debounced by 200 ms. Back navigation does nothing until a city id has
 * been stored.
 */
package ru.quarorel.dpsorder;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

import ru.quarorel.dpsorder.adapters.CityAdapter;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.city_layout)
public class ActivityCity extends BaseDPSOrderActivity {

    @ViewById
    ListView list;
    @ViewById
    TextView empty;

    @ViewById(R.id.search_layout)
    View searchLayout;

    @ViewById
    EditText search;
    /**
     * Rebuilt on every makeCityList call, and item clicks read from the newest instance.
     */
    CityAdapter cityAdapter;

    /**
     * Latest search text. onSearchDelay compares against it to drop delayed calls that are out of
     * date.
     */
    String mSearchID = "";
    boolean shouldAddSearchFunction = false;

    @AfterViews
    void initActivity() {
        // The Up arrow is shown only when a city id is already stored, which matches the check in
        // onBackPressed.
        if (Settings.getCityId() != null && getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        list.setEmptyView(empty);
        fillAdapter();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSearchID = search.getText().toString();
                // Cancels any pending delayed search, so only the last edit within 200 ms rebuilds
                // the list.
                UiThreadExecutor.cancelAll("SEARCHDELAY");
                onSearchDelay(mSearchID);
            }
        });

    }

    @UiThread(delay = 200, id = "SEARCHDELAY")
    void onSearchDelay(String str) {
        // For example, typing "ab" then "abc" quickly: if the call carrying "ab" still fires, it
        // no longer equals mSearchID and returns without rebuilding.
        if (!str.equals(mSearchID)) {
            return;
        }
        fillAdapter();
    }

    private void fillAdapter() {
        List<CityModel> cities = RequestManager.getInstance().getSavedCities();
        // An empty cache starts a network fetch behind a progress indicator; onGetCities builds
        // the list later.
        if (cities.isEmpty()) {
            Utils.showProgress(this);
            getCities();
        } else {
            makeCityList(cities, search.getText());
        }
    }

    private void makeCityList(List<CityModel> list, final Editable searchText) {
        cityAdapter = new CityAdapter(this);

        if (list != null) {
            // The search applies only above ten cities. With ten or fewer, the field is hidden and
            // the whole list is shown, whatever text the field holds.
            shouldAddSearchFunction = list.size() > 10;
            if (shouldAddSearchFunction) {
                searchLayout.setVisibility(View.VISIBLE);
                List<CityModel> result = new ArrayList<>();
                for (CityModel city : list) {
                    // Case-insensitive substring match, so an empty search keeps every city.
                    if (city.name.toLowerCase().contains(searchText.toString().toLowerCase())) {
                        result.add(city);
                    }
                }
                Collections.sort(result, new Comparator<CityModel>() {
                    @Override
                    public int compare(CityModel city, CityModel city2) {
                        // Orders cities by where the text first appears. For example, with "ar",
                        // "Arsk" (index 0) comes before "Karsk" (index 1). Collections.sort is
                        // stable, so cities with equal positions keep their source order.
                        return city.name.toLowerCase().indexOf(searchText.toString().toLowerCase()) - city2.name.toLowerCase().indexOf(searchText.toString().toLowerCase());
                    }
                });
                cityAdapter.addAll(result);
            } else {
                searchLayout.setVisibility(View.GONE);
                cityAdapter.addAll(list);
            }
            this.list.setAdapter(cityAdapter);

            this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.CHOSE_CITY_FROM_LIST_CLICK);
                    CityModel selectedCity = cityAdapter.getItem(position);
                    if (selectedCity != null) {
                        setCity(selectedCity);
                        setResult(RESULT_OK, null);
                        finish();
                    }
                }
            });
        }
    }

    public static void setCity(CityModel city) {
        // Writes the city's id and name, its free-delivery limit, its delivery window and its
        // default delivery start into Settings. This is what makes getCityId non-null for the
        // checks in this class.
        Settings.setCity(city.id, city.name);
        Settings.setLimit(city.free_delivery_price);
        Settings.setOrderStart(city.delivery_start);
        Settings.setOrderEnd(city.delivery_end);
        Settings.setDeliveryTimeStart(city.getDefaultDeliveryTimeStart());
    }

    @Background
    void getCities() {
        List<CityModel> res = RequestManager.getInstance().getCities();
        onGetCities(res);
    }

    @UiThread
    void onGetCities(List<CityModel> res) {
        Utils.hideProgress();
        // If res is null, makeCityList builds nothing and the empty view stays visible.
        makeCityList(res, search.getText());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs setup again, rebuilding the list from the cache with the current search text.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including Up, ends in onBackPressed.
        switch (item.getItemId()) {
            default:
                break;
        }
        onBackPressed();

        return true;
    }

    @Override
    public void onBackPressed() {
        // Ignored until a city id is stored, so the user cannot leave the screen without choosing
        // one.
        if (Settings.getCityId() != null) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Records the page view before the parent's onResume runs.
        trackPage(AnalyticsPages.CHOSE_CITY_PAGE);
        super.onResume();
    }
}
