/*
 * Spinner adapter for cities. The closed spinner and its drop-down list both go through
 * getCustomView, which picks item_search_spinner or its drop-down layout and shows the city's
 * name. The resource id given to the constructor is passed to ArrayAdapter, but the views come
 * from those two layouts.
 */
package ru.quarorel.dpsorder.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.CityModel;

public class AdapterSearchSpinner extends ArrayAdapter<CityModel> {

    private Activity activity;

    public AdapterSearchSpinner(@NonNull Activity activity, int resource) {
        super(activity, resource);
        this.activity = activity;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent, boolean dropDown) {
        // Inflating the layout for the custom Spinner
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(
                dropDown
                        ? R.layout.item_search_spinner_drop_down
                        : R.layout.item_search_spinner, parent, false);

        // Declaring and Typecasting the textview in the inflated layout
        TextView tvLanguage = (TextView) layout.findViewById(R.id.text);
        // Getting the city and showing its name
        CityModel searchedCity = getItem(position);
        // A null city leaves the layout's default text in place.
        if (searchedCity != null) {
            tvLanguage.setText(searchedCity.name);
        }

        return layout;
    }
}
