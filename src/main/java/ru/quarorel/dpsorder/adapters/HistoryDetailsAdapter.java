/*
 * Lists the items of one past order, one row per order item, plus a trailing row with the order
 * total. The constructor keeps the order model, whose total, ingredient list and cooking-option
 * list are read while rows are bound; the item rows themselves come from the adapter's underlying
 * list. getView reuses inflated rows through a ViewHolder tag. It fills in the name, count and
 * price, an image loaded with Glide using paths from the local menu store, the chosen cooking
 * option, and nested ingredient rows built by getIngredientView. Tapping an item's price block
 * passes the order and that item to Utils.showAddHistoryItemDialog.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import ru.quarorel.dpsorder.BaseDPSOrderActivity;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.HistoryIngredient;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * Positions 0 to n-1 map to the n history items added to the adapter, and position n is the total
 * row created by the overridden getCount.
 */
public class HistoryDetailsAdapter extends ArrayAdapter<HistoryItem> {

    final LayoutInflater mInflater;
    /**
     * Order whose total, ingredients and cooking options are read during binding; it is not the
     * source of the row items themselves.
     */
    private HistoryModel mItem;

    public HistoryDetailsAdapter(Context context, HistoryModel item) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
        mItem = item;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; getIngredientView reuses this
     * holder type but fills only the name, price and price container.
     */
    static class ViewHolder {
        TextView pizzaName;
        TextView pizzaPrice;
        TextView pizzaPriceRuble;
        LinearLayout quantityPrice;
        LinearLayout holderName;
        LinearLayout addIngredients;
        TextView variants_text;
        ImageView image;
        TextView pizzaSize;
        LinearLayout additionalInfoHolder;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder stored as the view tag; otherwise the tag from an
        // earlier bind is reused.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_history_details, null, false);
            holder.pizzaName = convertView.findViewById(R.id.pizzaName);
            holder.pizzaPrice = convertView.findViewById(R.id.pizzaPrice);
            holder.quantityPrice = convertView.findViewById(R.id.quantityPrice);
            holder.pizzaPriceRuble = convertView.findViewById(R.id.pizzaPriceRuble);
            holder.holderName = convertView.findViewById(R.id.holderName);
            holder.image = convertView.findViewById(R.id.image);
            holder.addIngredients = convertView.findViewById(R.id.addIngridients);
            holder.variants_text = convertView.findViewById(R.id.variants_text);
            holder.pizzaSize = convertView.findViewById(R.id.pizzaSize);
            holder.additionalInfoHolder = convertView.findViewById(R.id.additional_info_holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Ingredient rows are appended with addView on every bind, so a recycled row must drop
            // its old ones first or they would pile up under the wrong item.
            if (holder.addIngredients.getChildCount() > 0)
                holder.addIngredients.removeAllViews();
        }
        // The extra last row shows the order total
        if (position == getCount() - 1) {
            // This branch never calls getItem, since the total row has no backing item and the
            // underlying list has no entry at that index. Example: with three items getCount is 4,
            // and position 3 lands here.
            holder.image.setVisibility(View.GONE);
            holder.addIngredients.setVisibility(View.GONE);
            holder.holderName.setVisibility(View.INVISIBLE);
            holder.pizzaName.setText("");
            holder.pizzaPrice.setText(String.valueOf(Utils.doubleToFormattedString(mItem.getTotal())));
            holder.pizzaPrice.setTextColor(getContext().getResources().getColor(android.R.color.white));
            holder.pizzaPriceRuble.setTextColor(getContext().getResources().getColor(android.R.color.white));
            holder.quantityPrice.setBackgroundResource(R.drawable.quad_add_address);
            holder.pizzaSize.setText("");
            // The listener is cleared so a recycled item row no longer opens the dialog for its
            // former item when the total is tapped.
            holder.quantityPrice.setOnClickListener(null);
            holder.variants_text.setVisibility(View.GONE);
            holder.additionalInfoHolder.setVisibility(View.GONE);
        } else {

            final HistoryItem item = getItem(position);
            if (item != null) {

                // Visibility, colors and background are set again because the row may be a
                // recycled total row where they were hidden or recolored.
                holder.image.setVisibility(View.VISIBLE);
                holder.addIngredients.setVisibility(View.VISIBLE);
                holder.holderName.setVisibility(View.VISIBLE);
                holder.pizzaName.setText(item.getItemOption().getParentName());
                holder.pizzaPrice.setText(getContext().getString(R.string.count_price_format, item.getCount(), Utils.doubleToFormattedString(item.getItemOption().getPrice())));
                holder.pizzaPrice.setTextColor(getContext().getResources().getColor(R.color.style_text));
                holder.pizzaPriceRuble.setTextColor(getContext().getResources().getColor(R.color.conventional_unit));
                holder.quantityPrice.setBackgroundResource(R.drawable.quad_yellow_white_rounded);
                holder.pizzaSize.setText(item.getItemOption().getDescription());
                // The image path comes from the menu item itself; when that is empty, the image of
                // the item's menu category is used instead. The category lookup only happens if
                // the menu item exists in the local store.
                MenuCategoryItem menuItem = RealmManager.getInstance().getMenuItem(item.getItemOption().getParentItem());
                String itemImage = RealmManager.getInstance().getMenuItemImage(item.getItemOption().getParentItem());
                String categoryImage = menuItem != null
                        ? RealmManager.getInstance().getMenuCategoryImage(menuItem.getParentMenu())
                        : null;
                // Glide shows no_image while loading and when the request fails, and dontAnimate
                // turns off the transition animation.
                Glide.with(getContext())
                        .load("https://shop.example" + (!TextUtils.isEmpty(itemImage) ? itemImage : categoryImage))
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .dontAnimate()
                        .into(holder.image);
                holder.quantityPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast requires the adapter's context to be a BaseDPSOrderActivity;
                        // any other context throws ClassCastException on tap.
                        Utils.showAddHistoryItemDialog((BaseDPSOrderActivity) getContext(), mItem, item);
                    }
                });
                // Ingredients are attached only when the order carries an ingredient list, and
                // showIngredientsFromModel then keeps just the entries tied to this row's item id.
                if (!Utils.isEmpty(mItem.getOrderIngredients())) {
                    showIngredientsFromModel(holder, item);
                } else {
                    if (!Utils.isEmpty(mItem.getOrderIngredients())) {
                        showIngredientsFromHistoryItem(holder, item);
                    }
                }
                // The option label starts hidden. It is shown only when the locally stored menu
                // item has a cooking option whose id equals the item's chosen option; with several
                // matches the last one's name stays.
                holder.variants_text.setVisibility(View.GONE);
                if (!Utils.isEmpty(mItem.getOrderItemOptions())) {
                    MenuCategoryItem item2 = RealmManager.getInstance().getMenuItem(item.getItemOption().getParentItem());
                    if (item2 != null && item2.getCookingOptions() != null) {
                        for (MenuItemCookingOption option : item2.getCookingOptions()) {
                            if (option.getId() == item.getCookingOption()) {
                                holder.variants_text.setVisibility(View.VISIBLE);
                                holder.variants_text.setText(getContext().getString(R.string.brackets, option.getName()));
                            }
                        }
                    }
                }
                // The extra info block is shown only when the item option has a non-empty
                // description, the same text placed in pizzaSize.
                if (TextUtils.isEmpty(item.getItemOption().getDescription())) {
                    holder.additionalInfoHolder.setVisibility(View.GONE);
                } else {
                    holder.additionalInfoHolder.setVisibility(View.VISIBLE);
                }

            }
        }
        return convertView;
    }

    /**
     * Filters the order-wide ingredient list down to entries whose order item equals this item's
     * id, adding one nested row per match in list order.
     */
    private void showIngredientsFromModel(ViewHolder holder, HistoryItem item) {
        for (HistoryIngredient ingredient : mItem.getOrderIngredients()) {
            if (ingredient.getOrderItem().equals(item.getId())) {
                View view = getIngredientView(ingredient, item);
                holder.addIngredients.addView(view);
            }
        }
    }

    /**
     * Adds a nested row for every ingredient of the order, without matching it to the item.
     */
    private void showIngredientsFromHistoryItem(ViewHolder holder, HistoryItem item) {
        for (HistoryIngredient ingredient : mItem.getOrderIngredients()) {
            View view = getIngredientView(ingredient, item);
            holder.addIngredients.addView(view);
        }
    }

    /**
     * Inflates a fresh ingredient row on each call, with no recycling; the name gets a leading
     * dash and the price container a transparent background.
     */
    private View getIngredientView(HistoryIngredient ingredient, HistoryItem item) {
        ViewHolder holder = new ViewHolder();
        View convertView = mInflater.inflate(R.layout.item_history_ingredient, null, false);
        holder.pizzaName = convertView.findViewById(R.id.pizzaName);
        holder.pizzaPrice = convertView.findViewById(R.id.pizzaPrice);
        holder.quantityPrice = convertView.findViewById(R.id.quantityPrice);
        convertView.setTag(holder);
        holder.quantityPrice.setBackgroundResource(android.R.color.transparent);
        String ingridientName = "- " + ingredient.getItemIngredient().getName();
        holder.pizzaName.setText(ingridientName);
        holder.pizzaPrice.setText(String.valueOf(Utils.doubleToFormattedString(ingredient.getItemIngredient().getPrice())));
        // The formatted unit price just written is read back and combined with the item's count
        // through count_price_format, so the ingredient follows the same count-and-price pattern
        // as its parent. Example: count 2 and a price formatted as 50 pass 2 and 50 to the format.
        holder.pizzaPrice.setText(getContext().getString(R.string.count_price_format, item.getCount(), holder.pizzaPrice.getText()));
        return convertView;
    }

    @Nullable
    @Override
    public HistoryItem getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Adds one slot beyond the stored items for the total row, so an empty order still shows a
     * single total row.
     */
    @Override
    public int getCount() {
        return super.getCount() + 1;
    }
}
