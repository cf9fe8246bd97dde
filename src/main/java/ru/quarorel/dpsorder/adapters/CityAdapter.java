/*
 * Lists cities by name and shows a check mark on the row whose name exactly equals the stored
 * current city from Settings. Rows reuse a ViewHolder kept in the view's tag.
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
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.utils.Settings;

public class CityAdapter extends ArrayAdapter<CityModel> {

    final LayoutInflater mInflater;

    public CityAdapter(Context context) {
        super(context, 0);

        mInflater = LayoutInflater.from(getContext());
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();
            // The layout is inflated with a null root, so the attach flag has no effect and the
            // new view is returned unattached.
            convertView = mInflater.inflate(R.layout.item_city, null, true);
            holder.city_name = (TextView) convertView.findViewById(R.id.text);
            holder.check = convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CityModel item = getItem(position);
        if (item != null) {
            holder.city_name.setText(item.name);
            // Set check visible, if this city is current city
            String curCity = Settings.getCityName();
            // Visibility is set on every bind, so recycled rows drop stale checks. A null current
            // city leaves every row unchecked.
            holder.check.setVisibility((curCity != null && curCity.equals(item.name))
                    ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView city_name;
        View check;
    }
}
