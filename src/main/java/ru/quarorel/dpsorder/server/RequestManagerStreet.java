/*
 * Finds a city id and street or address suggestions through the street transport service. getCity
 * reads the saved city name from Settings, and getCityId turns a name into an id, first from the
 * saved city list and then by a remote search. getStreet and getAddressOneLine use that id for
 * their queries. Each request calls execute() and reads the body at once, so these methods return
 * only after the reply; caught errors are printed and give null.
 */
package ru.quarorel.dpsorder.server;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;

import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.CitySearch;
import ru.quarorel.dpsorder.utils.Settings;

public class RequestManagerStreet {

    /**
     * Sent as the first argument of every service call in this class.
     */
    private static final String KLADR_API_TOKEN = "YOUR_KLADR_API_TOKEN";
    private static RequestManagerStreet mInstance;

    private final TransportStreet.TransportService mService;

    private RequestManagerStreet() {
        this.mService = TransportHolder.getServiceInstanceStreet();
    }

    public static RequestManagerStreet getInstance() {
        synchronized (RequestManagerStreet.class) {
            if (mInstance == null) {
                mInstance = new RequestManagerStreet();
            }
            return mInstance;
        }
    }

    /**
     * A missing saved name becomes an empty string so the lookup still runs; the result is the
     * city id, not the name.
     */
    @Nullable
    public String getCity() {
        String city = Settings.getCityName();
        if (city == null) {
            city = "";
        }
        return getCityId(city);
    }

    @Nullable
    public String getCityId(String city) {
        try {
            List<CityModel> cities = RequestManager.getInstance().getSavedCities();
            String cityId = null;
            // Exact, case-sensitive match with no break, so if several saved cities share the
            // name, the last one's okod wins.
            for (CityModel cityModel : cities) {
                if (cityModel.name.equals(city)) {
                    cityId = cityModel.okod;
                }
            }
            // Also reached when the matching saved city has a null okod.
            if (cityId == null) {
                CitySearch citySearchResponse = mService.getCity(KLADR_API_TOKEN, "city", city)
                        .execute()
                        .body();
                // no match found for the city name
                if (citySearchResponse == null || citySearchResponse.getResult() == null
                        || citySearchResponse.getResult().isEmpty()) {
                    return null;
                }
                // Only the first search result is used.
                cityId = citySearchResponse.getResult().get(0).getId();
            }
            return cityId;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when no city id is found, when the body is null, or when anything throws, since
     * every exception is caught here; the returned list itself may also be null.
     */
    @Nullable
    public List<CitySearch.Result> getStreet(String textSearch) {
        try {
            String cityId = getCity();
            if (cityId != null) {
                CitySearch citySearchResponse = mService.getStreet(KLADR_API_TOKEN, "street", cityId, 30, textSearch)
                        .execute()
                        .body();
                if (citySearchResponse != null) {
                    return citySearchResponse.getResult();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public List<CitySearch.Result> getAddressOneLine(CityModel city, String textSearch) {
        if (city != null) {
            try {
                // isEmpty treats a null and an empty okod alike, so either one resolves the id
                // from the city name first.
                if (TextUtils.isEmpty(city.okod)) {
                    String cityId = getCityId(city.name);
                    if (!TextUtils.isEmpty(cityId)) {
                        CitySearch citySearchResponse = mService.getAddress(KLADR_API_TOKEN, cityId, 5, textSearch, true, true)
                                .execute()
                                .body();
                        if (citySearchResponse != null) {
                            return citySearchResponse.getResult();
                        }
                    }
                } else {
                    CitySearch citySearchResponse = mService.getAddress(KLADR_API_TOKEN, city.okod, 5, textSearch, true, true)
                            .execute()
                            .body();
                    if (citySearchResponse != null) {
                        return citySearchResponse.getResult();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
