/*
 * Searches for a street or place inside a city and returns the chosen match to the caller. After
 * the views are bound, the city spinner is filled from the server. If that list is empty or
 * missing, a connectivity check decides which error dialog to show, and the dialog can retry the
 * load. Each text change starts a background search for the selected city. `currentQuery` makes
 * sure only the reply to the latest text reaches the list. Tapping a street puts its name into the
 * field to narrow the search. Tapping any other result finishes with RESULT_OK and the result in
 * `EXTRA_CITY`.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.AdapterMapAddressSearch;
import ru.quarorel.dpsorder.adapters.AdapterSearchSpinner;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.RequestManagerStreet;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.CitySearch;
import ru.quarorel.dpsorder.utils.Utils;

@SuppressLint("Registered")
@EActivity(R.layout.activity_map_address_search)
public class ActivityMapAddressSearch extends AppCompatActivity {

    @ViewById(R.id.city_spinner)
    Spinner citySpinner;
    @ViewById(R.id.search_edit_text)
    EditText search;
    @ViewById
    ListView list;

    /**
     * Same key that `ActivityMapAddress.onSearchResult` reads.
     */
    public static final String EXTRA_CITY = "EXTRA_CITY";

    private AdapterSearchSpinner spinnerAdapter;
    private AdapterMapAddressSearch adapter;
    /**
     * Set by `clear` so the text change caused by emptying the field skips the search. It is reset
     * after that single change.
     */
    private boolean preventTextChangedListener = false;
    /**
     * Query of the latest text change, or null after clear(). Only replies for this query are shown.
     */
    private volatile String currentQuery;

    @AfterViews
    void init() {
        // Progress stays up until `onLoadAllCities` or the error dialog hides it.
        Utils.showProgress(this);

        adapter = new AdapterMapAddressSearch(this);
        list.setAdapter(adapter);

        spinnerAdapter = new AdapterSearchSpinner(this, R.layout.item_search_spinner);
        citySpinner.setAdapter(spinnerAdapter);

        loadAllCities();
    }

    @Click
    void close() {
        finish();
    }

    @Click(R.id.clear)
    void clear() {
        // Set before `setText`, because the text-change callback runs during that call and must
        // see the flag.
        preventTextChangedListener = true;
        Utils.hideKeyboard(this);
        search.setText("");
    }

    @TextChange(R.id.search_edit_text)
    void searchTextChanged(CharSequence s, TextView tv, int start, int before, int count) {
        // Set before the background search starts, so its reply can be checked against it. If "Le"
        // is typed, then "Len", a late reply for "Le" fails the equality check and is dropped. A
        // null after `clear` drops every pending reply.
        currentQuery = preventTextChangedListener ? null : s.toString();
        if (!preventTextChangedListener) {
            getAddresses((CityModel) citySpinner.getSelectedItem(), s.toString());
        } else {
            onGetAddresses(null);
        }

        preventTextChangedListener = false;
    }

    @ItemClick
    void list(CitySearch.Result result) {
        // A street result fills the field with its name plus a space and puts the cursor at the
        // end. That text change starts a narrower search. Any other type is returned to the
        // caller.
        if (result.getContentType().equals("street")) {
            String name = result.getName() + " ";
            search.setText(name);
            search.setSelection(name.length());
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CITY, result);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Background
    void loadAllCities() {
        onLoadAllCities(RequestManager.getInstance().getAllCities());
    }

    @UiThread
    void onLoadAllCities(@Nullable List<CityModel> list) {
        Utils.hideProgress();

        // A null or empty list is treated as a failure, so the connectivity check runs.
        if (!Utils.isEmpty(list)) {
            spinnerAdapter.addAll(distinctCities(list));
        } else {
            isURLReachable(this);
        }
    }

    /**
     * Keeps the first city for each name, in input order. [A, B, A2], where A2 has A's name,
     * becomes [A, B].
     */
    private List<CityModel> distinctCities(@NonNull List<CityModel> list) {
        Set<String> cityNames = new HashSet<>();
        List<CityModel> cities = new ArrayList<>();

        for (CityModel city : list) {
            if (!cityNames.contains(city.name)) {
                cities.add(city);
                cityNames.add(city.name);
            }
        }

        return cities;
    }

    @Background
    void getAddresses(CityModel city, String query) {
        // An empty query or an unnamed city sends no request. It only empties the list, and only
        // if this query is still current.
        if (!TextUtils.isEmpty(query) && city != null && !TextUtils.isEmpty(city.name)) {
            List<CitySearch.Result> result = RequestManagerStreet.getInstance().getAddressOneLine(city, query);
            // Checked after the network call, since the user may have typed more while it was
            // running.
            if (TextUtils.equals(query, currentQuery)) {
                onGetAddresses(result);
            }
        } else if (TextUtils.equals(query, currentQuery)) {
            onGetAddresses(null);
        }
    }

    @UiThread
    void onGetAddresses(@Nullable List<CitySearch.Result> list) {
        // Replaces the results; null leaves the list empty.
        adapter.clear();

        if (list != null) {
            adapter.addAll(list);
        }
    }

    @Background
    void isURLReachable(Context context) {
        // Stays false when no network is connected, the connect fails within 3000 ms, or the reply
        // is not HTTP 200. Any of these picks the no-internet message; reachable picks the server
        // message.
        boolean isReachable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL("http://www.google.com");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.connect();

                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        isReachable = true;
                    }
                } catch (IOException e) {
                    isReachable = false;
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }

        showErrorDialog(isReachable);
    }

    @UiThread
    void showErrorDialog(boolean isReachable) {
        Utils.hideProgress();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(null);
        builder.setMessage(isReachable ? R.string.no_server_message : R.string.no_internet_message);
        // Cannot be dismissed, so the user must either retry the city load or leave the screen.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadAllCities();
            }
        });

        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.create().show();
    }

}
