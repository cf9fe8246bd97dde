/*
 * Shows a dialog for setting up one menu item before it goes into the basket. It loads the item,
 * its size options, cooking variants and extra ingredients from RealmManager by the id argument
 * and builds one row per option. It records the user's choices in a BasketProductModel. Each row
 * click writes into that model, restyles the rows and usually calls onCalculate, which reprices
 * the basket button and the option price. Plus and minus change the model's count, and confirming
 * adds the model to BasketModel, refreshes the host activity and dismisses the dialog.
 */
package ru.quarorel.dpsorder.dialogs;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityBasket_;
import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityProductInfo;
import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * The fields below are bound to the views with matching ids once the layout exists, so they are
 * null until initFragment runs.
 */
@EFragment(R.layout.dialog_add_ingredients)
public class DialogAddIngredients extends BaseDPSOrderDialog {

    @ViewById
    ScrollView scrollView;

    @ViewById
    TextView title_pizza;
    @ViewById
    TextView parent_name_text;
    @ViewById
    TextView weight_text;

    @ViewById
    LinearLayout sizes_layout;
    @ViewById
    LinearLayout variants_layout;
    @ViewById
    LinearLayout ingredients_layout;


    @ViewById
    LinearLayout variants_list_layout;
    @ViewById
    LinearLayout ingredients_list_layout;

    @ViewById
    LinearLayout variants_btn;
    @ViewById
    LinearLayout ingredients_btn;

    @ViewById
    ImageView image_list_variants;
    @ViewById
    ImageView image_list_ingredients;

    @ViewById
    FrameLayout counter_layout;
    @ViewById
    ListView list;
    @ViewById
    TextView pizzaPrice;
    @ViewById
    TextView count;
    @ViewById
    Button plus;
    @ViewById
    Button minus;
    @ViewById
    Button into_busket;

    /**
     * Initial quantity from the fragment arguments, defaulting to 1; initFragment adds it to the
     * fresh model's count through add rather than assigning it.
     */
    @FragmentArg
    int productCount = 1;

    @ViewById
    LinearLayout divider_size;

