/*
 * Supplies restaurant rows and city headers for a StickyListHeaders list, filled through
 * ArrayAdapter's own add methods. Each row shows the name and, when positive, a formatted
 * distance. The name is coloured by whether the restaurant supports the mode given as FROM_SCREEN.
 * Rows whose city names hash alike share a header id, and their header shows the city name.
 * addAllRestaurantItem appends one extra entry whose name and city come from the
 * feedback_all_restaurants strings.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.City;
import ru.quarorel.dpsorder.server.model.Restaurant;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RestaurantAdapter extends ArrayAdapter<Restaurant> implements StickyListHeadersAdapter {
    /**
     * Must not be null, since the switch in getView throws NullPointerException on a null enum.
     */
    private FROM_SCREEN fromScreen;

    public RestaurantAdapter(@NonNull Context context, @NonNull FROM_SCREEN fromScreen) {
        // -1 is passed as the layout resource; getView and getHeaderView inflate their own layouts
        // instead.
        super(context, -1);
        this.fromScreen = fromScreen;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // A new row caches its two text views in a ViewHolder tag, and a recycled row gets them
        // back from that tag.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.restaurant_item, parent, false);
            holder.restaurant_name = rowView.findViewById(R.id.restaurant_name);
            holder.distance = rowView.findViewById(R.id.distance);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }


        // Get item
        Restaurant restaurant = getItem(position);

        if (restaurant != null) {
            holder.restaurant_name.setText(restaurant.name);

            // Get distance
            float distance = restaurant.distance;

            // Set distance string
            if (distance > 0) {
                String distance_str = getContext().getString(R.string.distance, distance);
                holder.distance.setText(distance_str);
            } else {
                // A zero or negative distance clears the text, so a recycled row shows no old
                // value.
                holder.distance.setText("");
            }

            int color_enable = R.color.restaurant_distance;

            // In BOOKING the colour follows is_booking and in CARRY_OUT it follows is_pickup, so
            // in CARRY_OUT is_pickup 2 gives style_text and 0 gives restaurant_distance; NONE
            // gives style_text to every row.
            switch (fromScreen) {
                case BOOKING:
                    color_enable = restaurant.is_booking ? R.color.style_text : R.color.restaurant_distance;
                    break;
                case CARRY_OUT:
                    color_enable = (restaurant.is_pickup != 0) ? R.color.style_text : R.color.restaurant_distance;
                    break;
                default:
                    color_enable = R.color.style_text;
                    break;
            }
            // The colour is set on every bind, so a recycled row never keeps the previous
            // restaurant's colour.
            holder.restaurant_name.setTextColor(getContext().getResources().getColor(color_enable));

        }
        return rowView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.title_restaurant, parent, false);
            holder.text = convertView.findViewById(R.id.header_restaurant);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // set header text as the restaurant's city name
        Restaurant item = getItem(position);
        // With no city the header text is cleared so a recycled view shows nothing stale.
        if (item != null && item.city != null) {
            holder.text.setText(item.city.name);
        } else {
            holder.text.setText("");
        }

        return convertView;
    }

    /**
     * The City is built from 0, the feedback_all_restaurants_title text and null; that title is
     * both this entry's header text and the source of its header id, and add appends the entry at
     * the end.
     */
    public void addAllRestaurantItem() {
        Restaurant r = new Restaurant();
        r.name = getContext().getResources().getString(R.string.feedback_all_restaurants, getContext().getResources().getString(R.string.app_name));
        City c = new City(0, getContext().getResources().getString(R.string.feedback_all_restaurants_title), null);
        r.city = c;
        add(r);
    }

    @Override
    public long getHeaderId(int position) {
        // headers are grouped by city, so the city name's hash serves as the header ID
        Restaurant item = getItem(position);
        if (item != null && item.city != null) {
            // Rows with city names A, A, B give ids hash(A), hash(A), hash(B), so the list draws
            // two headers; rows without a city get 0 and a blank header, and different names with
            // equal hashes would share an id.
            return item.city.name.hashCode();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they change whenever items shift.
        return position;
    }

    class ViewHolder {
        TextView restaurant_name;
        TextView distance;
    }

    private class HeaderViewHolder {
        TextView text;
    }

    public enum FROM_SCREEN {
        BOOKING,
        CARRY_OUT,
        NONE
    }
}
