/*
 * Shows saved restaurants as markers on a Google map and centres the camera on the user's position
 * once. initActivity requests the map asynchronously. When the map is ready, the callback sets the
 * icon and UI controls, adds a marker for each restaurant from RequestManager, and installs an
 * info-window click handler that maps a marker back to its restaurant and opens the info screen.
 * It then zooms to the current location. A receiver registered in onResume and removed in onPause
 * tries the zoom again on each position broadcast, and a granted permission also enables the
 * location layer and tries it; myLocationChanged lets only the first successful zoom happen.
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
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.activity_map)
public class ActivityMap extends BaseDPSOrderActivity {

    /**
     * Null until onMapReady runs, which is why zoomToUser and the permission callback check it
     * first.
     */
    private GoogleMap mMap;
    private BitmapDescriptor mIcon;

    /**
     * One-shot flag: the first zoomToUser call that has both a map and a location sets it, and
     * later calls do nothing, so repeated position broadcasts don't keep moving the camera.
     */
    boolean myLocationChanged = false;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is only a signal; the position is read from PositionManager, not from
            // the Intent.
            Location location = PositionManager.getInstance().getLocation();
            zoomToUser(location);
        }
    };

    @AfterViews
    void initActivity()
    {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.isGooglePlayServicesAvailable(this);
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                mIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
                mMap = googleMap;

                // The location layer is turned on only when permission is held, since the Maps API
                // rejects it without permission.
                if (Utils.canAccessLocation(ActivityMap.this)) {
                    mMap.setMyLocationEnabled(true);
                }

                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setCompassEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);

                // Markers are added before the click listener is installed, and each addMarker
                // call may also animate the camera.
                for (Restaurant rest : RequestManager.getInstance().getSavedRestaurants()) {
                    addMarker(rest);
                }

                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        for (Restaurant rest : RequestManager.getInstance().getSavedRestaurants()) {
                            // The snippet is the address cut at a separator, so the full address
                            // starts with it; both sides are lowercased. The first match in saved
                            // order wins, so a snippet "Main st 5" also matches "Main st 50, ..."
                            // if that restaurant comes earlier.
                            if (rest.address.toLowerCase().startsWith(marker.getSnippet().toLowerCase())) {
                                ActivityInfoRestaurant_
                                        .intent(ActivityMap.this)
                                        .extra("item", rest)
                                        .extra("backToBrands", false)
                                        .start();

                                ActivityMap.this.trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.MAP_MARKER_CLICK);

                                break;
                            }
                        }
                    }
                });

                if (Utils.canAccessLocation(ActivityMap.this)) {
                    mMap.setMyLocationEnabled(true);
                }

                // With no location yet this does nothing, and a later position broadcast gets
                // another chance.
                zoomToUser(PositionManager.getInstance().getLocation());
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Utils.canAccessLocation(this)) {
                // The request code must equal the case label in onRequestPermissionsResult.
                requestPermissions(Utils.LOCATION_PERMS, 1337);
            }
        }
    }

    private void addMarker(Restaurant rest) {
        try {

            // map_position is expected as "lat,lng", e.g. "55.75,37.61" gives 55.75 and 37.61. A
            // missing comma or a bad number throws, the catch below logs it, and that restaurant
            // gets no marker.
            String[] pos = rest.map_position.split(",");

            // The snippet is the address without the trailing phone part
            mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]))).icon(mIcon)
                    .title(rest.name).snippet(rest.address.split(", \u0442\u0435\u043b")[0]));

            CameraPosition positionM = new CameraPosition.Builder().target(
                    new LatLng(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]))).zoom(10)
                    .tilt(30).build();

            String city = Settings.getCityName();

            // Only restaurants in the selected city move the camera; with several, each animation
            // replaces the last, so the camera ends on the last one in list order.
            if (rest.city.name.equals(city)) {
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(positionM));
            }
        } catch (Exception e) {
            Logger.w("DPSO", "Error add marker\n", e);
        }
    }

    void zoomToUser(Location loc) {

        // Whichever runs first, this or the restaurant animations, the later camera move overrides
        // the earlier one.
        if (!myLocationChanged && loc != null && mMap != null) {
            myLocationChanged = true;

            CameraPosition position = new CameraPosition.Builder().target(
                    new LatLng(loc.getLatitude(), loc.getLongitude())).zoom(10)
                    .tilt(30).build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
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
            // Throws if the receiver is not registered, for example when registration failed in
            // onResume. The stop call is in the same try, so it is skipped in that case.
            unregisterReceiver(broadcastReceiver);
            PositionManager.getInstance().stop();
        } catch (Exception e){
            Logger.w("DPSO", "Error unregister receiver\n", e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        trackPage(AnalyticsPages.MAP_PAGE);

        try {
            // Registered in onResume and unregistered in onPause, so broadcasts are received only
            // while the screen is in the foreground.
            registerReceiver(broadcastReceiver, new IntentFilter(PositionManager.POSITION_CHANGED));
        } catch (Exception e){
            Logger.w("DPSO", "Error register receiver\n", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first result is checked; an empty array, as from a cancelled request, is
        // ignored.
        if  (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            switch (requestCode) {
                case 1337: {
                    // The map may not be ready yet; onMapReady enables the location layer then
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(true);
                    }
                    zoomToUser(PositionManager.getInstance().getLocation());
                }
            }
        }
    }
}
