/*
 * Lists brand names for a menu, one TextView per row from item_brand_menu, with the same tag-held
 * ViewHolder reuse as the other list adapters here.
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
import ru.quarorel.dpsorder.model.BrandItemModel;

public class AdapterMenuBrands extends ArrayAdapter<BrandItemModel> {

    final LayoutInflater mInflater;

    public AdapterMenuBrands(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }

    static class ViewHolder {
        public TextView text;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // reuse views
        if (rowView == null) {
            viewHolder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_brand_menu, null, true);
            // configure view holder
            viewHolder.text = rowView.findViewById(R.id.text);
            // Storing the holder as the tag lets the else branch fetch it from any recycled row.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        BrandItemModel item = getItem(position);
        // Only the name field is shown, and a null item keeps whatever text the reused row already
        // had.
        if (item != null) {
            viewHolder.text.setText(item.name);
        }
        return rowView;
    }
}
