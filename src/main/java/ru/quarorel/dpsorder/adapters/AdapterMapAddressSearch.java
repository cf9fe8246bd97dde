/*
 * Shows address search results as single text rows, each giving the street and building of a
 * CitySearch.Result, and reuses rows through a ViewHolder kept in the view's tag.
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
import ru.quarorel.dpsorder.server.model.CitySearch;

public class AdapterMapAddressSearch extends ArrayAdapter<CitySearch.Result> {

    Context context;
    LayoutInflater mInflater;

    public AdapterMapAddressSearch(@NonNull Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }

    static class ViewHolder {
        public TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // reuse views
        if (rowView == null) {
            viewHolder = new ViewHolder();
            // A row is inflated only when no recycled view is passed in; the holder is then
            // attached so later calls can skip findViewById.
            rowView = mInflater.inflate(R.layout.item_map_address_search, null, true);
            // configure view holder
            viewHolder.text = rowView.findViewById(R.id.text);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        CitySearch.Result row = getItem(position);
        // A null item leaves a recycled row showing the text it had before.
        if (row != null) {
            viewHolder.text.setText(row.getStreetAndBuilding());
        }


        return rowView;
    }

}
