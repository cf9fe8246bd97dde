/*
 * Reverse-geocodes a latitude/longitude pair into city, street, building, feature name and a
 * combined address text when an instance is constructed. The constructor runs the Android Geocoder
 * synchronously through the application context, so creating an instance waits for that lookup.
 * The listener is called only when the lookup does not throw IOException. The text fields are null
 * when no address is found, and they also stay null when the lookup fails.
 */
package ru.quarorel.dpsorder.model;

import android.location.Address;
import android.location.Geocoder;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import ru.quarorel.dpsorder.MainApplication_;
import ru.quarorel.dpsorder.utils.AddressBuiltListener;

public class GeoLocationModel implements Serializable {
    @Nullable private String city;
    @Nullable private String street;
    @Nullable private String building;
    @Nullable private String featureName;
    @Nullable private String address;
    private Double latitude;
    private Double longitude;

    /**
     * The listener may be null. On IOException it is not called and all text fields remain null.
     */
    public GeoLocationModel(Double latitude, Double longitude, AddressBuiltListener addressBuiltListener) {
        this.latitude = latitude;
        this.longitude = longitude;
        if (onLocationChanged() && addressBuiltListener != null) addressBuiltListener.addressBuilt(this);
    }

    /**
     * Delegates to the coordinate constructor. A null latLng throws NullPointerException.
     */
    public GeoLocationModel(LatLng latLng, AddressBuiltListener addressBuiltListener) {
        this(latLng.latitude, latLng.longitude, addressBuiltListener);
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Returns true both when an address is found and when none is returned; only IOException
     * yields false. At most one result is requested, and only the first one is read.
     */
    private boolean onLocationChanged() {
        try {
            Geocoder gcd = new Geocoder(MainApplication_.getInstance().getApplicationContext(), Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(getLatitude(), getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                city = null;
                street = null;
                building = null;
                featureName = null;
                address = null;
            } else {
                city = addresses.get(0).getLocality();
                street = addresses.get(0).getThoroughfare();
                building = addresses.get(0).getSubThoroughfare();
                featureName = addresses.get(0).getFeatureName();
                buildAddress();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Joins city, street and building with ", ", putting featureName in place of each missing
     * part. The last assignment sets the final value of this.address. Example: city Tver, no
     * street, building 5 and feature F give "Tver, F, 5".
     */
    private void buildAddress() {
        StringBuilder address = new StringBuilder();
        if (city != null) address.append(city);
        else {
            address.append(featureName);
            this.address = address.toString();
        }
        if (street != null) {
            if (!address.toString().isEmpty()) address.append(", ");
            address.append(street);
        }
        else {
            if (!address.toString().isEmpty()) address.append(", ");
            address.append(featureName);
            this.address = address.toString();
        }
        if (building != null) {
            if (!address.toString().isEmpty()) address.append(", ");
            address.append(building);
        }
        else {
            if (!address.toString().isEmpty()) address.append(", ");
            address.append(featureName);
            this.address = address.toString();
        }
        this.address = address.toString();
    }

    /**
     * Returns the coordinates as "lat, lng" text, or null when either coordinate is null. Example:
     * 55.75 and 37.61 give "55.75, 37.61".
     */
    @Nullable
    public String getLatLng() {
        return (getLatitude() != null && getLongitude() != null) ? getLatitude() + ", " + getLongitude() : null;
    }

    @Nullable
    public String getCity() {
        return city;
    }

    @Nullable
    public String getStreet() {
        return street;
    }

    @Nullable
    public String getBuilding() {
        return building;
    }

    @Nullable
    public String getFeatureName() {
        return featureName;
    }

    @Nullable
    public String getAddress() {
        return address;
    }
}
