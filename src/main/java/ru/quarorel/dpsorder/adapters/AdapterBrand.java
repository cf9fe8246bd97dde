/*
 * Binds Brand items into list cards built from item_brand, reusing each row's views through a
 * ViewHolder kept in the view tag. Callers give the list body and footer heights through the
 * setters. When the body height is set and the list holds two or three brands, each card is
 * stretched to share that space. Promotion badges appear only when BuildConfig.BRAND_PROMOTIONS is
 * on. After layout their widths are evened out through getCorrectWidthForPromotion, whose running
 * maximum in currentMaxPromotionWidth is shared by all rows. A tap on a badge sends the row
 * position to the host ActivityBrand or ActivityCuisine, with 1 for actions and 2 for events.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

import ru.quarorel.dpsorder.ActivityBrand;
import ru.quarorel.dpsorder.ActivityCuisine;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.TypeSearch;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * Оборобка списка брендов
 */
public class AdapterBrand extends ArrayAdapter<Brand> {

    List<Brand> brands;
    Context context;
    Typeface neue;
    //высота для конкретного результата переданного
    private int bodyLayoutHeight = 0;
    /**
     * Subtracted from bodyLayoutHeight before the remaining height is split among the cards.
     */
    private int footerHeight = 0;
    /**
     * Field initializers run after the super constructor has stored the context, so getContext()
     * is already valid here.
     */
    LayoutInflater mInflater = LayoutInflater.from(getContext());
    private String empty;
    /**
     * Widest promotion badge seen so far across all rows. It only grows, so every badge is sized
     * to the largest one measured.
     */
    private int currentMaxPromotionWidth = 0;

    /**
     * No resource id is given to the base class because getView inflates item_brand itself.
     */
    public AdapterBrand(@NonNull Context context) {
        super(context,0);
    }


