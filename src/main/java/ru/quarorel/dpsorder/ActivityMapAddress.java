/*
 * Lets the user pick a point on a map under a fixed centre pin and stores that point as the app's
 * saved geolocation. The map loads asynchronously, and `map` stays null until `onMapReady`, so
 * camera moves and selection check it first. Camera listeners compare the current centre with
 * `lastCameraPosition`. Once the centre has moved farther than a configured distance, they hide
 * the panels, and when the camera settles they look up the new address in the background and show
 * it on the UI thread. A city returned by the search screen is geocoded and the camera is animated
 * there. Select and remove both finish with RESULT_OK.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.model.GeoLocationModel;
import ru.quarorel.dpsorder.server.model.CitySearch;
import ru.quarorel.dpsorder.utils.AddressBuiltListener;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * View and fragment fields are bound by AndroidAnnotations before `init` runs, so `init` can use
 * them directly.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_map_address)
public class ActivityMapAddress extends AppCompatActivity {

    @ViewById(R.id.center_pin)
    ImageView centerPin;
    @ViewById(R.id.top_panel)
    LinearLayout topPanel;
    @ViewById
    LinearLayout search;
    @ViewById
    TextView select;
    @ViewById(R.id.address)
    TextView address;
    @ViewById(R.id.bottom_panel)
    LinearLayout bottomPanel;
    @ViewById
    ImageView gps;
    @FragmentById(R.id.map)
    SupportMapFragment mapFragment;

    /**
     * Null until the map is ready; `moveCamera` and `select` return early while it is null.
     */
    private GoogleMap map;
    /**
     * Centre used for the last address lookup, or the initial camera. Small moves never update it,
     * so drift adds up against this fixed point.
     */
    private CameraPosition lastCameraPosition = null;

    @AfterViews
    void init() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Lifts the search and select controls by 3 dp of elevation.
        ViewCompat.setTranslationZ(search, Utils.dpToPx(3));
        ViewCompat.setTranslationZ(select, Utils.dpToPx(3));

        shiftCenterPin();

        Utils.isGooglePlayServicesAvailable(this);

        // The map is set up whatever the permission answer. If access is still missing when the
        // map becomes ready, the my-location layer stays off.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Utils.canAccessLocation(this)) {
                requestPermissions(Utils.LOCATION_PERMS, 1337);
            }
        }

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onMapReady(GoogleMap map) {
                ActivityMapAddress.this.map = map;
                // Recorded before any listener is attached, so the first move, including the jump
                // made by `cameraToMyPosition`, is measured from this position.
                lastCameraPosition = ActivityMapAddress.this.map.getCameraPosition();

                if (Utils.canAccessLocation(ActivityMapAddress.this)) {
                    try {
                        // Shows the location dot but hides the map's own button; the `gps` view
                        // does that job. A failure here is caught so the remaining setup still
                        // runs.
                        ActivityMapAddress.this.map.setMyLocationEnabled(true);
                        ActivityMapAddress.this.map.getUiSettings().setMyLocationButtonEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ActivityMapAddress.this.map.getUiSettings().setCompassEnabled(false);
                cameraToMyPosition();

                ActivityMapAddress.this.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // With a threshold of 50 m, three 20 m pans trigger nothing on the first
                        // two idles. The third reaches 60 m from the stored centre, so the address
                        // is cleared and refetched for the new centre.
                        if (isCameraMoveOutErrorRange()) {
                            address.setText("");

                            lastCameraPosition = ActivityMapAddress.this.map.getCameraPosition();
                            showAddress(lastCameraPosition.target.latitude, lastCameraPosition.target.longitude);
                        }

                        // Always runs, so panels hidden during a long move return even when no new
                        // lookup is needed.
                        showUi();
                    }
                });

                // A cancelled move ends the same way as an idle one; otherwise the panels hidden
                // by `onCameraMove` would stay hidden.
                ActivityMapAddress.this.map.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                    @Override
                    public void onCameraMoveCanceled() {
                        if (isCameraMoveOutErrorRange()) {
                            address.setText("");

                            lastCameraPosition = ActivityMapAddress.this.map.getCameraPosition();
                            showAddress(lastCameraPosition.target.latitude, lastCameraPosition.target.longitude);
                        }

                        showUi();
                    }
                });

                ActivityMapAddress.this.map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        // Panels disappear only once the drag passes the threshold, so small
                        // nudges don't make them flicker.
                        if (isCameraMoveOutErrorRange()) {
                            hideUi();
                        }
                    }
                });
            }
        });
    }

    private void hideUi() {
        topPanel.setVisibility(View.GONE);
        address.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        gps.setVisibility(View.GONE);
    }

    private void showUi() {
        topPanel.setVisibility(View.VISIBLE);
        address.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        gps.setVisibility(View.VISIBLE);
    }

    private void shiftCenterPin() {
        // The pin's height is known only after measuring, so the margin is set in a pre-draw pass.
        // The listener removes itself, so this runs once. A 48 px pin gets a 24 px bottom margin.
        centerPin.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                centerPin.getViewTreeObserver().removeOnPreDrawListener(this);
                int dimen = centerPin.getMeasuredHeight();

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerPin.getLayoutParams();
                params.setMargins(0, 0, 0, dimen / 2);
                centerPin.setLayoutParams(params);

                return true;
            }
        });
    }

    /**
     * Chooses the start point in order: the saved geolocation, then the device's last known
     * location, then fixed fallback coordinates. The move is instant, not animated.
     */
    private void cameraToMyPosition() {
        double lat;
        double lng;
        GeoLocationModel geoLocationModel = Settings.getGeoLocation();

        if (geoLocationModel != null) {
            lat = geoLocationModel.getLatitude();
            lng = geoLocationModel.getLongitude();
        } else {
            Location my = getLastKnownLocation();

            if (my == null) {
                // Without a device location there is nothing for the `gps` button to jump to, so
                // it is hidden.
                gps.setVisibility(View.GONE);

                lat = 56.315998;
                lng = 43.996795;
            } else {
                lat = my.getLatitude();
                lng = my.getLongitude();

                gps.setVisibility(View.VISIBLE);
            }
        }

        moveCamera(lat, lng, false);
    }

    @Click
    void gps() {
        // Reads the location anew on each tap. Null gives a toast, otherwise an animated move.
        Location my = getLastKnownLocation();

        if (my == null) {
            Toast.makeText(this, R.string.user_location_not_found, Toast.LENGTH_SHORT).show();
        } else {
            moveCamera(my.getLatitude(), my.getLongitude(), true);
        }
    }

    @Nullable
    private Location getLastKnownLocation() {
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();

            //noinspection MissingPermission
            if (lm != null) {
                String best = lm.getBestProvider(criteria, false);

                if (best != null) {
                    //noinspection MissingPermission
                    return lm.getLastKnownLocation(best);
                }
            }

            gps.setVisibility(View.VISIBLE);
        } catch (SecurityException e) {
            e.printStackTrace();

            gps.setVisibility(View.GONE);
        }

        return null;
    }

    /**
     * Returns false until a position is recorded. The distance must be strictly greater than the
     * integer resource, in metres.
     */
    private boolean isCameraMoveOutErrorRange() {
        CameraPosition pos = map.getCameraPosition();

        return lastCameraPosition != null
                && PositionManager.getInstance().getDistanceBetweenInMeters(pos.target, lastCameraPosition.target)
                > getResources().getInteger(R.integer.camera_move_error_distance_meters);
    }

    /**
     * Runs off the UI thread. The model itself is not kept; its address arrives only through the
     * listener, which hands it to `onAddressBuilt`.
     */
    @Background
    void showAddress(Double lat, Double lng) {
        //noinspection unused
        GeoLocationModel location = new GeoLocationModel(lat, lng, new AddressBuiltListener() {
            @Override
            public void addressBuilt(GeoLocationModel location) {
                onAddressBuilt(location);
            }
        });
    }

    @UiThread
    void onAddressBuilt(GeoLocationModel location) {
        // A lookup for a point the camera has left since is dropped, so it cannot replace a newer one.
        if (location.getLatitude() != lastCameraPosition.target.latitude
                || location.getLongitude() != lastCameraPosition.target.longitude) return;
        // A missing address shows the stub text instead of leaving the field blank.
        String locationAddress = location.getAddress();

        if (locationAddress != null) {
            address.setText(locationAddress);
        } else {
            address.setText(R.string.map_address_block_body_stub);
        }
    }

    @Click(R.id.back)
    void back() {
        onBackPressed();
    }

    @Click(R.id.remove)
    void remove() {
        // Clearing the saved point also returns RESULT_OK with no data, the same result code as
        // `select`.
        Settings.setGeoLocation(null);

        setResult(RESULT_OK);
        finish();
    }

    @Click(R.id.search)
    void search() {
        ActivityMapAddressSearch_.intent(this).startForResult(REQUEST_CODE_SEARCH);
    }

    /**
     * Ties `search` to `onSearchResult`.
     */
    private static final int REQUEST_CODE_SEARCH = 1412;

    @Click(R.id.select)
    void select() {
        // Before the map has loaded there is no camera target to store.
        if (map == null) return;
        // Saves whatever the camera centre is at tap time, even if its address lookup has not
        // finished.
        Settings.setGeoLocation(new GeoLocationModel(map.getCameraPosition().target, null));

        setResult(RESULT_OK);
        finish();
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }

    /**
     * Uses only the first geocoder match. No match, or an IOException, leaves the camera where it
     * is. The lookup goes to the network, so it runs off the main thread.
     */
    @Background
    void decodeGeolocation(CitySearch.Result city) {
        try {
            Geocoder geocoder = new Geocoder(this);
            List<Address> addressList = geocoder.getFromLocationName(city.getFullName(), 1);

            if (!Utils.isEmpty(addressList)) {
                Address address = addressList.get(0);

                if (address != null) {
                    // `moveCamera` is a @UiThread method, so calling it here posts the move to the
                    // main thread.
                    moveCamera(address.getLatitude(), address.getLongitude(), true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every camera move uses the same fixed zoom, whatever the zoom was before. Before the map has
     * loaded there is no camera to move.
     */
    @UiThread
    void moveCamera(double lat, double lng, boolean animated) {
        if (map == null) return;

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lng))
                .zoom(17.612343f)
                .build();

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

        // Animated moves are used for user actions (the `gps` button and a search result); the
        // initial placement is instant.
        if (animated) {
            map.animateCamera(cameraUpdate);
        } else {
            map.moveCamera(cameraUpdate);
        }
    }

    @OnActivityResult(REQUEST_CODE_SEARCH)
    void onSearchResult(@OnActivityResult.Extra("EXTRA_CITY") @Nullable CitySearch.Result city) {
        // A search closed without a choice delivers null and leaves the map unchanged.
        if (city != null) {
            decodeGeolocation(city);
        }
    }

}
