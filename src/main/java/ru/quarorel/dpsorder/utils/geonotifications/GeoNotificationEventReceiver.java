/*
 * Checks the device's most recent last-known position against the restaurant list held by
 * Settings, and posts a notification for the first restaurant within 300 metres that differs from
 * the one announced last. setupAlarm registers an inexact repeating wakeup alarm whose broadcast
 * comes back to onReceive. isAlarmExist asks for the same PendingIntent with FLAG_NO_CREATE, so
 * callers can tell whether the alarm is already set. The id of the announced restaurant is kept in
 * private shared preferences between runs, and notify builds the channel and the notification that
 * opens the app.
 */
package ru.quarorel.dpsorder.utils.geonotifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.List;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * Notifies the user who is near one of the brand's restaurants. Below API 21 a repeating alarm
 * delivers the checks here; from API 21 on GeoNotificationJobService does.
 */
public class GeoNotificationEventReceiver extends BroadcastReceiver {

    /**
     * Both setupAlarm and isAlarmExist build the PendingIntent with this request code and the same
     * explicit intent, which is what lets the lookup find the alarm's intent.
     */
    private static final int REQUEST_CODE = 4242;
    private static final String CHANNEL_ID = "near_restaurant";
    private static final String PREFERENCES = "geo_notifications";
    /**
     * Preference key holding the id of the last announced restaurant; the read uses -1 as its
     * default when nothing has been stored yet.
     */
    private static final String LAST_RESTAURANT = "last_restaurant";
    /**
     * Compared with the metres that Location.distanceBetween writes into distance[0].
     */
    private static final float NEAR_METERS = 300;

    private static PendingIntent getAlarmIntent(Context context, int flags) {
        Intent intent = new Intent(context, GeoNotificationEventReceiver.class);
        // FLAG_IMMUTABLE is added to whatever the caller passes; with FLAG_NO_CREATE the call
        // returns null when no matching PendingIntent exists.
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isAlarmExist(Context context) {
        return getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The first run comes fifteen minutes after now, then about every fifteen minutes,
            // because inexact alarms may be batched by the system; registering the same
            // PendingIntent again replaces the earlier alarm instead of adding a second one.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES, getAlarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Takes the last known position and the saved restaurants; a restaurant within 300 m is
     * announced once, until the user has been near another one.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = getLastLocation(context);
        List<Restaurant> restaurants = Settings.getRestaurants();
        // No fix from any provider, no location permission, or no stored restaurant list ends the
        // check without any effect.
        if (location == null || restaurants == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (Restaurant restaurant : restaurants) {
            float[] distance = new float[1];
            try {
                // map_position is read as "latitude,longitude". A null value, a missing comma
                // (index out of range) or a non-number part (NumberFormatException) are all
                // RuntimeExceptions and only skip this restaurant.
                String[] position = restaurant.map_position.split(",");
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(position[0].trim()), Double.parseDouble(position[1].trim()), distance);
            } catch (RuntimeException e) {
                // no usable map position
                continue;
            }
            if (distance[0] <= NEAR_METERS) {
                // A different id is saved before notifying, so later checks near the same
                // restaurant stay silent; the id is never cleared, so coming back to it later is
                // only announced after the user has been near another restaurant.
                if (preferences.getInt(LAST_RESTAURANT, -1) != restaurant.id) {
                    preferences.edit().putInt(LAST_RESTAURANT, restaurant.id).apply();
                    notify(context, restaurant);
                }
                // Stops at the first restaurant in range in list order, announced or not, so other
                // restaurants further down the list are not looked at in this run.
                return;
            }
        }
    }

    private static Location getLastLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (locationManager == null) {
            return null;
        }
        try {
            // Only enabled providers are asked, and the fix with the latest getTime wins, not the
            // most accurate one.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the whole check is skipped.
            return null;
        }
        return best;
    }

    /**
     * A tap opens the app from its launcher screen.
     */
    private static void notify(Context context, Restaurant restaurant) {
        // Notification channels exist from Android O on; creating one with an id that already
        // exists keeps the existing channel, so doing it on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.utils_geo_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch intent for the package, the notification has no tap action.
        PendingIntent contentIntent = launch == null ? null
                : PendingIntent.getActivity(context, restaurant.id, launch, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_location)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.utils_geo_text, restaurant.name))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        try {
            // The restaurant id is also the notification id: a repeat for the same restaurant
            // replaces its notification, while different restaurants stack.
            NotificationManagerCompat.from(context).notify(restaurant.id, builder.build());
        } catch (SecurityException e) {
            // notifications not allowed
        }
    }
}