    /**
     * Zero, the initial value, turns off the stretching of cards in getView.
     */
    public void setBodyLayoutHeight(int bodyLayoutHeight) {
        this.bodyLayoutHeight = bodyLayoutHeight;
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    /**
     * Builds or reuses a row, then resets every view from the brand at this position. Each view's
     * state is set on both branches because a recycled row still carries the previous brand's
     * visibility and text.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated once and its child views are looked up once. The holder is stored
        // in the tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_brand, null, true);
            holder.image_bg = (ImageView) convertView.findViewById(R.id.image_bg);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.actions = (TextView) convertView.findViewById(R.id.actions);
            holder.splitter = convertView.findViewById(R.id.splitter);
            holder.events = (TextView) convertView.findViewById(R.id.events);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.delivery = (TextView) convertView.findViewById(R.id.delivery);
            holder.hashtags = (TextView) convertView.findViewById(R.id.hashtags);
            holder.layout_actions = convertView.findViewById(R.id.layout_actions);
            holder.brand_name = (TextView) convertView.findViewById(R.id.brand_name);
            holder.address_rest = (TextView) convertView.findViewById(R.id.address_rest);
            holder.card_view = (CardView) convertView.findViewById(R.id.card_view);
            holder.itemBrandLayout = (LinearLayout) convertView.findViewById(R.id.item_brand_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Brand brand = getItem(position);
        if (brand != null) {
            //настраиваем высоту
            if (bodyLayoutHeight != 0) {
                int listCount = getCount();
                // The XML height is captured on the first bind and restored on every bind. Without
                // this, a row recycled from a stretched card would keep the stretched height.
                if (holder.defaultHeight == null)
                    holder.defaultHeight = holder.itemBrandLayout.getLayoutParams().height;
                holder.itemBrandLayout.getLayoutParams().height = holder.defaultHeight;
                // Only two or three items are stretched. For example, a body of 1200, a footer of
                // 150 and 3 items give 350 per card. That value is applied only if it exceeds the
                // brand_default_height dimension in pixels; otherwise the XML height stays.
                if (listCount == 2 || listCount == 3) {
                    int itemHeight = (bodyLayoutHeight - footerHeight) / getCount();
                    if (itemHeight > getContext().getResources().getDimension(R.dimen.brand_default_height))
                        holder.itemBrandLayout.getLayoutParams().height = itemHeight;
                }
            }

            // The delivery label is hidden when the brand has no label text, whether null or
            // empty.
            if (TextUtils.isEmpty(brand.label)) {
                holder.delivery.setVisibility(View.GONE);
            } else {
                holder.delivery.setVisibility(View.VISIBLE);
                holder.delivery.setText(brand.label);
            }


            // Type names are joined with ", ", so types A and B become "A, B". The row is hidden
            // when the list is null or empty.
            if (brand.types == null || brand.types.size() == 0) {
                holder.hashtags.setVisibility(View.GONE);
            } else {
                StringBuilder sbTypes = new StringBuilder();
                // The counter only keeps the separator off the first name.
                int i = 0;
                for (TypeSearch type : brand.types){
                    if (i != 0){
                        sbTypes.append(", ");
                    }
                    i++;
                    sbTypes.append(type.name);
                }
                holder.hashtags.setText(sbTypes.toString());
                holder.hashtags.setVisibility(View.VISIBLE);
            }

            // The actions badge needs the feature flag and a positive count. A server title is
            // preferred, and Utils.getActionName(count) is the fallback.
            if (BuildConfig.BRAND_PROMOTIONS && brand.promo_count != null && brand.promo_count.actions > 0) {
                holder.actions.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(brand.promo_count.action_title)){
                    holder.actions.setText(Utils.getActionName(brand.promo_count.actions));
                } else {
                    holder.actions.setText(brand.promo_count.action_title);
                }
            } else {
                holder.actions.setVisibility(View.GONE);
            }
            if (BuildConfig.BRAND_PROMOTIONS && brand.promo_count != null && brand.promo_count.events > 0) {
                holder.events.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(brand.promo_count.events_title)){
                    holder.events.setText(Utils.getEventName(brand.promo_count.events));
                } else {
                    holder.events.setText(brand.promo_count.events_title);
                }
            } else {
                holder.events.setVisibility(View.GONE);
            }

            // The splitter sits between the two badges, so it is shown only when both counts are
            // positive.
            if (BuildConfig.BRAND_PROMOTIONS && brand.promo_count != null && brand.promo_count.actions > 0 && brand.promo_count.events > 0) {
                holder.splitter.setVisibility(View.VISIBLE);
            } else {
                holder.splitter.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.layout_actions.getLayoutParams();
            // With promotions, the badge container takes weight 1 and is centered vertically.
            // Without them, it gets weight 0 and GONE, so it takes no room in the row.
            if (BuildConfig.BRAND_PROMOTIONS && brand.promo_count != null && (brand.promo_count.events != 0 || brand.promo_count.actions != 0)) {
                holder.layout_actions.setVisibility(View.VISIBLE);
                layoutParams.weight = 1.0f;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            } else {
                holder.layout_actions.setVisibility(View.GONE);
                layoutParams.weight = 0.0f;
            }
            // The changed params are set back so the container is laid out again with the new
            // weight.
            holder.layout_actions.setLayoutParams(layoutParams);
            if (BuildConfig.BRAND_PROMOTIONS) {
                // Once the badges are laid out, each one takes the widest width seen so far. Each
                // listener removes itself after its first call, but a new pair is added on every
                // bind.
                holder.actions.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                holder.actions.setWidth(getCorrectWidthForPromotion(holder));
                                holder.actions.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                holder.events.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                holder.events.setWidth(getCorrectWidthForPromotion(holder));
                                holder.events.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                // Listeners are replaced on every bind so a recycled row reports its current
                // position. Clicks do nothing unless the context is ActivityBrand or
                // ActivityCuisine.
                holder.events.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getContext() instanceof ActivityBrand) {
                            ((ActivityBrand) getContext()).onBrandEventActionClick(position, 2);
                        } else if (getContext() instanceof ActivityCuisine) {
                            ((ActivityCuisine) getContext()).onBrandEventActionClick(position, 2);
                        }
                    }
                });
                holder.actions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getContext() instanceof ActivityBrand) {
                            ((ActivityBrand) getContext()).onBrandEventActionClick(position, 1);
                        } else if (getContext() instanceof ActivityCuisine) {
                            ((ActivityCuisine) getContext()).onBrandEventActionClick(position, 1);
                        }
                    }
                });
            }

            holder.brand_name.setText(brand.name);

            // A distance of -1 hides the field. Zero shows it empty. A positive value is formatted
            // with one decimal in the Russian locale, so 1.26 becomes "1,3 км, ", whose trailing
            // comma runs into the address text.
            if (brand.distance != -1) {
                holder.distance.setVisibility(View.VISIBLE);

                if (brand.distance > 0) {

                    String distance =
                            String.format(new Locale("ru","RU"), "%.1f км, ", brand.distance);

                    holder.distance.setText(distance);
                } else {
                    holder.distance.setText("");
                }
            } else {
                holder.distance.setVisibility(View.GONE);
            }
            // Only the first restaurant's address is shown. brand.restaurants is dereferenced
            // without a null check, so it must not be null.
            if (!brand.restaurants.isEmpty()) {
                holder.address_rest.setText(brand.restaurants.get(0).address);
            } else {
                holder.address_rest.setText("");
            }

            //параметры карточки
            if (Build.VERSION.SDK_INT<21){
                holder.card_view.setRadius(0.0f);
            } else {
                holder.card_view.setRadius(26.0f); //закругленность
            }

            // dontAnimate makes a recycled row swap images at once instead of cross-fading from
            // the previous brand's picture.
            Glide.with(getContext())
                    .load(brand.image)
                    .placeholder(AppCompatResources.getDrawable(getContext(),R.drawable.no_image))
                    .error(AppCompatResources.getDrawable(getContext(),R.drawable.no_image))
                    .dontAnimate()
                    .into(holder.image_bg);


            // The logo is loaded like the background but passed through
            // Utils.RoundedCornersTransform with the arguments 5 and 2.
            Glide.with(getContext())
                    .load(brand.logo)
                    .transform(new Utils.RoundedCornersTransform(getContext(), 5, 2))
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .into(holder.logo);
        }
        return convertView;
    }

    /**
     * Returns the larger of this row's two badge widths, or a wider width seen in an earlier row.
     * For example, widths 120 and 90 give 120; a later row at 100 and 80 still gets 120.
     */
    private int getCorrectWidthForPromotion(ViewHolder holder) {
        int max = Math.max(holder.actions.getWidth(), holder.events.getWidth());
        if (max > currentMaxPromotionWidth) {
            currentMaxPromotionWidth = max;
        }
        return currentMaxPromotionWidth;
    }

    /**
     * Caches one row's child views. defaultHeight is an Integer so that null can mean the XML
     * height has not been captured yet.
     */
    static class ViewHolder {
        public ImageView image_bg;
        public ImageView logo;
        public TextView brand_name;
        public TextView address_rest;
        public TextView distance;
        public TextView actions;
        public View splitter;
        public TextView events;
        public CardView card_view;
        public TextView delivery;
        public TextView hashtags;
        public LinearLayout itemBrandLayout;
        public View layout_actions;
        public View distance_la;
        public Integer defaultHeight;
    }
}
