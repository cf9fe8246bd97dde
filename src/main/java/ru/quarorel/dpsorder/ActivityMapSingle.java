/*
 * Shows one restaurant, passed in the intent extra "item", as a marker on a Google map and moves
 * the camera to it. Once the map is ready, the marker is added, my-location is enabled if
 * permission is held, and the camera moves to the user's known position at most once per activity
 * instance. Position updates arrive as POSITION_CHANGED broadcasts: the receiver is registered in
 * onResume and unregistered in onPause, when the position tracker is also stopped. Each broadcast
 * retries that one-time zoom. On API 23 and above, a missing location permission is requested with
 * code 1337, and a grant retries the zoom.
 */
package ru.quarorel.dpsorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;

import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.activity_map)
public class ActivityMapSingle extends BaseDPSOrderActivity {


    @AfterViews
    void initActivity() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.isGooglePlayServicesAvailable(this);
        // The extra must be a Restaurant; if it is absent, addMarker fails inside its try block
        // and only logs a warning.
        final Restaurant model = (Restaurant) getIntent().getSerializableExtra("item");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // mIcon and mMap are set first because addMarker and zoomToUser read them.
                mIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
                mMap = googleMap;
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setCompassEnabled(false);
                addMarker(model);

                // Tapping the info window finishes the screen when any saved restaurant's address
                // starts with the marker snippet, compared case-insensitively; with no match
                // nothing happens.
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        for (Restaurant rest : RequestManager.getInstance().getSavedRestaurants()) {
                            // For example, the snippet "Main St 1" matches the saved address "main
                            // st 1, tel 555", and the loop stops at the first match.
                            if (rest.address.toLowerCase().startsWith(marker.getSnippet().toLowerCase())) {
                                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.MAP_MARKER_CLICK);
                                finish();
                                break;
                            }
                        }
                    }
                });

                if (Utils.canAccessLocation(ActivityMapSingle.this)) {
                    mMap.setMyLocationEnabled(true);
                }

                // Runs after addMarker, so when a location is already known, this second camera
                // animation replaces the one toward the restaurant.
                zoomToUser(PositionManager.getInstance().getLocation());
            }
        });

        // Runtime location permission request on API 23+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.canAccessLocation(this)) {
            requestPermissions(Utils.LOCATION_PERMS, 1337);
        }

    }


    /**
     * Both stay null until onMapReady, which is why zoomToUser and the permission callback check
     * mMap.
     */
    private BitmapDescriptor mIcon;
    private GoogleMap mMap;
    /**
     * One-shot flag: once the camera has followed the user, later broadcasts and permission grants
     * no longer move it.
     */
    boolean myLocationChanged = false;

    private void addMarker(Restaurant model) {
        try {
            // map_position is read as "lat,lng": "55.75,37.61" gives LatLng(55.75, 37.61). A
            // missing part or a bad number throws, is caught below, and no marker is added.
            String[] ll = model.map_position.split(",");
            // The snippet keeps only the address text before the first ", тел"; an address without
            // that text is used whole.
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])))
                    .icon(mIcon).title(model.name).snippet(model.address.split(", тел")[0]));

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])))
                    .zoom(10)                   // Sets the zoom
                    .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                    .build();                   // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception e) {
            Logger.w("DPSO", "Error add marker\n", e);
        }
    }

    void zoomToUser(Location location) {
        if (!myLocationChanged) {
            // The flag is set only when both a location and the map exist, so calls made before
            // the map is ready or before a fix is known do not use up the single zoom.
            if (location != null && mMap != null) {
                myLocationChanged = true;
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(10)                   // Sets the zoom
                        .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                        .build();                   // Creates a CameraPosition from the builder
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering the receiver and stopping the tracker share one try block, so if
            // unregisterReceiver throws, stop is skipped.
            unregisterReceiver(broadcastReceiver);
            PositionManager.getInstance().stop();
        } catch (Exception e) {
            Logger.w("DPSO", "Error unregister receiver\n", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            trackPage(AnalyticsPages.MAP_SINGLE_PAGE);
            // Registered on each resume and removed on each pause, so updates arrive only while
            // the screen is in front; if trackPage throws, registration is skipped.
            registerReceiver(broadcastReceiver, new IntentFilter(PositionManager.POSITION_CHANGED));
        } catch (Exception e) {
            Logger.w("DPSO", "Error register receiver\n", e);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            zoomToUser(PositionManager.getInstance().getLocation());
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; it matches the first permission in
        // Utils.LOCATION_PERMS as requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1337:
                    // Активация местоположение
                    if (mMap != null) {
                        // When the map is not ready yet this is skipped, and onMapReady enables
                        // my-location later through its own canAccessLocation check.
                        mMap.setMyLocationEnabled(true);
                    }
                    // Retries the one-time zoom now that a location may be available.
                    zoomToUser(PositionManager.getInstance().getLocation());
                    break;
            }
        }
    }
}
