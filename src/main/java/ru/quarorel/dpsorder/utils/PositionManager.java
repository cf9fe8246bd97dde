package ru.quarorel.dpsorder.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.MainApplication_;

/**
 * The user's position, from the system's location providers. Asking for it starts listening
 * (when location may be used); every new position is broadcast as POSITION_CHANGED, which the
 * screens that show distances listen for. A screen stops the listening when it pauses.
 */
public class PositionManager implements LocationListener {

    public static final String POSITION_CHANGED = BuildConfig.APPLICATION_ID + ".POSITION_CHANGED";

    private static final long MIN_TIME_MS = 30 * 1000;
    private static final float MIN_DISTANCE_M = 50;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static PositionManager mInstance;

    private final Context context;
    private final LocationManager locationManager;
    @Nullable
    private Location location;
    private boolean listening = false;

    private PositionManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized PositionManager getInstance() {
        if (mInstance == null) {
            mInstance = new PositionManager(MainApplication_.getInstance().getApplicationContext());
        }
        return mInstance;
    }

    /**
     * The last known position, or null while none is known or location may not be used.
     */
    @Nullable
    public Location getLocation() {
        start();
        return location;
    }

    private boolean mayUseLocation() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private synchronized void start() {
        if (listening || locationManager == null || !mayUseLocation()) {
            return;
        }
        try {
            for (String provider : PROVIDERS) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                listening = true;
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.w("DPSO", e);
        }
    }

    /**
     * Stops listening; the last position is kept.
     */
    public synchronized void stop() {
        if (listening) {
            locationManager.removeUpdates(this);
            listening = false;
        }
    }

    /**
     * Kilometres from the user to the point; 0 while the user's position is unknown.
     */
    public float getDistanceFrom(double latitude, double longitude) {
        Location current = getLocation();
        if (current == null) {
            return 0;
        }
        float[] results = new float[1];
        Location.distanceBetween(current.getLatitude(), current.getLongitude(), latitude, longitude, results);
        return results[0] / 1000;
    }

    public float getDistanceBetweenInMeters(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        this.location = location;
        context.sendBroadcast(new Intent(POSITION_CHANGED));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }
}
