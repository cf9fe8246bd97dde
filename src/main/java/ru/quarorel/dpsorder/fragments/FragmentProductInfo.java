/*
 * Shows one menu item's details and lets the user pick a quantity and add it to the basket.
 * AndroidAnnotations injects the views and the id argument, then initFragment loads the item from
 * RealmManager and fills in the title, labels, descriptions, image and the "try also" pager. It
 * finishes by calling calculate for the price and button text. basketProductModel holds the
 * pending quantity that plus, minus, add, initialiseItemCount and addToBasket all change.
 * calculate and initPrice look the item up again by id each time they run. Items with variants go
 * through DialogAddIngredients_ instead of straight into BasketModel, and onResume refreshes the
 * price and the starting count.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import java.io.Serializable;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.dialogs.DialogAddIngredients_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuLabel;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@EFragment(R.layout.activity_single_product)
public class FragmentProductInfo extends BaseDPSOrderFragment {

    /**
     * Menu item id passed as a fragment argument. Every RealmManager.getMenuItem lookup here uses
     * it, directly or through basketProductModel's id, which is built from it.
     */
    @FragmentArg
    int id;

    @ViewById
    ParallaxScrollView scrollView;

    @ViewById
    TextView title_pizza, extra_description, header, description;

    @ViewById
    ImageView pizza_image, extra_image;

    @ViewById
    TextView in_count;

    @ViewById
    TextView label;
    @ViewById
    TextView label2;

    @ViewById
    LinearLayout added_to_buscket;

    @ViewById
    LinearLayout description_layout;

    @ViewById
    LinearLayout extraDescription_layout;

    @ViewById
    Button into_busket;
    /**
     * Pending selection that is not yet in the basket. It is created in initFragment, and its
     * count is the number shown in the count view.
     */
    BasketProductModel basketProductModel;

    @ViewById
    TextView pizzaPrice; // цена
    @ViewById
    TextView pizzaSize; // ккал

    @ViewById
    View aditional_la;

    @ViewById
    TextView count;

    @ViewById
    FrameLayout counter_layout;

    @ViewById
    Button plus;

    @ViewById
    Button minus;

    @ViewById
    LinearLayout countLayout;

    @ViewById
    Button into_busket_buttom;

    // попробуйте еще
    @ViewById
    LinearLayout also_try_layout;

    @ViewById
    ViewPager pager;

    @ViewById
    ImageButton left_btn;

    @ViewById
    ImageButton right_btn;

    @ViewById
    LinearLayout price_conteiner;

    @ViewById
    LinearLayout price_layout;

    /**
     * Pages of the "try also" pager, each holding up to two related items. MyPagerAdapter reads
     * this list directly, so it must be filled before setAdapter.
     */
    ArrayList<Fragment> mFragments = new ArrayList<>();
    MyPagerAdapter mPagerAdapter;
    /**
     * Index of the selected pager page. onPageSelected updates it, and the arrow handlers and
     * checkPagePosition read it.
     */
    int currentPosition = 0;

    @ViewById
    LinearLayout basket;

    @ViewById
    FrameLayout image_open_layout;

    @AfterViews
    void initFragment() {
        // The model is created before the lookup, so click handlers still have a model even when
        // the item is missing and the method returns early.
        basketProductModel = new BasketProductModel(id);
        MenuCategoryItem product = RealmManager.getInstance().getMenuItem(id);
        if (product == null)
            return;

        // Sets the starting quantity so that pending plus basket count reaches the item's minimum
        // order.
        initialiseItemCount();

        {
            // Tags become spaces, then whitespace runs collapse and &nbsp; entities become spaces;
            // e.g. "<p>Spicy</p>" gives " Spicy " and trims to "Spicy". A text made only of tags
            // ends up empty and hides the whole section.
            String descr = product.getExtraDescription().replaceAll("<[^>]*>", " ");
            descr = descr.replaceAll("\\s+", " ")
                    .replace("&nbsp;", " ").trim();
            // In the non-empty case only the toggle row is shown. extraDescription_layout itself
            // is left as it is and opened by additionalLayout.
            if (!TextUtils.isEmpty(descr)) {
                aditional_la.setVisibility(View.VISIBLE);
                extra_description.setText(descr);
            } else {
                extraDescription_layout.setVisibility(View.GONE);
                aditional_la.setVisibility(View.GONE);
                extra_description.setText("");
            }
        }


        title_pizza.setText(product.getName());
        header.setText(RealmManager.getInstance().getMenuCategoryName(product.getParentMenu()));

        // Shows at most two labels, the first in label and the second in label2. Color.parseColor
        // throws IllegalArgumentException on a colour string it cannot parse. The cast needs each
        // label background to be a GradientDrawable, whose fill colour is set in place.
        if (!Utils.isEmpty(product.getLabels())) {
            MenuLabel itemLabel = product.getLabels().get(0);
            if (itemLabel != null) {
                GradientDrawable drawable = (GradientDrawable) label.getBackground();
                drawable.setColor(Color.parseColor(itemLabel.realmGet$backgroundColor()));
                label.setTextColor(Color.parseColor(itemLabel.realmGet$textColor()));
                label.setText(itemLabel.realmGet$text());
                label.setVisibility(View.VISIBLE);
            }
            // With exactly one label, label2 is hidden in the else branch below.
            if (product.getLabels().size() > 1) {
                itemLabel = product.getLabels().get(1);
                if (itemLabel != null) {
                    GradientDrawable drawable = (GradientDrawable) label2.getBackground();
                    drawable.setColor(Color.parseColor(itemLabel.realmGet$backgroundColor()));
                    label2.setTextColor(Color.parseColor(itemLabel.realmGet$textColor()));
                    label2.setText(itemLabel.realmGet$text());
                    label2.setVisibility(View.VISIBLE);
                }

            } else {
                label2.setVisibility(View.GONE);
            }

        } else {
            label.setVisibility(View.GONE);
            label2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(product.getDescription())) {
            description.setText(product.getDescription());
        } else {
            description_layout.setVisibility(View.GONE);
            description.setText("");
        }

        // On large and xlarge screens the image height is fixed at 400 dp converted to pixels,
        // e.g. 800 px at density 2.0.
        if ((getResources().getConfiguration().screenLayout &

                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE
                || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            ViewGroup.LayoutParams lp = pizza_image.getLayoutParams();
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400,
                    getResources().getDisplayMetrics());
            lp.height = height;
            pizza_image.setLayoutParams(lp);
        }

        // Image source order is the product's own path, then its category image, then a
        // transparent resource that leaves the no_image placeholder. Paths are relative and
        // appended to the shop's base address.
        if (TextUtils.isEmpty(product.getSrc())) {
            String imgcat = RealmManager.getInstance().getMenuCategoryImage(product.getParentMenu());
            if (TextUtils.isEmpty(imgcat)) {
                Glide.with(getActivity())
                        .load(android.R.color.transparent)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .dontAnimate()
                        .into(pizza_image);
            } else {
                Glide.with(getActivity())
                        .load("https://shop.example" + imgcat)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .dontAnimate()
                        .into(pizza_image);
            }
        } else {
            Glide.with(getActivity())
                    .load("https://shop.example" + product.getSrc())
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)

                    .dontAnimate()
                    .into(pizza_image);
        }


        // Only items with related products build the pager. Otherwise the whole section is hidden.
        if (product.hasTryAlso())
            initTryAlsoSection();
        else {
            also_try_layout.setVisibility(View.GONE);
        }

        // Sets the price text and the basket button text for the quantity chosen above.
        calculate();
    }

    /**
     * Raises the pending count by one with no upper bound, slides the new number in from the right
     * and recomputes the button sum.
     */
    @Click
    void plus() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.INCREASE_PRODUCT_COUNT_CLICK);
        basketProductModel.add(1);
        count.setText(String.valueOf(basketProductModel.getCount()));
        plus(count);

        calculate();
    }

    @Click
    void minus() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.DECREASE_PRODUCT_COUNT_CLICK);
        MenuCategoryItem product = RealmManager.getInstance().getMenuItem(basketProductModel.getMenuItemId());
        if (product == null) {
            return;
        }

        // The floor is the item's minimum order minus what the basket already holds, never below
        // 1. E.g. a minimum of 3 with 1 in the basket gives 2, so a count of 3 can drop to 2 but
        // no further. With 5 already in the basket the floor is 1.
        int countInBuscket = BasketModel.getInstance().getProductCount(basketProductModel);
        int minOrder = product
                .getMinOrder() - countInBuscket;
        if (minOrder < 1) minOrder = 1;

        // The count is decremented only while it is strictly above the floor.
        if (basketProductModel.getCount() > minOrder) {

            add(-1);
            count.setText(String.valueOf(basketProductModel.getCount()));
            minus(count);
            calculate();
        }
    }

    /**
     * Advances one page. ViewPager clamps setCurrentItem to the last page, and the page listener
     * then updates currentPosition.
     */
    @Click(R.id.right_btn)
    void clickRightBtn() {
        MenuCategoryItem pizza = RealmManager.getInstance().getMenuItem(id);
        if (pizza != null) {
            if (currentPosition > pizza.getTryAlso().size()) {
                return;
            } else {
                pager.setCurrentItem(currentPosition + 1);
            }

        }
    }

    /**
     * Goes back one page, stopping at the first.
     */
    @Click(R.id.left_btn)
    void clickLeftBtn() {
        if (currentPosition != 0)
            pager.setCurrentItem(currentPosition - 1);
    }

    /**
     * The left arrow is hidden on the first page. The right arrow shows only with more than two
     * related items, i.e. more than one page, since each page holds two (3 items give 2 pages).
     */
    private void initTryAlsoSection() {
        if (currentPosition == 0)
            left_btn.setVisibility(View.INVISIBLE);

        MenuCategoryItem pizza = RealmManager.getInstance().getMenuItem(id);
        right_btn.setVisibility(pizza == null || pizza.getTryAlso().size() <= 2 ?
                View.INVISIBLE : View.VISIBLE);

        initTryAlsoPager();

        also_try_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Groups related ids in pairs, one page each. E.g. 5 ids give pages (0,1), (2,3) and (4), and
     * the last page gets only id1. Each page also gets parentId, and the child fragment manager
     * makes the pages belong to this fragment.
     */
    private void initTryAlsoPager() {
        mFragments.clear();
        MenuCategoryItem pizza = RealmManager.getInstance().getMenuItem(id);

        if (pizza != null) {
            for (int i = 0; i < pizza.getTryAlso().size(); i += 2) {
                FragmentTryAlso_.FragmentBuilder_ fragmentBuilder = FragmentTryAlso_.builder();

                fragmentBuilder.arg("id1", (Serializable) pizza.getTryAlso().get(i)); // id 1

                // Adds the second id only when index i + 1 exists.
                if (pizza.getTryAlso().size() != i + 1)
                    fragmentBuilder.arg("id2", (Serializable) pizza.getTryAlso().get(i + 1)); //id 2
                fragmentBuilder.arg("parentId", id);

                mFragments.add(fragmentBuilder.build());
            }
            mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
            pager.setAdapter(mPagerAdapter);
            pager.setCurrentItem(0);

            // Turning off clipping lets neighbouring pages draw into the pager's padding, with a
            // 50 px gap between pages.
            pager.setClipToPadding(false);
            pager.setClipChildren(false);
            pager.setPageMargin(50);

            // checkPagePosition runs only from here, after the adapter is set, so mPagerAdapter is
            // non-null whenever it reads it.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    checkPagePosition();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }


    /**
     * Serves the prebuilt pages from the enclosing fragment's mFragments list.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged recreate every page instead of keeping the
            // existing ones.
            return POSITION_NONE;
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            // With the "states" array nulled, the base class has no saved page states to restore,
            // so pages come from getItem with the arguments set by the builder.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
            }
            return bundle;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }


    /**
     * Only raises the count, never lowers it. E.g. a minimum of 4, 1 in the basket and a count of
     * 0 adds 3, giving 3. With 5 in the basket and a minimum of 2, minOrderCount is negative, and
     * a count of 0 gets the full minimum of 2.
     */
    private void initialiseItemCount() {
        MenuCategoryItem product = RealmManager.getInstance().getMenuItem(basketProductModel.getMenuItemId());
        if (product == null)
            return;

        int countInBuscket = BasketModel.getInstance().getProductCount(basketProductModel);
        int minOrderCount = product
                .getMinOrder() - countInBuscket;

        int currentCount = basketProductModel.getCount();

        if (minOrderCount > currentCount)
            add(minOrderCount - currentCount);
        else
            // if 0
            if (currentCount == 0)
                add(product.getMinOrder());
        calculate();
    }


    /**
     * Left arrow hidden on the first page and right arrow hidden on the last. E.g. with 2 pages,
     * page 1 shows only the left arrow.
     */
    void checkPagePosition() {
        left_btn.setVisibility(currentPosition != 0 ?
                View.VISIBLE : View.INVISIBLE);

        right_btn.setVisibility(currentPosition == mPagerAdapter.getCount() - 1 ?
                View.INVISIBLE : View.VISIBLE);

    }

    // нажатие на дополнительную информацию
    @Click(R.id.aditional_la)
    void additionalLayout() {
        // Flips the extra-description section and sets the arrow icon to match its new state.
        extraDescription_layout.setVisibility(extraDescription_layout.getVisibility() ==
                View.GONE ? View.VISIBLE : View.GONE);

        extra_image.setImageResource(extraDescription_layout.getVisibility() ==
                View.GONE ? R.drawable.ic_down : R.drawable.ic_up);

        // Scrolls only when the section has just opened.
        if(extraDescription_layout.getVisibility() == View.VISIBLE)
            scrollToExtra();

        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.ADDITIONAL_INFO_CLICK);
    }

    /**
     * Runs on the UI thread 300 ms after it is called, and is dropped if the view was destroyed in
     * the meantime.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread(delay = 300)
    void scrollToExtra(){
        scrollView.fullScroll(View.FOCUS_DOWN);
    }


    @Click(R.id.into_busket)
    void addToBasket() {
        // A zero count does nothing, so nothing with no quantity goes to the basket or the dialog.
        if (basketProductModel.getCount() == 0)
            return;

        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.ADD_TO_CART);

        // For items with variants, the dialog gets the id and current count and makes the final
        // choice. The pending model is not added to the basket on this path.
        if (hasAdditionVariants()) {
            DialogAddIngredients_ dialogFragmentDialog = new DialogAddIngredients_();
            int style = DialogFragment.STYLE_NO_TITLE, theme = R.style.dialog_style;
            dialogFragmentDialog.setStyle(style, theme);

            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putInt("productCount", basketProductModel.getCount());
            dialogFragmentDialog.setArguments(bundle);

            dialogFragmentDialog.show(getFragmentManager(), "");
            initialiseItemCount();

            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_INGREDIENTS_DIALOG);
        } else {
            // Hands the pending model to BasketModel, then resets the count to 1.
            // initialiseItemCount can raise it again using the new basket count; e.g. with a
            // minimum of 3 and 3 now in the basket, it stays at 1.
            BasketModel.getInstance().addProduct(basketProductModel);
            basketProductModel.setCount(1);
            count.setText(String.valueOf(basketProductModel.getCount()));

            initialiseItemCount();
            animateAddToCart();

            initPrice();
        }
        calculate();
    }

    /**
     * The top button shrinks, slides down by its own height and fades out over 300 ms, then
     * returns. At the same time the bottom button flies to the screen's top-right corner and snaps
     * back, invisible, in 1 ms. Without an activity, size stays 0,0 and the target becomes (-50,
     * -50).
     */
    private void animateAddToCart() {
        final float beforeX = into_busket_buttom.getX();
        final float beforeY = into_busket_buttom.getY();

        Point size = new Point();
        if (getActivity() != null)
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        final Runnable resetBottomButton = new Runnable() {
            @Override
            public void run() {
                into_busket_buttom.animate()
                        .alpha(0).x(beforeX).y(beforeY)
                        .setDuration(1).start();
            }
        };

        final Runnable showTopButton = new Runnable() {
            @Override
            public void run() {
                into_busket.animate()
                        .alpha(1).translationY(0).scaleX(1f)
                        .setInterpolator(new LinearOutSlowInInterpolator())
                        .setDuration(200)
                        .start();
            }
        };

        into_busket.animate()
                .alpha(0).translationY(into_busket.getHeight()).scaleX(0.5f)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setDuration(300)
                .withEndAction(showTopButton)
                .start();

        into_busket_buttom.animate()
                .alpha(1).x(size.x - 50).y(-50)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300)
                .withEndAction(resetBottomButton)
                .start();
    }


    // Поделиться
    @Click(R.id.share)
    void share() {
        // Uses the same image fallback as initFragment, except that with no product or category
        // image the first line is empty. The shared text is the image address, a newline, then the
        // description.
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SHARE_CLICK);
        MenuCategoryItem product = RealmManager.getInstance().getMenuItem(basketProductModel.getMenuItemId());
        if (product == null)
            return;

        String imgCatSrc;
        if (TextUtils.isEmpty(product.getSrc())) {
            String imgcat = RealmManager.getInstance().getMenuCategoryImage(product.getParentMenu());
            imgCatSrc = TextUtils.isEmpty(imgcat) ? "" : "https://shop.example" + imgcat;
        } else {
            imgCatSrc = "https://shop.example" + product.getSrc();
        }

        String sharedBody = imgCatSrc + "\n"
                + product.getDescription();

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
    }

    /**
     * Opens the full-screen image only when the product has its own image. The host's isImageShow
     * flag blocks a second open. The casts need the host to be ActivityProductInfo_ and throw
     * ClassCastException otherwise.
     */
    @Click
    void image_open_layout() {
        MenuCategoryItem product = RealmManager.getInstance().getMenuItem(basketProductModel.getMenuItemId());
        if (product == null || TextUtils.isEmpty(product.getSrc()) ||
                ((ActivityProductInfo_) getActivity()).isImageShow()
                )
            return;

        ((ActivityProductInfo_) getActivity()).setImageShow(true);
        // The flag above is set before tracking and showImage, so repeated taps during opening
        // return early.
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FULL_IMAGE_CLICK);

        // get image src
        String imgcat = RealmManager.getInstance().getMenuCategoryImage(product.getParentMenu());
        String src = "https://shop.example" + (TextUtils.isEmpty(product.getSrc()) ?
                imgcat : product.getSrc());

        ((ActivityProductInfo_) getActivity()).showImage(src);
    }

    /**
     * Animation only: the count text slides in from the right over 200 ms. The model is changed by
     * the caller.
     */
    private void plus(TextView count) {
        int duration = 200;
        YoYo.with(Techniques.SlideInRight).duration(duration).playOn(count);
    }

    /**
     * Mirror of plus(TextView): slides the count text in from the left over 200 ms.
     */
    private void minus(TextView count) {
        int duration = 200;
        YoYo.with(Techniques.SlideInLeft).duration(duration).playOn(count);
    }

    /**
     * Skipped once the view is destroyed. Sets the piece count, price and size/calorie text from
     * the stored item.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void initPrice() {

        MenuCategoryItem product = RealmManager.getInstance().getMenuItem(id);
        if (product == null)
            return;

        in_count.setText(getString(R.string.piece, basketProductModel.getCount()));


        // A missing price leaves the previous price text as it was.
        Double price = product.getPrice();
        if(price != null)
            pizzaPrice.setText(Utils.doubleToFormattedString(price));

        if(TextUtils.isEmpty(product.getCalorie())) {
            pizzaSize.setText(product.getSizeName());
        } else {
            pizzaSize.setText(getString(R.string.calorie_per_gramm, product.getSizeName(),
                    product.getCalorie()));
        }

        // The size view is hidden when it has no text, and nothing here makes it visible again.
        if(TextUtils.isEmpty(pizzaSize.getText())) pizzaSize.setVisibility(View.GONE);
    }

    /**
     * Runs on each return to the screen, so the price and starting count reflect basket changes
     * made elsewhere, such as in the ingredients dialog.
     */
    @Override
    public void onResume() {
        super.onResume();

        initPrice();

        initialiseItemCount();
        MenuCategoryItem product = RealmManager.getInstance().getMenuItem(id);
        if (product != null) {
            trackProductDetails(product.getProduct());
        }
    }


    @Click(2131362351)
    void priceContainer() {

        // Tapping the price area sets a zero count to 1 and leaves any other count as it is.
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.PRICE_CLICK);

        if (basketProductModel.getCount() == 0) {
            add(1);
        }
        calculate();
    }

    /**
     * True when the item has ingredients or cooking options, or at least two options. False when
     * the item is missing, so it then takes the direct add path.
     */
    private boolean hasAdditionVariants() {
        MenuCategoryItem product = RealmManager.getInstance().getMenuItem(id);
        if (product == null)
            return false;

        return !Utils.isEmpty(product.getIngredients()) ||
                !Utils.isEmpty(product.getCookingOptions()) ||
                product.getOptions().size() >= 2;
    }

    /**
     * Simple items show price times count on the button; e.g. a price of 350.0 and a count of 3
     * format 1050.0. Items with variants show fixed text instead. A missing item or price leaves
     * both texts unchanged.
     */
    void calculate() {
        MenuCategoryItem pizza = RealmManager.getInstance().getMenuItem(id);
        if (pizza == null)
            return;

        Double price = pizza.getPrice();
        if(price == null)
            return;

        pizzaPrice.setText(String.valueOf(Utils.doubleToFormattedString(price)));

        if (!hasAdditionVariants()) {
            into_busket.setText(getString(R.string.into_basket_dialog_sum,
                    Utils.doubleToFormattedString(price * basketProductModel.getCount())));
        } else {
            into_busket.setText(getString(R.string.into_basket_variants));
        }
    }

    /**
     * Takes a signed step, so minus passes -1. It updates the count text but not the button sum,
     * so callers call calculate afterwards.
     */
    private void add(int count) {
        basketProductModel.add(count);
        this.count.setText(String.valueOf(basketProductModel.getCount()));
    }
}
