/*
 * Provides one shared data-access object over the default Realm database for order history,
 * promotions, menu categories and dishes, delivery addresses, brands and last-sync times. Most
 * readers query Realm.getDefaultInstance() and return managed objects or live RealmResults tied to
 * the calling thread. Search and dish listing instead work on detached copies narrowed to the
 * brand held in Settings. Brands are read back as plain Brand objects built by the clone helpers.
 * Each bulk save first runs a private remove method, which clears the related tables in its own
 * committed transaction, and then writes the new data in a second transaction.
 */
package ru.quarorel.dpsorder.realm;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

import ru.quarorel.dpsorder.model.BrandItemModel;
import ru.quarorel.dpsorder.model.Cuisine;
import ru.quarorel.dpsorder.model.brand.BrandItemModelRealm;
import ru.quarorel.dpsorder.model.brand.BrandRealm;
import ru.quarorel.dpsorder.model.brand.CityRealm;
import ru.quarorel.dpsorder.model.brand.PromoCountRealm;
import ru.quarorel.dpsorder.model.brand.RestaurantImageRealm;
import ru.quarorel.dpsorder.model.brand.RestaurantRealm;
import ru.quarorel.dpsorder.model.brand.TypeSearchRealm;
import ru.quarorel.dpsorder.model.menuRealm.LastTimeUpdateRealm;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.City;
import ru.quarorel.dpsorder.server.model.HistoryIngredient;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.LastTimeUpdate;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.MenuLabel;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionConditions;
import ru.quarorel.dpsorder.server.model.PromotionPicture;
import ru.quarorel.dpsorder.server.model.PromotionPrice;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.server.model.TypeSearch;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.comparators.MenuCategoryItemComparator;

/**
 * Holds no state besides the singleton reference; every method fetches its own Realm instance, so
 * a caller only needs Realm's default configuration to be set before the first call.
 */
public class RealmManager {

    /**
     * Created lazily by getInstance and never reset, so every caller shares this one object for
     * the life of the process.
     */
    private static RealmManager instance = null;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private RealmManager() {
    }

    public static RealmManager getInstance() {
        // The null check and the assignment both sit inside the class lock, so two threads racing
        // on the first call still end up with the same instance.
        synchronized (RealmManager.class) {
            if (instance == null) {
                instance = new RealmManager();
            }
            return instance;
        }
    }

    /**
     * findFirst gives the first matching promotion in stored order, or null when none matches; the
     * result is a managed object that stays usable only while this thread's Realm is open.
     */
    @Nullable
    public Promotion getPickupDiscountPromotion() {
        // condition type 3 marks the pickup discount
        return Realm.getDefaultInstance().where(Promotion.class)
                .equalTo("conditions.type", 3).findFirst();
    }

    /**
     * Returns null when no stored condition has this id.
     */
    @Nullable
    public PromotionConditions getPromotionCondition(int idPromotionCondition) {
        return Realm.getDefaultInstance().where(PromotionConditions.class)
                .equalTo("id", idPromotionCondition).findFirst();
    }

    /**
     * Filters active dishes of the current brand by a case-insensitive substring test. A dish is
     * kept if the query occurs in its name, its description, its parent category's name or any
     * ingredient name, checked in that order, and the first hit skips the later checks. Survivors
     * keep the comparator order of getSortedUnmanagedMenuItems. For example "SAL" keeps a dish
     * named "Caesar salad". An empty query keeps every non-null dish, because any string contains
     * "".
     */
    @NonNull
    public List<MenuCategoryItem> searchMenuItems(@NonNull final String query) {
        List<MenuCategoryItem> menuItems = getSortedUnmanagedMenuItems();
        MenuCategory menuCategory;

        // An explicit Iterator is used because iterator.remove() is the supported way to drop
        // elements from the list while walking it.
        for (Iterator<MenuCategoryItem> iterator = menuItems.iterator(); iterator.hasNext(); ) {
            MenuCategoryItem menuItem = iterator.next();
            if (menuItem == null) {
                iterator.remove();
                continue;
            }

            // Name and description are dereferenced without a null check, so both must be set on
            // every dish; lowercasing both sides makes the match case-insensitive.
            boolean contains = menuItem.getName().toLowerCase().contains(query.toLowerCase());
            if (contains) {
                continue;
            }

            contains = menuItem.getDescription().toLowerCase().contains(query.toLowerCase());
            if (contains) {
                continue;
            }

            // The dish is a detached copy, so its category is looked up again in the database by
            // dish id; a dish with no stored category simply fails this test.
            menuCategory = getInstance().getMenuCategoryByDish(menuItem.getId());
            contains = menuCategory != null && menuCategory.getName().toLowerCase().contains(query.toLowerCase());
            if (contains) {
                continue;
            }

            // contains is reset to false before the loop, so a dish with an empty ingredient list
            // is removed here; the loop stops at the first matching ingredient.
            List<MenuItemIngredient> ingredients = menuItem.getIngredients();
            contains = false;
            for (MenuItemIngredient ingredient : ingredients) {
                contains = ingredient.getName().toLowerCase().contains(query.toLowerCase());
                if (contains) {
                    break;
                }
            }

            if (!contains) {
                iterator.remove();
            }
        }

        return menuItems;
    }

