/*
 * Feeds a two-level menu of categories to an expandable list. Headers come from the list, and each
 * header's children come from the map, keyed by the header object itself. Each group and child row
 * shows the category name and an icon that Glide loads from a relative path, with an empty path
 * giving a transparent image. Ids are plain positions and are reported as unstable.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.MenuCategory;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<MenuCategory> _listDataHeader; // header categories
    /**
     * Every header must have an entry here. Map.get returns null for an absent key, which makes
     * getChild and getChildrenCount throw when they dereference it.
     */
    private Map<MenuCategory, List<MenuCategory>> _listDataChild; // child categories of each header category

    public ExpandableListAdapter(Context context, List<MenuCategory> listDataHeader,
                                 Map<MenuCategory, List<MenuCategory>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the header first, then indexes into that header's child list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the position within the group, matching the unstable-id report below.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final MenuCategory cat = (MenuCategory) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated without a parent; reused rows keep their views, and the text
            // and image are rebound below.
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView txtTitle = (TextView) convertView.findViewById(R.id.text);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // A child with no icon path gets a transparent image and no placeholder. Otherwise the
        // icon is loaded at 300x300 with no_image as both placeholder and error image.
        if (TextUtils.isEmpty(cat.getIconSrc())) {
            Glide
                    .with(_context)
                    .load(android.R.color.transparent)
                    .dontAnimate()
                    .into(image);
        } else {
            Glide
                    .with(_context)
                    .load("https://shop.example" + cat.getIconSrc())
                    .override(300, 300)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .into(image);
        }
        txtTitle.setText(cat.getName());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final MenuCategory menuCategory = (MenuCategory) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView txtTitle = (TextView) convertView.findViewById(R.id.text);
        txtTitle.setText(menuCategory.getName());
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        // Group icons follow the same rule as children, but without a placeholder or error image
        // and without dontAnimate.
        if (TextUtils.isEmpty(menuCategory.getIconSrc())) {
            Glide
                    .with(_context)
                    .load(android.R.color.transparent)
                    .into(image);
        } else {
            Glide
                    .with(_context)
                    .load("https://shop.example" + menuCategory.getIconSrc())
                    .override(300, 300)
                    .into(image);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions rather than category identities, so they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so clicks on child rows reach the list's child click
        // listener.
        return true;
    }
}
