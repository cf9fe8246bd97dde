/*
 * Wraps the app's server API for the rest of the program. The request methods gather parameters
 * from their arguments and from Settings (mostly the API key, city and brand), execute one or more
 * calls on the V1 and V2 service interfaces, and return the response body. Caught exceptions are
 * printed and turned into null, false, an empty list or a previously cached value. Some results
 * are kept in fields (restaurants, cities, settings, card) or written through RealmManager.
 * getMenu and getPromotionsForUser share a 60-second cache of server timestamps, so they can skip
 * downloads whose data hasn't changed, and the single instance comes from getInstance.
 */
package ru.quarorel.dpsorder.server;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.model.BasketPromotionModel;
import ru.quarorel.dpsorder.model.BrandItemModel;
import ru.quarorel.dpsorder.model.GeoLocationModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.AcceptBindResponse;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountRequest;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.Action;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.BindCreditCardResponse;
import ru.quarorel.dpsorder.server.model.BindResponse;
import ru.quarorel.dpsorder.server.model.BookingResponse;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CanOrderResponse;
import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.CheckDelivery;
import ru.quarorel.dpsorder.server.model.CheckPromocode;
import ru.quarorel.dpsorder.server.model.City;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.CreditCardResponse;
import ru.quarorel.dpsorder.server.model.DefaultResponse;
import ru.quarorel.dpsorder.server.model.FeedbackResult;
import ru.quarorel.dpsorder.server.model.FirebasePlayerIdResponse;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.InfoMessage;
import ru.quarorel.dpsorder.server.model.LastTimeUpdate;
import ru.quarorel.dpsorder.server.model.LoyaltyCardTransaction;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.OrderIdModel;
import ru.quarorel.dpsorder.server.model.OrderResponse;
import ru.quarorel.dpsorder.server.model.PasswordResponse;
import ru.quarorel.dpsorder.server.model.PaymentStatus;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionConditions;
import ru.quarorel.dpsorder.server.model.Rating;
import ru.quarorel.dpsorder.server.model.RatingResponse;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.RegistrationRequest;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.RestoreResponse;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.server.model.SocialItemModel;
import ru.quarorel.dpsorder.server.model.TransactionsResponse;
import ru.quarorel.dpsorder.server.model.VerifyPhoneResponse;
import ru.quarorel.dpsorder.server.model.VerifySmsResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * The constructor is private, so instances come only from getInstance, and every cached list below
 * is shared by all callers.
 */
public class RequestManager {

    /**
     * Both service handles are taken once, when the single instance is built. Each method picks V1
     * or V2 per endpoint, and some, such as getMenu and getBrands, use both in one call.
     */
    private final Transport.TransportServiceV1 mServiceV1 = TransportHolder.getServiceInstanceV1();
    private final Transport.TransportServiceV2 mServiceV2 = TransportHolder.getServiceInstanceV2();

    /**
     * Filters accepted by getSavedRestaurantsWithOptions; each option given narrows the list
     * further.
     */
    public enum RESTAURANT_OPTIONS {SELF_CARRY, BOOKING}

    /**
     * Cache of restaurants for the current brand, replaced by getRestaurants with a sorted copy.
     * It is public, so other classes may read or replace it directly.
     */
    public List<Restaurant> restaurants;
    /**
     * Unfiltered restaurant list from getAllRestaurants, used by getRestaurantForTransaction; it
     * stays empty until that call gets a list.
     */
    public List<Restaurant> allRestaurants;
    /**
     * Cities last loaded by getCities; it is rebuilt on every call.
     */
    public List<CityModel> city;
    /**
     * Previous result of getActions, returned again when the next request fails.
     */
    private List<Action> actions_old;
    private AppSettings cachedAppSettings = null;
    private List<SocialItemModel> cachedSocialItemModelList;
    /**
     * PDF menu list fetched together with the menu in getMenu, so it stays empty until a menu
     * download actually happens.
     */
    private List<BrandItemModel> menuPdfList;

    /**
     * Card account cached only from a successful updateCardStatus; it is null until then.
     */
    private CardAccount cardAccount;

    /**
     * Every list starts empty rather than null, so the getSaved accessors can be iterated before
     * any request has run.
     */
    private RequestManager() {
        restaurants = new ArrayList<>();
        allRestaurants = new ArrayList<>();
        city = new ArrayList<>();
        actions_old = new ArrayList<>();
        cardAccount = null;
        menuPdfList = new ArrayList<>();
    }

    /**
     * Time of the last fetch of lastTimeUpdate; together with it, this forms a 60-second cache.
     */
    private Date lastRequest;

    private LastTimeUpdate lastTimeUpdate;