    /**
     * Managed lookup by primary id; returns null when no order has that id.
     */
    @Nullable
    public HistoryModel getHistoryOrder(int idHistoryOrder) {
        return Realm.getDefaultInstance().where(HistoryModel.class)
                .equalTo("id", idHistoryOrder).findFirst();
    }

    /**
     * Managed lookup of a single order line by id; returns null when absent.
     */
    @Nullable
    public HistoryItem getHistoryItem(int idHistoryItem) {
        return Realm.getDefaultInstance().where(HistoryItem.class)
                .equalTo("id", idHistoryItem).findFirst();
    }

    /**
     * Delegates to removeHistory, which prints any error and swallows it, so the caller gets no
     * signal of failure.
     */
    public void clearHistory() {
        removeHistory();
    }

    /**
     * Sorted by id descending, so higher ids come first; the returned RealmResults is live and
     * reflects later writes on this thread.
     */
    @NonNull
    public List<HistoryModel> getHistory() {
        return Realm.getDefaultInstance().where(HistoryModel.class).sort("id", Sort.DESCENDING).findAll();
    }

    /**
     * Returns the orders whose dish belongs to the brand chosen in Settings, newest id first. The
     * brand is found by following order → first HistoryItem → its MenuItemOptions → parent item id
     * → stored dish → dish brand. Orders with no items, no option, no parent id or a dish that is
     * no longer stored are skipped, even when no brand is selected. With no brand selected, every
     * order that resolves to a dish is kept.
     */
    @NonNull
    public List<HistoryModel> getHistoryForBrand() {
        Realm realm = Realm.getDefaultInstance();
        List<HistoryModel> result = new ArrayList<>();

        RealmResults<HistoryModel> models = realm.where(HistoryModel.class).
                sort("id", Sort.DESCENDING).findAll();
        for (HistoryModel historyModel : models) {
            List<HistoryItem> items = historyModel.getOrderItemOptions();

            if (Utils.isEmpty(items)) {
                continue;
            }

            Integer dishId;
            // Only the first line item is inspected, so an order is attributed to the brand of
            // that one dish.
            MenuItemOptions option = items.get(0).getItemOption();
            if (option == null) {
                continue;
            }

            dishId = option.getParentItem();
            if (dishId == null) {
                continue;
            }

            MenuCategoryItem dish = getInstance().getMenuItem(dishId);
            if (dish == null) {
                continue;
            }

            String brandId = dish.getBrand();
            Brand currentBrand = Settings.getBrand();
            // A null current brand disables the filter; otherwise the brand id string must equal
            // the dish's brand string exactly.
            if (currentBrand == null || currentBrand.id.equals(brandId)) {
                result.add(historyModel);
            }
        }
        return result;
    }

    /**
     * Replaces the stored history with the given list and returns true only when the insert
     * commits. removeHistory clears the three history tables in its own transaction and commits
     * before the insert begins, so that clearing stands whether or not the insert succeeds.
     */
    public boolean setHistory(List<HistoryModel> history) {
        Realm realm = null;
        boolean result;
        try {
            realm = Realm.getDefaultInstance();
            removeHistory();
            realm.beginTransaction();
            realm.insertOrUpdate(history);
            realm.commitTransaction();
            result = true;
        } catch (Exception e) {
            // The transaction is cancelled only if one is open, because the exception may come
            // from removeHistory or from opening Realm before beginTransaction ran.
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            result = false;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Returns promotions whose type is 1 or 2, ordered by orderBy, after deleting out-of-date ones
     * from the database; since the results are live, the deleted rows disappear from the returned
     * list. This call writes, so it cannot run inside another transaction on this thread.
     */
    public List<Promotion> getStocks() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Promotion> stocks = realm
                .where(Promotion.class)
                .in("type", new Integer[]{1, 2})
                .sort("orderBy").findAll();

        removeExpiredPromotions(realm, stocks);
        return stocks;
    }

    /**
     * Same as getStocks but for promotion types 0 and 3, and it also permanently deletes expired
     * or not-yet-started entries.
     */
    public List<Promotion> getEvents() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Promotion> events = realm
                .where(Promotion.class)
                .in("type", new Integer[]{0, 3})
                .sort("orderBy").findAll();

        removeExpiredPromotions(realm, events);
        return events;
    }

