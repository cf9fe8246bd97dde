/*
 * Keeps one process-wide shopping basket: a list of dish entries with counts, the promotions
 * applied to it, and the basket-level discounts those promotions produce. Changes made through
 * addProduct, removeProduct, removeIngredient, addPromotion or removePromotion recompute every
 * entry's price and the discounts in refreshProductsPrices, rebuilding the promotion entries first
 * where the promotions or products changed. Each of these changes ends in refreshTexts, which
 * writes the new total into every registered TextView and shows or hides every registered
 * MenuItem. Promotion, menu, category and past-order data are read through RealmManager, and money
 * values taken from promotion records are divided by 100 before use. getTotal and its variants sum
 * the entries and discounts, getJsonOrder builds the order body and checkPizzaHalf checks
 * half-size counts.
 */
package ru.quarorel.dpsorder.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.MainApplication_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.HistoryIngredient;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.OrderBasket;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionConditions;
import ru.quarorel.dpsorder.server.model.PromotionPrice;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * Shared through getInstance; views registered with addBasketText and addBasketMenu follow the
 * basket because most changing methods end in refreshTexts.
 */
public class BasketModel {

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static BasketModel mInstance = null;

    /**
     * Order details entered by the user; clearBasket leaves these four fields as they are.
     */
    public String userComment = "";
    public String userPhone = "";
    public String userName = "";
    public String userCutlery = "";

    /**
     * Regular entries plus copies of the selected dishes of each promotion, the latter flagged by
     * isPromotion; equal regular entries are merged into one with the counts added.
     */
    private List<BasketProductModel> products = new ArrayList<>();
    /**
     * getPromotion and refreshProductsPrices work with whichever promotion this set yields first.
     */
    private Set<BasketPromotionModel> promotions = new HashSet<>(); // todo: set? list?

    // Held weakly, so the views and menu items of screens that are gone are let go.
    private Set<TextView> texts = Collections.newSetFromMap(new WeakHashMap<TextView, Boolean>());
    private Set<MenuItem> menus = Collections.newSetFromMap(new WeakHashMap<MenuItem, Boolean>());
    /**
     * For the fixed-price case of refreshProductsPrices: how many units of each entry are already
     * used in a completed or attempted set; cleared before each recomputation.
     */
    private Map<BasketProductModel, Integer> fixPriceDishes = new HashMap<BasketProductModel, Integer>();

    /**
     * Money amount subtracted from the total in getTotal; null means no amount discount, and
     * values of zero or below are ignored there.
     */
    private Double sumDiscount = null;
    /**
     * Percent taken off the total in getTotal after the amount discount; null means none.
     */
    private Integer percentDiscount = null;

    public static BasketModel getInstance() {
        if (mInstance == null)
            mInstance = new BasketModel();
        return mInstance;
    }

