/*
 * Backs the basket screen's list. It reads its rows straight from the BasketModel singleton
 * instead of ArrayAdapter's own storage, and looks up menu names, images, options and ingredients
 * in RealmManager on every bind. Only one row at a time can show the plus/minus counter in place
 * of its price; that row is held in addPricePosition. Each counter interaction stamps a fresh
 * token into mSearchID and schedules a 3-second auto-hide, and only the timer holding the latest
 * token collapses the counter. Every notifyDataSetChanged also re-sorts and re-prices the basket
 * and updates the host activity's buttons.
 */
package ru.quarorel.dpsorder.adapters;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SwipeLayout;

import java.util.UUID;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityBasket_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductIngredientModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

public class BasketAdapter extends ArrayAdapter<BasketProductModel> {

    /**
     * Created once from the adapter's context and reused whenever a new row has to be inflated.
     */
    private final LayoutInflater mInflater;

    /**
     * Position of the row whose counter panel is expanded; -1 means no row. A single int holds it,
     * so expanding one row implicitly collapses any other.
     */
    private int addPricePosition = -1;
    /**
     * Token of the most recently scheduled auto-hide. onContainerClick replaces it with a new
     * random UUID string, so older pending timers find a mismatch in hideCounter and do nothing.
     */
    private String mSearchID = "";

    public BasketAdapter(@NonNull Context context) {
        // Resource id 0 is passed because getView inflates its own layout, and the inherited
        // backing list stays unused since getItem and getCount read BasketModel.
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }

    /**
     * Binds one basket row in several steps: it reuses or builds the holder, toggles the counter
     * panel by addPricePosition, fills the name, image, option, price and ingredients, then wires
     * listeners that change BasketModel and refresh the list.
     */
    @SuppressLint("InflateParams")
    @Override
    public @NonNull View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated with a null parent, which is why InflateParams is suppressed. Its
        // child views are looked up once and cached in the tag, and recycled rows take the cached
        // holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.basket_item, null, false);
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            holder.bottomWrapper = (LinearLayout) convertView.findViewById(R.id.bottom_wrapper);
            holder.removeItem = (ImageButton) convertView.findViewById(R.id.remove);

            holder.countLayoutIngridients = (LinearLayout) convertView.findViewById(R.id.countLayoutIngridients);
            holder.quantityPrice = (LinearLayout) convertView.findViewById(R.id.quantityPrice);

            holder.addIngridients = (LinearLayout) convertView.findViewById(R.id.addIngridients);
            holder.additionalInfoHolder = (LinearLayout) convertView.findViewById(R.id.additional_info_holder);
            holder.plus = (TextView) convertView.findViewById(R.id.plus);
            holder.minus = (TextView) convertView.findViewById(R.id.minus);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.variants_text = (TextView) convertView.findViewById(R.id.variants_text);

            holder.pizzaName = (TextView) convertView.findViewById(R.id.pizzaName);
            holder.pizzaPrice = (TextView) convertView.findViewById(R.id.pizzaPrice);
            holder.pizzaSize = (TextView) convertView.findViewById(R.id.pizzaSize);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.action_holder = convertView.findViewById(R.id.action_holder);
            holder.rowView = convertView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The swipe setup runs on every bind, recycled rows included, so the delete wrapper is
        // pulled out from the right edge.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.bottomWrapper);

        // The expanded row slides its counter in, and every other row hides it, which also resets
        // recycled views that were expanded at an earlier position.
        if (addPricePosition == position) {
            holder.countLayoutIngridients.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(300).playOn(holder.countLayoutIngridients);
        } else
            holder.countLayoutIngridients.setVisibility(View.GONE);

