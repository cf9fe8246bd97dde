/*
 * Binds Cuisine items to rows inflated from item_brand, keeping the child views in a ViewHolder
 * stored as the row's tag so recycled rows skip findViewById. The host passes the body width, body
 * height and footer height through the setters. When the body height is non-zero and the adapter
 * holds two or three items, getView stretches each card to an equal share of the space above the
 * footer. Because rows are recycled, restore_card first puts back any sizes an earlier stretch
 * saved in the holder, so a reused row does not keep stretched sizes. Background and logo images
 * load through Glide from item paths appended to a fixed host.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.Cuisine;
import ru.quarorel.dpsorder.utils.Utils;

public class AdapterCuisine extends ArrayAdapter<Cuisine> {

    Context context;
    LayoutInflater mInflater;
    /**
     * Width in pixels that the logo width is taken from (60% of it) when a row is grown in
     * set_card_2or3.
     */
    private int bodyLayoutWidth = 0;
    /**
     * Zero means unknown, which turns off the two-or-three-card stretching in getView.
     */
    private int bodyLayoutHeight = 0;
    /**
     * Subtracted from the body height before that height is split among the cards.
     */
    private int footerHeight = 0;

    public AdapterCuisine(@NonNull Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }

    public void setBodyLayoutWidth(int bodyLayoutWidth) {
        this.bodyLayoutWidth = bodyLayoutWidth;
    }

    public void setBodyLayoutHeight(int bodyLayoutHeight) {
        this.bodyLayoutHeight = bodyLayoutHeight;
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    /**
     * Besides the cached views, it keeps the original card, row and logo sizes, plus flags
     * recording whether set_card_2or3 changed them, so restore_card can undo the change when the
     * row is reused.
     */
    static class ViewHolder {
        public ImageView image_bg;
        public ImageView logo;
        public TextView brand_name;
        public View layout_actions;
        public TextView events;
        public TextView actions;
        public TextView distance;
        public TextView delivery;
        public TextView hashtags;
        public TextView address_rest;
        public CardView card_view;
        public LinearLayout itemBrandLayout;
        public boolean cardStretched;
        public int cardHeight;
        public float cardWeight;
        public boolean rowGrown;
        public int rowHeight;
        public int logoHeight;
        public int logoWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // reuse views
        if (rowView == null) {
            viewHolder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_brand, null, true);
            // configure view holder
            viewHolder.image_bg = (ImageView) rowView.findViewById(R.id.image_bg);
            viewHolder.logo = (ImageView) rowView.findViewById(R.id.logo);
            viewHolder.brand_name = (TextView) rowView.findViewById(R.id.brand_name);
            viewHolder.layout_actions = (View) rowView.findViewById(R.id.layout_actions);
            viewHolder.distance = (TextView) rowView.findViewById(R.id.distance);
            viewHolder.delivery = (TextView) rowView.findViewById(R.id.delivery);
            viewHolder.hashtags = (TextView) rowView.findViewById(R.id.hashtags);
            viewHolder.address_rest = (TextView) rowView.findViewById(R.id.address_rest);
            viewHolder.card_view = rowView.findViewById(R.id.card_view);

            viewHolder.itemBrandLayout = (LinearLayout) rowView.findViewById(R.id.item_brand_layout);

            // The holder rides on the row as its tag, and the else branch relies on every
            // convertView having been built here.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // fill data

        Cuisine item = getItem(position);
        if (item != null) {

            // Undo any earlier stretch first, so sizes never compound across reuses and rows in
            // longer lists get their layout sizes back.
            restore_card(viewHolder);
            // Example: body height 1200, footer 200 and three items give each card a block of
            // (1200 - 200) / 3 = 333 pixels; with one or four items nothing is stretched.
            if(bodyLayoutHeight!=0 && ( getCount()==2 || getCount()==3 )) {
                set_card_2or3(viewHolder,(bodyLayoutHeight - footerHeight)/getCount() );
            }

            // Item paths are appended to the host as they are; while loading or on failure the
            // no_image drawable shows instead.
            Glide.with(getContext())
                    .load("https://shop.example" + item.getBackground())
                    .placeholder(AppCompatResources.getDrawable(getContext(), R.drawable.no_image))
                    .error(AppCompatResources.getDrawable(getContext(), R.drawable.no_image))
                    .dontAnimate()
                    .into(viewHolder.image_bg);

            viewHolder.logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(getContext())
                    .load("https://shop.example" + item.getLogo())
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .transform(new Utils.RoundedCornersTransform(getContext(), 5, 2))
                    .dontAnimate()
                    .into(viewHolder.logo);

            viewHolder.brand_name.setText(item.getName());

            // An empty or null label hides the delivery text rather than leaving a previous item's
            // label on a reused row.
            if(TextUtils.isEmpty(item.getLabel())) {
                viewHolder.delivery.setVisibility(View.GONE);
            } else {
                viewHolder.delivery.setText(item.getLabel());
                viewHolder.delivery.setVisibility(View.VISIBLE);
            }

            viewHolder.hashtags.setText(item.getDescription());

            // These three views are hidden for every item in this list.
            viewHolder.layout_actions.setVisibility(View.GONE);
            viewHolder.distance.setVisibility(View.GONE);
            viewHolder.address_rest.setVisibility(View.GONE);
        }

        // Runs even for a null item; devices below API 21 get square corners, others a 26 pixel
        // radius.
        if (Build.VERSION.SDK_INT < 21) {
            viewHolder.card_view.setRadius(0f);
        } else {
            viewHolder.card_view.setRadius(26f);
        }

        return rowView;
    }

    // Stretches the card to fill the list when only two or three brands are shown
    private void set_card_2or3(ViewHolder viewItem, int block_height) {

        LinearLayout.LayoutParams ddd = (LinearLayout.LayoutParams)viewItem.card_view.getLayoutParams();

        // ww estimates the height the card needs: its current layout height plus three hashtag
        // heights plus 35dp. Example: height 300, brand_hashtag 40 and 35dp = 105 give 525, so a
        // 600 block stretches the card and a 500 block leaves it.
        float ww = (ddd.height + getContext().getResources().getDimension(R.dimen.brand_hashtag)*3 + Utils.dpToPx(35)
        );

        if(ww < block_height) {
            // The original height and weight are saved only on the first stretch, so the saved
            // values stay the layout's own and not an already stretched 0 and 1.
            if (!viewItem.cardStretched) {
                viewItem.cardHeight = ddd.height;
                viewItem.cardWeight = ddd.weight;
                viewItem.cardStretched = true;
            }
            // Weight 1 with height 0 lets the card take the remaining space in its LinearLayout
            // parent.
            ddd.weight = 1;
            ddd.height = 0;
        }
        // The row itself grows only when the block is taller than the default brand height plus
        // 15dp.
        if(block_height > (getContext().getResources().getDimension(R.dimen.brand_default_height) + Utils.dpToPx(15)) ){ // DEF HEIGHT

            ViewGroup.LayoutParams logo_params = viewItem.logo.getLayoutParams();
            // As with the card, the original row and logo sizes are saved once, before the first
            // change.
            if (!viewItem.rowGrown) {
                viewItem.rowHeight = viewItem.itemBrandLayout.getLayoutParams().height;
                viewItem.logoHeight = logo_params.height;
                viewItem.logoWidth = logo_params.width;
                viewItem.rowGrown = true;
            }

            // The row becomes the whole block, and the logo takes 60% of it and 60% of
            // bodyLayoutWidth; for example, a 400 block and a 1000 width give a logo 240 high and
            // 600 wide.
            viewItem.itemBrandLayout.getLayoutParams().height = (int)(block_height);
            logo_params.height = (int)((block_height)*0.6f);
            logo_params.width = (int)((bodyLayoutWidth)*0.6f);
        }

    }

    // Puts back the sizes a row had before set_card_2or3 changed them
    private void restore_card(ViewHolder viewItem) {
        // Each part is restored only if its flag is set, and setLayoutParams is called so the view
        // lays out again with the old sizes.
        if (viewItem.cardStretched) {
            LinearLayout.LayoutParams ddd = (LinearLayout.LayoutParams) viewItem.card_view.getLayoutParams();
            ddd.weight = viewItem.cardWeight;
            ddd.height = viewItem.cardHeight;
            viewItem.card_view.setLayoutParams(ddd);
            viewItem.cardStretched = false;
        }
        if (viewItem.rowGrown) {
            ViewGroup.LayoutParams row_params = viewItem.itemBrandLayout.getLayoutParams();
            row_params.height = viewItem.rowHeight;
            viewItem.itemBrandLayout.setLayoutParams(row_params);
            ViewGroup.LayoutParams logo_params = viewItem.logo.getLayoutParams();
            logo_params.height = viewItem.logoHeight;
            logo_params.width = viewItem.logoWidth;
            viewItem.logo.setLayoutParams(logo_params);
            viewItem.rowGrown = false;
        }
    }

}
