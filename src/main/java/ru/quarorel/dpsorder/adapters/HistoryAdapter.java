/*
 * Shows the user's past orders as rows in a sticky-header list grouped by day. getView inflates or
 * recycles a row and fills it with a status label, up to four product pictures, the total, the
 * item names and the order number. Tapping the price area opens a dialog through Utils for that
 * order id. Tapping anywhere else on the row starts the history-details activity with the same id.
 * getHeaderId gives every order placed on the same calendar day the same id, and getHeaderView
 * prints that day above each group.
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.dpsorder.ActivityHistoryDetails_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HistoryAdapter extends ArrayAdapter<HistoryModel> implements StickyListHeadersAdapter {

    final LayoutInflater mInflater;

    public HistoryAdapter(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }


    /**
     * Builds or reuses a row for the item at position. The holder stored as the view's tag avoids
     * repeated findViewById calls on recycled rows.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // With nothing to recycle, the row layout is inflated and every child view is looked up
        // once into a fresh holder.
        if (convertView == null) {
            holder = new ViewHolder();
            // Without a parent, the inflated root becomes the row and the attach argument is
            // ignored.
            view = mInflater.inflate(R.layout.item_history, null, true);
            // The status views exist only in this adapter's holder and are driven by the status
            // switch further down.
            holder.statusLayout = ((LinearLayout) view.findViewById(R.id.statusLayout));
            holder.status = ((TextView)view.findViewById(R.id.status));
            holder.name_orders = (TextView) view.findViewById(R.id.name_orders);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.order_number = (TextView) view.findViewById(R.id.order_number);
            holder.into_basket = (LinearLayout) view.findViewById(R.id.into_busket);
            holder.imageContainer = view.findViewById(R.id.imageConteiner);
            holder.case1 = view.findViewById(R.id.case1);
            holder.case2 = view.findViewById(R.id.case2);
            holder.case3 = view.findViewById(R.id.case3);
            holder.case4 = view.findViewById(R.id.case4);
            holder.imageCase1 = view.findViewById(R.id.imageCase1);
            holder.image1Case2 = view.findViewById(R.id.image1Case2);
            holder.image2Case2 = view.findViewById(R.id.image2Case2);
            holder.image1Case3 = view.findViewById(R.id.image1Case3);
            holder.image2Case3 = view.findViewById(R.id.image2Case3);
            holder.image3Case3 = view.findViewById(R.id.image3Case3);
            holder.image1Case4 = view.findViewById(R.id.image1Case4);
            holder.image2Case4 = view.findViewById(R.id.image2Case4);
            holder.image3Case4 = view.findViewById(R.id.image3Case4);
            holder.image4Case4 = view.findViewById(R.id.image4Case4);
            holder.price_and_basket = view.findViewById(R.id.price_and_basket);

            holder.rowView = view;
            view.setTag(holder);
        } else {
            // A recycled row already carries the holder made at its first inflation.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        final HistoryModel item = getItem(position);

        // A null item returns the row untouched, so a recycled view keeps its last content.
        if (item != null) {
            // Both listeners are set again on each bind so they capture the current item; a
            // recycled row would otherwise open the order it showed before.
            holder.price_and_basket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Only the order id is handed over; the dialog shown by Utils works from that
                   // id alone.
                   Utils.showAddHistoryOrderDialog(getContext(), item.getId());
                }
            });


            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the details screen through the activity's intent builder, carrying the
                    // order id as itemId.
                    ActivityHistoryDetails_.intent(getContext()).itemId(item.getId()).start();
                }
            });

            // Statuses 1, 2 and 3 each show a label with its own text and color, and any other
            // value hides the status area. Because every branch sets visibility, a recycled row
            // never keeps a stale label; status 2, for example, shows in_delivery in the
            // status_in_delivery color.
            switch (item.getStatus()) {
                case 1:
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    holder.status.setText(R.string.confirmed);
                    holder.status.setTextColor(getContext().getResources().getColor(R.color.status_confirmed));
                    break;
                case 2:
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    holder.status.setText(R.string.in_delivery);
                    holder.status.setTextColor(getContext().getResources().getColor(R.color.status_in_delivery));
                    break;
                case 3:
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    holder.status.setText(R.string.completed);
                    holder.status.setTextColor(getContext().getResources().getColor(R.color.status_completed));
                    break;

                default:
                    holder.statusLayout.setVisibility(View.GONE);
                    break;
            }

            // Keeps the order's items whose parent menu item has a non-empty stored image path, in
            // their original order; a null path counts as empty. If two of five items have paths,
            // the list has two entries and the two-picture layout is used.
            List<HistoryItem> itemsWithImage = new ArrayList<>();

            for (HistoryItem historyItem1 : item.getOrderItemOptions()) {
                if (!TextUtils.isEmpty(RealmManager.getInstance().getMenuItemImage(historyItem1.getItemOption().getParentItem()))) {
                    itemsWithImage.add(historyItem1);
                }
            }

            // Pick the image layout matching the number of items that have an image (up to four)
            switch (itemsWithImage.size()) {
                // Each branch sets all four layouts, since a recycled row may still show the
                // layout for a different count.
                case 0:
                    holder.case1.setVisibility(View.VISIBLE);
                    holder.case2.setVisibility(View.GONE);
                    holder.case3.setVisibility(View.GONE);
                    holder.case4.setVisibility(View.GONE);
                    // With no pictured item, the one slot receives the placeholder drawable
                    // directly.
                    Glide.with(getContext())
                            .load(R.drawable.no_image)
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.imageCase1);
                    break;

                case 1:

                    holder.case1.setVisibility(View.VISIBLE);
                    holder.case2.setVisibility(View.GONE);
                    holder.case3.setVisibility(View.GONE);
                    holder.case4.setVisibility(View.GONE);

                    // Each URL joins a fixed base address with the stored path. The placeholder
                    // covers loading, the same drawable covers failure, and dontAnimate skips the
                    // transition when the picture arrives.
                    Glide.with(getContext())
                            .load("https://shop.example" + RealmManager.getInstance().getMenuItemImage(itemsWithImage.get(0).getItemOption().getParentItem()))
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.imageCase1);
                    break;
                case 2:
                    holder.case1.setVisibility(View.GONE);
                    holder.case2.setVisibility(View.VISIBLE);
                    holder.case3.setVisibility(View.GONE);
                    holder.case4.setVisibility(View.GONE);
                    Glide.with(getContext())
                            .load("https://shop.example" + RealmManager.getInstance().getMenuItemImage(itemsWithImage.get(0).getItemOption().getParentItem()))
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image1Case2);

                    Glide.with(getContext())
                            .load("https://shop.example" + RealmManager.getInstance().getMenuItemImage(itemsWithImage.get(1).getItemOption().getParentItem()))
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image2Case2);
                    break;
                case 3:
                    holder.case1.setVisibility(View.GONE);
                    holder.case2.setVisibility(View.GONE);
                    holder.case3.setVisibility(View.VISIBLE);
                    holder.case4.setVisibility(View.GONE);
                    Glide.with(getContext())
                            .load("https://shop.example" + RealmManager.getInstance().getMenuItemImage(itemsWithImage.get(0).getItemOption().getParentItem()))
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image1Case3);

                    Glide.with(getContext())
                            .load("https://shop.example" + RealmManager.getInstance().getMenuItemImage(itemsWithImage.get(1).getItemOption().getParentItem()))
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image2Case3);

                    Glide.with(getContext())
                            .load("https://shop.example" + RealmManager.getInstance().getMenuItemImage(itemsWithImage.get(2).getItemOption().getParentItem()))
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image3Case3);
                    break;

                // Covers four or more pictured items; only the first four are loaded, so extra
                // items get no slot.
                default:
                    holder.case1.setVisibility(View.GONE);
                    holder.case2.setVisibility(View.GONE);
                    holder.case3.setVisibility(View.GONE);
                    holder.case4.setVisibility(View.VISIBLE);
                    Glide.with(getContext())
                            .load("https://shop.example" + RealmManager.getInstance().getMenuItemImage(itemsWithImage.get(0).getItemOption().getParentItem()))
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image1Case4);

                    Glide.with(getContext())
                            .load("https://shop.example" + RealmManager.getInstance().getMenuItemImage(itemsWithImage.get(1).getItemOption().getParentItem()))
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image2Case4);

                    Glide.with(getContext())
                            .load("https://shop.example" + RealmManager.getInstance().getMenuItemImage(itemsWithImage.get(2).getItemOption().getParentItem()))
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image3Case4);

                    Glide.with(getContext())
                            .load("https://shop.example" + RealmManager.getInstance().getMenuItemImage(itemsWithImage.get(3).getItemOption().getParentItem()))
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image4Case4);
            }

            // Price, names and number are rewritten on every bind, so nothing from a recycled
            // row's previous order remains.
            holder.price.setText(Utils.doubleToFormattedString(item.getTotal()));
            holder.name_orders.setText(item.getNames());
            // String.format fills the localized order_number pattern with the id using the default
            // locale.
            holder.order_number.setText(String.format(getContext().getResources().getString(R.string.order_number), item.getId()));
        }
        return view;
    }

    /**
     * Builds or reuses a header view and sets its text to the date of the item at position.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // Inflated against the parent without attaching, so the header layout's own size
            // parameters are kept.
            view = LayoutInflater.from(getContext()).inflate(R.layout.title, parent, false);
            holder.text = (TextView) view.findViewById(R.id.header);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            view = convertView;
        }

        // Joda prints a two-digit day, the month as full Russian text (five M letters) and a
        // four-digit year.
        Locale locale = new Locale("ru", "RU");
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMMMM yyyy");
        final HistoryModel item = getItem(position);
        if (item != null) {
            // The stored date is placed in the default time zone, so the header shows the day in
            // that zone; a null item leaves the previous text.
            holder.text.setText(fmt.withLocale(locale).print(new DateTime(item.getDate())));
        }
        // Applied on each call so reused headers keep the same partial transparency.
        view.setAlpha(0.75f);
        return view;
    }

    /**
     * Adjacent positions with the same id share one header. The year and the day of the year are
     * combined, so the list must be sorted by date for each day to appear as one group. 0 is returned
     * only for a missing item.
     */
    @Override
    public long getHeaderId(int position) {

        final HistoryModel item = getItem(position);
        if (item != null) {
            // Day of year is at most 366, so year times 1000 plus that day is unique per day and
            // rises with the date. The last day of one year, at offset 366, still sorts below the
            // first day of the next, at offset 1001.
            DateTime date = new DateTime(item.getDate());
            return date.getYear() * 1000L + date.getDayOfYear();
        }
        return 0;
    }

    /**
     * Caches a row's child views for binding. caseN is the layout with N picture slots, and case4
     * is also used when more than four items have pictures.
     */
    static class ViewHolder {
        LinearLayout statusLayout;
        TextView name_orders, price, order_number;
        LinearLayout into_basket;
        LinearLayout imageContainer;
        LinearLayout case1;
        ImageView imageCase1;
        LinearLayout case2;
        ImageView image1Case2;
        ImageView image2Case2;
        LinearLayout case3;
        ImageView image1Case3;
        ImageView image2Case3;
        ImageView image3Case3;
        LinearLayout case4;
        ImageView image1Case4;
        ImageView image2Case4;
        ImageView image3Case4;
        ImageView image4Case4;
        View rowView;
        TextView status;
        View price_and_basket;
    }

    /**
     * Keeps the header's text view so a reused header needs no lookup.
     */
    private class HeaderViewHolder {
        TextView text;
    }

}
