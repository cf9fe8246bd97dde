/*
 * Shows saved bank cards as a masked number plus a payment-system logo chosen from the number's
 * first character. The delete handler passes the card's binding id to whichever host screen holds
 * the adapter: the profile pager's cards fragment, or the credit card activity.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ru.quarorel.dpsorder.ActivityCreditCard;
import ru.quarorel.dpsorder.ActivityProfile;
import ru.quarorel.dpsorder.ActivityProfile_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.FragmentProfileCards;
import ru.quarorel.dpsorder.model.CreditCard;

public class CreditCardAdapter extends ArrayAdapter<CreditCard> {
    final LayoutInflater mInflater;
    /**
     * The constructor's context is kept so that removeCard can test which activity hosts the list.
     */
    private final Context mContext;

    public CreditCardAdapter(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
        mContext = context;
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Rows are inflated against the parent without attaching, and child views are looked
            // up again on every bind because no holder is cached.
            v = mInflater.inflate(R.layout.credit_card_item, parent, false);
        }

        TextView creditCardNumber = (TextView) v.findViewById(R.id.credit_card_number);
        ImageView creditCardLogo = (ImageView) v.findViewById(R.id.credit_card_logo);
        ImageView delete = (ImageView) v.findViewById(R.id.delete);

        // The delete icon is hidden on every bind, so the click listener set below only takes
        // effect if the icon becomes visible.
        delete.setVisibility(View.GONE);

        final CreditCard item = getItem(position);
        if (item != null) {
            String pan = item.getMaskedPan();
            // A first character of 2 gives the Mir logo; 3, 5 or 6 gives Mastercard; 4 gives Visa;
            // any other gives no logo. For example, a number starting with 4 shows Visa, and one
            // starting with 1 shows nothing. An empty number also clears the logo.
            if (!TextUtils.isEmpty(pan)) {
                // Card system is picked by the first character of the masked number
                String firstDigit = pan.substring(0, 1);
                Drawable drawable = "2".equals(firstDigit)
                        ? mContext.getResources().getDrawable(R.drawable.ic_mir)
                        : "3".equals(firstDigit) || "5".equals(firstDigit) || "6".equals(firstDigit)
                        ? mContext.getResources().getDrawable(R.drawable.ic_mastercard)
                        : "4".equals(firstDigit)
                        ? mContext.getResources().getDrawable(R.drawable.ic_visa)
                        : null;
                creditCardLogo.setImageDrawable(drawable);
            } else {
                creditCardLogo.setImageDrawable(null);
            }
            creditCardNumber.setText(pan);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeCard(item.getBindingId());
                }
            });
        }


        return v;
    }

    /**
     * The two host checks are independent. On the profile screen, the fragment on the pager's
     * current page is cast to FragmentProfileCards and asked to remove the card. Any exception,
     * such as a failed cast, is caught and printed, so the card stays and no error reaches the UI.
     */
    private void removeCard(String bindingId) {
        try {
            if (mContext instanceof ActivityProfile) {
                FragmentProfileCards card = (FragmentProfileCards)
                        ((ActivityProfile_) mContext).getFragmentList()
                                .get(((ActivityProfile_) mContext).getPager().getCurrentItem());

                card.removeCard(bindingId);
            }

            if (mContext instanceof ActivityCreditCard) {
                ((ActivityCreditCard) mContext).removeCard(bindingId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
