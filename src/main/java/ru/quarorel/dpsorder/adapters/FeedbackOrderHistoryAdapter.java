/*
 * Binds order-history entries to rows of a sticky-header list where the user picks an order, and
 * hands the chosen order back to the host activity. getView inflates or recycles a row. It fills
 * the row with up to four product pictures, the total, the item names and the order number, and
 * sends clicks on the row or its price area to actionByClick. actionByClick formats the order date
 * and calls sendResult on the adapter's context, which it casts to the feedback-history activity.
 * getHeaderId groups adjacent rows by calendar day, and getHeaderView prints that day above each
 * group.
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

import ru.quarorel.dpsorder.ActivityFeedbackOrderHistory_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FeedbackOrderHistoryAdapter extends ArrayAdapter<HistoryModel> implements StickyListHeadersAdapter {

    final LayoutInflater mInflater;
    /**
     * Kept so actionByClick can cast it to the host activity; it is the same object ArrayAdapter
     * returns from getContext.
     */
    private final Context mContext;

    public FeedbackOrderHistoryAdapter(Context context) {
        // Passes 0 as the layout resource because getView inflates its own rows; the adapter
        // starts with no items.
        super(context, 0);
        mContext = context;
        mInflater = LayoutInflater.from(getContext());
    }


    /**
     * Builds or reuses a row and binds it to the item at position. The holder caches child-view
     * lookups, so a recycled row skips findViewById entirely.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final ViewHolder holder;
        View view;
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children are looked up into a new holder kept as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // No parent is passed, so the inflated root is returned as the row itself and the
            // attach flag has no effect.
            view = mInflater.inflate(R.layout.item_history, null, true);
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

            // The button text is the same on every row, so it is set once at inflation and
            // recycled rows keep it.
            holder.textViewIntoBasket = ((TextView) holder.price_and_basket.findViewById(R.id.textViewIntoBasket));
            holder.textViewIntoBasket.setText(R.string.choose);

            holder.rowView = view;
            view.setTag(holder);
        } else {
            // A recycled row carries the holder that was created when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        final HistoryModel item = getItem(position);

        // When getItem yields null the row is returned without rebinding, so a recycled view keeps
        // what it last showed.
        if (item != null) {
            // Listeners are replaced on every bind, because a recycled row would otherwise act on
            // the item it showed before; the row and the price area both lead to actionByClick.
            holder.price_and_basket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionByClick(item);
                }
            });


            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionByClick(item);
                }
            });

            // Collects, in order, the items whose parent menu item has a stored image path;
            // TextUtils.isEmpty treats a null path like an empty one. Example: items A, B and C
            // where only B has no path give [A, C], which selects the two-picture layout.
            List<HistoryItem> itemsWithImage = new ArrayList<>();

            for (HistoryItem historyItem1 : item.getOrderItemOptions()) {
                if (!TextUtils.isEmpty(RealmManager.getInstance().getMenuItemImage(historyItem1.getItemOption().getParentItem()))) {
                    itemsWithImage.add(historyItem1);
                }
            }

            // Pick the image layout matching the number of items that have an image (up to four)
            switch (itemsWithImage.size()) {
                // Every branch sets all four layouts, because a recycled row may still be showing
                // the layout for a different picture count.
                case 0:
                    holder.case1.setVisibility(View.VISIBLE);
                    holder.case2.setVisibility(View.GONE);
                    holder.case3.setVisibility(View.GONE);
                    holder.case4.setVisibility(View.GONE);
                    // No item has a picture, so the single slot loads the placeholder drawable
                    // itself.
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

                    // The URL is a fixed base address followed by the stored path. The placeholder
                    // shows while loading, the same drawable replaces a failed load, and
                    // dontAnimate shows the result without a transition.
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

                // Four or more pictured items land here and only the first four are shown; six
                // items, for example, fill the slots with items 0 to 3.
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

            // Text fields are rebound on every bind, so a recycled row shows none of its previous
            // order's values.
            holder.price.setText(String.valueOf(Utils.doubleToFormattedString(item.getTotal())));
            holder.name_orders.setText(item.getNames());
            // The order id is inserted into the localized order_number pattern by String.format in
            // the default locale.
            holder.order_number.setText(String.format(getContext().getResources().getString(R.string.order_number), item.getId()));
        }
        return view;
    }

    /**
     * Formats the order date as a two-digit day, the full month name in Russian and a four-digit
     * year, then passes it with the order id to the activity's sendResult. The adapter must be
     * created with that activity as its context, otherwise the cast throws ClassCastException.
     */
    private void actionByClick(HistoryModel item) {
        Locale locale = new Locale("ru", "RU");
        // Five M letters make Joda print the month as full text rather than a number or an
        // abbreviation.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMMMM yyyy");
        // The DateTime constructor places the stored date in the default time zone, so the printed
        // day is the day in that zone.
        String date = fmt.withLocale(locale).print(new DateTime(item.getDate()));
        ((ActivityFeedbackOrderHistory_) mContext).sendResult(item.getId(), date);
    }

    /**
     * Builds or reuses the header view and sets its text to the date of the item at position,
     * using the same holder-in-tag pattern as getView.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // The header is inflated against the parent without attaching, so the size parameters
            // in the layout file apply.
            view = LayoutInflater.from(getContext()).inflate(R.layout.title, parent, false);
            holder.text = (TextView) view.findViewById(R.id.header);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            view = convertView;
        }

        // Uses the same locale and pattern as actionByClick, so the header text matches the date
        // sent to the activity.
        Locale locale = new Locale("ru", "RU");
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMMMM yyyy");
        final HistoryModel item = getItem(position);
        // A null item leaves a reused header with its previous text.
        if (item != null) {
            holder.text.setText(fmt.withLocale(locale).print(new DateTime(item.getDate())));
        }
        // Set on every call so a reused header stays partly transparent.
        view.setAlpha(0.75f);
        return view;
    }

    /**
     * StickyListHeaders draws one header for each run of adjacent positions with the same id. The
     * id combines the year and the day of the year, so the list must be ordered by date for each
     * day to form one run. 0 is returned only when the item is missing.
     */
    @Override
    public long getHeaderId(int position) {

        final HistoryModel item = getItem(position);
        if (item != null) {
            // Day of year never exceeds 366, so year times 1000 plus it gives distinct ids that
            // grow with the date; day 366 of one year stays below day 1 of the next, since 366 is
            // less than 1000 + 1.
            DateTime date = new DateTime(item.getDate());
            return date.getYear() * 1000L + date.getDayOfYear();
        }
        return 0;
    }

    /**
     * Caches a row's child views for binding. caseN is the layout with N picture slots, and case4
     * also serves orders with more than four pictured items.
     */
    static class ViewHolder {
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
        TextView textViewIntoBasket;
        View price_and_basket;
    }

    /**
     * Holds the header's single text view so reused headers skip the lookup.
     */
    private class HeaderViewHolder {
        TextView text;
    }

}