        final BasketProductModel item = getItem(position);
        if (item != null) {
            // The menu item is looked up by id on each bind. If it is missing, the name is cleared
            // and the image view keeps whatever it last showed.
            final MenuCategoryItem menuItem = RealmManager.getInstance().getMenuItem(item.getMenuItemId());
            if (menuItem != null) {
                holder.pizzaName.setText(menuItem.getName());

                // The image source is picked in order: the item's own path, then the image of its
                // parent menu category, then a transparent load showing the no_image placeholder.
                // Paths are relative and are appended to a fixed host prefix.
                if (TextUtils.isEmpty(menuItem.getSrc())) {
                    final String mcImage = RealmManager.getInstance().getMenuCategoryImage(menuItem.getParentMenu());

                    if (TextUtils.isEmpty(mcImage)) {
                        Glide.with(getContext())
                                .load(android.R.color.transparent)
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(holder.image);
                    } else {
                        Glide.with(getContext())
                                .load("https://shop.example" + mcImage)
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(holder.image);
                    }
                } else {
                    // On medium- and high-density screens the item image is resized to 100x100
                    // pixels, while other densities load it without an override.
                    int displayDensity = getContext().getResources().getDisplayMetrics().densityDpi;
                    if (displayDensity == DisplayMetrics.DENSITY_MEDIUM || displayDensity == DisplayMetrics.DENSITY_HIGH) {
                        Glide.with(getContext())
                                .load("https://shop.example" + menuItem.getSrc())
                                .override(100, 100)
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(holder.image);
                    } else {
                        Glide.with(getContext())
                                .load("https://shop.example" + menuItem.getSrc())
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(holder.image);

                    }
                }
            } else {
                holder.pizzaName.setText("");
            }

            // The cooking option name appears, wrapped by the brackets string, only when the id is
            // set and Realm finds the option; otherwise the label is hidden.
            if (item.getCookingOptionId() != null) {
                MenuItemCookingOption menuItemCookingOption = RealmManager.getInstance().getMenuItemCookingOption(item.getCookingOptionId());
                if (menuItemCookingOption != null) {
                    holder.variants_text.setText(getContext().getString(R.string.brackets,
                            menuItemCookingOption.getName()));
                    holder.variants_text.setVisibility(View.VISIBLE);
                } else {
                    holder.variants_text.setVisibility(View.GONE);
                }
            } else {
                holder.variants_text.setVisibility(View.GONE);
            }

            // Deleting hands the position captured at bind time to the activity, which performs
            // the removal.
            holder.removeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityBasket_) getContext()).removeItem(position);
                }
            });

            // The price, counter, ingredient and toggle sections are filled only when the item's
            // menu option exists. The else branch clears them and detaches the listeners, so a
            // recycled row keeps no old handlers.
            final MenuItemOptions menuItemOption = RealmManager.getInstance().getMenuItemOption(item.getMenuItemOptionId());
            if (menuItemOption != null) {
                String sPrice = String.valueOf(Utils.doubleToFormattedString(item.getPrice()));
                holder.pizzaPrice.setText(getContext().getString(R.string.count_price_format, item.getCount(), sPrice));
                // The price area is hidden on the expanded row because the counter panel takes its
                // place there.
                if (addPricePosition == position) {
                    holder.quantityPrice.setVisibility(View.GONE);
                } else {
                    holder.quantityPrice.setVisibility(View.VISIBLE);
                }

                holder.count.setText(String.valueOf(item.getCount()));
                // Plus reports add-to-cart analytics, adds a copy of this product with count 1 to
                // BasketModel, sets the label from item.getCount() and then restarts the 3-second
                // auto-hide with a slide-from-right animation.
                holder.plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ActivityBasket) getContext()).trackAddToCart(item.getProduct(), AnalyticsProductWhere.CART_MENU);

                        BasketProductModel basketProductModel = new BasketProductModel(item);
                        basketProductModel.setCount(1);
                        BasketModel.getInstance().addProduct(basketProductModel);

                        holder.count.setText(String.valueOf(item.getCount()));
                        plus(holder, holder.count);
                    }
                });

                holder.minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ActivityBasket) getContext()).trackRemoveFromCart(item.getProduct(), AnalyticsProductWhere.CART_MENU);

                        // Minus compares the product's basket count with the menu item's minimum
                        // order. Above the minimum it removes one unit; otherwise it removes the
                        // product fully, collapses the counter and refreshes. For example, with a
                        // minimum of 2, a count of 3 drops to 2, while a count of 2 removes the
                        // product and leaves 0. If the menu item is not found, nothing is removed.
                        int iProductTimeImpact = BasketModel.getInstance().getProductCount(item);
                        MenuCategoryItem mItem = RealmManager.getInstance().getMenuItem(item.getMenuItemId());

                        if (mItem != null) {
                            if (iProductTimeImpact > mItem.getMinOrder()) {
                                BasketModel.getInstance().removeProduct(item);
                            } else {
                                BasketModel.getInstance().removeProductFully(item);
                                addPricePosition = -1;
                                notifyDataSetChanged();
                            }
                        }

                        // The count is read again after removal. At zero the counter is hidden at
                        // once using the current mSearchID, so the token check passes; otherwise
                        // the timer restarts.
                        int mCount = BasketModel.getInstance().getProductCount(item);

                        holder.count.setText(String.valueOf(mCount));
                        if (mCount == 0) {
                            hideCounter(holder, mSearchID);
                        } else {
                            minus(holder, holder.count);
                        }
                    }
                });

                // Ingredient rows are rebuilt on each bind. The container is cleared first so
                // recycled rows do not pile up entries, and ingredients Realm cannot find are
                // skipped.
                if (!Utils.isEmpty(item.getIngredientsIds())) {
                    holder.addIngridients.removeAllViews();

                    for (final BasketProductIngredientModel bpim : item.getIngredientsIds()) {
                        final MenuItemIngredient ingredient = RealmManager.getInstance()
                                .getMenuItemIngredient(bpim.getId());
                        if (ingredient != null) {
                            final View mItem = LayoutInflater.from(getContext()).inflate(R.layout.item_addingredients, null, false);
                            ImageButton ingrRemove = (ImageButton) mItem.findViewById(R.id.ingr_remove);
                            TextView ingrPrise = (TextView) mItem.findViewById(R.id.ingr_prise);
                            TextView ingredienttext = (TextView) mItem.findViewById(R.id.ingredient_text);

                            ingrPrise.setText(String.valueOf(Utils.doubleToFormattedString(bpim.getPrice())));
                            ingredienttext.setText(ingredient.getName());
                            ingrRemove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removing an ingredient changes BasketModel, then refreshes
                                    // the whole list, which re-prices the basket through
                                    // notifyDataSetChanged.
                                    BasketModel.getInstance().removeIngredient(item, bpim.getId());
                                    notifyDataSetChanged();
                                }
                            });
                            holder.addIngridients.addView(mItem);
                        }
                    }
                    holder.addIngridients.setVisibility(View.VISIBLE);
                } else {
                    holder.addIngridients.setVisibility(View.GONE);
                }

                holder.action_holder.setVisibility(item.isPromotion() ? View.VISIBLE : View.GONE);

                // Promotional items ignore the tap. For other items the price area slides out, and
                // when the slide ends this row becomes the expanded one, the list refreshes, and
                // the auto-hide timer starts.
                holder.quantityPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (item.isPromotion()) {
                            return;
                        }
                        YoYo.with(Techniques.SlideOutDown).duration(200).withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                addPricePosition = position;
                                notifyDataSetChanged();
                                // A 1 ms FlipInX brings the slid-out price view back right away
                                // rather than leaving it in its slid-out state.
                                YoYo.with(Techniques.FlipInX).duration(1).playOn(v);

                                onContainerClick(holder);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).playOn(v);
                    }
                });

                holder.pizzaSize.setText(menuItemOption.getDescription());

                // The extra info block is hidden for promotions, or when the item has neither a
                // size description nor a cooking option.
                if ((TextUtils.isEmpty(menuItemOption.getDescription()) && item.getCookingOptionId() == null) || item.isPromotion()) {
                    holder.additionalInfoHolder.setVisibility(View.GONE);
                } else {
                    holder.additionalInfoHolder.setVisibility(View.VISIBLE);
                }
            } else {
                holder.plus.setOnClickListener(null);
                holder.minus.setOnClickListener(null);
                holder.quantityPrice.setOnClickListener(null);
                holder.pizzaPrice.setText("");
                holder.count.setText("");
                holder.pizzaSize.setText("");
                holder.addIngridients.setVisibility(View.GONE);
                holder.additionalInfoHolder.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Restarts the auto-hide timer and slides the count in from the right to show that it
     * increased.
     */
    private void plus(final ViewHolder holder, TextView tvCount) {
        onContainerClick(holder);
        YoYo.with(Techniques.SlideInRight).duration(200).playOn(tvCount);
    }

    /**
     * The same as plus, but the count slides in from the left to show that it decreased.
     */
    private void minus(final ViewHolder holder, TextView tvCount) {
        onContainerClick(holder);
        YoYo.with(Techniques.SlideInLeft).duration(200).playOn(tvCount);
    }

    /**
     * Stores a new token in mSearchID and posts hideCounter with that token after 3000 ms. For
     * example, taps at 0 s and 2 s schedule checks at 3 s and 5 s; the first sees a stale token,
     * and only the second hides the counter.
     */
    private void onContainerClick(final ViewHolder holder) {
        final String searchID = mSearchID = String.valueOf(UUID.randomUUID());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCounter(holder, searchID);
            }
        }, 3000);
    }

    /**
     * Returns unless the token is the latest one. Otherwise it slides the counter out, then clears
     * the expanded position, refreshes, and animates the counter and price area back in.
     */
    private void hideCounter(final ViewHolder holder, final String searchID) {
        if (!searchID.equals(mSearchID)) {
            return;
        }
        YoYo.with(Techniques.SlideOutDown).duration(200).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                addPricePosition = -1;
                notifyDataSetChanged();
                YoYo.with(Techniques.FlipInX).duration(1).playOn(holder.countLayoutIngridients);
                YoYo.with(Techniques.SlideInUp).duration(300).playOn(holder.quantityPrice);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(holder.countLayoutIngridients);
    }

    @Nullable
    @Override
    public BasketProductModel getItem(int position) {
        // Rows come from BasketModel's product list, so positions match that list's current order.
        return BasketModel.getInstance().getProducts().get(position);
    }

    @Override
    public int getCount() {
        // The row count always follows the size of the basket held in BasketModel.
        return BasketModel.getInstance().getProducts().size();
    }

    @Override
    public void notifyDataSetChanged() {
        // When hosted in ActivityBasket, each refresh clears the sum discount and fixed-price
        // dish, re-sorts and re-prices the products, then shows the continue button only for a
        // non-empty basket and rechecks the clear-basket icon.
        super.notifyDataSetChanged();
        if (getContext() instanceof ActivityBasket) {
            BasketModel.getInstance().setSumDiscount(null);
            BasketModel.getInstance().clearFixPriceDish();
            BasketModel.getInstance().sortProducts();
            BasketModel.getInstance().refreshProductsPrices();
            ((ActivityBasket) getContext()).showButtonContinue(getCount() != 0);
            ((ActivityBasket) getContext()).checkClearBasketIconNecessity();
        }
    }

    /**
     * Caches a row's child views and is kept as the row's tag. countLayoutIngridients is the
     * plus/minus counter panel, and quantityPrice is the price area it replaces.
     */
    static class ViewHolder {
        View rowView;
        SwipeLayout swipeLayout;
        ImageButton removeItem;
        TextView pizzaName;
        TextView pizzaPrice;
        TextView pizzaSize;
        ImageView image;
        TextView variants_text;
        LinearLayout addIngridients;
        LinearLayout additionalInfoHolder;
        TextView plus;
        TextView minus;
        TextView count;
        LinearLayout bottomWrapper;
        LinearLayout countLayoutIngridients;
        LinearLayout quantityPrice;
        View action_holder;
    }
}
