/*
 * Address entry screen that fills its fields either from a stored address (when an id extra is
 * given) or from the saved geolocation and current city, then saves the entered address. On save,
 * required fields are checked and a ServerAddress is built. Without an API key nothing more
 * happens. Otherwise an equivalent stored address is reused if one exists; if not, the address is
 * sent to the server off the UI thread and also stored locally. onSaveAddress returns the address
 * id and display name to the caller, or, if that id is not found locally, runs a connectivity
 * check that ends in a retry/back dialog.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.model.GeoLocationModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * The view fields, the id extra and the threading of the annotated methods are set up by the
 * subclass ActivityAdressee_. This class holds the behaviour itself.
 */
@EActivity(R.layout.adresse)
public class ActivityAdressee extends BaseDPSOrderActivity {

    /**
     * These are bound in ActivityAdressee_.onViewChanged. Street and city are Buttons that open
     * picker screens rather than accepting typed text.
     */
    @ViewById EditText enter_access;
    @ViewById EditText enter_profile;
    @ViewById EditText enter_flat;
    @ViewById EditText enter_building;
    @ViewById EditText enter_department;
    @ViewById EditText enter_house_name;
    @ViewById Button enter_street;
    @ViewById Button enter_city;
    @ViewById EditText enter_floor;

    /**
     * Id of a stored address to edit, read from the "id" extra. Null means a new address, which
     * changes prefill in initActivity, id choice in onSaveClick and add-versus-update in
     * saveAddress.
     */
    @Extra Integer id;

    /**
     * Tag value that isEmpty requires before it treats a blank view as an error; blank views
     * without this tag are never reported.
     */
    private static final String REQUIRED = "Required";
    public static final String EXTRA_ADDRESS= "EXTRA_ADDRESS";
    public static final String EXTRA_ADDRESS_ID= "EXTRA_ADDRESS_ID";

    /**
     * Runs once the views are bound. Geolocation prefill comes first, so a stored address or the
     * current city name set later replaces its city text.
     */
    @AfterViews
    void initActivity() {

        GeoLocationModel geoLocation = Settings.getGeoLocation();

        if (geoLocation != null) {
            initGeoAddress();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // In this method only street and house, plus flat when the build flag is set, get the tag;
        // the other fields checked in emptyChecking do not block saving unless tagged elsewhere.
        enter_street.setTag(REQUIRED);
        enter_house_name.setTag(REQUIRED);

        if (BuildConfig.FLAT_IS_MANDATORY) {
            enter_flat.setTag(REQUIRED);
            enter_flat.setHint(getString(R.string.hint_necessary));
        }

        if (id != null) {
            ServerAddress address = RealmManager.getInstance().getAddress(id);
            if (address != null) {
                enter_street.setText(address.getStreet());
                enter_house_name.setText(address.getHouse());
                enter_building.setText(address.getBuilding());
                enter_department.setText(address.getCorpus());
                enter_flat.setText(address.getApartment());
                enter_access.setText(address.getEntrance());
                enter_profile.setText(address.getName());
                enter_floor.setText(address.getFloor());
                // An unknown city id gives a null name, shown as empty text.
                String cityName = Settings.getCityNameByCityId(address.getCity());
                enter_city.setText(cityName == null ? "" : cityName);
            }
        } else {
            enter_city.setText(Settings.getCityName());
        }
    }

    /**
     * Each stage needs the previous one to succeed: the geolocated city must equal a saved city
     * name exactly, then a street is needed, then a building. For example, if the city matches but
     * the street is empty, only the city is filled.
     */
    private void initGeoAddress() {
        GeoLocationModel geoLocation = Settings.getGeoLocation();

        if (geoLocation == null) {
            return;
        }

        if (TextUtils.isEmpty(geoLocation.getCity())) {
            return;
        }

        // The first saved city with an exactly equal name wins, and ActivityCity.setCity records
        // it as the chosen city.
        for (CityModel model : RequestManager.getInstance().getSavedCities()) {
            if (model.name.equals(geoLocation.getCity())) {
                ActivityCity.setCity(model);
                enter_city.setText(model.name);
                break;
            }
        }

        // Stops here when no saved city matched and the field was not already filled.
        if (TextUtils.isEmpty(enter_city.getText())) {
            return;
        }

        if (TextUtils.isEmpty(geoLocation.getStreet())) {
            return;
        }

        enter_street.setText(geoLocation.getStreet());

        if (TextUtils.isEmpty(geoLocation.getBuilding())) {
            return;
        }

        enter_house_name.setText(geoLocation.getBuilding());
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }

    /**
     * Also reached from the Retry button of the error dialog, so validation and the duplicate
     * lookup run again on each retry.
     */
    @Click(R.id.fab)
    void onSaveClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SAVE_ADDRESS_CLICK);
        // The short-circuit in emptyChecking marks only the first blank required field.
        if (emptyChecking()) return;

        ServerAddress address = new ServerAddress();

        // Keeping the existing id lets saveAddress choose an update; a new address gets a local id
        // from Utils.generateLocalId.
        if (id != null) {
            address.setId(id);
        } else {
            address.setId(Utils.generateLocalId(this, address));
        }

        address.setStreet(enter_street.getText().toString());
        address.setHouse(enter_house_name.getText().toString());
        address.setBuilding(enter_building.getText().toString());
        address.setCorpus(enter_department.getText().toString());
        address.setApartment(enter_flat.getText().toString());
        address.setEntrance(enter_access.getText().toString());
        address.setName(enter_profile.getText().toString());
        // The city comes from Settings.getCityId, not from the text shown in enter_city.
        address.setCity(Settings.getCityId());
        address.setFloor(enter_floor.getText().toString());

