/*
 * Shows saved delivery addresses as one-line labels. An address with a non-empty name is shown by
 * that name; otherwise the label is built from its city, street, house, building and apartment.
 * Rows are recycled through convertView, and the label TextView is looked up on each bind.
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

public class HomeAdapter extends ArrayAdapter<ServerAddress> {
    final LayoutInflater mInflater;

    public HomeAdapter(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());

    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_delivery_item, parent, false);
        }

        TextView textView = convertView.findViewById(R.id.item_text);

        ServerAddress homeAddress = getItem(position);
        if (homeAddress != null) {
            if (TextUtils.isEmpty(homeAddress.getName())) {
                // Each part defaults to an empty string, so missing or empty fields simply drop
                // out of the label; the city name comes from a Settings lookup by city id.
                String city = "", street = "", house = "", corpus = "", apartment = "";
                if (!TextUtils.isEmpty(Settings.getCityNameByCityId(homeAddress.getCity())))
                    city = Settings.getCityNameByCityId(homeAddress.getCity());
                if (!TextUtils.isEmpty(homeAddress.getStreet()))
                    street = homeAddress.getStreet();
                if (!TextUtils.isEmpty(homeAddress.getHouse()))
                    house = homeAddress.getHouse();
                if (!TextUtils.isEmpty(homeAddress.getCorpus()))
                    corpus = homeAddress.getCorpus();
                if (!TextUtils.isEmpty(homeAddress.getApartment()))
                    apartment = homeAddress.getApartment();
                StringBuilder text = new StringBuilder();
                // Every part adds a trailing separator, so the result is trimmed and one final
                // comma removed. Example: city A, street B and house 5 give A, B, д.5, then A, B,
                // д.5 after trimming and comma removal. An apartment part ends with a space
                // instead, so after trimming the label ends in кв. and the number.
                text.append(TextUtils.isEmpty(city) ? "" : city + ", ")
                        .append(street.isEmpty() ? "" : street + ", ")
                        .append(house.isEmpty() ? "" : "д." + house + ", ")
                        .append(corpus.isEmpty() ? "" : "корп." + corpus + ", ")
                        .append(apartment.isEmpty() ? "" : "кв." + apartment + " ");
                textView.setText(text.toString().trim().replaceAll(",$", ""));

            } else {
                textView.setText(homeAddress.getName());
            }

        }
        return convertView;
    }


}
