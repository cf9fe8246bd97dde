/*
 * Binds Brand items into rows from the item_brand_old_design layout, caching child views in a
 * ViewHolder stored in the view tag. Callers set the list, header and footer heights. When the
 * list height is known and there are two or three brands, each background image is stretched to
 * share the space left between header and footer. Promotion badges and their tap handlers depend
 * on BuildConfig.BRAND_PROMOTIONS, and taps go to ActivityBrandOldDesign_ with 1 for actions and 2
 * for events. The promotion container's visibility and weight are set in shiftLogo, which runs
 * only once the logo load has finished, whether it succeeded or failed.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Locale;

import ru.quarorel.dpsorder.ActivityBrandOldDesign_;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.utils.Utils;

public class AdapterBrandOldDesign extends ArrayAdapter<Brand> {

    /**
     * These three heights feed the per-item height calculation in getView. A list height of zero
     * disables the stretching.
     */
    private int listHeaderHeight = 0;
    private int listHeight = 0;
    private int listFooterHeight = 0;
    /**
     * The inflater is created after the super constructor has set the context, so getContext() is
     * valid here.
     */
    final LayoutInflater mInflater = LayoutInflater.from(getContext());

    /**
     * No resource id is given to the base class because getView inflates the row layout itself.
     */
    public AdapterBrandOldDesign(Context context) {
        super(context, 0);
    }

    public int getListHeaderHeight() {
        return listHeaderHeight;
    }

    public int getListHeight() {
        return listHeight;
    }

    public int getListFooterHeight() {
        return listFooterHeight;
    }

    public void setListHeight(int listHeight) {
        this.listHeight = listHeight;
    }

    public void setListHeaderHeight(int listHeaderHeight) {
        this.listHeaderHeight = listHeaderHeight;
    }

    public void setListFooterHeight(int listFooterHeight) {
        this.listFooterHeight = listFooterHeight;
    }

    /**
     * Builds or reuses a row, then applies height, delivery flag, promotions, distance and images
     * for the brand at this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_brand_old_design, null, true);
            holder.image_bg = (ImageView) convertView.findViewById(R.id.image_bg);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.actions = (TextView) convertView.findViewById(R.id.actions);
            holder.splitter = convertView.findViewById(R.id.splitter);
            holder.events = (TextView) convertView.findViewById(R.id.events);
            holder.layout_actions = convertView.findViewById(R.id.layout_actions);
            holder.topSpace = (Space) convertView.findViewById(R.id.top_space);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.distance_la = convertView.findViewById(R.id.distance_la);
            holder.delivery = convertView.findViewById(R.id.delivery);
            holder.distanceSpace = convertView.findViewById(R.id.distance_space);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Brand brand = getItem(position);
        if (brand != null) {
            //настраиваем высоту
            if (listHeight != 0) {
                int listCount = getCount();
                if (holder.defaultHeight == null)
                    holder.defaultHeight = holder.image_bg.getLayoutParams().height;
                holder.image_bg.getLayoutParams().height = holder.defaultHeight;
                if (listCount == 2 || listCount == 3) {
                    int itemHeight = (listHeight - listHeaderHeight - listFooterHeight) / getCount();
                    if (itemHeight > getContext().getResources().getDimension(R.dimen.brand_default_height_old_design))
                        holder.image_bg.getLayoutParams().height = itemHeight;
                }
            }

            // getLabelActive() returns a Boolean, so the null check comes first to avoid a
            // null-unboxing exception. The flag shows only for brands with delivery and an active
            // label.
            if (brand.with_delivery && brand.getLabelActive() != null && brand.getLabelActive()){
                holder.delivery.setVisibility(View.VISIBLE);
            } else  {
                holder.delivery.setVisibility(View.GONE);
            }
            if (BuildConfig.BRAND_PROMOTIONS) {
                if (brand.promo_count != null) {
                    // Each badge shows only for a positive count. The server title is used when
                    // present; otherwise the text comes from Utils' name for that count.
                    if (brand.promo_count.actions > 0) {
                        holder.actions.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(brand.promo_count.action_title)){
                            holder.actions.setText(Utils.getActionName(brand.promo_count.actions));
                        } else {
                            holder.actions.setText(brand.promo_count.action_title);
                        }
                    } else {
                        holder.actions.setVisibility(View.GONE);
                    }
                    if (brand.promo_count.events > 0) {
                        holder.events.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(brand.promo_count.events_title)){
                            holder.events.setText(Utils.getEventName(brand.promo_count.events));
                        } else {
                            holder.events.setText(brand.promo_count.events_title);
                        }
                    } else {
                        holder.events.setVisibility(View.GONE);
                    }

                    // The product of the two counts is non-zero only when both are, so for example
                    // 2 and 3 show the splitter and 0 and 3 hide it.
                    holder.splitter.setVisibility(brand.promo_count.actions * brand.promo_count.events != 0 ? View.VISIBLE : View.GONE); //сплиттер нужен, только если есть и акции, и события

                }

                // The cast requires the host context to be ActivityBrandOldDesign_. The listener
                // is reset on each bind so the current position is reported.
                holder.events.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ActivityBrandOldDesign_) getContext()).onBrandEventActionClick(position, 2);
                    }
                });

                holder.actions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ActivityBrandOldDesign_) getContext()).onBrandEventActionClick(position, 1);
                    }
                });
            }
            // Unknown distance (-1) uses INVISIBLE rather than GONE, so the row keeps its spacing.
            // A positive value is shown as, for example, "1,3 км"; zero shows an empty field.
            if (brand.distance != -1) {
                holder.topSpace.setVisibility(View.VISIBLE);
                holder.distance_la.setVisibility(View.VISIBLE);
                if (brand.distance > 0) {
                    String distance =
                            String.format(new Locale("ru","RU"),"%.1f км", brand.distance);
                    holder.distance.setText(distance);
                } else {
                    holder.distance.setText("");
                }
            } else {
                holder.distance_la.setVisibility(View.INVISIBLE);
                holder.topSpace.setVisibility(View.INVISIBLE);
            }

            // Without animation, recycled rows show the new brand's background at once, with
            // no_image as placeholder and error image.
            Glide.with(getContext())
                    .load(brand.image)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .into(holder.image_bg);

            final ViewHolder finalHolder = holder;
            Glide.with(getContext())
                    .load(brand.logo)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                            shiftLogo(brand, finalHolder);
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                            shiftLogo(brand, finalHolder);
                            return false;
                        }
                    })
                    .into(holder.logo);
        }
        return convertView;
    }

    /**
     * Shows the promotion container and the distance spacer when promotions are enabled and either
     * count is non-zero, giving the container weight 1 and vertical centering. Otherwise both are
     * GONE and the weight is 0. The params are set back so the new weight takes effect.
     */
    private void shiftLogo(Brand brand, ViewHolder holder) {
        final LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) holder.layout_actions.getLayoutParams();
        if (BuildConfig.BRAND_PROMOTIONS && brand.promo_count != null &&
                (brand.promo_count.events != 0 || brand.promo_count.actions != 0)) {
            holder.layout_actions.setVisibility(View.VISIBLE);
            holder.distanceSpace.setVisibility(View.VISIBLE);
            layoutParams.weight = 1.0f;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        } else {
            holder.layout_actions.setVisibility(View.GONE);
            holder.distanceSpace.setVisibility(View.GONE);
            layoutParams.weight = 0.0f;
        }

        holder.layout_actions.setLayoutParams(layoutParams);
    }

    /**
     * Cached child views of one row. defaultHeight stays null until the image's XML height has
     * been captured.
     */
    static class ViewHolder {
        public ImageView image_bg;
        public ImageView logo;
        public TextView distance;
        public TextView actions;
        public View splitter;
        public TextView events;
        public View delivery;
        public View layout_actions;
        public View distance_la;
        public Space topSpace;
        public View distanceSpace;
        public Integer defaultHeight;
    }
}