    /**
     * Toggles the ingredient list between GONE and VISIBLE and flips the arrow icon. When opening,
     * the scroll is posted so it runs after the next layout pass, when the expanded list has a
     * size, and it scrolls down by the toggle button's height.
     */
    @Click(R.id.ingredients_btn)
    void clickByIngredients(){
        if (ingredients_list_layout.getVisibility() == View.GONE) {
            ingredients_list_layout.setVisibility(View.VISIBLE);
            image_list_ingredients.setImageResource(R.drawable.ic_up);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollBy(0, ingredients_btn.getHeight());
                }
            });
        } else {
            ingredients_list_layout.setVisibility(View.GONE);
            image_list_ingredients.setImageResource(R.drawable.ic_down);
        }
    }

    /**
     * Same toggle as for ingredients, but without the follow-up scroll.
     */
    @Click(R.id.variants_btn)
    void clickByVariants(){
        if (variants_list_layout.getVisibility() == View.GONE) {
            variants_list_layout.setVisibility(View.VISIBLE);
            image_list_variants.setImageResource(R.drawable.ic_up);
        } else {
            variants_list_layout.setVisibility(View.GONE);
            image_list_variants.setImageResource(R.drawable.ic_down);
        }
    }


    /**
     * Holds every choice made in this dialog (size option, cooking variant, ingredients, count);
     * it is created in initFragment and is the object clickIntoBasket hands to BasketModel.
     */
    BasketProductModel basketProductModel;
    /**
     * Menu item id from the fragment arguments; every RealmManager lookup for the item, its
     * options, variants and ingredients is keyed by it.
     */
    @FragmentArg
    int id;

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_PRODUCT_INFO);
    }

    /**
     * Runs once views are bound. The model is created before the menu item null check, so when the
     * item is missing the counter and basket buttons still find a model, while titles, options and
     * prices stay unfilled.
     */
    @AfterViews
    void initFragment(){
        basketProductModel = new BasketProductModel(id);

        MenuCategoryItem menuItem = RealmManager.getInstance().getMenuItem(id);

        if (menuItem == null)
            return;

        // Going through add keeps the count label in step with the model's count.
        add(productCount);

        MenuCategory menuCategory = RealmManager.getInstance().getMenuCategory(menuItem.getParentMenu());
        if (menuCategory != null)
            parent_name_text.setText(menuCategory.getName());

        title_pizza.setText(menuItem.getName());
        // Medium and high density screens allow a three-line title
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_MEDIUM || densityDpi == DisplayMetrics.DENSITY_HIGH) {
            title_pizza.setMaxLines(3);
        } else {
            title_pizza.setMaxLines(2);
        }

        List<MenuItemOptions> optionses = RealmManager.getInstance().getMenuItemOptionsByDish(id);

        // The size section is shown only for two or more options; a single option or none hides it
        // entirely.
        if (optionses != null && optionses.size() > 1) {
            addSizeOption(optionses);
            sizes_layout.setVisibility(View.VISIBLE);
        } else {
            sizes_layout.setVisibility(View.GONE);
        }

        List<MenuItemCookingOption> cookingOptions = RealmManager.getInstance().getMenuItemCookingOptionsByDish(id);

        if (!Utils.isEmpty(cookingOptions)) {
            for (MenuItemCookingOption variant : cookingOptions) {
                // A variant flagged main is preselected in the model; if several are flagged, each
                // overwrites the previous one, so the last in list order is kept.
                if (variant.getMain() != null && variant.getMain()) {
                    basketProductModel.setCookingOptionId(variant.getId());
                }
                addCookingOption(variant);
                variants_layout.setVisibility(View.VISIBLE);

            }

            // Lists start expanded on screens denser than hdpi
            if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH) {
                // clickByVariants flips the current state, so this expands the list only when it
                // was GONE at this point.
                clickByVariants();
            }
        } else {
            variants_layout.setVisibility(View.GONE);
        }


        List<MenuItemIngredient> items = RealmManager.getInstance().getMenuItemIngredientsByDish(id);

        if (!Utils.isEmpty(items)) {
            for (MenuItemIngredient item : items) {
                addIngredient(item);
                ingredients_layout.setVisibility(View.VISIBLE);
                // Each ingredient row forces the list collapsed with a down arrow, giving a known
                // state that the density check below can then open by toggling.
                ingredients_list_layout.setVisibility(View.GONE);
                image_list_ingredients.setImageResource(R.drawable.ic_down);
            }

            if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH) {
                clickByIngredients();
            }
        } else {
            ingredients_layout.setVisibility(View.GONE);
        }

        setOptionPrice();

        // The item's description becomes the weight line text, with calories appended by
        // onTextSizeSet when the model has them.
        String calorie = menuItem.getDescription();
        if (calorie == null)
            calorie = "";
        onTextSizeSet(calorie);

        onCalculate();
    }

    @Click
    void close_btn(){
        dismiss();
    }

    @Click(R.id.into_busket)
    void clickIntoBasket(){
        // Each host type is checked separately and refreshed in its own way; a host matching none
        // of them is not refreshed, and the dialog is dismissed in every case.
        BasketModel.getInstance().addProduct(basketProductModel);

        if (getActivity() instanceof ActivityBasket) {
            ((ActivityBasket_) getActivity()).notifyChanged();
        }
        if (getActivity() instanceof ActivityMain) {
            ((ActivityMain_) getActivity()).refresh();
        }
        if (getActivity() instanceof ActivityProductInfo){
            ((ActivityProductInfo_) getActivity()).getCurrentFragmentProductInfo().onResume();
        }
        dismiss();
    }


    /**
     * Sets the basket button to unit price with ingredients times count, e.g. 350.0 with a count
     * of 2 shows 700 formatted by Utils. A null price leaves the previous label, and the option
     * price is refreshed either way.
     */
    void onCalculate() {
        Double price = basketProductModel.getPriceWithIngredients();
        if (price != null) {
            into_busket.setText(getString(R.string.into_basket_dialog_sum, Utils.doubleToFormattedString(price * basketProductModel.getCount())));
        }
        setOptionPrice();
    }

    /**
     * Size rows and cooking-variant rows, kept so onOptionSelected and onVariantSelected can
     * restyle every row of their group.
     */
    ArrayList<View> views = new ArrayList<>();
    ArrayList<View> viewsVariants = new ArrayList<>();

    /**
     * Ingredient rows act as independent toggles, not a radio group. On each click, membership in
     * the model's ingredient set is read afresh as the current state. The row's price layout is
     * forced visible here.
     */
    void addIngredient(final MenuItemIngredient item) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_ingridients, null, false);
        final Variants holder = new Variants();
        holder.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        holder.priceLayout = view.findViewById(R.id.price_layout);
        holder.price = (TextView) view.findViewById(R.id.price);
        holder.rub = (TextView) view.findViewById(R.id.rub);

        holder.priceLayout.setVisibility(View.VISIBLE);

        holder.radioButton.setText(item.getName());
        holder.price.setText(Utils.doubleToFormattedString(item.getPrice()));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checked holds the state before this click; the branches below flip it in the
                // model.
                boolean checked = basketProductModel.getIngredient(item.getId()) != null;

                int color;
                Typeface typeface;

                if (checked) {
                    basketProductModel.removeIngredientId(item.getId());
                } else {
                    basketProductModel.addIngredientId(item.getId());
                }

                // Styling uses the old state inverted: a newly added ingredient becomes
                // highlighted and bold, a removed one returns to normal color and light font.
                holder.radioButton.setChecked(!checked);
                color = getResources().getColor(checked ? R.color.dialog_add_ingredients_normal
                        : R.color.dialog_add_ingredients_highlight);

                // Loading a font needs the activity, so the typeface is skipped while the fragment
                // is detached; the color is still applied.
                if (getActivity() != null) {
                    typeface = Utils.getFont(getActivity(), checked ? R.font.roboto_light
                            : R.font.roboto_bold);
                    holder.radioButton.setTypeface(typeface);
                }

                holder.radioButton.setTextColor(color);

                onCalculate();
            }
        };

        // Both the row and its radio button get the same listener, so a tap anywhere on the row
        // toggles it.
        view.setOnClickListener(onClickListener);
        holder.radioButton.setOnClickListener(onClickListener);

        ingredients_list_layout.addView(view);
    }

    /**
     * Builds one cooking-variant row, initially styled as selected only when the variant is
     * flagged main; the price layout is left as the layout defines it.
     */
    void addCookingOption(final MenuItemCookingOption item) {
        boolean checked = item.getMain() != null && item.getMain();
        int color;
        Typeface typeface;

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_ingridients, null, false);
        final Variants holder = new Variants();
        holder.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        holder.priceLayout = view.findViewById(R.id.price_layout);
        holder.price = (TextView) view.findViewById(R.id.price);
        holder.rub = (TextView) view.findViewById(R.id.rub);

        holder.radioButton.setText(item.getName());
        holder.radioButton.setChecked(checked);

        if (getActivity() != null) {
            typeface = Utils.getFont(getActivity(), checked ? R.font.roboto_bold
                    : R.font.roboto_light);
            holder.radioButton.setTypeface(typeface);
        }

        color = getResources().getColor(checked
                ? R.color.dialog_add_ingredients_highlight : R.color.dialog_add_ingredients_normal);

            holder.radioButton.setTextColor(color);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Variants are single choice: the model takes this id, and onVariantSelected then
                // checks this row and unchecks every other one.
                basketProductModel.setCookingOptionId(item.getId());

                holder.radioButton.setChecked(true);

                onVariantSelected(item.getId());
            }
        };

        view.setOnClickListener(onClickListener);
        holder.radioButton.setOnClickListener(onClickListener);

        // The tag carries the variant so onVariantSelected can compare its id against the selected
        // one.
        view.setTag(item);
        viewsVariants.add(view);

        variants_list_layout.addView(view);
    }

    /**
     * Builds the weight line. With no calorie value in the model it is just the given text;
     * otherwise "300 g" and "520" become "300 g /520" plus the calorie suffix string. An empty
     * text drops the part before the slash.
     */
    void onTextSizeSet(String textSize) {
        StringBuilder textBuilder = new StringBuilder();
        if (TextUtils.isEmpty(basketProductModel.getCalorie())) {
            textBuilder.append(textSize);
        } else {
            if (!TextUtils.isEmpty(textSize)) {
                textBuilder.append(textSize).append(" /");
            }
            textBuilder.append(basketProductModel.getCalorie())
                    .append(getString(R.string.calorie));
        }
        weight_text.setText(textBuilder.toString());
    }

    /**
     * Adds one row per size option to sizes_layout and records it in views. Each click stores the
     * option id in the model, reprices and restyles the group. After all rows exist, the model's
     * current option id is marked.
     */
    void addSizeOption(List<MenuItemOptions> options) {
        for (final MenuItemOptions item : options) {
            divider_size.setVisibility(View.VISIBLE);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_ingridients, null, false);
            final Variants holder = new Variants();
            holder.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            holder.priceLayout = view.findViewById(R.id.price_layout);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.rub = (TextView) view.findViewById(R.id.rub);

                // Rows are labelled with the option's description, or an empty label when it is
                // null.
                holder.radioButton.setText(item.getDescription() != null ? item.getDescription() : "");

            String calorie = item.getDescription();
            if (calorie == null)
                calorie = "";
            // The weight line is rewritten for each row, so after the loop it shows the last
            // option's description until a matching row in onOptionSelected replaces it.
            onTextSizeSet(calorie);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    basketProductModel.setMenuItemOptionId(item.getId());
                    onCalculate();

                    onOptionSelected(item.getId());
                }
            };

            holder.radioButton.setOnClickListener(onClickListener);
            view.setOnClickListener(onClickListener);

            view.setTag(item);

            views.add(view);

            sizes_layout.addView(view);
        }

        // The model's option id must be non-null here, since onOptionSelected unboxes it.
        onOptionSelected(basketProductModel.getMenuItemOptionId());
    }

    /**
     * Restyles every size row. The row whose tagged option id equals itemId is checked,
     * highlighted and bold, and the rest are unchecked, normal and light. For the matching row the
     * weight line is reset from the menu item's description.
     */
    void onOptionSelected(Integer itemId) {
        for (View view : views) {

            final Variants holder = new Variants();
            holder.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            holder.priceLayout = view.findViewById(R.id.price_layout);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.rub = (TextView) view.findViewById(R.id.rub);

            // itemId is unboxed here, so a null id throws; ids are compared as ints.
            boolean checked = itemId.intValue() == ((MenuItemOptions) view.getTag()).getId();

            int color;
            Typeface typeface;

            if (checked) {
                MenuCategoryItem categoryItem = RealmManager.getInstance().getMenuItem(basketProductModel.getMenuItemId());
                String calorie = (categoryItem == null || categoryItem.getDescription() == null) ? "" : categoryItem.getDescription();
                onTextSizeSet(calorie);
            }

            holder.radioButton.setChecked(checked);
            color = getResources().getColor(checked ? R.color.dialog_add_ingredients_highlight
                    : R.color.dialog_add_ingredients_normal);

            if (getActivity() != null) {
                typeface = Utils.getFont(getActivity(), checked ? R.font.roboto_bold
                        : R.font.roboto_light);
                holder.radioButton.setTypeface(typeface);
            }

            holder.radioButton.setTextColor(color);
        }
    }

    /**
     * Same restyling as onOptionSelected, applied to the cooking-variant rows and their tagged
     * MenuItemCookingOption ids.
     */
    void onVariantSelected(Integer itemId) {

        for (View view : viewsVariants) {

            final Variants holder = new Variants();
            holder.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            holder.priceLayout = view.findViewById(R.id.price_layout);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.rub = (TextView) view.findViewById(R.id.rub);

            boolean checked = itemId.intValue() == ((MenuItemCookingOption) view.getTag()).getId();

            int color;
            Typeface typeface;

            if (checked) {
                MenuCategoryItem categoryItem = RealmManager.getInstance().getMenuItem(basketProductModel.getMenuItemId());
                String calorie = (categoryItem == null || categoryItem.getDescription() == null) ? "" : categoryItem.getDescription();
                onTextSizeSet(calorie);
            }

            holder.radioButton.setChecked(checked);
            color = getResources().getColor(checked ? R.color.dialog_add_ingredients_highlight
                    : R.color.dialog_add_ingredients_normal);

            if (getActivity() != null) {
                typeface = Utils.getFont(getActivity(), checked ? R.font.roboto_bold
                        : R.font.roboto_light);
                holder.radioButton.setTypeface(typeface);
            }

            holder.radioButton.setTextColor(color);
        }
    }

    /**
     * Increments without an upper bound and reprices.
     */
    @Click
    void plus(){
        add(1);
        onCalculate();
    }

    /**
     * The lowest count allowed is the item's minimum order less the units of this product already
     * in the basket, and never below 1. Min order 5 with 3 in the basket gives 2; with 6 in the
     * basket it gives -1, raised to 1. If the item cannot be found, the count does not change.
     */
    @Click
    void minus(){
        MenuCategoryItem item = RealmManager.getInstance().getMenuItem(basketProductModel.getMenuItemId());
        if (item != null) {

            int countAdded = BasketModel.getInstance()
                    .getProductCount(basketProductModel);
            int minCount = item.getMinOrder() - countAdded;
            if (minCount < 1) {
                minCount = 1;
            }
            if (basketProductModel.getCount() > minCount) {
                add(-1);
                onCalculate();
            }
        }
    }

    /**
     * Adds a signed delta to the model's count and mirrors the result into the count label;
     * initFragment, plus and minus all change the count through here.
     */
    private void add(int productCount) {
        basketProductModel.add(productCount);
        count.setText(String.valueOf(basketProductModel.getCount()));
    }

    /**
     * Shows the model's option price in pizzaPrice; a null price leaves the label unchanged.
     */
    private void setOptionPrice() {
        Double price = basketProductModel.getOptionPrice();
        if (price != null) {
            pizzaPrice.setText(Utils.doubleToFormattedString(price));
        }
    }

    /**
     * Holds the views of one inflated row. Only the row view itself is kept, so each method that
     * needs them looks them up into a new holder.
     */
    class Variants {
        RadioButton radioButton;
        View priceLayout;
        TextView price;
        TextView rub;

    }
}
