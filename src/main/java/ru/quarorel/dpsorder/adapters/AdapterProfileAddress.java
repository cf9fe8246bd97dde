/*
 * Shows saved delivery addresses, one per row. A name given to the address is shown as it is;
 * otherwise a line is built from city, street, house, building and apartment, leaving out empty
 * parts. The row's TextView is looked up on every call rather than cached.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.Settings;

public class AdapterProfileAddress extends ArrayAdapter<ServerAddress> {

    final LayoutInflater mInflater;

    public AdapterProfileAddress(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the layout's own params are
            // kept.
            convertView = mInflater.inflate(R.layout.home_delivery_item, parent, false);
        }

        text = convertView.findViewById(R.id.item_text);

        ServerAddress item = getItem(position);

        if (item != null) {

            // Example: city Town, street Lenina, house 5, no building and apartment 12 give "Town,
            // Lenina, д.5, кв.12"; with no apartment the text ends in "д.5, ", which the trim and
            // comma check below cut to "Town, Lenina, д.5".
            if (TextUtils.isEmpty(item.getName())) {
                // The city name is looked up by id through Settings, and an empty or null result
                // becomes an empty string, as it does for every other part.
                String cityName = TextUtils.isEmpty(Settings.getCityNameByCityId(item.getCity())) ? "" : Settings.getCityNameByCityId(item.getCity());
                String street = TextUtils.isEmpty(item.getStreet()) ? "" : item.getStreet();
                String home = TextUtils.isEmpty(item.getHouse()) ? "" : item.getHouse();
                String bldg = TextUtils.isEmpty(item.getBuilding()) ? "" : item.getBuilding();
                String flat = TextUtils.isEmpty(item.getApartment()) ? "" : item.getApartment();

                String addrt = (TextUtils.isEmpty(cityName) ? "" : cityName + ", ") +
                        (street.isEmpty() ? "" : street + ", ") +
                        (home.isEmpty() ? "" : "д." + home + ", ") +
                        (bldg.isEmpty() ? "" : "корп." + bldg + ", ") +
                        (flat.isEmpty() ? "" : "кв." + flat + " ");

                // Removes the trailing space or separator left after the last part.
                addrt = addrt.trim();
                if (addrt.endsWith(",")) addrt = addrt.substring(0, addrt.length() - 1);

                text.setText(addrt);
            } else {
                text.setText(item.getName());
            }
        }


        return convertView;
    }

}