        // Without an API key, nothing is sent or stored and the screen stays open.
        if (!TextUtils.isEmpty(Settings.getApiKey())) {
            Utils.showProgress(this);

            // Reuse an already stored address if an equivalent one exists
            for (ServerAddress existAddress : RealmManager.getInstance().getAddresses()) {
                // A match returns the stored address's id without any server request and without
                // adding a new local record.
                if (existAddress != null && existAddress.similarAddress(address, Settings.getCityId())) {
                    onSaveAddress(existAddress.getId());
                    return;
                }
            }

            // The subclass dispatches saveAddress to a background executor, so the local
            // addAddress on the next line does not wait for the server request.
            saveAddress(address);
            RealmManager.getInstance().addAddress(address);
        }
    }

    /**
     * Joins the non-empty parts with prefixes, or uses the user-given name instead when one is
     * set. Example: street "Lenina", house "5", corpus "", apartment "12" gives "Lenina, д.5,
     * кв.12 " with a trailing space.
     */
    private String getAddressName(ServerAddress addressModel) {
        String addressName = "";

        addressName += addressModel.getStreet().isEmpty() ? "" : addressModel.getStreet();
        addressName += addressModel.getHouse().isEmpty() ? "" : ", д." + addressModel.getHouse();
        addressName += addressModel.getCorpus().isEmpty() ? "" : ", корп." + addressModel.getCorpus();
        addressName += addressModel.getApartment().isEmpty() ? "" : ", кв." + addressModel.getApartment() + " ";

        if (!TextUtils.isEmpty(addressModel.getName())) {
            addressName = addressModel.getName();
        }
        return addressName;
    }

    /**
     * Runs off the UI thread. It adds when there is no id or the id is not stored locally, and
     * otherwise updates, then reports the id on the UI thread.
     */
    @Background
    void saveAddress(ServerAddress address) {
        if (id == null || RealmManager.getInstance().getAddress(id) == null) {
            RequestManager.getInstance().addAddress(address);
            onSaveAddress(address.getId());
        } else {
            RequestManager.getInstance().updateAddress(address);
            onSaveAddress(id);
        }
    }

    /**
     * Success means an address with this id is found locally. Otherwise the connectivity check
     * runs and its dialog hides the progress instead.
     */
    @UiThread
    void onSaveAddress(Integer addressId) {
        ServerAddress address = null;

        if (addressId != null) {
            address = RealmManager.getInstance().getAddress(addressId);
        }

        if (address != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_ADDRESS_ID, addressId);
            intent.putExtra(EXTRA_ADDRESS, getAddressName(address));

            setResult(RESULT_OK, intent);
            Utils.hideProgress();
            finish();
        } else {
            isURLReachable(this);
        }
    }

    // Tells a missing internet connection apart from an unreachable server
    @Background
    void isURLReachable(Context context) {

        boolean isUrlReachable = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // Reachability is only tried with an active, connected network: an HTTP connection to a
        // fixed external URL with a 3-second connect timeout. Only status 200 counts as reachable.
        // Any IOException, or no network at all, leaves the flag false.
        if (netInfo != null && netInfo.isConnected()) {
            HttpURLConnection urlc = null;
            try {
                URL url = new URL("http://www.google.com");
                urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(3000);
                urlc.connect();

                if (urlc.getResponseCode() == 200) {
                    isUrlReachable = true;
                }
            } catch (IOException e) {
            } finally {
                if (urlc != null) {
                    urlc.disconnect();
                }
            }
        }
        // True means the internet works, so the failure is blamed on the app's server; false means
        // no internet.
        showErrorDialog(isUrlReachable);
    }

    @UiThread
    void showErrorDialog(boolean urlReachable) {
        Utils.hideProgress();
        if (urlReachable) {
            // The server-unreachable error is tracked only when the general internet check
            // succeeded.
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(null);
        builder.setMessage(urlReachable ? R.string.no_server_message : R.string.no_internet_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                onSaveClick();
            }});

        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEGATIVE_CLICK);
                finish();
            }});

        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any required-field error on the street button when returning from a picker.
        enter_street.setError(null);

        trackPage(AnalyticsPages.ADD_ADDRESS_PAGE);
    }

    @Click(R.id.enter_street)
    void onEditStreetClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.EDIT_STREET_CLICK);
        // Both pickers use request code 1, and onActivityResult does not look at the code.
        StreetsActivity_.intent(ActivityAdressee.this).startForResult(1);
    }

    @Click(R.id.enter_city)
    void onEditCityClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.EDIT_CITY_CLICK);
        ActivityCity_.intent(ActivityAdressee.this).startForResult(1);
    }

    private boolean emptyChecking() {
        // The order of checks decides which field gets the error mark, because evaluation stops at
        // the first blank required one.
        return isEmpty(enter_street) || isEmpty(enter_house_name)
                || isEmpty(enter_building) || isEmpty(enter_department)
                || (BuildConfig.FLAT_IS_MANDATORY && isEmpty(enter_flat))
                || isEmpty(enter_profile);
    }

    private boolean isEmpty(TextView textView) {
        // Both conditions are needed: the text must be empty and the view must carry the REQUIRED
        // tag. When both hold, the error text and a toast are shown.
        if (TextUtils.isEmpty(textView.getText().toString()) && REQUIRED.equals(textView.getTag())) {
            textView.setError(getString(R.string.hint_necessary));
            Utils.showRequiredFieldsToast(this);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result with data sets the street text from the "extra_street" extra, whichever
        // picker returned it.
        if (data != null && resultCode == RESULT_OK) {
            String streetName = data.getStringExtra("extra_street");
            enter_street.setText(streetName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
