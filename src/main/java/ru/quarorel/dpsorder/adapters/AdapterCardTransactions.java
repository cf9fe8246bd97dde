/*
 * Shows loyalty card transactions as rows with a title, date, amount paid and bonus change. All
 * instances back onto one static list, and the constructor clears it, so a new adapter empties the
 * rows of any existing one. getView chooses the title from the transaction's source code and looks
 * up the restaurant through the RequestManager singleton. It reformats check_date for display and
 * converts the price and bonus from hundredths before formatting.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.LoyaltyCardTransaction;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Utils;

public class AdapterCardTransactions extends ArrayAdapter<LoyaltyCardTransaction> {

    /**
     * This list is handed to ArrayAdapter, which works on it directly, so adding items to or
     * clearing the adapter changes this shared static list.
     */
    private static final List<LoyaltyCardTransaction> transactions = new ArrayList<>();


    /**
     * Clearing after super drops entries left by any earlier adapter, since the list outlives
     * instances.
     */
    public AdapterCardTransactions(final Context context) {
        super(context, R.layout.transaction_layout, transactions);
        transactions.clear();
    }

    @Override
    @NonNull
    public View getView(final int position, View view, @NonNull final ViewGroup parent) {
        final LoyaltyCardTransaction transaction = getItem(position);
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.transaction_layout, parent, false);
        }
        // A fresh holder is filled on every call and never stored in the tag, so findViewById runs
        // for each bind.
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.restaurantName = (TextView) view.findViewById(R.id.restaurant_name);
        viewHolder.transactionDate = (TextView) view.findViewById(R.id.transaction_date);
        viewHolder.price = (TextView) view.findViewById(R.id.price);
        viewHolder.bonusDelta = (TextView) view.findViewById(R.id.bonus_delta);
        if (transaction != null) {
            RequestManager instance = RequestManager.getInstance();
            // Returns null when the restaurant cannot be resolved, which source 0 handles by
            // hiding the name.
            final Restaurant restaurant = instance.getRestaurantForTransaction(transaction.restaurant);

            // Source 0 shows the restaurant name, or hides it with INVISIBLE to keep row height.
            // Source 1 picks add or remove by bonus sign, so zero counts as add. Source 2 uses
            // total_sum > 0, so zero counts as remove. Source 3 has one fixed title. Any other
            // value leaves the title as it was.
            switch (transaction.source) {
                case 0:
                    if (restaurant != null) {
                        viewHolder.restaurantName.setText(restaurant.name);
                        viewHolder.restaurantName.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.restaurantName.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    if (transaction.bonus >= 0) {
                        viewHolder.restaurantName.setText(R.string.transaction_delivery_add_title);
                    } else {
                        viewHolder.restaurantName.setText(R.string.transaction_delivery_remove_title);
                    }
                    viewHolder.restaurantName.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if (transaction.total_sum > 0) {
                        viewHolder.restaurantName.setText(R.string.transaction_manual_add_title);
                    } else {
                        viewHolder.restaurantName.setText(R.string.transaction_manual_remove_title);
                    }
                    viewHolder.restaurantName.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.restaurantName.setText(R.string.transaction_action_title);
                    viewHolder.restaurantName.setVisibility(View.VISIBLE);
                    break;
            }

            // The trailing Z is matched as a literal, so no offset is read from the string. The
            // text is then reformatted as day.month.year hours:minutes. A check_date that does not
            // fit the pattern makes Joda throw IllegalArgumentException.
            final DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
            final Locale locRU = new Locale("ru", "RU");
            final DateTime parsedDateTime = fmt.withLocale(locRU).parseDateTime(transaction.check_date);
            final Calendar calendar = parsedDateTime.toCalendar(Locale.US);
            final String date = String.format(locRU,"%1$td.%1$tm.%1$tY %1$tH:%1$tM", calendar);
            viewHolder.transactionDate.setText(date);

            // The price is stored in hundredths, so 12345 becomes 123.45 before formatting and the
            // short currency suffix.
            final double transactionSum = (double) transaction.price / 100;
            final String price = Utils.doubleToFormattedString(transactionSum)
                    + this.getContext().getString(R.string.cost_suffix_short);
            viewHolder.price.setText(price);

            // The bonus is also in hundredths, so 250 becomes 2.5. Values of zero or more get a
            // "+" prefix and one color. Negative values keep their formatted text and get the
            // other color.
            final double transactionBonuses = transaction.bonus / 100.0;
            viewHolder.bonusDelta.setText(Utils.doubleToFormattedString(transactionBonuses));
            if (transaction.bonus >= 0) {
                final StringBuilder builder = new StringBuilder();
                builder.append("+").append(viewHolder.bonusDelta.getText());
                viewHolder.bonusDelta.setText(builder);
                viewHolder.bonusDelta.setTextColor(Color.parseColor("#008955"));
            } else {
                viewHolder.bonusDelta.setTextColor(Color.parseColor("#E11C1E"));
            }
        }
        return view;
    }

    class ViewHolder {
        TextView restaurantName;
        TextView transactionDate;
        TextView price;
        TextView bonusDelta;
    }
}