    /**
     * Returns the server's menu and promotion timestamps, refetched at most once per 60 seconds
     * (60 * 1000 ms). For example, after a fetch at 12:00:00, a call at 12:00:30 returns the
     * cached value and one at 12:01:01 refetches. A null cached value never counts as fresh, so a
     * null body is retried on the next call. On IOException null is returned, and both the cache
     * and its time stay unchanged.
     */
    private LastTimeUpdate getLastTimeUpdate() {
        try {
            Date now = new Date();
            if (lastTimeUpdate != null && lastRequest != null && (now.getTime() - lastRequest.getTime()) <= 60 * 1000) {
                return lastTimeUpdate;
            } else {
                lastTimeUpdate = mServiceV2.getLastTimeUpdateMenu().execute().body();
                lastRequest = now;
                // Each fresh fetch also refreshes the feedback address in Settings, so that value
                // is updated at the same rate as the timestamps.
                loadFeedback();
                return lastTimeUpdate;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<CityModel> getSavedCities() {
        return city;
    }

    @NonNull
    public List<Restaurant> getSavedRestaurants() {
        return restaurants;
    }

    /**
     * Linear search of the cached restaurants. It returns null when the id isn't cached, including
     * before getRestaurants has filled the cache.
     */
    public City getCityByRestaurantId(final int restId) {
        for (Restaurant restaurant : getSavedRestaurants()) {
            if (restaurant.id == restId) return restaurant.city;
        }
        return null;
    }

    /**
     * Works on a copy, so filtering never alters the shared cache. If the cache is empty,
     * getRestaurants is called to load it; a null result leaves the copy empty. Options apply in
     * order and combine as AND: with SELF_CARRY and BOOKING, a restaurant with is_pickup 1 and
     * is_booking false survives the first pass but is dropped by the second. Passing no options
     * returns the unfiltered copy.
     */
    @NonNull
    public List<Restaurant> getSavedRestaurantsWithOptions(@NonNull RESTAURANT_OPTIONS... options) {
        List<Restaurant> savedRestaurants = new ArrayList<>(restaurants);
        if (Utils.isEmpty(savedRestaurants)) {
            List<Restaurant> serverRestaurants = getRestaurants();
            if (serverRestaurants != null) {
                savedRestaurants = new ArrayList<>(serverRestaurants);
            }
        }
        for (RESTAURANT_OPTIONS option : options) {
            switch (option) {
                case SELF_CARRY: {
                    // Iterator.remove is used because removing from an ArrayList inside a for-each
                    // loop would throw ConcurrentModificationException.
                    final Iterator<Restaurant> iterator = savedRestaurants.iterator();
                    while (iterator.hasNext()) {
                        final Restaurant savedRestaurant = iterator.next();
                        if (savedRestaurant.is_pickup == 0) iterator.remove();
                    }
                    break;
                }
                case BOOKING: {
                    final Iterator<Restaurant> iterator = savedRestaurants.iterator();
                    while (iterator.hasNext()) {
                        final Restaurant savedRestaurant = iterator.next();
                        if (!savedRestaurant.is_booking) iterator.remove();
                    }
                    break;
                }
            }
        }
        return savedRestaurants;
    }

    /**
     * Falls back to the restaurants persisted in Settings when the memory cache is empty, as after
     * a process start. It keeps those whose city name equals the saved city name exactly, with
     * case counting.
     */
    public List<Restaurant> getSavedRestaurantsCurrentCity() {
        List<Restaurant> currentCityRestaurants = new ArrayList<Restaurant>();
        List<Restaurant> transactionRestaurants = new ArrayList<Restaurant>(restaurants);
        if (transactionRestaurants.isEmpty() && Settings.getRestaurants() != null) {
            transactionRestaurants = new ArrayList<Restaurant>(Settings.getRestaurants());
        }
        for (Restaurant restaurant : transactionRestaurants) {
            final String currentCity = Settings.getCityName();
            if (restaurant.city.name.equals(currentCity)) {
                currentCityRestaurants.add(restaurant);
            }
        }
        return currentCityRestaurants;
    }

    /**
     * Events come from Realm, not the network. In multibrand builds only those tagged with the
     * current brand are kept. Any exception, including a non-numeric brand id in
     * promotionForCurrentBrand, yields an empty list.
     */
    public List<Promotion> getSavedEvents() {
        try {
            List<Promotion> promotionList = RealmManager.getInstance().getEvents();
            if (BuildConfig.MULTIBRAND) {
                return promotionForCurrentBrand(promotionList);
            }
            return promotionList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Same as getSavedEvents but for the stocks stored in Realm; getSavedActionsForBasket builds
     * on this list.
     */
    public List<Promotion> getSavedActions() {
        try {
            List<Promotion> promotionList = RealmManager.getInstance().getStocks();
            if (BuildConfig.MULTIBRAND) {
                return promotionForCurrentBrand(promotionList);
            }
            return promotionList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Keeps a promotion when any id in its brand list equals the current brand id parsed as int;
     * for example, brand "5" with brands [3, 5] keeps it. Promotions with a null brand list are
     * dropped. With no current brand every promotion is dropped, giving an empty list. Outside
     * multibrand builds the result is always empty, and both callers only use it when that flag is
     * set.
     */
    private List<Promotion> promotionForCurrentBrand(List<Promotion> list) {
        List<Promotion> promotionList = new ArrayList<>();
        if (BuildConfig.MULTIBRAND) {
            for (Promotion promotion : list) {
                boolean addPromotion = false;
                if (promotion.getBrands() != null) {
                    for (Integer brandId : promotion.getBrands()) {
                        Brand brand = Settings.getBrand();
                        // Integer.parseInt throws NumberFormatException for a non-numeric id;
                        // getSavedEvents and getSavedActions catch it.
                        if (brand != null && brandId == Integer.parseInt(brand.id)) {
                            addPromotion = true;
                        }
                    }
                }
                if (addPromotion) {
                    promotionList.add(promotion);
                }
            }
        }
        return promotionList;
    }

    /**
     * Keeps only actions flagged to show in the basket, then orders them by their first condition
     * through sortActionsForBasket.
     */
    public List<Promotion> getSavedActionsForBasket() {
        List<Promotion> actions = getSavedActions();
        List<Promotion> promotions = new ArrayList<Promotion>();
        for (Promotion action : actions) {
            if (action.getShowBasket()) promotions.add(action);
        }
        sortActionsForBasket(promotions);
        return promotions;
    }

    /**
     * Orders promotions by the type of each one's first condition. When both types are 0, the
     * smaller minimum sum comes first, so 500 sorts before 1000. Otherwise types are ranked by
     * conditionTypesForSorting: 0, then 2, then 1, then 3, then any other type. A promotion with
     * no conditions compares equal to everything. The comparator's two fields are scratch space
     * for the current comparison.
     */
    private void sortActionsForBasket(List<Promotion> actionsList) {
        Collections.sort(actionsList, new Comparator<Promotion>() {
            int action1;
            int action2;

            public int compare(Promotion o1, Promotion o2) {
                // Both sides need at least one condition; only element 0 of each condition list is
                // ever compared.
                if (o1.getConditions() != null && !o1.getConditions().isEmpty()
                        && o2.getConditions() != null && !o2.getConditions().isEmpty()) {
                    action1 = o1.getConditions().get(0).getType();
                    action2 = o2.getConditions().get(0).getType();
                    if (action1 == 0 && action2 == 0) {
                        action1 = o1.getConditions().get(0).getMinSum();
                        action2 = o2.getConditions().get(0).getMinSum();
                        // Subtracting the two sums gives the sign the Comparator contract expects.
                        return action1 - action2;
                    }
                    // Reached when at least one type isn't 0. For example, types 0 and 2 map to
                    // ranks 0 and 1, giving -1, so the type-0 promotion comes first.
                    action1 = conditionTypesForSorting(o1.getConditions().get(0).getType());
                    action2 = conditionTypesForSorting(o2.getConditions().get(0).getType());
                    return action1 - action2;
                }
                return 0;
            }
        });
    }

    /**
     * A dish is pickup-only when its own flag or its category's flag is true; a null flag counts
     * as false. A dish missing from the stored menu, or one without a stored category, returns
     * false.
     */
    public boolean isDishOnlyPick(int id) {
        boolean only_pickup = false;
        MenuCategoryItem menuCategoryItem = RealmManager.getInstance().getMenuItem(id);
        if (menuCategoryItem == null) {
            return false;
        }
        MenuCategory menuCategory = RealmManager.getInstance().getMenuCategoryByDish(id);
        if (menuCategory == null) {
            return false;
        }
        boolean categoryHasPick = menuCategory.getOnlyPickup() != null ? menuCategory.getOnlyPickup() : false;
        boolean dishHasPick = menuCategoryItem.getOnlyPickup() != null ? menuCategoryItem.getOnlyPickup() : false;
        only_pickup = categoryHasPick || dishHasPick;
        return only_pickup;
    }

    /**
     * Downloads the menu only when needed. If the server and stored menu timestamps are both
     * present and equal and the stored menu isn't empty, it returns false without any further
     * request. Otherwise it fetches the categories and the PDF list, saves the categories to Realm
     * and returns the save result. So false means either "already current" or "failed", never
     * "updated".
     */
    public boolean getMenu() {
        boolean result = false;

        LastTimeUpdate serverLastTimeUpdate;

        try {
            serverLastTimeUpdate = getLastTimeUpdate();

            //Проверяем, нужно ли вообще менять меню или оно не менялось с момента авторизации
            LastTimeUpdate databaseLastTimeUpdate = RealmManager.getInstance().getLastUpdateTime();

            List<MenuCategory> menuCategories = RealmManager.getInstance().getMenu();

            // Any missing timestamp, on either side, forces a download.
            if (databaseLastTimeUpdate != null && serverLastTimeUpdate != null) {
                if (serverLastTimeUpdate.getMenuLastTime() != null && databaseLastTimeUpdate.getMenuLastTime() != null && serverLastTimeUpdate.getMenuLastTime().equals(databaseLastTimeUpdate.getMenuLastTime()) && !menuCategories.isEmpty()) {
                    return result;
                }
            }

            try {
                List<MenuCategory> categories = mServiceV2.getMenu(null).execute().body();
                // The PDF list is replaced before the save result is known; a null body sets
                // menuPdfList to null.
                menuPdfList = mServiceV1.getMenuPdf().execute().body();
                result = RealmManager.getInstance().saveMenuToDB(categories);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // The stored timestamp is written only after a successful save, so a failed save makes
            // the next call download again.
            if (!result) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            // serverLastTimeUpdate may be null here when the timestamp request failed; it is
            // passed through as is. A failure to store it is only printed, and true is still
            // returned.
            RealmManager.getInstance().saveLastUpdateTime(serverLastTimeUpdate, RealmManager.LastTimeDB.MENU);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Always hits the network. The result, a null body included, replaces the cache read by
     * getSavedSocialItemModelList. On an exception the cache keeps its old value and null is
     * returned.
     */
    public List<SocialItemModel> getSocialItemModelList() {
        try {
            cachedSocialItemModelList = mServiceV1.getSocialList().execute().body();
            return cachedSocialItemModelList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns whatever getSocialItemModelList last stored; null before the first call that got a
     * body.
     */
    public List<SocialItemModel> getSavedSocialItemModelList() {
        return cachedSocialItemModelList;
    }

    /**
     * Requests every city with no brand filter and leaves the city cache untouched, unlike
     * getCities.
     */
    @Nullable
    public List<CityModel> getAllCities() {

        try {

            return mServiceV1.getCities(null).execute().body();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the cities for the current brand in multibrand builds, otherwise all cities, and
     * replaces the city cache. For the city whose id matches the saved one, Settings is refreshed
     * with its name, free-delivery threshold, order hours and default delivery start time. A null
     * body leaves an empty cache and returns it; an exception returns null.
     */
    public List<CityModel> getCities() {
        List<CityModel> result = null;

        try {
            Brand brand = Settings.getBrand();
            if (BuildConfig.MULTIBRAND && brand != null) {
                result = mServiceV1.getCities(brand.id).execute().body();
            } else {
                result = mServiceV1.getCities(null).execute().body();
            }

            city = new ArrayList<>();

            if (result != null) {
                for (CityModel item : result) {
                    city.add(item);
                    // Only the saved city's entry updates Settings; with no saved city id, nothing
                    // is written.
                    if (Settings.getCityId() != null && Settings.getCityId() == item.id) {
                        Settings.setCity(item.id, item.name);
                        Settings.setLimit(item.free_delivery_price);
                        Settings.setOrderStart(item.order_start);
                        Settings.setOrderEnd(item.order_end);
                        Settings.setDeliveryTimeStart(item.getDefaultDeliveryTimeStart());
                    }
                }
            }

            return city;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Needs an API key; without one it returns false and makes no request. Fetched orders are
     * trimmed: items whose option is no longer in the stored menu are removed, then orders with
     * status 10 or with no items left are dropped. The filtered list goes to
     * RealmManager.setHistory, whose result is returned. A null body passes an empty list.
     */
    public boolean getHistory() {
        boolean result = false;

        try {
            List<HistoryModel> filteredModels = new ArrayList<>();
            if (TextUtils.isEmpty(Settings.getApiKey())) {
                return result;
            }
            List<HistoryModel> historyModels = mServiceV1.getHistory(Settings.getApiKey()).execute().body();

            if (historyModels != null) {

                for (HistoryModel history : historyModels) {
                    List<HistoryItem> historyItems = new ArrayList<>();
                    // Items are looked up in the stored menu, so the filtering reflects whatever
                    // getMenu last saved.
                    for (HistoryItem item : history.getOrderItemOptions()) {
                        //Оставляем в истории только те блюда, которые все еще содержатся в меню
                        if (RealmManager.getInstance().getMenuItemOption(item.getItemOption().getId()) != null) {
                            historyItems.add(item);
                        }
                    }

                    history.setOrderItemOptions(historyItems);

                    // Orders with status 10 are excluded no matter what items they have.
                    if (history.getStatus() != 10 && !history.getOrderItemOptions().isEmpty()) {
                        filteredModels.add(history);
                    }
                }

            }

            result = RealmManager.getInstance().setHistory(filteredModels);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches the feedback address and stores its result field in Settings.feedbackEmail; a null
     * body leaves the setting unchanged. Only getLastTimeUpdate calls it.
     */
    private FeedbackResult loadFeedback() {
        try {
            FeedbackResult result = mServiceV1.getFeedback().execute().body();

            if (result != null) {
                Settings.feedbackEmail = result.result;
            }

            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the phone for verification with the current API key. Any exception becomes null, so
     * callers can't tell a network failure from an empty response.
     */
    public VerifyPhoneResponse sendVerificationPhone(@NonNull String phone) {
        try {
            return mServiceV2.verifyPhone(phone, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Submits the pin together with the same phone and the API key; null on any failure.
     */
    public VerifySmsResponse sendVerificationSms(@NonNull String phone, @NonNull String pin) {
        try {
            return mServiceV2.verifySms(phone, pin, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The brand id is sent as its decimal string, so 7 becomes "7".
     */
    public CheckPromocode checkPromocode(String phoneNumber, int idBrand) {
        try {

            return mServiceV1.checkPromocode(Settings.getApiKey(), phoneNumber, String.valueOf(idBrand)).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * bindAccount, restoreAccount and acceptBindAccount each send the API key along with their
     * single argument and return null on any exception. bindAccount passes the two values in the
     * opposite order from restoreAccount.
     */
    public BindResponse bindAccount(String phoneNumber) {
        try {
            return mServiceV1.bindAccount(phoneNumber, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public RestoreResponse restoreAccount(String phoneNumber) {
        try {
            return mServiceV1.restoreAccount(Settings.getApiKey(), phoneNumber).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public AcceptBindResponse acceptBindAccount(String code) {
        try {
            return mServiceV1.acceptBindAccount(Settings.getApiKey(), code).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a form map in which null fields are left out rather than sent empty; the API key is
     * added from Settings. Null on any failure.
     */
    public ServerJobIdRequest registerCardRequest(RegisterCardRequestModel model) {
        try {
            FieldMap<String, Object> map = new FieldMap<>();
            map.putNonNull("holder_name", model.getFullName());
            map.putNonNull("phone_number", model.getPhone());
            map.putNonNull("email", model.getEmail());
            map.putNonNull("sex", model.getSex());
            map.putNonNull("birthday", model.getBirthday());
            map.putNonNull("remarks", model.getRemarks());
            map.putNonNull("promo_code", model.getPromocode());
            map.putNonNull("api_key", Settings.getApiKey());

            return mServiceV1.registerCardRequest(map).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a job id with the API key and returns the card registration result; null on failure.
     */
    public CardRegistration sendJobId(String jobId) {
        try {
            return mServiceV1.sendJobId(Settings.getApiKey(), jobId).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ServerJobIdRequest updateCardRequest() {
        try {
            return mServiceV1.updateCardRequest(Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Caches the card only when the response exists and reports success, so getCachedCardAccount
     * keeps the last good card after a failed refresh.
     */
    public CardAccount updateCardStatus(String cardNumber) {
        try {
            CardAccount result = mServiceV1.updateCardStatus(Settings.getApiKey(), cardNumber).execute().body();
            //сохраняем в кэш, если все получилось
            if (result != null && result.success) {
                cardAccount = result;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same request-then-job-id shape as registerCardRequest and sendJobId, but on the V2
     * service; null on failure.
     */
    public ServerJobIdRequest updateGenderBirthdayRequest(Integer gender, String birthday) {
        try {
            return mServiceV2.updateGenderBirthday(gender, birthday, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public CardRegistration sendJobIdUpdateGenderBirthday(String jobId) {
        try {
            return mServiceV2.sendJobIdGenderBirthday(Settings.getApiKey(), jobId).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the card cached by updateCardStatus; getCardInfo and getBalance don't update it.
     */
    @Nullable
    public CardAccount getCachedCardAccount() {
        return cardAccount;
    }

    /**
     * Returns the card balance only when the card response reports success; otherwise, and on any
     * exception, it returns null. The account already held in Settings is passed back to
     * Settings.setAccount when it reports success. Nothing from the card response is stored, and
     * the cardAccount cache isn't touched.
     */
    public Integer getBalance() {
        try {
            CardAccount cardAccount = mServiceV1.getCardInfo(Settings.getApiKey(), 0).execute().body();

            if (cardAccount != null && cardAccount.success) {

                Account account = Settings.getAccount();
                if (account != null && account.success) {
                    Settings.setAccount(account);
                }

                return cardAccount.balance;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Makes the same request as getBalance but returns the whole response, success or not, without
     * caching it.
     */
    public CardAccount getCardInfo() {
        try {
            return mServiceV1.getCardInfo(Settings.getApiKey(), 0).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null body or any exception gives a new empty list; otherwise the response's own
     * transaction list is returned.
     */
    public List<LoyaltyCardTransaction> getTransactions() {
        try {
            TransactionsResponse response = mServiceV1.getTransactions(Settings.getApiKey()).execute().body();

            if (response == null) {
                return new ArrayList<>();
            }

            return response.getTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Sends only the password and e-mail from the request object.
     */
    public AccountResponse sendAccountRequest(AccountRequest accountRequest) {
        try {
            return mServiceV1.sendAccountRequest(accountRequest.password, accountRequest.e_mail)
                .execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collects the ids of all orders stored locally in Realm and sends them with the saved city
     * id; an empty history sends an empty list.
     */
    public AccountResponse signInAsAnonym() {
        try {
            List<HistoryModel> numbers = RealmManager.getInstance().getHistory();
            List<OrderIdModel> model = new ArrayList<>();

            for (HistoryModel historyModel : numbers) {
                model.add(new OrderIdModel(historyModel.getId()));
            }

            return mServiceV1.signInAsAnonym(1, Settings.getCityId(), model)
                    .execute().body();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Registers the stored Firebase player id under the current API key; removeFirebasePlayerId
     * sends the same two values in the reverse order.
     */
    public FirebasePlayerIdResponse setFirebasePlayerId() {
        try {
            return mServiceV1.setFirebasePlayerId(Settings.getFirebasePlayerId(), Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public FirebasePlayerIdResponse removeFirebasePlayerId() {
        try {
            return mServiceV1.removeFirebasePlayerId(Settings.getApiKey(), Settings.getFirebasePlayerId()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the order form. Null values are left out, and an empty pickup_time is turned into
     * null, so it is omitted too. Pickup orders (is_delivery 0) send the restaurant name; any
     * other value sends the street, house, apartment and corpus instead. The brand is added only
     * in multibrand builds with a selected brand. Null on any failure.
     */
    public OrderResponse sendOrder(Order order, @Nullable String transactionId) {
        try {
            FieldMap<String, Object> map = new FieldMap<>();
            map.putNonNull("basket", order.basket);
            map.putNonNull("city_id", order.city);
            map.putNonNull("comment", order.comment);
            map.putNonNull("phone", order.phone);
            map.putNonNull("username", order.name);
            map.putNonNull("is_delivery", order.is_delivery);
            map.putNonNull("cutlery", order.cutlery);
            // The payment type is converted by Order.getPaymentServerType before sending.
            map.putNonNull("payment_type", Order.getPaymentServerType(order.payment_type));
            map.putNonNull("pickup_time", TextUtils.isEmpty(order.pickup_time) ? null : order.pickup_time);
            map.putNonNull("change_from", order.change_from);
            map.putNonNull("codeword", order.codeword);
            map.putNonNull("fb_player_id", Settings.getFirebasePlayerId());
            map.putNonNull("is_mobile", order.is_mobile);
            map.putNonNull("is_call_back", order.is_call_back);
            map.putNonNull("api_key", Settings.getApiKey());
            map.putNonNull("points", order.points);
            map.putNonNull("payment_binding_id", order.payment_binding_id);
            map.putNonNull("platform", order.platform);
            map.putNonNull("app_version", order.appVersion);

            if (order.is_delivery == 0) {
                map.putNonNull("rest_name", order.rest_name);
            } else {
                map.putNonNull("street", order.street);
                map.putNonNull("house_number", order.house_number);
                map.putNonNull("apartment", order.apartment);
                map.putNonNull("corpus", order.corpus);
            }

            Brand brand = Settings.getBrand();
            if (BuildConfig.MULTIBRAND  && brand != null) {
                map.putNonNull("brand", brand.id);
            }
            if (!Utils.isEmpty(order.actions)) {
                // Actions are sent only when the list is non-empty, serialized with Gson into one
                // JSON string field rather than as separate form fields.
                map.putNonNull("actions", new Gson().toJson(order.actions));
            }
            // A null transactionId is omitted by putNonNull.
            map.putNonNull("payment_token_android_pay", transactionId);

            return mServiceV2.sendOrder(map).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The response body is read and discarded. Failures are only printed, so the caller gets no
     * signal.
     */
    public void sendGooglePaySuccess(@Nullable String orderId) {
        try {
            mServiceV1.googlePaySuccess(orderId).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration form that takes the city from Settings; null fields, such as a missing waiter
     * code, are omitted.
     */
    public RegistrationRequestResponse sendRegistration(RegistrationRequest registrationRequest) {
        try {
            FieldMap<String, Object> map = new FieldMap<>();

            map.putNonNull("phone", registrationRequest.phone);
            map.putNonNull("name", registrationRequest.name);
            map.putNonNull("email", registrationRequest.email);
            map.putNonNull("password", registrationRequest.password);
            map.putNonNull("waiter_code", registrationRequest.waiterCode);
            map.putNonNull("city_id", Settings.getCityId());

            return mServiceV1.sendRegistration(map).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Registration through the V2 endpoint that takes the SMS pin. The pin may be null, and the
     * last argument is always null.
     */
    public RegistrationRequestResponse sendRegistrationSMS(@NonNull RegistrationRequest registrationRequest, @Nullable String pin) {
        try {
            return mServiceV2.sendRegistration(registrationRequest.phone, registrationRequest.name, registrationRequest.email, registrationRequest.password, pin, Settings.getApiKey(), registrationRequest.waiterCode, null).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Chooses one source. In multibrand builds with a brand, it takes the server's list for that
     * brand. Otherwise it uses the cache if that is non-empty, with no request, or else the
     * server's full list. The result is sorted by city name, persisted to Settings when non-empty
     * and copied into the cache. The returned list is the cache itself, so changes made by callers
     * affect it. A null body or an exception returns null and leaves the cache as it was.
     */
    public List<Restaurant> getRestaurants() {
        try {
            Brand brand = Settings.getBrand();
            List<Restaurant> result;
            if (BuildConfig.MULTIBRAND && brand != null) {
                result = mServiceV2.getRestaurants(brand.id).execute().body();
            } else if (!Utils.isEmpty(restaurants)) {
                result = new ArrayList<>(restaurants);
            } else {
                result = mServiceV2.getRestaurants(null).execute().body();
            }
            if (result != null) {
                Collections.sort(result, new Comparator<Restaurant>() {
                    @Override
                    public int compare(Restaurant o1, Restaurant o2) {
                        // Plain String.compareTo, so the order is case-sensitive and follows
                        // character codes.
                        return o1.city.name.compareTo(o2.city.name);
                    }
                });
                if (!result.isEmpty()) {
                    Settings.saveRestaurants(result);
                }
                restaurants = new ArrayList<>(result);
                return restaurants;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Refreshes allRestaurants when the server answers with a list. On a null body or an
     * IOException, the previous list is returned unchanged.
     */
    @NonNull
    public List<Restaurant> getAllRestaurants() {
        try {
            List<Restaurant> restaurants = mServiceV2.getRestaurants(null).execute().body();
            if (restaurants != null) {
                allRestaurants = restaurants;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allRestaurants;
    }

    @NonNull
    public List<Restaurant> getAllSavedRestaurants() {
        return allRestaurants;
    }

    /**
     * Brand-specific fetch that sorts by city name but updates no cache and saves nothing; null on
     * failure or on a null body.
     */
    public List<Restaurant> getRestaurants(String brandId) {

        try {
            List<Restaurant> result = mServiceV2.getRestaurants(brandId).execute().body();
            if (result != null) {
                Collections.sort(result, new Comparator<Restaurant>() {
                    @Override
                    public int compare(Restaurant o1, Restaurant o2) {
                        return o1.city.name.compareTo(o2.city.name);
                    }
                });
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks only in allRestaurants, so it finds nothing until getAllRestaurants has received a
     * list.
     */
    public Restaurant getRestaurantForTransaction(int id) {
        if (allRestaurants != null) {
            for (Restaurant restaurant : allRestaurants) {
                if (restaurant.id == id) {
                    return restaurant;
                }
            }
        }
        return null;
    }

    /**
     * Fetches the account for the given session key without storing it.
     */
    public Account getAccount(String sessionKey) {
        try {
            Account account = mServiceV1.getAccount(sessionKey).execute().body();

            return account;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filters banners by brand only in multibrand builds with a selected brand; otherwise it calls
     * the unfiltered endpoint.
     */
    public List<Banner> getBanner() {
        try {
            Brand brand = Settings.getBrand();
            if (BuildConfig.MULTIBRAND && brand != null) {
                return mServiceV1.getBanner(brand.id).execute().body();
            }
            return mServiceV1.getBanner().execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the card bindings for the current API key; null on failure.
     */
    public CreditCardResponse getCreditCards() {
        try {
            CreditCardResponse creditCardResponse = mServiceV1.getCreditCardBindings(Settings.getApiKey()).execute().body();

            return creditCardResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public BindCreditCardResponse bindCreditCard() {
        try {
            BindCreditCardResponse bindCreditCardResponse = mServiceV1.bindCreditCard(Settings.getApiKey()).execute().body();

            return bindCreditCardResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty or null API key is sent as null rather than as an empty string.
     */
    public PaymentStatus getPaymentStatus(String paymentId) {
        try {
            if (TextUtils.isEmpty(Settings.getApiKey())) {
                return mServiceV1.getPaymentStatus(paymentId, null).execute().body();

            } else {
                return mServiceV1.getPaymentStatus(paymentId, Settings.getApiKey()).execute().body();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing and returns null when Settings holds no account. The account's city is resent
     * unchanged with the new name and e-mail. On success the account is fetched again and
     * returned, but it isn't written to Settings here.
     */
    public Account updateAccount(String name, String email) {
        try {
            Account account = Settings.getAccount();
            DefaultResponse response = null;
            if (account != null) {
                response = mServiceV1.updateAccount(name, account.city, email, Settings.getApiKey(), "STUB").execute().body();
            }
            if (response != null && response.success) {
                account = mServiceV1.getAccount(Settings.getApiKey()).execute().body();
                return account;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Passes the reservation fields through unchanged; the comment may be null.
     */
    public BookingResponse addReservation(@NonNull String phone, @NonNull String time, @NonNull String date, long restaurantId, int count, @Nullable String comment) {
        try {
            return mServiceV1.addReservation(phone, time, date, restaurantId, count, comment, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same kind of form as sendOrder, with these differences. The city comes from
     * Settings rather than from the order, and the address fields are always sent. There are no
     * points, payment binding, platform, version or actions; the basket's selected promotion is
     * added instead.
     */
    public CanOrderResponse canOrderCheck(Order order) {
        try {
            FieldMap<String, Object> map = new FieldMap<>();
            map.putNonNull("basket", order.basket);
            map.putNonNull("city_id", Settings.getCityId());
            map.putNonNull("comment", order.comment);
            map.putNonNull("phone", order.phone);
            map.putNonNull("street", order.street);
            map.putNonNull("house_number", order.house_number);
            map.putNonNull("apartment", order.apartment);
            map.putNonNull("corpus", order.corpus);
            map.putNonNull("username", order.name);
            map.putNonNull("is_delivery", order.is_delivery);
            map.putNonNull("cutlery", order.cutlery);
            map.putNonNull("payment_type", Order.getPaymentServerType(order.payment_type));
            map.putNonNull("pickup_time", TextUtils.isEmpty(order.pickup_time) ? null : order.pickup_time);
            map.putNonNull("change_from", order.change_from);
            map.putNonNull("codeword", order.codeword);
            map.putNonNull("fb_player_id", Settings.getFirebasePlayerId());
            map.putNonNull("api_key", Settings.getApiKey());
            map.putNonNull("is_mobile", order.is_mobile);
            map.putNonNull("is_call_back", order.is_call_back);

            Brand brand = Settings.getBrand();
            if (BuildConfig.MULTIBRAND && brand != null) {
                map.putNonNull("brand", brand.id);
            }

            // Only the promotion id and the first selected dish's menu item id are sent; any
            // further selected dishes are ignored.
            BasketPromotionModel basketPromotionModel = BasketModel.getInstance().getPromotion();
            if (basketPromotionModel != null) {
                map.putNonNull("action_id", basketPromotionModel.getPromotionId());
                if (!Utils.isEmpty(basketPromotionModel.getSelectedDishes())) {
                    map.putNonNull("action_item_id", basketPromotionModel.getSelectedDishes().get(0).getMenuItemId());
                }
            }

            return mServiceV1.checkOrder(map).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On failure the previous list is returned; a null body replaces the cache with null.
     */
    public List<Action> getActions() {
        try {
            actions_old = mServiceV1.getActions().execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actions_old;
    }

    public List<BrandItemModel> getMenuPdf() {
        return menuPdfList;

    }

    /**
     * Loads the user's brands, then makes one extra restaurant request per brand and attaches the
     * result; with 4 brands, that is 5 requests. The brands are saved to Realm. Any exception
     * returns null, including one from a single brand's restaurant request.
     */
    public List<Brand> getBrands() {
        try {
            List<Brand> result = mServiceV1.getBrands(Settings.getApiKey()).execute().body();
            if (result != null) {
                for (Brand brand : result) {
                    brand.restaurants = mServiceV2.getRestaurants(brand.id).execute().body();
                }
                RealmManager.getInstance().saveBrandsToDB(result);
            }
            // Runs after the save and also when the brand list is null; it is skipped only when an
            // exception was thrown earlier.
            getPromotionsForUser();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * First makes sure stored brands exist, through getBrands, which also refreshes promotions. It
     * then runs the search and attaches restaurants to each match. Search results are not saved.
     */
    public List<Brand> getBrandsSearch(String keyword) {
        try {
            // Проверим, есть ли в бд данные
            if (RealmManager.getInstance().getBrandFromDB().isEmpty()) {
                getBrands();
            }
            List<Brand> result = mServiceV1.getBrandsSearch(Settings.getApiKey(), keyword).execute().body();
            if (result != null) {
                for (Brand brand : result) {
                    brand.restaurants = mServiceV2.getRestaurants(brand.id).execute().body();
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With a location, asks for brands near it; without one, falls back to the full brand list.
     * Either way, restaurants are attached per brand and nothing is saved, unlike in getBrands.
     */
    public List<Brand> getBrandsGeoLocation(@Nullable GeoLocationModel model) {
        try {

            List<Brand> result;
            if (model != null) {
                result = mServiceV1.getBrandsGeoLocation(Settings.getApiKey(),model.getLatitude(), model.getLongitude()).execute().body();
            } else {
                result = mServiceV1.getBrands(Settings.getApiKey()).execute().body();
            }

            if (result != null) {
                for (Brand brand : result) {
                    brand.restaurants = mServiceV2.getRestaurants(brand.id).execute().body();
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing brand is sent as a null id.
     */
    public CheckDelivery checkDeliveryPossibility() {
        try {
            Brand brand = Settings.getBrand();
            return mServiceV1.checkDeliveryPossibility(brand == null ? null : brand.id, Settings.getCityId()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the actions list from the last getActions call without any request.
     */
    public List<Action> getSavedActionsOld() {
        return actions_old;
    }

    /**
     * Skips the download when the server and stored promotion timestamps are both present and
     * equal and promotions are already stored. Otherwise it calls getPromotionsForUserFromServer.
     * Failures are only printed.
     */
    public void getPromotionsForUser() {
        try {
            LastTimeUpdate serverLastTimeUpdate = getLastTimeUpdate();
            //Проверяем, нужно ли вообще обновлять акции или они не менялись с прошлой загрузки
            LastTimeUpdate databaseLastTimeUpdate = RealmManager.getInstance().getLastUpdateTime();
            if (databaseLastTimeUpdate != null && serverLastTimeUpdate != null) {
                if (serverLastTimeUpdate.getPromoLastTime() != null
                        && databaseLastTimeUpdate.getPromoLastTime() != null
                        && serverLastTimeUpdate.getPromoLastTime().equals(databaseLastTimeUpdate.getPromoLastTime())
                        && !RealmManager.getInstance().getPromotionFromDB().isEmpty()
                        ) {
                    return;
                }
            }

            getPromotionsForUserFromServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the V2 promotions for the API key. An IOException gives null; other exceptions reach
     * getPromotionsForUserFromServer, which catches them.
     */
    private List<Promotion> getPromo() {
        try {
            return mServiceV2.getPromotionsForUser(Settings.getApiKey()).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves the fetched promotions. Only after a successful save does it notify Utils and store
     * the timestamp, so a failed save is retried on the next check. The getLastTimeUpdate call
     * here reuses the cached value if it was fetched within the last 60 seconds.
     */
    public void getPromotionsForUserFromServer() {
        try {
            List<Promotion> result = getPromo();
            if (result != null) {
                if (RealmManager.getInstance().savePromotionToDB(result)) {
                    Utils.promotionsReloadFromServer();
                    RealmManager.getInstance().saveLastUpdateTime(getLastTimeUpdate(), RealmManager.LastTimeDB.PROMO);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the account's addresses and, if a list arrives, replaces the stored ones. First,
     * outside the old-design build, the remembered last complete geolocation id is remapped to the
     * id of a fetched address that matches the stored one, ignoring city; if several match, the
     * last in the list wins. A null body changes nothing.
     */
    public void getAddresses() {
        try {
            List<ServerAddress> addresses = mServiceV1.getAddresses(Settings.getApiKey()).execute().body();
            Integer completeAddressId = null;
            if (!BuildConfig.BRAND_OLD_DESIGN) {
                completeAddressId = Settings.getLastCompleteGeolocationId();
            }
            if (addresses != null) {
                if (completeAddressId != null) {
                    ServerAddress completeAddress = RealmManager.getInstance().getAddress(completeAddressId);
                    if (completeAddress != null) {
                        for (ServerAddress serverAddress : addresses) {
                            if (completeAddress.similarAddressWithoutCity(serverAddress)) {
                                Settings.setLastCompleteGeolocationId(serverAddress.getId());
                            }
                        }
                    }
                }
                // Clearing before saving makes the stored set equal the server list and drops any
                // entries that exist only locally.
                RealmManager.getInstance().clearAddresses();
                RealmManager.getInstance().saveAddresses(addresses);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-sends every locally stored address through addAddress, under the account now in Settings;
     * addresses that already carry an account id keep it.
     */
    public void copyAddressesBetweenAccounts() {

        List<ServerAddress> existingAddresses = RealmManager.getInstance().getAddresses();

        if (existingAddresses != null) {
            for (ServerAddress serverAddress : existingAddresses) {
                getInstance().addAddress(serverAddress);
            }
        }
    }

    /**
     * Only runs when Settings has an account. A missing address account or city falls back to the
     * current account id and the saved city id. The response is ignored, and the local store isn't
     * updated here.
     */
    public void addAddress(ServerAddress serverAddress) {
        Account account = Settings.getAccount();
        if (account != null) {
            FieldMap<String, Object> map = new FieldMap<>();
            map.putNonNull("name", serverAddress.getName());
            map.putNonNull("street", serverAddress.getStreet());
            map.putNonNull("house", serverAddress.getHouse());
            map.putNonNull("building", serverAddress.getBuilding());
            map.putNonNull("corpus", serverAddress.getCorpus());
            map.putNonNull("apartment", serverAddress.getApartment());
            map.putNonNull("entrance", serverAddress.getEntrance());
            map.putNonNull("floor", serverAddress.getFloor());
            map.putNonNull("comment", serverAddress.getComment());
            map.putNonNull("account", serverAddress.getAccount() != null ? serverAddress.getAccount() : account.id);
            map.putNonNull("city", serverAddress.getCity() != null ? serverAddress.getCity() : Settings.getCityId());

            try {
                mServiceV1.addAddress(Settings.getApiKey(), map).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same fields and fallbacks as addAddress, sent to the address's own id. The response
     * is ignored, and the local store isn't updated.
     */
    public void updateAddress(ServerAddress serverAddress) {
        Account account = Settings.getAccount();
        if (account != null) {
            FieldMap<String, Object> map = new FieldMap<>();
            map.putNonNull("name", serverAddress.getName());
            map.putNonNull("street", serverAddress.getStreet());
            map.putNonNull("house", serverAddress.getHouse());
            map.putNonNull("building", serverAddress.getBuilding());
            map.putNonNull("corpus", serverAddress.getCorpus());
            map.putNonNull("apartment", serverAddress.getApartment());
            map.putNonNull("entrance", serverAddress.getEntrance());
            map.putNonNull("floor", serverAddress.getFloor());
            map.putNonNull("comment", serverAddress.getComment());
            map.putNonNull("account", serverAddress.getAccount() != null ? serverAddress.getAccount() : account.id);
            map.putNonNull("city", serverAddress.getCity() != null ? serverAddress.getCity() : Settings.getCityId());

            try {
                mServiceV1.updateAddress(serverAddress.getId(), Settings.getApiKey(), map).execute();
                System.out.println();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The local copy is removed only when the server response reports success, so both sides stay
     * in step when the request fails.
     */
    public void deleteAddress(int id) {
        try {
            if (mServiceV1.deleteAddress(id, Settings.getApiKey()).execute().isSuccessful()) {
                RealmManager.getInstance().deleteAddress(id);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a password for the phone number without an API key; null on failure.
     */
    public PasswordResponse sendPassword(String phoneNumber) {
        try {
            return mServiceV1.sendPassword(phoneNumber).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every call hits the server and replaces the cache, a null body included. On an exception the
     * cache keeps its old value and null is returned.
     */
    public AppSettings getAppSettings() {
        try {
            cachedAppSettings = mServiceV2.getAppSettings().execute().body();

            return cachedAppSettings;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null until getAppSettings has received a body.
     */
    public AppSettings getCachedAppSettings() {
        return cachedAppSettings;
    }

    /**
     * Sends every rating field plus the API key; null on failure.
     */
    public RatingResponse sendRating(Rating rating) {
        try {
            return mServiceV1.sendRating(rating.app_version, rating.stars_service, rating.stars_kitchen, rating.text, rating.platform, rating.order_id, rating.rest_id, rating.name, rating.phone, rating.brand, rating.type, rating.source, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean testConnection() {
        boolean result = false;

        ExecutorService executor = Executors.newCachedThreadPool();

        //Мы самостоятельно реализуем таймаут на запрос с помощью Future
        Future<Object> future = executor.submit(new Callable<Object>() {
            @Override
            public Object call() {
                String google = "";

                try {
                    // AsyncTask.get blocks this worker thread until the lookup finishes; NetTask
                    // returns an empty string when the host can't be resolved.
                    google = new NetTask().execute("www.google.com").get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }

                // An empty string, from a failed lookup or an interrupted or failed wait, means no
                // connection.
                return !"".equals(google);
            }
        });

        try {
            result = (boolean) future.get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            //Таймаут считаем отсутствием соединения
        }
        // shutdownNow interrupts the worker if it is still waiting, so a slow lookup doesn't hold
        // the pool thread.
        executor.shutdownNow();

        return result;
    }

    @SuppressLint("StaticFieldLeak")
    private class NetTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... host) {
            InetAddress ip = null;

            try {
                ip = InetAddress.getByName(host[0]);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return "";
            }

            String address = ip.getHostAddress();

            return address;
        }
    }

    /**
     * Returns the server's language map as received; null on failure.
     */
    public HashMap<String, String> getAvailableLanguages() {
        try {
            return mServiceV2.getLanguages().execute().body();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public InfoMessage getInfoMessage() {
        try {
            return mServiceV2.getInfoMessage().execute().body();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the phone, e-mail and optional token with the API key, reusing the CheckPromocode
     * response type; null on failure.
     */
    public CheckPromocode checkEmailPhone(String phone, String email, @Nullable String token) {
        try {

            return mServiceV2.checkEmailPhone(
                    phone, email, token, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Ranks condition types for sortActionsForBasket: 0 maps to 0, 2 to 1, 1 to 2, 3 to 3, and any
     * other type to 100, so unknown types sort last.
     */
    private int conditionTypesForSorting(int typeCondition) {
        int res = 100;
        switch (typeCondition) {
            case 0: {
                res = 0;
                break;
            }
            case 1: {
                res = 2;
                break;
            }
            case 2: {
                res = 1;
                break;
            }
            case 3: {
                res = 3;
                break;
            }


        }
        return res;
    }

    /**
     * HashMap used for form fields. putNonNull stores a pair only when the value isn't null and
     * returns the value either way, so optional fields are simply left out of the request.
     */
    private class FieldMap<K, V> extends HashMap<K, V> {
        V putNonNull(K key, V value) {
            if (value != null) {
                put(key, value);
            }
            return value;
        }
    }
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static RequestManager mInstance;
    /**
     * Creation is guarded by the class lock, so concurrent first calls build only one instance;
     * the field is read outside the lock when it is returned.
     */
    public static RequestManager getInstance() {
        synchronized (RequestManager.class) {
            if (mInstance == null) {
                mInstance = new RequestManager();
            }
        }
        return mInstance;
    }
}