    /**
     * True when any applied promotion has this id.
     */
    public boolean hasPromotion(int id) {
        for (BasketPromotionModel pm : promotions) {
            if (pm.getPromotionId() == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first element the set iterates, or null when no promotion is applied; with
     * several promotions the HashSet order decides which one.
     */
    public BasketPromotionModel getPromotion() {
        for (BasketPromotionModel pm : promotions) {
            return pm;
        }

        return null;
    }

    public @NonNull Set<BasketPromotionModel> getPromotions() {
        return promotions;
    }

    /**
     * Merging duplicates replaces the list object, so a list returned by an earlier call is no
     * longer the one the basket holds.
     */
    public @NonNull List<BasketProductModel> getProducts() {
        removeDuplicateProducts();
        return products;
    }

    /**
     * Drops every applied promotion whose Realm record is reported unavailable for all locations.
     */
    public void checkPromotionAvailability() {
        List<BasketPromotionModel> toRemove = new ArrayList<>();

        for (BasketPromotionModel bpm : promotions ) {
            if (! Utils.isAvailable(RealmManager.getInstance().getPromotion(bpm.getPromotionId()),
                    Utils.CheckAvailabilityLocation.ALL)) {
                toRemove.add(bpm);
            }
        }

        // Removal happens after the scan because removePromotion changes the set, and changing a
        // HashSet while iterating it makes the iterator fail.
        for (BasketPromotionModel bpm: toRemove) {
            removePromotion(bpm);
        }
    }

    public void removePromotion(int id) {
        for (BasketPromotionModel pm : promotions) {
            if (pm.getPromotionId() == id) {
                removePromotion(pm);
            }
        }
    }

    /**
     * Removing any promotion also clears both basket discounts and the fixed-price counts and
     * hides the shown discount, then rebuilds the promotion entries from what is left and
     * recomputes prices and views.
     */
    public void removePromotion(BasketPromotionModel model) {
        promotions.remove(model);

        Utils.basketHideDiscount();
        getInstance().setPercentDiscount(null);
        getInstance().setSumDiscount(null);
        getInstance().clearFixPriceDish();

        updatePromotionProducts();
        Utils.basketItemAdd();
        refreshTexts();
    }

    /**
     * Only tells RealmManager to drop each one-time promotion by id; the basket's own promotion
     * set is not changed here.
     */
    public void removeOneTimePromotions(@NonNull Set<BasketPromotionModel> oneTimePromotions) {
        for (BasketPromotionModel promo : oneTimePromotions) {
            RealmManager.getInstance().removeOneTimePromotion(promo.getPromotionId());
        }
    }

    /**
     * Turns one promotion price record into a single-unit entry flagged as a promotion, carrying
     * the record's dish, option and cooking option.
     */
    public BasketProductModel buildDish(@NonNull PromotionPrice pp) {
        BasketProductModel nbpm = new BasketProductModel(pp.getItem());
        nbpm.setMenuItemOptionId(pp.getItemOption());
        nbpm.setCookingOptionId(pp.getCookingOption());
        nbpm.setPromotion(true);
        nbpm.setCount(1);

        return nbpm;
    }

    /**
     * Uses the promotion's own dish list from Realm; an id with no record leaves the basket
     * unchanged.
     */
    public void addPromotion(@NonNull Context context, int id) {
        Promotion promotion = RealmManager.getInstance().getPromotion(id);
        if (promotion == null)
            return;

        // todo: refactor
        addPromotion(context, id, promotion.getPromoDishes());
    }

    /**
     * Each price record becomes one single-unit dish. Only the first applied promotion is looked
     * at: if it has this id its dishes are replaced, otherwise it is removed and a new promotion
     * is added. For example, with promotion 5 applied, adding 7 removes 5 and adds 7, while adding
     * 5 again just swaps the dishes of 5.
     */
    public void addPromotion(@NonNull Context context, int id, @NonNull List<PromotionPrice> products) {

        List<BasketProductModel> selectedPromoDishes = new ArrayList<>();

        for (PromotionPrice pp : products) {
            selectedPromoDishes.add(buildDish(pp));
        }

        boolean ok = false;

        // only the first promotion in the basket is checked
        for (BasketPromotionModel pm : promotions) {
            if (pm.getPromotionId() == id) {
                // update
                pm.clearDishes();
                pm.addDishes(selectedPromoDishes);
                ok = true;
            } else {
                removePromotion(pm);
            }
            // Stopping right after the first element also means the loop never advances over a set
            // that removePromotion has just changed.
            break;
        }

        if (!ok) {
            // add
            BasketPromotionModel nbpm = new BasketPromotionModel(id);
            nbpm.addDishes(selectedPromoDishes);
            promotions.add(nbpm);
        }

        updatePromotionProducts();
        Utils.basketItemAdd();
        refreshTexts();
    }

    /**
     * Every promotion entry is dropped and re-added from the promotions' selected dishes, so the
     * list always mirrors the current promotions; then the list is sorted, repriced and merged.
     */
    private void updatePromotionProducts() {
        /*
        todo: do not save promotion records to products, generate them in method getProducts()
         structure:
            - products (normal non-promotion records)
            - promo products (for easy control over duplications)
         */
        // remove promotion products!
        Iterator<BasketProductModel> itr = products.iterator();

        while (itr.hasNext()) {
            BasketProductModel bpm = itr.next();

            if (bpm.isPromotion()) {
                itr.remove();
            }
        }

        for (BasketPromotionModel model : promotions) {
            products.addAll(model.getSelectedDishes());
        }

        // Cleared so that refreshProductsPrices rebuilds the amount discount and fixed-price
        // counts from this product list alone.
        setSumDiscount(null);
        clearFixPriceDish();

        sortProducts();
        refreshProductsPrices();
        removeDuplicateProducts();
    }

    /**
     * Builds a new list in which a regular entry equal to one already kept only adds its count to
     * the kept one. For example, regular entries of one dish with counts 2 and 1 become one entry
     * with count 3. Promotion entries are always kept separately.
     */
    private void removeDuplicateProducts() {
        List<BasketProductModel> tmp = new ArrayList<>();

        for (BasketProductModel bpm: products) {
            if (tmp.contains(bpm) && !bpm.isPromotion()) {
                tmp.get(tmp.indexOf(bpm)).add(bpm.getCount());
            } else {
                tmp.add(bpm);
            }
        }

        products = tmp;
    }

    /**
     * The stored entry is the new object built from the passed one, not the passed object itself.
     * It is merged into an equal existing entry or appended, and then promotions, prices and views
     * are refreshed.
     */
    public void addProduct(BasketProductModel product) {
        BasketProductModel model = new BasketProductModel(product);

        // The dish's default option from Realm is filled in before the contains check, so the
        // lookup compares the entry with the option it will keep.
        if(model.getMenuItemOptionId() == null) {
            // todo: куда-то надо совать!

            MenuItemOptions defaultOption = RealmManager.getInstance().getMenuItemDefaultOptionByDish(model.getMenuItemId());

            if (defaultOption != null)
                model.setMenuItemOptionId(defaultOption.getId());
        }

        if (products.contains(model)) {
            products.get(products.indexOf(model)).add(model.getCount());
        } else {
            products.add(model);
        }

        updatePromotionProducts();
        refreshTexts();
    }

    /**
     * Sorts ascending by price, putting null entries and entries without a price last. For
     * example, prices 300, null and 150 end up as 150, 300, null.
     */
    public void sortProducts() {
        Collections.sort(products, new Comparator<BasketProductModel>() {
            @Override
            public int compare(final BasketProductModel object1, final BasketProductModel object2) {
                if (object1 == null)
                    return 1;

                if (object2 == null)
                    return -1;

                final Double first = object1.getPrice();
                final Double second = object2.getPrice();

                if (first == null)
                    return 1;

                if (second == null)
                    return -1;

                return Double.compare(first, second);
            }
        });
    }

    public void removeProduct(@NonNull BasketProductModel model) {
        removeProduct(model, 1);
    }

    /**
     * Only the first entry equal to model is changed: its count drops by count, or the entry is
     * removed when count reaches or exceeds it. For example, an entry of 3 loses 1 and keeps 2,
     * while removing 3 or more removes the entry. Promotion availability, prices and views are
     * then rechecked.
     */
    public void removeProduct(@NonNull BasketProductModel model, int count) {

        Iterator<BasketProductModel> itrb = products.iterator();
        while (itrb.hasNext()) {
            BasketProductModel bpm = itrb.next();

            if (model.equals(bpm)) {
                if (bpm.getCount() > count) {
                    bpm.remove(count);
                } else {
                    itrb.remove();
                }

                break; // todo: + count, + ingredients itr! + checks
                // todo: test: update in action if non-ingredient item available
            }
        }

        BasketModel.getInstance().checkPromotionAvailability();
        refreshProductsPrices();

        refreshTexts();
    }

    /**
     * Removes every unit of the matching entry.
     */
    public void removeProductFully(@NonNull BasketProductModel model) {
        removeProduct(model, model.getCount());
    }

    /**
     * Removes the ingredient from every entry equal to model, not only the first, then rechecks
     * promotions and prices.
     */
    public void removeIngredient(@NonNull BasketProductModel model, int id) {
        for (BasketProductModel bpm : products) {
            if (bpm.equals(model)) {
                bpm.removeIngredientId(id);
            }
        }

        BasketModel.getInstance().checkPromotionAvailability();
        refreshProductsPrices();
        refreshTexts();
    }

    /**
     * Empties entries, promotions and both discounts; fixPriceDishes is left as it is and is next
     * cleared by updatePromotionProducts or removePromotion.
     */
    public void clearBasket() {
        products.clear();
        promotions.clear();

        sumDiscount = null;
        percentDiscount = null;

        Utils.basketHideDiscount();

        refreshTexts();
    }

    public boolean isEmpty() {
        return Utils.isEmpty(products);
    }

    /**
     * Delegates to BasketProductModel.Builder, which picks matching entries from the current list
     * as it stands, without merging duplicates first.
     */
    public List<BasketProductModel> findProducts(
            @Nullable Integer menuItemId,
            @Nullable Integer menuItemOptionId,
            @Nullable Boolean promotion,
            @Nullable List<BasketProductIngredientModel> ingredientIds,
            @Nullable Integer cookingType,
            @Nullable String size) {
        return new BasketProductModel.Builder()
                .menuItem(menuItemId)
                .menuItemOption(menuItemOptionId)
                .promotion(promotion)
                .ingredients(ingredientIds)
                .cookingOption(cookingType)
                .size(size)
                .all(products);
    }

    public List<BasketProductModel> findProductsByCategory(int categoryId) {
        return findProductsByCategory(categoryId, null);
    }

    /**
     * Looks up each entry's category in Realm and skips entries without one; a non-null size must
     * match the entry's size exactly, while a null size accepts any.
     */
    public List<BasketProductModel> findProductsByCategory(int categoryId, @Nullable String size) {
        List<BasketProductModel> result = new ArrayList<>();

        for (BasketProductModel mi : products) {
            MenuCategory cat = RealmManager.getInstance().getMenuCategoryByDish(mi.getMenuItemId());

            if (cat == null)
                continue;

            if (size != null && ! size.equals(mi.getSize()))
                continue;

            if (cat.getId() == categoryId)
                result.add(mi);
        }

        return result;
    }

    /**
     * Counts units of entries matching all of model's attributes, including its promotion flag and
     * ingredients.
     */
    public int getProductCount(@NonNull BasketProductModel model) {
        return getProductCount(
                model.getMenuItemId(),
                model.getMenuItemOptionId(),
                model.isPromotion(),
                model.getIngredientsIds(),
                model.getCookingOptionId(),
                model.getSize());
    }

    /**
     * Sums counts over all matching entries; for example, matches with counts 2 and 1 give 3.
     */
    public int getProductCount(
            @Nullable Integer menuItemId,
            @Nullable Integer menuItemOptionId,
            @Nullable Boolean promotion,
            @Nullable List<BasketProductIngredientModel> ingredientIds,
            @Nullable Integer cookingType,
            @Nullable String size) {
        int result = 0;

        List<BasketProductModel> items = findProducts(
                menuItemId,
                menuItemOptionId,
                promotion,
                ingredientIds,
                cookingType,
                size);

        // todo: maybe empty string id? maybe i'd better make them all this non-null (and waste a bit memory)

        for (BasketProductModel mi : items) {
            result += mi.getCount();
        }

        return result;
    }

    /**
     * Runs only when the PIZZA_CHECK build flag is set. The units of size "small_half" and of size
     * "default_half" are counted separately, and each count must be even. Returns null when both
     * are even, otherwise one message per odd count, joined by a newline. For example, 3 small
     * halves and 2 default halves give only the small-half message with 3.
     */
    @Nullable
    public String checkPizzaHalf() {
        if (!BuildConfig.PIZZA_CHECK)
            return null;

        // todo: move to asp with location check

        boolean ok = true;

        int half_m_cnt = 0;
        int half_l_cnt = 0;

        for (BasketProductModel mi : products) {
            if (mi.getSize() == null) continue;

            if (mi.getSize().equals("small_half"))
                half_m_cnt += mi.getCount();

            if (mi.getSize().equals("default_half"))
                half_l_cnt += mi.getCount();
        }

        boolean m_ok = (half_m_cnt % 2 == 0);
        boolean l_ok = (half_l_cnt % 2 == 0);

        String err_math = "";
        if (!m_ok) {
            ok = false;
            err_math += MainApplication_.getInstance().getApplicationContext()
                    .getString(R.string.error_half_m, half_m_cnt);
        }

        if (!l_ok) {
            ok = false;
            if (TextUtils.isEmpty(err_math)) {
                err_math += MainApplication_.getInstance().getApplicationContext()
                        .getString(R.string.error_half_l, half_l_cnt);
            } else {
                err_math += "\n" + MainApplication_.getInstance().getApplicationContext()
                        .getString(R.string.error_half_l, half_l_cnt);
            }
        }

        if (ok) return null; else return err_math;
    }

    public double getTotal() {
        return getTotal(0.0);
    }

    /**
     * An empty or unparsable string counts as no extra: "50" gives the total plus 50, while "abc"
     * gives the plain total.
     */
    public double getTotal(@Nullable String additionalPrice) {
        if (TextUtils.isEmpty(additionalPrice))
            return getTotal();

        double price = 0;

        try {
            price = Double.valueOf(Double.parseDouble(additionalPrice));
        } catch (NumberFormatException e) {
            return getTotal();
        }

        return getTotal(price);
    }

    /**
     * Sums count times getTotalWithPromotions over entries that have a price. The amount discount
     * is then subtracted with a floor of 0, the percent is applied, and the extra is added last,
     * so the extra is never discounted. For example, entries worth 1000 with a sumDiscount of 200,
     * 10 percent off and an extra of 100 give (1000 - 200) * 0.9 + 100 = 820.
     */
    public double getTotal(double additionalPrice) {
        double price = 0;
        for (BasketProductModel model : products) {
            Double fullPrice = model.getTotalWithPromotions();

            if (fullPrice == null)
                continue;

            price += model.getCount() * fullPrice;
        }
        if (sumDiscount != null) {
            price -= sumDiscount > 0.0 ? sumDiscount : 0.0;   // todo: определить, как правильно доставать скидку для заказа
            price = price < 0 ? 0 : price;
        }
        if (percentDiscount != null) {
            price *= (100 - percentDiscount) / 100.0;
            price = price < 0 ? 0 : price;
        }

        price += additionalPrice;
        return price;
    }

    /**
     * Same entry sum as getTotal, but both basket discounts are ignored; an unparsable extra is
     * logged and left out.
     */
    public double getTotalWithoutDiscount(@Nullable String additionalPrice) {
        double price = 0;
        for (BasketProductModel model : products) {
            Double fullPrice = model.getTotalWithPromotions();

            if (fullPrice == null)
                continue;

            price += model.getCount() * fullPrice;
        }

        if (TextUtils.isEmpty(additionalPrice))
            return price;

        double price2 = 0;
        try {
            price2 = Double.parseDouble(additionalPrice);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return price;
        }

        price += price2;
        return price;
    }

    /**
     * Only regular entries are summed, each priced by getPriceWithIngredients, with no promotion
     * or basket discount.
     */
    public double getTotalWithoutPromotion() {
        double price = 0.0;

        for (BasketProductModel model : products) {
            if (model.isPromotion())
                continue;

            Double fullPrice = model.getPriceWithIngredients();

            if (fullPrice == null)
                continue;

            price += model.getCount() * fullPrice;
        }

        return price;
    }

    /**
     * Starts from getTotal, which already holds the basket discounts; a percent takes precedence
     * over a fixed amount stored times 100. For example, a total of 1000 with 15 percent gives
     * 850, and with a fixed amount of 5000 gives 950.
     */
    public double getTotalWithPickupDiscount(@NonNull Promotion promotion) {
        // todo: optimize
        double price = getTotal();
        if (promotion.getPercentDiscount() != null) {
            price *= (100 - promotion.getPercentDiscount()) / 100.0;
        } else if (promotion.getFixSumDiscount() != null) {
            price -= promotion.getFixSumDiscount() / 100.0;
        }
        return price;
    }

    /**
     * Compares the discounted total, with no extra charge, to the minimum.
     */
    public boolean isValidOrder(double minimal_price) {
        return getTotal() >= minimal_price;
    }

    /**
     * Only regular entries are sent, each as its option id, count, cooking option and ingredient
     * ids; promotion entries are left out of the pretty-printed JSON array.
     */
    public String getJsonOrder() {
        List<OrderBasket> send_basket = new ArrayList<OrderBasket>();

        for (BasketProductModel mi : products) {
            if (mi.isPromotion()) continue;

            OrderBasket ob = new OrderBasket();

            ob.id = mi.getMenuItemOptionId();
            ob.count = mi.getCount();
            ob.cookingOptionId = mi.getCookingOptionId();

            List<BasketProductIngredientModel> ingredientIds = mi.getIngredientsIds();

            for (BasketProductIngredientModel minm : ingredientIds) {
                ob.ingredients.add(new OrderBasket.OrderIngrs(minm.getId()));
            }

            send_basket.add(ob);
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        return gson.toJson(send_basket);
    }

    /**
     * Kept weakly, so registering here does not keep a finished screen's menu alive.
     */
    public void addBasketMenu(MenuItem menuItem) {
        menus.add(menuItem);
    }

    public void addBasketText(TextView textView) {
        texts.add(textView);
    }

    /**
     * Refreshes with the default slide-up animation.
     */
    public void refreshTexts() {
        Techniques defaultTechniques = Techniques.SlideInUp;
        refreshTexts(defaultTechniques);
    }

    /**
     * Each view shows the formatted total, or is blanked when the basket has no entries and the
     * total is zero. A failure on one view is logged and does not stop the others, and every
     * registered menu item is updated afterwards.
     */
    private void refreshTexts(Techniques techniques) {
        for (TextView text : texts) {
            try {
                // checks for zeroes:
                if (Double.compare(0.0, getTotal()) == 0 && products.isEmpty())
                {
                    text.setText("");
                }
                else text.setText(Utils.doubleToFormattedString(getTotal()));
                // Replays a 100 ms animation on the view each time it is refreshed.
                YoYo.with(techniques).duration(100).playOn(text);
            } catch (Exception e) {
                Logger.w("DPSO", e);
            }
        }

        for (MenuItem menuItem : menus) {
            showMenuBarItems(menuItem);
        }

        Utils.basketItemAdd();
    }

    /**
     * Hides the menu item while the basket is empty and shows it otherwise; failures are logged.
     */
    private void showMenuBarItems(MenuItem menuItem) {
        try {
            // checks for zeroes:
            if (Double.compare(0.0, getTotal()) == 0 && products.isEmpty())
            {
                menuItem.setVisible(false);
            }
            else menuItem.setVisible(true);
        } catch (Exception e) {
            Logger.w("DPSO", e);
        }
    }

    public Double getSumDiscount() {
        return sumDiscount;
    }

    public void setSumDiscount(Double sumDiscount) {
        this.sumDiscount = sumDiscount;
    }

    public Integer getPercentDiscount() {
        return percentDiscount;
    }

    public void setPercentDiscount(Integer percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    public Map<BasketProductModel, Integer> getFixPriceDishes() {
        return fixPriceDishes;
    }

    /**
     * Units of this entry already used in fixed-price sets, or 0 when none are recorded.
     */
    public int getCountForFixPriceDish(BasketProductModel dish) {
        if (fixPriceDishes.containsKey(dish)) {
            return fixPriceDishes.get(dish);
        }
        return 0;
    }

    /**
     * Adds to the units already recorded for this entry rather than replacing them.
     */
    public void addFixPriceDish(BasketProductModel dish, int count) {
        if (fixPriceDishes.containsKey(dish)) {
            fixPriceDishes.put(dish, fixPriceDishes.get(dish) + count);
        } else {
            fixPriceDishes.put(dish, count);
        }
    }

    public void clearFixPriceDish() {
        fixPriceDishes.clear();
    }

    /**
     * First every entry gets its base price: regular entries their option price and promotion
     * entries a price from their promotion price record, chosen by its result action. Then the
     * promotion's Realm record sets a basket discount or lowers matching entries' prices. A return
     * inside the first loop ends the whole method, so later entries keep their old price and no
     * basket discount is set.
     */
    public void refreshProductsPrices() {
        BasketPromotionModel promotion = BasketModel.getInstance().getPromotion();
        double newPrice;
        for (BasketProductModel product : products) {
            if (!product.isPromotion()) {
                product.setPrice(product.getOptionPrice());

                continue;
            }
            if (promotion == null)
                return;

            PromotionPrice promotionPrice = Utils.getPromotionForProductFromBonusDishes(product, promotion);
            if (promotionPrice == null)
                return;

            // Action 0 uses the promo price, 1 subtracts a fixed amount from the option price and
            // 2 takes a percent off it; all are stored times 100. For example, an option price of
            // 500 with a fixed amount of 10000 becomes 400, and with 20 percent becomes 400 too.
            if (promotionPrice.getResultAction() != null) {
                switch (promotionPrice.getResultAction()) {
                    case 0:
                        newPrice = promotionPrice.getPromoPrice() / 100.0;
                        product.setPrice(newPrice);
                        break;
                    case 1:
                        if (product.getOptionPrice() == null)
                            return;
                        newPrice = product.getOptionPrice() - promotionPrice.getFixSumDiscount() / 100.0;
                        product.setPrice(newPrice);
                        break;
                    case 2:
                        if (product.getOptionPrice() == null)
                            return;
                        newPrice = product.getOptionPrice() * (100 - promotionPrice.getPercentDiscount()) / 100.0;
                        product.setPrice(newPrice);
                        break;
                }
            } else {
                newPrice = promotionPrice.getPromoPrice() / 100.0;
                product.setPrice(newPrice);
            }
        }

        if (promotion == null)
            return;

        Promotion promotionFromDB = RealmManager.getInstance().getPromotion(promotion.getPromotionId());

        if (promotionFromDB != null && promotionFromDB.getResultAction() != null) {
            if (promotionFromDB.getResultAction() == null) {
                return;
            }

            // Cases 2 and 3 set a basket-wide discount shown in the basket, cases 4 and 5 lower
            // the prices of entries matching the promotion's conditions, and case 6 turns
            // fixed-price sets into an amount discount.
            switch (promotionFromDB.getResultAction()) {
                case 2: // скидка фикс
                    if (promotionFromDB.getFixSumDiscount() == null)
                        break;

                    double value = promotionFromDB.getFixSumDiscount() / 100.0;
                    String postfix = MainApplication_.getInstance().getApplicationContext().getString(R.string.cost_suffix);
                    String formatted = Utils.doubleToFormattedString(value) + postfix;
                    BasketModel.getInstance().setSumDiscount(value);
                    Utils.basketShowDiscount(formatted);
                    break;

                case 3: // скидка процент
                    if (promotionFromDB.getPercentDiscount() == null)
                        break;

                    BasketModel.getInstance().setPercentDiscount(promotionFromDB.getPercentDiscount());
                    formatted = promotionFromDB.getPercentDiscount() + " %";
                    Utils.basketShowDiscount(formatted);
                    break;
                case 4: // скидка конкретные блюда, фикс
                    // Each matching entry's unit price drops by the fixed amount, but not below
                    // zero.
                    for (BasketProductModel product : products) {
                        PromotionConditions conditionDish = Utils.getPromotionForProductFromConditionsDishes(product, promotion);
                        if (conditionDish == null)
                            continue;
                        if (promotionFromDB.getFixSumDiscount() == null)
                            break;
                        value = promotionFromDB.getFixSumDiscount() / 100.0;
                        double newProductPrice = product.getPrice() - value;
                        if (newProductPrice < 0)
                            newProductPrice = 0.0;
                        product.setPrice(newProductPrice);
                    }
                    break;
                case 5: // скидка конкретные блюда, процент
                    for (BasketProductModel product : products) {
                        PromotionConditions conditionDish = Utils.getPromotionForProductFromConditionsDishes(product, promotion);
                        if (conditionDish == null)
                            continue;
                        if (promotionFromDB.getPercentDiscount() == null)
                            break;
                        // Applied to the price already set by the first loop, so it compounds with
                        // any earlier change to the entry.
                        value = product.getPrice() * ((100 - promotionFromDB.getPercentDiscount()) / 100.0);
                        product.setPrice(value);
                    }
                    break;
                case 6: // фикс цена
                    if (promotionFromDB.getFixPrice() == null)
                        break;
                    setSumDiscount(null);
                    clearFixPriceDish();
                    // Counts completed sets per condition id; it is used only when the condition
                    // type is 1.
                    SparseIntArray conditionDishes = new SparseIntArray();
                    Double fixPriceDiscount = getSumDiscount();
                    // For each entry that can start a set, this tries to gather the condition's
                    // promo quantity of units from this entry and later entries of the same
                    // condition. Units of a completed set are recorded in fixPriceDishes so they
                    // are not used twice. fixPriceDiscount accumulates, over all completed sets,
                    // the listed price of their units minus the fixed price.
                    for (int i = 0; i < products.size(); i++) {
                        BasketProductModel product = products.get(i);
                        // Type 0 skips entries outside the conditions; type 1 skips every entry
                        // only when no entry in the basket matches a condition.
                        if (promotionFromDB.getConditionType() == 0 && Utils.getPromotionForProductFromConditionsDishes(product, promotion) == null)
                            continue;
                        if (promotionFromDB.getConditionType() == 1 && !Utils.hasPromotionForProductFromConditionsDishes(products, promotion))
                            continue;
                        if (fixPriceDiscount == null)
                            fixPriceDiscount = 0.0;
                        int countFixPrice = getCountForFixPriceDish(product);
                        // Repeats while this entry still has units not used in a set; each pass
                        // tries to build one more set.
                        while (product.getCount() > countFixPrice) {
                            PromotionConditions conditionDish = Utils.getPromotionForProductFromConditionsDishes(product, promotion);
                            if (conditionDish == null)
                                break;
                            if (conditionDishes.indexOfKey(conditionDish.getId()) < 0)
                                conditionDishes.put(conditionDish.getId(), 0);
                            int count = conditionDish.getPromoQuantity();
                            double setStart = fixPriceDiscount;
                            // Each unit taken adds its price to the running sum and is recorded as
                            // used. For example, with a promo quantity of 2, an entry priced 300
                            // with count 2 and a fixed price of 50000, the sum becomes 600 and the
                            // set is complete, giving a discount of 600 - 500 = 100.
                            for (int g = i; g < products.size(); g++) {
                                BasketProductModel productFromCounterDishes = products.get(g);
                                PromotionConditions counterDish = Utils.getPromotionForProductFromConditionsDishes(productFromCounterDishes, promotion);
                                if (counterDish == null || counterDish.getId() != conditionDish.getId())
                                    continue;
                                int amount = productFromCounterDishes.getCount() - countFixPrice;
                                if (count <= amount) {
                                    amount = count;
                                }
                                count -= amount;
                                fixPriceDiscount += amount * (productFromCounterDishes.getPrice());
                                addFixPriceDish(productFromCounterDishes, amount);
                                // A completed set is settled at once for type 0; for type 1 it
                                // only adds one set to its condition's count, and the price is
                                // settled after the loops.
                                if (count <= 0) {
                                    if (promotionFromDB.getConditionType() == 0) {
                                        fixPriceDiscount -= promotionFromDB.getFixPrice() / 100.0;
                                        setSumDiscount(fixPriceDiscount);
                                        break;
                                    } else if (promotionFromDB.getConditionType() == 1) {
                                        int amountDishes = conditionDishes.get(conditionDish.getId());
                                        conditionDishes.put(conditionDish.getId(), amountDishes + 1);
                                        break;
                                    }
                                    continue;
                                }
                                // the following dishes are counted from the start
                                countFixPrice = 0;
                            }
                            // Units of a set left incomplete add nothing to a later set's discount.
                            if (count > 0) fixPriceDiscount = setStart;
                            // After a pass, used units are read again; if none are left the entry
                            // is done, otherwise another set is tried.
                            countFixPrice = getCountForFixPriceDish(product);
                            if (product.getCount() > countFixPrice) {
                                continue;
                            }
                            else {
                                break;
                            }
                        }
                    }
                    // For type 1 the number of full sets is the smallest set count over the
                    // conditions seen. For example, condition A with quantity 1 (an entry priced
                    // 600, count 2), condition B with quantity 1 (priced 100, count 1) and a fixed
                    // price of 50000 give counts 2 and 1, so one set.
                    if (promotionFromDB.getConditionType() == 1 && conditionDishes.size() > 0) {
                        int min = conditionDishes.valueAt(0);
                        for (int y = 0; y < conditionDishes.size(); y++) {
                            if (min > conditionDishes.valueAt(y)) {
                                min = conditionDishes.valueAt(y);
                            }
                        }
                        // Each condition's set count is turned into the number of units it must
                        // give: promo quantity times the number of full sets.
                        for (int x = 0; x < conditionDishes.size(); x++) {
                            int idPromotion = conditionDishes.keyAt(x);
                            PromotionConditions conditionFromDB = RealmManager.getInstance().getPromotionCondition(idPromotion);
                            if (conditionFromDB == null)
                                continue;
                            int amount = conditionFromDB.getPromoQuantity() * min;
                            conditionDishes.put(idPromotion, amount);
                        }
                        Double newPromoPrice = 0.0;
                        // Takes the needed units of each condition from matching entries in list
                        // order and sums their prices; in the example above, 600 + 100 = 700.
                        for (BasketProductModel product : products) {
                            PromotionConditions conditionDish = Utils.getPromotionForProductFromConditionsDishes(product, promotion);
                            if (conditionDish == null)
                                continue;
                            int count = conditionDish.getPromoQuantity();
                            int amountDishes = conditionDishes.get(conditionDish.getId());
                            if (conditionDishes.get(conditionDish.getId()) == 0) {
                                continue;
                            }

                            int newAmount = amountDishes;
                            if (amountDishes > product.getCount())
                                newAmount = product.getCount();
                            conditionDishes.put(conditionDish.getId(), amountDishes - newAmount);
                            newPromoPrice += newAmount * (product.getPrice());
                        }
                        // Subtracts the fixed price once per full set, so the example gives 700 -
                        // 500 = 200.
                        newPromoPrice -= promotionFromDB.getFixPrice() / 100.0 * min;
                        setSumDiscount(newPromoPrice);
                    }

                    // A negative discount is shown as 0; the stored value stays as it is and
                    // getTotal ignores it because it only subtracts positive amounts.
                    Double SumDiscount = getSumDiscount();
                    if (SumDiscount != null && SumDiscount < 0 )
                        SumDiscount = 0.0;
                    postfix = MainApplication_.getInstance().getApplicationContext().getString(R.string.cost_suffix);
                    Utils.basketShowDiscount(Utils.doubleToFormattedString(SumDiscount) + postfix);
                    break;

            }
        }
    }


    /**
     * Rebuilds a past order line as a new entry: the dish of the stored option, that option, its
     * cooking option and its count. Ingredients are matched to current records by name, and names
     * with no match are dropped. The entry goes through addProduct, so it merges with an equal
     * entry and refreshes prices and views.
     */
    public void addHistoryOrderItem(Integer orderId, Integer itemId) {
        HistoryModel historyOrder = RealmManager.getInstance().getHistoryOrder(orderId);
        HistoryItem historyItem = RealmManager.getInstance().getHistoryItem(itemId);

        // An entry without a count has nothing to repeat, as it adds nothing to the order's total.
        if (historyOrder == null || historyItem == null || historyItem.getCount() == null)
            return;

        BasketProductModel basketItem = new BasketProductModel(historyItem.getItemOption().getParentItem());
        basketItem.setMenuItemOptionId(historyItem.getItemOption().getId());
        basketItem.setCookingOptionId(historyItem.getCookingOption());

        List<HistoryIngredient> historyIngrs = historyOrder.getIngredientsForItem(historyItem.getId());

        for (HistoryIngredient ingr : historyIngrs) {
            MenuItemIngredient ingrId = RealmManager.getInstance().getMenuItemIngredient(ingr.getItemIngredient().getName());
            if (ingrId != null)
                basketItem.addIngredientId(ingrId.getId());
        }

        basketItem.setCount(historyItem.getCount());
        addProduct(basketItem);
    }

    /**
     * Re-adds the past order line by line; each line goes through addProduct, so prices and views
     * are refreshed once per line. An unknown order id changes nothing.
     */
    public void addHistoryOrder(int orderId) {
        HistoryModel order = RealmManager.getInstance().getHistoryOrder(orderId);
        if (order == null) {
            return;
        }

        for (HistoryItem historyItem : order.getOrderItemOptions()) {
            addHistoryOrderItem(order.getId(), historyItem.getId());
        }
    }
}
