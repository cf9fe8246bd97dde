/*
 * Lists street search results by their result name in item_streets rows, keeping the name text and
 * a check view in a ViewHolder held in the row's tag.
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

public class AdapterStreets extends ArrayAdapter<CitySearch.Result> {

    final LayoutInflater mInflater;


    public AdapterStreets(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }

    static class ViewHolder {
        TextView city_name;
        /**
         * The check view is cached in the holder, but getView never changes it.
         */
        View check;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // reuse views
        if (rowView == null) {
            viewHolder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_streets, null, true);
            // configure view holder
            viewHolder.city_name = rowView.findViewById(R.id.text_items);
            viewHolder.check = rowView.findViewById(R.id.check);
            // Only newly inflated rows get a holder, so the else branch expects every recycled row
            // to carry one.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // fill data
        CitySearch.Result item = getItem(position);
        // A null item leaves a recycled row's earlier name in place.
        if (item != null) {
            String name = item.getResultName();
            viewHolder.city_name.setText(name);
        }

        return rowView;
    }
}
