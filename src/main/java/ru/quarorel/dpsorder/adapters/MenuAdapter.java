/*
 * Renders the navigation drawer entries plus one blank row at the end, and highlights the selected
 * entry. While binding the MENU entry it also reshapes its own list. A card entry is inserted
 * right after MENU when the loyalty card build flag is on and a non-anonymous user has an API key,
 * and it is removed when that no longer holds. A promo code entry follows the card when the
 * referral flag is on and the stored account reports success. cardId and promoCodeId cache those
 * entries' indexes and are recomputed by initDynamicIds after each change.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.MenuModel;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.utils.FragmentOfMenu;
import ru.quarorel.dpsorder.utils.Settings;

public class MenuAdapter extends ArrayAdapter<MenuModel> {
    /**
     * Index passed to selectPosition; -1 highlights nothing.
     */
    private int SelectedPosition = -1;
    /**
     * Index of the card entry, or -1 when absent; it is valid only right after initDynamicIds.
     */
    private int cardId;
    /**
     * Index of the promo code entry, or -1 when absent, kept current the same way as cardId.
     */
    private int promoCodeId;

    public MenuAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_menu, parent, false);
        }

        TextView text = convertView.findViewById(R.id.text);
        ImageView image = convertView.findViewById(R.id.image);
        // The blank trailing row clears its text and image, since a recycled view may still show
        // an earlier entry's icon.
        if (position == getCount() - 1) {
            text.setText(" ");
            image.setImageBitmap(null);
        } else {
            MenuModel item = getItem(position);
            // In multibrand or multikitchen builds the stored selection is one greater than the
            // row index, so selection 3 highlights row 2; other builds compare the two directly.
            if (BuildConfig.MULTIBRAND || BuildConfig.MULTIKITCHEN) {
                if (SelectedPosition == position + 1) {
                    text.setTextColor(getContext().getResources().getColor(R.color.menu_drawer_current_position));
                } else {
                    text.setTextColor(getContext().getResources().getColor(R.color.style_text));
                }
            } else {
                if (SelectedPosition == position) {
                    text.setTextColor(getContext().getResources().getColor(R.color.menu_drawer_current_position));
                } else {
                    text.setTextColor(getContext().getResources().getColor(R.color.style_text));
                }
            }
            if (item != null) {
                text.setText(item.name);
                image.setImageResource(item.image);
                // Indexes are recomputed before use because earlier binds may have inserted or
                // removed entries and shifted them.
                initDynamicIds();
                if (item.fragment == FragmentOfMenu.PROFILE && BuildConfig.REGISTRATION && !TextUtils.isEmpty(Settings.getApiKey()) && !Settings.isAnonymous())
                    text.setText(R.string.side_menu_profile);
                if (item.fragment == FragmentOfMenu.MENU) {
                    if (cardId == -1) {
                        if (BuildConfig.LOYALTY_CARD && !TextUtils.isEmpty(Settings.getApiKey()) && !Settings.isAnonymous()) {
                            // The card goes directly below the MENU entry, and initDynamicIds runs
                            // again so the promo code check below sees the new card index.
                            cardId = position + 1;
                            insert(new MenuModel(getContext().getString(R.string.side_menu_card), R.drawable.ic_my_card, FragmentOfMenu.CARD), cardId);
                            initDynamicIds();
                        }
                        // A promo entry is added when missing and otherwise checked for removal;
                        // setPromocodeFragmentIfNecessary only inserts when a card entry exists.
                        if (promoCodeId == -1)
                            setPromocodeFragmentIfNecessary();
                        else
                            removePromocodeFragmentIfNecessary();

                    } else {
                        if (!BuildConfig.LOYALTY_CARD || TextUtils.isEmpty(Settings.getApiKey()) || Settings.isAnonymous()) {
                            // The card is dropped once the flag, API key or anonymous check fails,
                            // and the promo code check that follows then sees cardId -1 and
                            // removes an existing promo entry as well.
                            remove(getItem(cardId));
                            initDynamicIds();
                            if (promoCodeId == -1)
                                setPromocodeFragmentIfNecessary();
                            else
                                removePromocodeFragmentIfNecessary();
                        } else {
                            if (promoCodeId == -1)
                                setPromocodeFragmentIfNecessary();
                            else
                                removePromocodeFragmentIfNecessary();
                        }
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Stores the highlighted index and asks the list to redraw so the row colors update.
     */
    public void selectPosition(int position) {
        SelectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Inserts the promo code entry directly below the card, only when a card entry exists, the
     * referral flag is on and the stored account is present with success set.
     */
    private void setPromocodeFragmentIfNecessary() {
        Account account = Settings.getAccount();
        if (cardId != -1 && BuildConfig.REFERRAL_PROGRAM && account != null && account.success) {
            insert(new MenuModel(getContext().getString(R.string.promocode), R.drawable.ic_promo, FragmentOfMenu.PROMOCODE), cardId + 1);
            initDynamicIds();
        }
    }

    /**
     * Removes the entry at promoCodeId whenever any condition for adding it fails; callers only
     * reach it with promoCodeId set.
     */
    private void removePromocodeFragmentIfNecessary() {
        Account account = Settings.getAccount();
        if (cardId == -1 || !BuildConfig.REFERRAL_PROGRAM || account == null || !account.success) {
            remove(getItem(promoCodeId));
            initDynamicIds();
        }
    }

    /**
     * Scans only the real entries, stopping before the blank trailing row, and records the last
     * CARD and last PROMOCODE index found; either stays -1 when absent.
     */
    private void initDynamicIds() {
        cardId = -1;
        promoCodeId = -1;
        for (int i = 0; i < getCount() - 1; i++) {
            MenuModel item = getItem(i);
            if (item != null)
                switch (item.fragment) {
                    case CARD:
                        cardId = i;
                        break;
                    case PROMOCODE:
                        promoCodeId = i;
                        break;
                }
        }
    }

    /**
     * One extra slot for the blank trailing row, which has no backing MenuModel.
     */
    @Override
    public int getCount() {
        return super.getCount() + 1;
    }
}