    /**
     * Deletes from the database each promotion whose start date is still in the future or whose
     * stop date has passed. A promotion with neither date set is kept. Deleted rows come back only
     * when savePromotionToDB stores them again. The walk runs from the last index down because
     * deleteFromRealm(i) removes row i from the live results and shifts later rows; for example,
     * with three rows, deleting index 2 leaves indexes 1 and 0 pointing at the same rows.
     */
    private void removeExpiredPromotions(@NonNull Realm realm, final RealmResults<Promotion> promotions) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                for (int i = promotions.size() - 1; i >= 0; i--) {
                    Promotion promotion = promotions.get(i);
                    if (promotion == null) {
                        continue;
                    }

                    // The start date is tested first and the stop date only in the else branch, so
                    // a row is deleted at most once per pass; both dates are turned into Joda
                    // DateTime and compared with the current time.
                    if (promotion.getDateStart() != null
                            && new DateTime(promotion.getDateStart()).isAfterNow()) {
                        promotions.deleteFromRealm(i);
                    } else if (promotion.getDateStop() != null
                            && new DateTime(promotion.getDateStop()).isBeforeNow()) {
                        promotions.deleteFromRealm(i);
                    }
                }
            }
        });
    }

    /**
     * Deletes the promotion with this id only when it is flagged as one-time; an unknown id or a
     * reusable promotion leaves the database unchanged.
     */
    public void removeOneTimePromotion(final int idPromotion) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                Promotion promotion = realm.where(Promotion.class)
                        .equalTo("id", idPromotion).findFirst();
                if (promotion != null && promotion.getOneTime()) {
                    promotion.deleteFromRealm();
                }
            }
        });
        realm.close();
    }

    /**
     * Returns the first category flagged as favorites, or null when none is stored.
     */
    @Nullable
    public MenuCategory getFavoriteMenuCategory() {
        return Realm.getDefaultInstance().where(MenuCategory.class).equalTo("isFavorites", Boolean.TRUE).findFirst();
    }

    /**
     * A null id returns null without touching the database.
     */
    @Nullable
    public MenuCategory getMenuCategory(@Nullable Integer menuCategoryId) {
        if (menuCategoryId == null) {
            return null;
        }
        return Realm.getDefaultInstance().where(MenuCategory.class).equalTo("id", menuCategoryId).findFirst();
    }

    /**
     * Two lookups: first the dish by id, then the category whose id equals the dish's parentMenu.
     * Returns null if the id is null, the dish is missing or no category matches.
     */
    @Nullable
    public MenuCategory getMenuCategoryByDish(Integer dishId) {
        if (dishId == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        MenuCategoryItem dish = realm.where(MenuCategoryItem.class)
                .equalTo("id", dishId).findFirst();
        if (dish == null) {
            return null;
        }

        return realm.where(MenuCategory.class)
                .equalTo("id", dish.getParentMenu()).findFirst();
    }

    /**
     * Managed lookup of a dish; null id or unknown id gives null.
     */
    @Nullable
    public MenuCategoryItem getMenuItem(Integer menuItemId) {
        if (menuItemId == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        return realm.where(MenuCategoryItem.class)
                .equalTo("id", menuItemId).findFirst();
    }

    /**
     * Managed lookup of one option by id; null id or unknown id gives null.
     */
    @Nullable
    public MenuItemOptions getMenuItemOption(Integer menuItemOptionId) {
        if (menuItemOptionId == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        return realm.where(MenuItemOptions.class)
                .equalTo("id", menuItemOptionId).findFirst();
    }

    /**
     * Picks the option whose name equals "default" exactly (case-sensitive), or else the first
     * option. For example, options named small and default give default, while small and large
     * give small. Returns null for a null id, a missing dish or a dish with no options. Every
     * option name is dereferenced, so each must be non-null.
     */
    @Nullable
    public MenuItemOptions getMenuItemDefaultOptionByDish(Integer dishId) {
        if (dishId == null) {
            return null;
        }
        MenuItemOptions option;
        Realm realm = Realm.getDefaultInstance();
        MenuCategoryItem dish = realm.where(MenuCategoryItem.class)
                .equalTo("id", dishId).findFirst();

        if (dish == null) {
            return null;
        }
        if (Utils.isEmpty(dish.getOptions())) {
            return null;
        }

        String defaultName = "default";
        for (MenuItemOptions menuItemOption : dish.getOptions()) {
            if (menuItemOption.getName().equals(defaultName)) {
                option = menuItemOption;
                return option;
            }
        }
        return dish.getOptions().get(0);
    }

    /**
     * Returns the first cooking option whose main flag is true; a null flag counts as false, and
     * null is returned when no option is marked main or the dish is missing.
     */
    @Nullable
    public MenuItemCookingOption getMenuItemDefaultCookingOptionByDish(Integer dishId) {
        if (dishId == null) {
            return null;
        }

        Realm realm = Realm.getDefaultInstance();
        MenuCategoryItem dish = realm.where(MenuCategoryItem.class)
                .equalTo("id", dishId).findFirst();
        if (dish == null) {
            return null;
        }

        for (MenuItemCookingOption option : dish.getCookingOptions()) {
            if (option.getMain() != null && option.getMain()) {
                return option;
            }
        }

        return null;
    }

    /**
     * Returns the dish's own managed list rather than a copy, so any change made through it must
     * happen inside a Realm transaction.
     */
    @Nullable
    public List<MenuItemOptions> getMenuItemOptionsByDish(Integer dishId) {
        if (dishId == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        MenuCategoryItem dish = realm.where(MenuCategoryItem.class)
                .equalTo("id", dishId).findFirst();
        return dish != null ? dish.getOptions() : null;
    }

    /**
     * Managed lookup of one cooking option; null id or unknown id gives null.
     */
    @Nullable
    public MenuItemCookingOption getMenuItemCookingOption(Integer cookingOptionId) {
        if (cookingOptionId == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        return realm.where(MenuItemCookingOption.class)
                .equalTo("id", cookingOptionId).findFirst();
    }

    /**
     * Returns the dish's managed cooking-option list, or null if the id is null or the dish is
     * missing.
     */
    @Nullable
    public List<MenuItemCookingOption> getMenuItemCookingOptionsByDish(Integer dishId) {
        if (dishId == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        MenuCategoryItem dish = realm.where(MenuCategoryItem.class)
                .equalTo("id", dishId).findFirst();
        return dish != null ? dish.getCookingOptions() : null;
    }

    /**
     * Lookup by numeric id; the String overload below matches by name instead.
     */
    @Nullable
    public MenuItemIngredient getMenuItemIngredient(Integer ingredientId) {
        if (ingredientId == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        return realm.where(MenuItemIngredient.class)
                .equalTo("id", ingredientId).findFirst();
    }

    /**
     * Matches the stored name exactly and case-sensitively; a null or empty name returns null
     * without querying.
     */
    @Nullable
    public MenuItemIngredient getMenuItemIngredient(String ingredientName) {
        if (TextUtils.isEmpty(ingredientName)) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        return realm.where(MenuItemIngredient.class)
                .equalTo("name", ingredientName).findFirst();
    }

    /**
     * Returns the dish's managed ingredient list, or null for a null id or a missing dish.
     */
    @Nullable
    public List<MenuItemIngredient> getMenuItemIngredientsByDish(Integer dishId) {
        if (dishId == null) {
            return null;
        }

        Realm realm = Realm.getDefaultInstance();
        MenuCategoryItem dish = realm.where(MenuCategoryItem.class)
                .equalTo("id", dishId).findFirst();
        return dish != null ? dish.getIngredients() : null;
    }

    /**
     * Managed lookup by id; returns null when the id is null or not stored.
     */
    @Nullable
    public Promotion getPromotion(Integer promotionId) {
        if (promotionId == null) {
            return null;
        }
        return Realm.getDefaultInstance().where(Promotion.class)
                .equalTo("id", promotionId)
                .findFirst();
    }

    /**
     * The query follows the promoDishes link, so a promotion matches when any of its linked
     * entries has item equal to the dish id.
     */
    @NonNull
    public List<Promotion> getPromotionsByItsDish(Integer dishId) {
        if (dishId == null) {
            return null;
        }
        return Realm.getDefaultInstance().where(Promotion.class)
                .equalTo("promoDishes.item", dishId)
                .findAll();
    }

    /**
     * Returns the dishes flagged isAddOrderList, narrowed to the selected brand by comparing the
     * brand field with the brand id as a string; with no brand selected, dishes from every brand
     * are returned.
     */
    @Nullable
    public List<MenuCategoryItem> getAdditionalDishes() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<MenuCategoryItem> query = realm.where(MenuCategoryItem.class)
                .equalTo("isAddOrderList", Boolean.TRUE);
        Brand brand = Settings.getBrand();
        if (brand != null) {
            query = query.equalTo("brand", brand.id);
        }
        return query.findAll();
    }

    /**
     * Returns active categories that are top level (null parent), the "all" category or the
     * favorites category. The begin/end group makes the query isActive AND (parent is null OR
     * isAll OR isFavorites). Here the brand id is parsed to an int, so an id like "12" filters on
     * brand == 12, while a non-numeric id prints the exception and leaves the query without a
     * brand filter.
     */
    @NonNull
    public List<MenuCategory> getMenuCategoriesForPanel() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<MenuCategory> query = realm.where(MenuCategory.class)
                .equalTo("isActive", true).beginGroup()
                .isNull("parent")
                .or()
                .equalTo("isAll", true)
                .or()
                .equalTo("isFavorites", true)
                .endGroup();
        Brand brand = null;
        try {
            brand = Settings.getBrand();
            if (brand != null) {
                query = query.equalTo("brand", Integer.parseInt(brand.id));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return query.findAll();
    }

    /**
     * Returns the active children of one parent category, with no brand filter.
     */
    @NonNull
    public List<MenuCategory> getMenuCategoriesForPanel(int idCategoryPanelParent) {
        return Realm.getDefaultInstance().where(MenuCategory.class).
                equalTo("isActive", Boolean.TRUE).
                equalTo("parent", idCategoryPanelParent).findAll();
    }

    /**
     * Returns active dishes that link to at least one active parent category (a link query on a
     * list matches if any linked row matches), narrowed to the selected brand by string id.
     * copyFromRealm detaches the rows, so the list can be sorted, filtered and passed to other
     * threads, and changes to it are never written back. The final order is the one defined by
     * MenuCategoryItemComparator.
     */
    @NonNull
    public List<MenuCategoryItem> getSortedUnmanagedMenuItems() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<MenuCategoryItem> query = realm.where(MenuCategoryItem.class)
                .equalTo("isActive", Boolean.TRUE)
                .equalTo("parentCategories.isActive", true);

        Brand brand = null;
        try {
            brand = Settings.getBrand();
            if (brand != null) {
                query = query.equalTo("brand", brand.id);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        List<MenuCategoryItem> positions = realm.copyFromRealm(query.findAll());
        Collections.sort(positions, new MenuCategoryItemComparator());

        return positions;
    }

    /**
     * Never returns null: a missing category or a missing name both give an empty string.
     */
    @NonNull
    public String getMenuCategoryName(int id) {
        MenuCategory lastCategory = Realm.getDefaultInstance().where(MenuCategory.class).equalTo("id", id).findFirst();
        return lastCategory != null && lastCategory.getName() != null ? lastCategory.getName() : "";
    }

    /**
     * Gives an empty string when the category is missing or has no default icon.
     */
    @NonNull
    public String getMenuCategoryImage(int id) {
        MenuCategory lastCategory = Realm.getDefaultInstance().where(MenuCategory.class).equalTo("id", id).findFirst();
        return lastCategory != null && lastCategory.getDefaultIcon() != null ? lastCategory.getDefaultIcon() : "";
    }

    /**
     * Gives an empty string when the dish is missing or has no image source.
     */
    @NonNull
    public String getMenuItemImage(int id) {
        MenuCategoryItem menuItem = Realm.getDefaultInstance().where(MenuCategoryItem.class).equalTo("id", id).findFirst();
        return menuItem != null && menuItem.getSrc() != null ? menuItem.getSrc() : "";
    }

    /**
     * Adds or overwrites the given addresses in one transaction; stored addresses that are not in
     * the list are kept, so a full replacement needs clearAddresses first.
     */
    public void saveAddresses(final List<ServerAddress> addresses) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                realm.insertOrUpdate(addresses);
            }
        });
        realm.close();
    }

    /**
     * Adds or overwrites a single address in its own transaction.
     */
    public void addAddress(final ServerAddress address) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                realm.insertOrUpdate(address);
            }
        });
        realm.close();
    }

    /**
     * Removes every stored address in one transaction.
     */
    public void clearAddresses() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                realm.delete(ServerAddress.class);
            }
        });
        realm.close();
    }

    /**
     * Live results of all stored addresses, in stored order.
     */
    public RealmResults<ServerAddress> getAddresses() {
        return Realm.getDefaultInstance().where(ServerAddress.class).findAll();
    }

    /**
     * Managed lookup by the id field; returns null when no address has it.
     */
    @Nullable
    public ServerAddress getAddress(int uuid_id) {
        return Realm.getDefaultInstance().where(ServerAddress.class).equalTo("id", uuid_id).findFirst();
    }

    /**
     * Deletes the matching address if there is one; an unknown id is a no-op.
     */
    public void deleteAddress(final int id) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                ServerAddress address = realm.where(ServerAddress.class).equalTo("id", id).findFirst();
                if (address != null) {
                    address.deleteFromRealm();
                }
            }
        });
        realm.close();
    }

    /**
     * Chooses which timestamps saveLastUpdateTime copies from its argument.
     */
    public enum LastTimeDB {
        BRAND, MENU, PROMO
    }

    /**
     * Keeps one stored LastTimeUpdateRealm row. It loads that row, or creates a new unmanaged one
     * when none exists, and copies in the times for the requested bases. For example, passing MENU
     * alone updates the menu time and leaves the promo time as stored. BRAND copies nothing, and a
     * null lastTimeUpdate stores the row unchanged. Returns false and rolls back on any exception.
     */
    public boolean saveLastUpdateTime(LastTimeUpdate lastTimeUpdate, LastTimeDB... bases) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            LastTimeUpdateRealm lastTimeUpdateRealm = realm.where(LastTimeUpdateRealm.class).findFirst();

            if (lastTimeUpdateRealm == null) {
                lastTimeUpdateRealm = new LastTimeUpdateRealm();
            }
            if (lastTimeUpdate != null) {
                for (LastTimeDB base : bases) {
                    switch (base) {
                        case BRAND:
                            break;
                        case MENU:
                            lastTimeUpdateRealm.setMenuLastTime(lastTimeUpdate.getMenuLastTime());
                            break;
                        case PROMO:
                            lastTimeUpdateRealm.setPromoLastTime(lastTimeUpdate.getPromoLastTime());
                            break;
                    }
                }
            }
            // On the first save the new object is inserted here; an existing row was already
            // changed in place by the setters because they ran inside the open transaction.
            realm.copyToRealm(lastTimeUpdateRealm);
            realm.commitTransaction();
            return true;
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return false;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Deletes the stored timestamp row, so getLastUpdateTime returns null afterwards; it returns
     * true even when there was no row to delete.
     */
    public boolean removeLastUpdateTime() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            LastTimeUpdateRealm lastTimeUpdate = realm.where(LastTimeUpdateRealm.class).findFirst();
            if (lastTimeUpdate != null) {
                lastTimeUpdate.deleteFromRealm();
            }

            realm.commitTransaction();

            return true;
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return false;
        } finally {
            if (realm != null) {
                // A transaction still open at this point is cancelled before closing.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
    }

    /**
     * Copies both stored times into a plain LastTimeUpdate so the result stays usable after the
     * Realm is closed in finally. Returns null when no row is stored or when an error occurs; the
     * read is wrapped in a transaction that writes nothing.
     */
    public LastTimeUpdate getLastUpdateTime() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            LastTimeUpdate lastTimeUpdate = null;
            LastTimeUpdateRealm lastTimeUpdateRealm = realm.where(LastTimeUpdateRealm.class).findFirst();
            if (lastTimeUpdateRealm != null) {
                lastTimeUpdate = new LastTimeUpdate();
                lastTimeUpdate.setPromoLastTime(lastTimeUpdateRealm.getPromoLastTime());
                lastTimeUpdate.setMenuLastTime(lastTimeUpdateRealm.getMenuLastTime());
            }
            realm.commitTransaction();
            return lastTimeUpdate;
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return null;
    }

    /**
     * Replaces all stored brands. removeBrands commits the deletion of brand, restaurant, image,
     * menu-item and promo-count rows first. Each Brand is then converted by
     * BrandRealm.getRealmObject and upserted, all in one transaction. Returns true only when that
     * transaction commits.
     */
    public boolean saveBrandsToDB(List<Brand> brands) {
        boolean result = false;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            removeBrands();
            realm.beginTransaction();
            for (Brand brand : brands) {
                realm.copyToRealmOrUpdate(BrandRealm.getRealmObject(realm, brand));
            }
            realm.commitTransaction();
            result = true;
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Deletes dependent rows (promo counts, brand items, restaurant images, restaurants) before
     * the brands themselves, all in one transaction; errors are printed and swallowed.
     */
    private void removeBrands() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.where(PromoCountRealm.class).findAll().deleteAllFromRealm();
            realm.where(BrandItemModelRealm.class).findAll().deleteAllFromRealm();
            realm.where(RestaurantImageRealm.class).findAll().deleteAllFromRealm();
            realm.where(RestaurantRealm.class).findAll().deleteAllFromRealm();
            realm.where(BrandRealm.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Reads every stored brand and returns plain Brand copies. The copies are built inside the try
     * block, before finally closes the Realm, because managed rows can no longer be read once
     * their instance is closed. Returns an empty list when no brands are stored and null on an
     * exception.
     */
    public ArrayList<Brand> getBrandFromDB() {
        ArrayList<Brand> result = null;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            RealmResults<BrandRealm> realmBrands = realm.where(BrandRealm.class).findAll();
            RealmList<BrandRealm> brands = new RealmList<>();
            // The sublist spanning 0 to size covers every result, so the RealmList holds all
            // managed brand rows for cloneBrands to walk.
            brands.addAll(realmBrands.subList(0, realmBrands.size()));
            realm.commitTransaction();
            result = cloneBrands(brands);
            return result;
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Replaces all promotions. removePromotions commits the deletion of promotions and their
     * pictures, prices and conditions, and then the new list is upserted in a second transaction.
     * Returns true only on commit.
     */
    public boolean savePromotionToDB(List<Promotion> promotions) {
        boolean result = false;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            removePromotions();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(promotions);
            realm.commitTransaction();
            result = true;
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Clears the promotion table and the picture, price and condition tables in one transaction;
     * errors are printed and swallowed.
     */
    private void removePromotions() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.where(Promotion.class).findAll().deleteAllFromRealm();
            realm.where(PromotionPicture.class).findAll().deleteAllFromRealm();
            realm.where(PromotionPrice.class).findAll().deleteAllFromRealm();
            realm.where(PromotionConditions.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Live results of every stored promotion, with no type or date filter, so unlike getStocks and
     * getEvents it also returns expired entries.
     */
    public List<Promotion> getPromotionFromDB() {
        Realm realm = null;
        realm = Realm.getDefaultInstance();
        realm = Realm.getDefaultInstance();
        List<Promotion> promotions = realm.where(Promotion.class).findAll();
        return promotions;
    }

    /**
     * Clears dishes, cooking options, ingredients, options, categories and labels in one
     * transaction before saveMenuToDB writes the new menu.
     */
    private void removeMenu() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.where(MenuCategoryItem.class).findAll().deleteAllFromRealm();
            realm.where(MenuItemCookingOption.class).findAll().deleteAllFromRealm();
            realm.where(MenuItemIngredient.class).findAll().deleteAllFromRealm();
            realm.where(MenuItemOptions.class).findAll().deleteAllFromRealm();
            realm.where(MenuCategory.class).findAll().deleteAllFromRealm();
            realm.where(MenuLabel.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Clears orders, order items and their ingredients in one transaction; used by both
     * clearHistory and setHistory.
     */
    private void removeHistory() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.where(HistoryModel.class).findAll().deleteAllFromRealm();
            realm.where(HistoryItem.class).findAll().deleteAllFromRealm();
            realm.where(HistoryIngredient.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Builds a plain Cuisine for every category flagged isCuisine, in stored order, with no active
     * or brand filter; returns an empty list when none is flagged.
     */
    public List<Cuisine> getCuisines() {
        List<Cuisine> cuisines = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<MenuCategory> menuCategories = realm
                .where(MenuCategory.class)
                .equalTo("isCuisine", true)
                .findAll();

        Cuisine cuisine;
        for (MenuCategory menuCategory : menuCategories) {
            cuisine = new Cuisine(menuCategory.getId(), menuCategory.getName(), menuCategory.getCuisineIconSrc(), menuCategory.getBackgroundSrc(),
                    menuCategory.getLabel(), menuCategory.getDescription());
            cuisines.add(cuisine);
        }
        return cuisines;
    }

    /**
     * Replaces the whole menu. removeMenu commits the clearing first, then insertOrUpdate writes
     * the category list, without producing managed copies. Returns true only on commit.
     */
    public boolean saveMenuToDB(List<MenuCategory> menu) {
        boolean result = false;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            removeMenu();
            realm.beginTransaction();
            realm.insertOrUpdate(menu);
            realm.commitTransaction();
            result = true;
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Live results of all active categories across all brands.
     */
    public List<MenuCategory> getMenu() {
        return Realm.getDefaultInstance().where(MenuCategory.class).equalTo("isActive", true).findAll();
    }

    /**
     * A null list gives null; a null element gives a null entry, since cloneBrand passes null
     * through.
     */
    private ArrayList<Brand> cloneBrands(RealmList<BrandRealm> brands) {
        if (brands == null) return null;
        ArrayList<Brand> result = new ArrayList<>();
        for (BrandRealm brand : brands) {
            result.add(cloneBrand(brand));
        }
        return result;
    }

    /**
     * Copies each field of the managed brand into a new plain Brand, including its nested menu
     * items, restaurants, promo count and types, so the result does not depend on an open Realm.
     */
    private Brand cloneBrand(BrandRealm brand) {
        if (brand == null) return null;
        Brand brand1 = new Brand();
        brand1.id = brand.getId();
        brand1.name = brand.getName();
        brand1.short_description = brand.getShort_description();
        brand1.description = brand.getDescription();
        brand1.logo = brand.getLogo();
        brand1.image = brand.getImage();
        brand1.profile_vk = brand.getProfile_vk();
        brand1.profile_instagram = brand.getProfile_instagram();
        brand1.profile_facebook = brand.getProfile_facebook();
        brand1.profile_ok = brand.getProfile_ok();
        brand1.profile_twitter = brand.getProfile_twitter();
        brand1.website = brand.getWebsite();
        brand1.distance = brand.getDistance();
        brand1.order_by = brand.getOrder_by();
        brand1.with_delivery = brand.isWith_delivery();
        brand1.label = brand.getLabel();
        brand1.menu_items = cloneBrandItemModelList(brand.getMenu_items());
        brand1.restaurants = cloneRestaurantList(brand.getRestaurants());
        brand1.promo_count = clonePromoCount(brand.getPromo_count());
        brand1.types = cloneTypes(brand.getTypes());
        brand1.to_restaurant = brand.isTo_restaurant();

        brand1.setAgeLimit(brand.getAgeLimit());
        brand1.setAgeLimitText(brand.getAgeLimitText());
        brand1.setLabelActive(brand.getLabelActive());

        brand1.setPoints(brand.getPoints());

        return brand1;
    }

    /**
     * Converts each stored restaurant in order; a null list gives null.
     */
    private ArrayList<Restaurant> cloneRestaurantList(RealmList<RestaurantRealm> restaurants) {
        if (restaurants == null) return null;
        ArrayList<Restaurant> result = new ArrayList<>();
        for (RestaurantRealm restaurant : restaurants) {
            result.add(cloneRestaurant(restaurant));
        }
        return result;
    }

    /**
     * Copies scalar fields directly and converts the nested city and image list through their own
     * helpers.
     */
    private Restaurant cloneRestaurant(RestaurantRealm restaurant) {
        if (restaurant == null) return null;
        Restaurant restaurant1 = new Restaurant();
        restaurant1.id = restaurant.getId();
        restaurant1.city = cloneCity(restaurant.getCity());
        restaurant1.district = restaurant.getDistrict();
        restaurant1.name = restaurant.getName();
        restaurant1.address = restaurant.getAddress();
        restaurant1.map_position = restaurant.getMap_position();
        restaurant1.distance = restaurant.getDistance();
        restaurant1.phones = restaurant.getPhones();
        restaurant1.operating_time = restaurant.getOperating_time();
        restaurant1.info = restaurant.getInfo();
        restaurant1.brand = restaurant.getBrand();
        restaurant1.is_booking = restaurant.is_booking();
        restaurant1.is_pickup = restaurant.getIs_pickup();
        restaurant1.images = cloneRestaurantImageList(restaurant.getImages());

        return restaurant1;
    }

    /**
     * Copies id, name and brand into a plain City; a null city gives null.
     */
    private City cloneCity(CityRealm city) {
        if (city == null) return null;
        City city1 = new City();
        city1.id = city.getId();
        city1.name = city.getName();
        city1.brand = city.getBrand();
        return city1;
    }

    /**
     * Converts each stored image in order; a null list gives null.
     */
    private ArrayList<Restaurant.RestaurantImage> cloneRestaurantImageList(RealmList<RestaurantImageRealm> restaurantsImage) {
        if (restaurantsImage == null) return null;
        ArrayList<Restaurant.RestaurantImage> result = new ArrayList<>();
        for (RestaurantImageRealm restaurantImage : restaurantsImage) {
            result.add(cloneRestaurantImage(restaurantImage));
        }
        return result;
    }

    /**
     * Copies only the id and source path of the image.
     */
    private Restaurant.RestaurantImage cloneRestaurantImage(RestaurantImageRealm restaurantImage) {
        if (restaurantImage == null) return null;
        Restaurant.RestaurantImage restaurantImage1 = new Restaurant.RestaurantImage();
        restaurantImage1.id = restaurantImage.getId();
        restaurantImage1.src = restaurantImage.getSrc();
        return restaurantImage1;
    }

    /**
     * Converts each stored brand item in order; a null list gives null.
     */
    private ArrayList<BrandItemModel> cloneBrandItemModelList(RealmList<BrandItemModelRealm> models) {
        if (models == null) return null;
        ArrayList<BrandItemModel> result = new ArrayList<>();
        for (BrandItemModelRealm model : models) {
            result.add(cloneBrandItemModel(model));
        }
        return result;
    }

    /**
     * Copies id, name, type, link, menu file and order into a plain BrandItemModel.
     */
    private BrandItemModel cloneBrandItemModel(BrandItemModelRealm brandItemModelRealm) {
        if (brandItemModelRealm == null) return null;
        BrandItemModel brandItemModel = new BrandItemModel();
        brandItemModel.id = brandItemModelRealm.getId();
        brandItemModel.name = brandItemModelRealm.getName();
        brandItemModel.type = brandItemModelRealm.getType();
        brandItemModel.link = brandItemModelRealm.getLink();
        brandItemModel.menu_file = brandItemModelRealm.getMenu_file();
        brandItemModel.order_by = brandItemModelRealm.getOrder_by();
        return brandItemModel;
    }

    /**
     * Copies the action and event counts and their titles; a null source gives null.
     */
    private Brand.PromoCount clonePromoCount(PromoCountRealm promoCount) {
        if (promoCount == null) return null;
        Brand.PromoCount result = new Brand.PromoCount();
        result.actions = promoCount.getActions();
        result.events = promoCount.getEvents();
        result.action_title = promoCount.getAction_title();
        result.events_title = promoCount.getEvents_title();
        return result;
    }

    /**
     * Converts each stored search type in order; a null list gives null.
     */
    private ArrayList<TypeSearch> cloneTypes(RealmList<TypeSearchRealm> types) {
        if (types == null) return null;
        ArrayList<TypeSearch> result = new ArrayList<>();
        for (TypeSearchRealm type : types) {
            result.add(cloneType(type));
        }
        return result;
    }

    /**
     * Only the name is carried over to the plain TypeSearch.
     */
    private TypeSearch cloneType(TypeSearchRealm type) {
        if (type == null) return null;
        TypeSearch result = new TypeSearch();
        result.name = type.getName();
        return result;
    }
}
