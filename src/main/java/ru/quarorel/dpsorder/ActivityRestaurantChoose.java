/*
 * Shows a list of saved restaurants with sticky headers and returns the one the user taps to the
 * caller as an activity result. After the views are bound, initActivity builds the adapter for the
 * mode the extras select and starts loadRestaurants. That method reads the saved restaurants and
 * hands them to onLoadRestaurants to be ordered and shown. With a known location, cities are
 * ordered by their nearest restaurant, with the saved city first, and restaurants are ordered by
 * distance within each city; without a location, the saved city's restaurants simply come first. A
 * receiver that is registered between onResume and onPause redraws the list whenever the position
 * changes.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.RestaurantAdapter;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EActivity(R.layout.activity_restaurant_choose)
public class ActivityRestaurantChoose extends BaseDPSOrderActivity {
    @ViewById
    StickyListHeadersListView list;

    /**
     * These flags come from the launching intent's extras and are filled in before initActivity
     * runs; any flag that is absent stays false.
     */
    @Extra
    boolean addAllRestaurantItem;
    @Extra
    boolean fromActivityDelivery;
    @Extra
    boolean fromActivityReservation;

    /**
     * Created once in initActivity and filled only in onLoadRestaurants; the tap handler and the
     * position receiver both read it.
     */
    RestaurantAdapter restaurantAdapter;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The autofill flag exists only from API 26, hence the version check; it keeps the list
        // and every row under it out of autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            list.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        // Reservation takes precedence over delivery when both flags are true; with neither flag
        // the mode is NONE.
        restaurantAdapter = new RestaurantAdapter(
                this,
                fromActivityReservation ? RestaurantAdapter.FROM_SCREEN.BOOKING : fromActivityDelivery ? RestaurantAdapter.FROM_SCREEN.CARRY_OUT : RestaurantAdapter.FROM_SCREEN.NONE
        );
        // The extra item goes into the adapter here, before any loaded restaurants are passed to
        // it in onLoadRestaurants.
        if (addAllRestaurantItem) {
            restaurantAdapter.addAllRestaurantItem();
        }
        loadRestaurants();
    }

    /**
     * Touches the adapter and the list view, so it must run on the UI thread. It builds
     * restaurantList in display order and only then binds the adapter and the tap listener, so
     * taps are handled only once data has arrived.
     */
    @UiThread
    public void onLoadRestaurants(List<Restaurant> rawRestaurantsList) {
        List<Restaurant> restaurantList = new ArrayList<>();
        if(PositionManager.getInstance().getLocation() != null) {
            // Distances must be filled in first, because buildMinDistanceCity reads
            // restaurant.distance.
            setDistanceToRestaurant(rawRestaurantsList);
            for (Restaurant restaurant :
                    rawRestaurantsList) {
                buildMinDistanceCity(restaurant);
            }
            // Example: nearest distances {A: 2.5, B: 0.8, C: 1.4} become a map that iterates in
            // the order B, C, A.
            nearestRestarauntsByCity = sortByValue(nearestRestarauntsByCity);
            String cityChosen = Settings.getCityName();
            Map<String, Float> nearestRestarauntsByCityWithCityChosen = new LinkedHashMap<>();
            // Moves the saved city to the front: with saved city A, the order B, C, A becomes A,
            // B, C. If no restaurant lists the saved city, that city is not a key and the order is
            // unchanged.
            if(cityChosen != null && nearestRestarauntsByCity.containsKey(cityChosen)) {
                HashMap<String, Float> nearestRestarauntsByCityPreChosen = new HashMap<>();
                nearestRestarauntsByCityPreChosen.put(cityChosen, nearestRestarauntsByCity.get(cityChosen));
                nearestRestarauntsByCity.remove(cityChosen);
                nearestRestarauntsByCityWithCityChosen.putAll(nearestRestarauntsByCityPreChosen);
            }
            nearestRestarauntsByCityWithCityChosen.putAll(nearestRestarauntsByCity);
            for (String key :
                    nearestRestarauntsByCityWithCityChosen.keySet()) {
                // Gathers every restaurant whose city name equals this key, keeping the input
                // order before the sort.
                List<Restaurant> restaurantListByCity = new ArrayList<>();
                for (Restaurant restaurant :
                        rawRestaurantsList) {
                    if (key.equals(restaurant.city.name)) {
                        restaurantListByCity.add(restaurant);
                    }
                }
                // Distances are multiplied by 1000 and truncated before comparing, so 1.2341 and
                // 1.2349 both become 1234 and tie. Tied restaurants keep their input order because
                // Collections.sort is stable.
                Collections.sort(restaurantListByCity, new Comparator<Restaurant>() {
                    public int compare(Restaurant a, Restaurant b) {
                        return (int) (a.distance * 1000) - (int) (b.distance * 1000);
                    }
                });
                restaurantList.addAll(restaurantListByCity);
            }
        } else {
            // Without a location, input order is kept but the saved city's restaurants are pulled
            // ahead of the rest. If no city is saved, every restaurant lands in
            // restaurantListOtherCity.
            List<Restaurant> restaurantListOtherCity = new ArrayList<>();
            for (Restaurant restaurant :
                    rawRestaurantsList) {
                String cityChosen = Settings.getCityName();
                if(cityChosen != null && cityChosen.equals(restaurant.city.name)) {
                    restaurantList.add(restaurant);
                }
                if(cityChosen == null || !cityChosen.equals(restaurant.city.name)) {
                    restaurantListOtherCity.add(restaurant);
                }
            }
            restaurantList.addAll(restaurantListOtherCity);
        }
        restaurantAdapter.addAll(restaurantList);
        list.setAdapter(restaurantAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listItemClick(position);
            }
        });
    }

    /**
     * Runs off the UI thread; the result reaches the list through onLoadRestaurants, which
     * switches back to the UI thread.
     */
    @Background
    public void loadRestaurants() {
        onLoadRestaurants(RequestManager.getInstance().getSavedRestaurants());
    }

    /**
     * When a position change is broadcast, it redraws the rows from the adapter's current data; it
     * does not reorder or reload the list.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restaurantAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Splits map_position on commas and parses parts 0 and 1 as latitude and longitude; for
     * example, "55.75,37.61" gives lat 55.75 and lng 37.61. If parsing fails, the stack trace is
     * printed and lat and lng stay at -1 for the distance call. If getDistanceFrom throws, the
     * exception is swallowed and the restaurant keeps its previous distance.
     */
    private void setDistanceToRestaurant(List<Restaurant> restaurantList) {
        for (Restaurant restaurant:
                restaurantList) {
            float lat = -1;
            float lng = -1;
            try {
                lat = Float.parseFloat(restaurant.map_position.split(",")[0]);
                lng = Float.parseFloat(restaurant.map_position.split(",")[1]);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    continue;
                }
            }
            try {
                restaurant.distance = PositionManager.getInstance().getDistanceFrom(lat, lng);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Maps each city name to the smallest restaurant distance seen so far. buildMinDistanceCity
     * fills it, and onLoadRestaurants replaces it with a copy sorted by value.
     */
    private Map<String, Float> nearestRestarauntsByCity = new HashMap<>();

    /**
     * Keeps the minimum: an existing entry survives only when it is strictly smaller, so an equal
     * distance just writes the same value again. Example: A: 3.0, then a restaurant in A at 1.5,
     * gives A: 1.5.
     */
    private void buildMinDistanceCity(Restaurant r) {
        if (nearestRestarauntsByCity.containsKey(r.city.name) && nearestRestarauntsByCity.get(r.city.name) < r.distance)
            return;

        nearestRestarauntsByCity.put(r.city.name, r.distance);
    }

    /**
     * Returns a new LinkedHashMap that iterates in ascending order of value, leaving the input map
     * untouched. Equal values keep the input map's iteration order, because the sort is stable.
     */
    private <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }


    /**
     * Position is an index into the adapter; a null item leaves the screen open with nothing done.
     * Only the success path sets a result and finishes, while either dialog keeps the user on the
     * list.
     */
    void listItemClick(int position) {
        final Restaurant restaurant = restaurantAdapter.getItem(position);
        if (restaurant != null) {
            // Проверка ресторана на бронирование
            if (fromActivityReservation && !restaurant.is_booking) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(null);
                dialog.setMessage(getString(R.string.booking_off_restaurant));
                dialog.setCancelable(false);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
            // Проверка ресторана на самовывоз
            else if (fromActivityDelivery && restaurant.is_pickup == 0) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(null);
                dialog.setMessage(getString(R.string.carry_out_restaurant_unavailable));
                dialog.setCancelable(false);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
            // Если все нормально, то передаем ресторан
            else {
                Intent intent = new Intent();
                intent.putExtra("restaurant", restaurant);
                // The caller reads the chosen restaurant from the extra key "restaurant" in the
                // returned intent.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, home-as-up included, behaves as back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both calls share one try block, so stop() is skipped whenever unregisterReceiver throws,
        // for example when the receiver was never registered.
        try {
            unregisterReceiver(broadcastReceiver);
            PositionManager.getInstance().stop();
        } catch (Exception e) {
            Log.d("DPSO", "Error unregister receiver: " + "\n", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        trackPage(AnalyticsPages.RESTAURANT_CHOOSE_LIST);

        try {
            // The receiver is registered on every resume and unregistered on every pause, so it
            // listens only while the screen is in the foreground.
            registerReceiver(broadcastReceiver, new IntentFilter(PositionManager.POSITION_CHANGED));
        } catch (Exception e) {
            Log.d("DPSO", "Error register receiver: " + "\n", e);
        }
    }
}
