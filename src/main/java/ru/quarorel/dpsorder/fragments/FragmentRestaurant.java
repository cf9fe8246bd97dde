/*
 * Shows the saved restaurants in a sticky-header list and opens ActivityInfoRestaurant_ for a
 * tapped row. When PositionManager has a location, each restaurant gets a distance; cities are
 * ordered by their nearest restaurant, and restaurants within a city by distance. Without a
 * location, restaurants in the saved city come first, followed by the rest. The list is rebuilt
 * after the views are bound, on each POSITION_CHANGED broadcast while the fragment is resumed, and
 * after a background refresh that onResume starts when no restaurants are saved.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityInfoRestaurant_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.RestaurantAdapter;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.restaurant_layout)
public class FragmentRestaurant extends BaseDPSOrderFragment {

    @ViewById
    StickyListHeadersListView listRestaurant;
    RestaurantAdapter restaurantAdapter;

    MenuItem map;

    /**
     * Holds the minimum distance per city. buildMinDistanceCity fills it, and it is then replaced
     * by an insertion-ordered copy sorted by ascending distance.
     */
    private Map<String, Float> nearestRestaurantsByCity = new HashMap<>();

    /**
     * Registered only between onResume and onPause; each broadcast rebuilds the whole list and its
     * adapter.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initListViewRestaurant();
        }
    };

    @AfterViews
    void initFragment() {
        // The autofill flag exists from API 26; it excludes the list and all of its rows from
        // autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            listRestaurant.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        initListViewRestaurant();
    }

    public void initListViewRestaurant() {

        List<Restaurant> listSort = new ArrayList<>();
        List<Restaurant> listRest = new ArrayList<>();

        setHasOptionsMenu(true);

        if (PositionManager.getInstance().getLocation() != null) {

            List<Restaurant> listRestaurants = RequestManager.getInstance().getSavedRestaurants();

            for (final Restaurant rest : listRestaurants) {

                // The coordinates stay at -1 when map_position lacks a part or is not a number;
                // for example, "10.5,20.25" gives x = 10.5 and y = 20.25.
                float x = -1, y = -1;
                try {

                    x = Float.valueOf(rest.map_position.split(",")[0]);
                    y = Float.valueOf(rest.map_position.split(",")[1]);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // distance is computed even when the position could not be parsed
                try {
                    // If getDistanceFrom throws, the exception is swallowed and rest.distance
                    // keeps whatever value it already had.
                    rest.distance = PositionManager.getInstance().getDistanceFrom(x, y);
                }
                catch (Exception e) {
                }
            }

            // Cleared first because the map is a field and persists across rebuilds.
            nearestRestaurantsByCity.clear();
            for (Restaurant rest : listRestaurants) {
                buildMinDistanceCity(rest);
            }

            nearestRestaurantsByCity = sortByValue(nearestRestaurantsByCity);
            // Every restaurant's city became a key above, so each restaurant lands in exactly one
            // group, and the groups follow the ascending distance of their nearest restaurant.
            for (String cityName : nearestRestaurantsByCity.keySet()) {
                List<Restaurant> listRestaurantsForCity = new ArrayList<>();
                for (Restaurant restaurant : listRestaurants) {
                    if (cityName.equals(restaurant.city.name)) {
                        listRestaurantsForCity.add(restaurant);
                    }
                }

                Collections.sort(listRestaurantsForCity, new Comparator<Restaurant>() {
                    @Override
                    public int compare(Restaurant r1, Restaurant r2) {
                        // Distances are compared in thousandths, truncated to int. For example,
                        // 1.2345 and 1.2341 both give 1234 and compare equal, and the stable sort
                        // then keeps their original order.
                        return (int) (r1.distance * 1000) - (int) (r2.distance * 1000);
                    }
                });
                listRest.addAll(listRestaurantsForCity);
            }
        } else {
            // Two passes are made: the first takes restaurants in the saved city and the second
            // those elsewhere, so each restaurant appears once. With no saved city, both passes
            // add nothing and the list stays empty.
            for (Restaurant restaurant : RequestManager.getInstance().getSavedRestaurants()) {
                String city = Settings.getCityName();

                if (city != null && city.equals(restaurant.city.name)) {
                    listSort.add(restaurant);
                }
            }

            for (Restaurant rest : RequestManager.getInstance().getSavedRestaurants()) {
                String city = Settings.getCityName();

                if (city == null)
                    continue;

                if (!city.equals(rest.city.name)) {
                    listSort.add(rest);
                }
            }

            listRest.addAll(listSort);
        }

        // A new adapter is built on each call and replaces the previous one along with its data.
        restaurantAdapter = new RestaurantAdapter(getActivity(), RestaurantAdapter.FROM_SCREEN.NONE);
        restaurantAdapter.addAll(listRest);
        listRestaurant.setAdapter(restaurantAdapter);
        listRestaurant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Restaurant item = restaurantAdapter.getItem(position);
                ActivityInfoRestaurant_.intent(getActivity()).extra("item", item).extra("backToBrands", false).start();
            }
        });

        // Ends the progress indicator that onResume shows for an empty cache; it is called on
        // every rebuild, whether or not the indicator was shown.
        Utils.hideProgress();
    }

    private void buildMinDistanceCity(Restaurant restaurant) {
        // Keeps the smallest distance per city. For distances 3.0 then 1.5 the entry becomes 1.5,
        // and a later 2.0 is ignored because 1.5 < 2.0; an equal distance just rewrites the same
        // value.
        if (nearestRestaurantsByCity.containsKey(restaurant.city.name) && (nearestRestaurantsByCity.get(restaurant.city.name) < restaurant.distance)) {
            return;
        }
        nearestRestaurantsByCity.put(restaurant.city.name, restaurant.distance);
    }

    private <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        // Sorts ascending by value; Collections.sort is stable, so ties keep the source map's
        // iteration order.
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // LinkedHashMap keeps the sorted order when keySet() is iterated later.
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Android throws when unregistering a receiver that is not registered, and that exception
        // is swallowed here; PositionManager.stop() follows it inside the same try.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            PositionManager.getInstance().stop();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        trackPage(AnalyticsPages.RESTAURANT_LIST);

        // Only an empty cache starts a fetch; otherwise the list keeps showing the restaurants
        // already saved.
        if (Utils.isEmpty(RequestManager.getInstance().getSavedRestaurants())) {
            Utils.showProgress(getActivity());
            refreshRestaurants();
        }
        try {
            // From here until onPause, each position change rebuilds the list.
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter(PositionManager.POSITION_CHANGED));
        } catch (Exception e) {
        }

    }

    @Background
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void refreshRestaurants() {
        // Runs on a background thread; the UI update is then queued through onRefreshRestaurants,
        // which is skipped if the view has been destroyed.
        RequestManager.getInstance().getRestaurants();
        onRefreshRestaurants();
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void onRefreshRestaurants() {
        initListViewRestaurant();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the card item on this screen before the parent prepares the menu.
        menu.findItem(R.id.card).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

}
