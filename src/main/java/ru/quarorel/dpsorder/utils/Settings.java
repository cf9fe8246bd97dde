/*
 * Keeps the app's state in one private SharedPreferences file. Plain strings, ints, longs and
 * booleans pass straight through the private helpers at the bottom. Accounts, brands, restaurants,
 * geolocation, the card registration model and the city list are stored as Gson JSON and parsed
 * again on every read. Every write opens the preferences through the application singleton and
 * commits synchronously, so that instance must exist before any call. The stored brand drives
 * several lookups: per-brand action flags, the brand-keyed city list, and the payment and delivery
 * checks, which fall back to the cached server app settings when no brand is stored.
 */
package ru.quarorel.dpsorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.MainApplication_;
import ru.quarorel.dpsorder.model.GeoLocationModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.Restaurant;

/**
 * Static-only holder; the private constructor near the end prevents instances.
 */
public class Settings {
	public static final String PHONE_PREFIX_RU = "+7";
    /**
     * Held only in memory and never written to preferences, so it is lost when the process ends.
     */
    public static MenuCategory category;

    /**
     * Each key's value equals its constant name. They share one preferences namespace with the raw
     * ids used as keys by the favorite, banner and action flags.
     */
    private static final String API_KEY = "API_KEY";
    private static final String FIREBASE_PLAYER_ID = "FIREBASE_PLAYER_ID";
    private static final String ACCOUNT = "ACCOUNT";
    private static final String LAST_COMPLETE_GEOLOCATION_ID = "LAST_COMPLETE_GEOLOCATION_ID";
    private static final String GEOLOCATION = "GEOLOCATION";
    private static final String RESTAURANTS = "RESTAURANTS";
    private static final String RATE = "RATE";
    private static final String JOB_ID_REGISTRATION = "JOB_ID_REGISTRATION";
    private static final String JOB_ID_CARD_UPDATE = "JOB_ID_CARD_UPDATE";
    private static final String JOB_ID_UPDATE_GENDER_BIRTHDAY = "JOB_ID_UPDATE_GENDER_BIRTHDAY";
    private static final String LAST_LOCATION = "LAST_LOCATION";
    private static final String ACTIONS = "ACTIONS";
    private static final String EVENTS = "EVENTS";
    private static final String CITY_LIST = "CITY_LIST";
    private static final String GEOZONE = "GEOZONE";
    private static final String LAST_LOCALE_LANGUAGE = "LAST_LOCALE_LANGUAGE";
    /**
     * Name of the preferences file that every helper opens in private mode; changing it would
     * leave all earlier stored values unread.
     */
    private static final String KEY_STORE_NAME = "ru.quarorel.dpsorder.berezkagroup";
    private static final String REGISTER_CARD_MODEL = "REGISTER_CARD_MODEL";

    /**
     * Returns an empty string, not null, when nothing is stored, because getString defaults to the
     * empty string.
     */
    public static String getApiKey() {
        return getString(API_KEY);
    }
    public static void setApiKey(String apiKey) {
        setString(API_KEY, apiKey);
    }
    public static String getFirebasePlayerId() {
        return getString(FIREBASE_PLAYER_ID);
    }

    public static void setFirebasePlayerId(String firebasePlayerIdId) {
        setString(FIREBASE_PLAYER_ID, firebasePlayerIdId);
    }
    
    /**
     * Reads the JSON written by setAccount. The empty string left by clearAccount makes Gson
     * return null, and malformed JSON is caught and also returns null, so callers must handle
     * null.
     */
    public static Account getAccount() {
        try {
            return new Gson().fromJson(getString(ACCOUNT), Account.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setAccount(Account account) {
        // Pretty printing only adds whitespace, which the plain Gson readers accept.
        setString(ACCOUNT, new GsonBuilder().setPrettyPrinting().create().toJson(account));
    }

    public static void setLastCompleteGeolocationId(Integer geolocationId) {
        if (geolocationId == null) {
            setString(LAST_COMPLETE_GEOLOCATION_ID, null);
        }
        setString(LAST_COMPLETE_GEOLOCATION_ID, String.valueOf(geolocationId));
    }
    /**
     * Parses the stored decimal string. An empty or non-numeric value makes parseInt throw
     * NumberFormatException, which is caught and turned into null; for example, a stored "42"
     * gives 42 and an unset key gives null.
     */
    public static Integer getLastCompleteGeolocationId() {
        String lastGeolocationId = getString(LAST_COMPLETE_GEOLOCATION_ID);
        try {
            return Integer.parseInt(lastGeolocationId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static final String NAME = "NAME";
    private static final String PHONE = "PHONE";
    private static final String LIMIT = "LIMIT";
    private static final String IS_AGREE = "IS_AGREE";
    private static final String ANONYMOUS = "ANONYMOUS";
    private static final String BRAND = "BRAND";
    private static final String DO_NOT_ASK = "DO_NOT_ASK";
    private static final String OPERATOR = "OPERATOR";
    private static final String ORDER_START = "ORDER_START";
    private static final String ORDER_END = "ORDER_END";
    private static final String DELIVERY_TIME_START = "DELIVERY_TIME_START";
    private static final String DEBUG_SLEEP_MODE = "DEBUG_SLEEP_MODE";
    private static final String PROMOCODE_TITLE = "PROMOCODE_TITLE";
    private static final String PROMOCODE_TEXT = "PROMOCODE_TEXT";
    private static final String PROMOCODE_HELP = "PROMOCODE_HELP";
    private static final String PROMOCODE_REFER_BONUS = "PROMOCODE_REFER_BONUS";
    private static final String PROMOCODE_REFERAL_BONUS = "PROMOCODE_REFERAL_BONUS";

    /**
     * Null when nothing is stored or the JSON cannot be parsed.
     */
    public static GeoLocationModel getGeoLocation() {
        try {
            return new Gson().fromJson(getString(GEOLOCATION), GeoLocationModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setGeoLocation(GeoLocationModel geoLocationModel) {
        // Resets the id first, so getLastCompleteGeolocationId returns null after a new location
        // is saved, until a new id is set.
        setLastCompleteGeolocationId(null);
        setString(GEOLOCATION, new GsonBuilder().setPrettyPrinting().create().toJson(geoLocationModel));
    }


    /**
     * Falls back to an empty list only when parsing throws. An empty stored string makes Gson
     * return null, and that null is passed on to the caller.
     */
    public static List<Restaurant> getRestaurants() {
        try {
            return new Gson().fromJson(getString(RESTAURANTS), new TypeToken<ArrayList<Restaurant>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<Restaurant>();
        }
    }

    public static void saveRestaurants(List<Restaurant> restaurantList) {
        setString(RESTAURANTS, new GsonBuilder().setPrettyPrinting().create().toJson(restaurantList));
    }

    /**
     * Writes empty strings rather than removing the keys. Afterwards getAccount returns null and
     * getApiKey returns "".
     */
    public static void clearAccount() {
        setString(ACCOUNT, "");
        setApiKey("");
    }

    /**
     * Toggles rather than sets: each call flips the flag stored under the bare restaurant id,
     * starting from false. For example, restaurant 12 reads false while unset, one call stores
     * true and a second stores false again.
     */
    public static void setIsFavorite(int restaurantId) {
        String key = String.valueOf(restaurantId);
        setBoolean(key, !getBooleanFalse(key));
    }

    /**
     * Also toggles, so calling it twice for the same banner id stores false again.
     */
    public static void setBannerShown(String bannerId) {
        String key = bannerId;
        setBoolean(key, !getBooleanFalse(key));
    }
    public static boolean getBannerShown(String bannerId) {
        String key = bannerId;
        return getBooleanFalse(key);
    }

    // In multibrand builds the flag is stored per brand
    public static void setActionUse(String bannerId) {
        // Example: banner "a" with a stored brand whose id is "5" uses the key "a5"; without
        // multibrand or without a brand the key is just "a". getBrand parses the stored JSON twice
        // on this line. The stored flag is toggled like the other flags.
        String key = bannerId + (BuildConfig.MULTIBRAND && getBrand() != null?String.valueOf(getBrand().id):"");
        setBoolean(key, !getBooleanFalse(key));
    }

    public static boolean getActionUse(String bannerId) {
        // Must build exactly the same key as setActionUse, or reads and writes would miss each
        // other.
        String key = bannerId + (BuildConfig.MULTIBRAND && getBrand() != null?String.valueOf(getBrand().id):"");
        return getBooleanFalse(key);
    }

    public static boolean getIsFavorite(int restaurantId) {
        String key = String.valueOf(restaurantId);
        return getBooleanFalse(key);
    }

    /**
     * Returns 0 when setRate has never been called.
     */
    public static long getRate() {
        return getLong(RATE);
    }

    public static void setRate(long time) {
        setLong(RATE, time);
    }

    public static String getLastLocaleLanguage() {
        return getString(LAST_LOCALE_LANGUAGE);
    }

    public static void setLastLocaleLanguage(String val) {
        setString(LAST_LOCALE_LANGUAGE, val);
    }

    public static void setAgreed(boolean isAgree) {
        setBoolean(IS_AGREE, isAgree);
    }

    public static void setAnonymous(boolean isAnonymous) {
        setBoolean(ANONYMOUS, isAnonymous);
    }

    public static void setName(String name) {
        setString(NAME, name);
    }

    public static void setPhone(String phone) {
        setString(PHONE, phone);
    }

    /**
     * Stored as JSON; clearBrand writes an empty string, so getBrand then returns null.
     */
    public static void setBrand(Brand brand) {
        setString(BRAND, new GsonBuilder().setPrettyPrinting().create().toJson(brand));
    }

    public static void clearBrand() {
        setString(BRAND, "");
    }

    public static void setJobIdReistration(String jobId) {
        setString(JOB_ID_REGISTRATION, jobId);
    }

    /**
     * Returns "" when no job id is stored.
     */
    public static String getJobIdReistration() {
        return getString(JOB_ID_REGISTRATION);
    }

    public static void setJobIdCardUpdate(String jobId) {
        setString(JOB_ID_CARD_UPDATE, jobId);
    }

    public static String getJobIdCardUpdate() {
        return getString(JOB_ID_CARD_UPDATE);
    }

    public static void setJobIdUpdateGenderBirthday(String jobId) {
        setString(JOB_ID_UPDATE_GENDER_BIRTHDAY, jobId);
    }

    public static String getJobIdUpdateGenderBirthday() {
        return getString(JOB_ID_UPDATE_GENDER_BIRTHDAY);
    }

    // Merges the non-null fields of the given model into the stored one
    public static void updateRegisterCardRequestModel(@NonNull RegisterCardRequestModel model) {
        // Loads the stored model first. When nothing is stored, Gson gives null and the given
        // model is saved as it is, null fields included.
        RegisterCardRequestModel registerCardRequestModel = getRegisterCardRequestModel();
        // Only non-null incoming fields overwrite stored ones, so a field cannot be cleared
        // through this method. For example, a stored email with an incoming null email keeps the
        // stored email.
        if (registerCardRequestModel != null)  {
            if (model.getBirthday() != null) {
                registerCardRequestModel.setBirthday(model.getBirthday());
            }
            if (model.getEmail() != null) {
                registerCardRequestModel.setEmail(model.getEmail());
            }
            if (model.getName() != null) {
                registerCardRequestModel.setName(model.getName());
            }
            if (model.getSurname() != null) {
                registerCardRequestModel.setSurname(model.getSurname());
            }
            if (model.getPhone() != null) {
                registerCardRequestModel.setPhone(model.getPhone());
            }
            if (model.getPromocode() != null) {
                registerCardRequestModel.setPromocode(model.getPromocode());
            }
            if (model.getRemarks() != null) {
                registerCardRequestModel.setRemarks(model.getRemarks());
            }
            if (model.getSex() != null) {
                registerCardRequestModel.setSex(model.getSex());
            }
        } else {
            registerCardRequestModel = model;
        }
        // Persists the merged copy. When a stored model exists, the caller's object is only read
        // and never changed.
        setString(REGISTER_CARD_MODEL, new GsonBuilder().setPrettyPrinting().create().toJson(registerCardRequestModel));
    }

    public static void clearRegisterCardRequestModel() {
        // After this call getRegisterCardRequestModel returns null, so the next update starts from
        // the caller's model.
        setString(REGISTER_CARD_MODEL, "");
    }

    @Nullable
    public static RegisterCardRequestModel getRegisterCardRequestModel() {
        try {
            return new Gson().fromJson(getString(REGISTER_CARD_MODEL), RegisterCardRequestModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * getLimit returns 0 until this is called.
     */
    public static void setLimit(int limit) {
        setInt(LIMIT, limit);
    }

    /**
     * Reads through getBoolean, so it reports true before setAgreed has ever been called;
     * isAnonymous, by contrast, defaults to false.
     */
    public static boolean getAgreed() {
        return getBoolean(IS_AGREE);
    }

    public static boolean isAnonymous() {
        return getBooleanFalse(ANONYMOUS);
    }

    public static String getOrderStart() {
        return getString(ORDER_START);
    }
    public static String getOrderEnd() {
        return getString(ORDER_END);
    }
    /**
     * Returns 0 when no delivery start has been stored.
     */
    public static int getDeliveryTimeStart() {
        return getInt(DELIVERY_TIME_START);
    }

    public static String getName() {
        return getString(NAME);
    }

    public static String getPhone() {
        return getString(PHONE);
    }

    /**
     * Null when no brand is stored, after clearBrand, or on malformed JSON. Most methods below
     * call this and parse the JSON again each time.
     */
    public static Brand getBrand() {
        try {
            return new Gson().fromJson(getString(BRAND), Brand.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getLimit() {
        return getInt(LIMIT);
    }

    public static boolean getDoNotAsk() {
        return getBooleanFalse(DO_NOT_ASK);
    }


    public static void setDoNotAsk(boolean doNotAsk) {
        setBoolean(DO_NOT_ASK, doNotAsk);
    }


    /**
     * Like getAgreed, this defaults to true when the key is missing.
     */
    public static boolean getOperator() {
        return getBoolean(OPERATOR);
    }

    public static void setOperator(boolean doNotAsk) {
        setBoolean(OPERATOR, doNotAsk);
    }
    public static void setOrderStart(String orderStart) {
        setString(ORDER_START, orderStart);
    }
    public static void setOrderEnd(String orderEnd) {
        setString(ORDER_END, orderEnd);
    }
    public static void setDeliveryTimeStart(int deliveryTimeStart) {
        setInt(DELIVERY_TIME_START, deliveryTimeStart);
    }

    public static boolean getDebugSleepMode() {
        // Defaults to false when unset.
        return getBooleanFalse(DEBUG_SLEEP_MODE);
    }

    public static void setDebugSleepMode(boolean isSleepMode) {
        setBoolean(DEBUG_SLEEP_MODE, isSleepMode);
    }

    public static String getPromocodeTitle() {
        return getString(PROMOCODE_TITLE);
    }
    public static void setPromocodeTitle(String promocodeTitle) {
        setString(PROMOCODE_TITLE, promocodeTitle);
    }

    public static String getPromocodeText() {
        return getString(PROMOCODE_TEXT);
    }
    public static void setPromocodeText(String promocodeText) {
        setString(PROMOCODE_TEXT, promocodeText);
    }

    public static String getPromocodeHelp() {
        return getString(PROMOCODE_HELP);
    }
    public static void setPromocodeHelp(String promocodeHelp) {
        setString(PROMOCODE_HELP, promocodeHelp);
    }
    /**
     * Stored under its own key, separate from PROMOCODE_REFERAL_BONUS; both read 0 when unset.
     */
    public static int getPromocodeReferBonus() {
        return getInt(PROMOCODE_REFER_BONUS);
    }
    public static void setPromocodeReferBonus(int promocodeReferBonus) {
        setInt(PROMOCODE_REFER_BONUS, promocodeReferBonus);
    }
    public static int getPromocodeReferalBonus() {
        return getInt(PROMOCODE_REFERAL_BONUS);
    }
    public static void setPromocodeReferalBonus(int promocodeReferalBonus) {
        setInt(PROMOCODE_REFERAL_BONUS, promocodeReferalBonus);
    }

    // Stored as "latitude;longitude;timestampMillis"
    static void setLastLocation(Location location) {
        // A null location leaves the previously stored value untouched.
        if (location != null) {
            // The timestamp is the device's time at saving, not the Location's own fix time, and
            // getLastLocation uses it for the age check. The %s format uses Double.toString, so
            // the decimal separator is always a dot and parseDouble can read it back.
            setString(LAST_LOCATION, String.format("%s;%s;%s", location.getLatitude(), location.getLongitude(), DateTime.now().getMillis()));
        }
    }

    // Returns null if nothing is stored or the stored location is older than one hour
    static Location getLastLocation() {
        // The provider name is empty. Only latitude and longitude are restored; other fields keep
        // the Location defaults.
        Location location = new Location("");
        String data = getString(LAST_LOCATION);
        if (!TextUtils.isEmpty(data)) {
            location.setLatitude(Double.parseDouble(data.split(";")[0]));
            location.setLongitude(Double.parseDouble(data.split(";")[1]));
            // Example: saved at 10:00 and read at 10:59 returns the location; read at 11:01 it
            // returns null, because the stamp is before now minus one hour.
            return new DateTime(Long.parseLong(data.split(";")[2])).isBefore(DateTime.now().minusHours(1)) ? null : location;
        }
        return null;
    }

    @Nullable
    public static Integer getCityId() {
        // A brand id that is not an integer is logged and treated as null, so the brandless city
        // entry is looked up instead.
        String brandIdStr = getBrand() != null ? getBrand().id : null;
        Integer brandId = null;
        if (brandIdStr != null) {
            try {
                brandId = Integer.parseInt(brandIdStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return getCityId(brandId);
    }

    @Nullable
    public static Integer getCityId(@Nullable  Integer brandId) {
        // Returns the first match. A null brand matches only an entry with a null brand, and a
        // given brand matches only an entry with an equal id. With nothing stored, Gson gives
        // null, which is replaced by an empty list, so the result is null.
        List<SettingsCity> settingsCityList = new Gson().fromJson(getString(CITY_LIST), new TypeToken<List<SettingsCity>>() {}.getType());
        if (settingsCityList == null) {
            settingsCityList = new ArrayList<>();
        }
        for (SettingsCity settingsCity : settingsCityList) {
            if (brandId == null && settingsCity.getBrandId() == null) {
                return settingsCity.getCityId();
            }
            else if (brandId != null && settingsCity.getBrandId() != null && settingsCity.getBrandId().equals(brandId))  {
                return settingsCity.getCityId();
            }
        }
        return null;
    }

    @Nullable
    public static String getCityName() {
        // Resolves the brand id the same way as getCityId.
        String brandIdStr = getBrand() != null ? getBrand().id : null;
        Integer brandId = null;
        if (brandIdStr != null) {
            try {
                brandId = Integer.parseInt(brandIdStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return getCityName(brandId);
    }

    @Nullable
    public static String getCityName(@Nullable  Integer brandId) {
        // Uses the same brand-matching rule as getCityId(Integer) but returns the stored name.
        List<SettingsCity> settingsCityList = new Gson().fromJson(getString(CITY_LIST), new TypeToken<List<SettingsCity>>() {}.getType());
        if (settingsCityList == null) {
            settingsCityList = new ArrayList<>();
        }
        for (SettingsCity settingsCity : settingsCityList) {
            if (brandId == null && settingsCity.getBrandId() == null) {
                return settingsCity.getName();
            }
            else if (brandId != null && settingsCity.getBrandId() != null && settingsCity.getBrandId().equals(brandId))  {
                return settingsCity.getName();
            }
        }
        return null;
    }

    @Nullable
    public static String getCityNameByCityId(int cityId) {
        // Matches on city id alone, ignoring the brand, and returns the first matching entry's
        // name.
        List<SettingsCity> settingsCityList = new Gson().fromJson(getString(CITY_LIST), new TypeToken<List<SettingsCity>>() {}.getType());
        if (settingsCityList == null) {
            settingsCityList = new ArrayList<>();
        }
        for (SettingsCity settingsCity : settingsCityList) {
            if (settingsCity.getCityId() == cityId) {
                return settingsCity.getName();
            }
        }
        return null;
    }

    public static void setCity(int cityId, @NonNull String cityName) {
        // Uses the same brand id resolution as getCityId, so a non-numeric brand id stores the
        // city as the brandless entry.
        String brandIdStr = getBrand() != null ? getBrand().id : null;
        Integer brandId = null;
        if (brandIdStr != null) {
            try {
                brandId = Integer.parseInt(brandIdStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        setCity(brandId , cityId, cityName);
    }

    // Replaces any stored city for the same brand (or the brandless entry) with the new one
    public static void setCity(@Nullable Integer brandId, int cityId, @NonNull String cityName) {
        SettingsCity settingsCity = new SettingsCity(brandId, cityId, cityName);
        List<SettingsCity> settingsCityList = new Gson().fromJson(getString(CITY_LIST), new TypeToken<List<SettingsCity>>() {}.getType());
        if (settingsCityList == null) {
            settingsCityList = new ArrayList<>();
        }
        // Removing through the iterator avoids a ConcurrentModificationException during the scan.
        Iterator<SettingsCity> settingsCityIterator = settingsCityList.iterator();
        while (settingsCityIterator.hasNext()) {
            SettingsCity city = settingsCityIterator.next();
            if (city.getBrandId() == null && settingsCity.getBrandId() == null) {
                settingsCityIterator.remove();
            }
            if (city.getBrandId() != null && settingsCity.getBrandId() != null && city.getBrandId().equals(settingsCity.getBrandId()))  {
                settingsCityIterator.remove();
            }
        }
        // Because every matching entry was removed first, each brand id, including null, has at
        // most one entry after this call.
        settingsCityList.add(settingsCity);
        // Written as compact JSON, unlike the pretty-printed values elsewhere; the readers accept
        // both.
        setString(CITY_LIST, new Gson().toJson(settingsCityList));
    }

    public static boolean isBonusPaymentAvailable() {
        return isBonusPaymentAvailable(getBrand(), RequestManager.getInstance().getCachedAppSettings());
    }

    /**
     * The cached app settings decide only when no brand is stored. With a brand, only its payment
     * type list counts, checked here for code 3. For example, no brand plus settings with bonus
     * payment enabled gives true, while a brand whose list lacks 3 gives false even if the
     * settings allow it.
     */
    public static boolean isBonusPaymentAvailable(@Nullable Brand brand, @Nullable AppSettings appSettings) {
        if (brand == null && appSettings != null && appSettings.isPaymentBonus()) {
            return true;
        }
        return brand != null && brand.getPaymentTypes().contains(3);
    }

    public static boolean isCashPaymentAvailable() {
        return isCashPaymentAvailable(getBrand(), RequestManager.getInstance().getCachedAppSettings());
    }

    /**
     * Same rule as isBonusPaymentAvailable, using the cash flag and code 0.
     */
    public static boolean isCashPaymentAvailable(@Nullable Brand brand, @Nullable AppSettings appSettings) {
        if (brand == null && appSettings != null && appSettings.isPaymentCash()) {
            return true;
        }
        return brand != null && brand.getPaymentTypes().contains(0);
    }

    public static boolean isCardPaymentAvailable() {
        return isCardPaymentAvailable(getBrand(), RequestManager.getInstance().getCachedAppSettings());
    }

    /**
     * Same rule, using the card flag and code 1.
     */
    public static boolean isCardPaymentAvailable(@Nullable Brand brand, @Nullable AppSettings appSettings) {
        if (brand == null && appSettings != null && appSettings.isPaymentCard()) {
            return true;
        }
        return brand != null && brand.getPaymentTypes().contains(1);
    }

    public static boolean isCardCourierPaymentAvailable() {
        return isCardCourierPaymentAvailable(getBrand(), RequestManager.getInstance().getCachedAppSettings());
    }
    /**
     * Same rule, using the courier card flag and code 2.
     */
    public static boolean isCardCourierPaymentAvailable(@Nullable Brand brand, @Nullable AppSettings appSettings) {
        if (brand == null && appSettings != null && appSettings.isPaymentCardCourier()) {
            return true;
        }
        return brand != null && brand.getPaymentTypes().contains(2);
    }

    public static boolean isGooglePayPaymentAvailable(@Nullable Restaurant restaurant) {
        return isGooglePayPaymentAvailable(getBrand(), RequestManager.getInstance().getCachedAppSettings(), restaurant);
    }
    /**
     * Gateway and merchant must both be non-empty first. Those checks call the restaurant-only
     * overloads, which read the cached settings rather than the appSettings argument. After that
     * the usual brand or settings rule applies, with code 5.
     */
    public static boolean isGooglePayPaymentAvailable(@Nullable Brand brand, @Nullable AppSettings appSettings, @Nullable Restaurant restaurant) {
        if (TextUtils.isEmpty(Settings.getGooglePayGateway(restaurant))
                || TextUtils.isEmpty(Settings.getGooglePayMerchant(restaurant))) {
            return false;
        }
        if (brand == null && appSettings != null && appSettings.isPaymentGooglePay()) {
            return true;
        }
        return brand != null && brand.getPaymentTypes().contains(5);
    }

    public static boolean isLinkPaymentAvailable() {
        return isLinkPaymentAvailable(getBrand(), RequestManager.getInstance().getCachedAppSettings());
    }
    /**
     * Same rule, using the on-account flag and code 7.
     */
    public static boolean isLinkPaymentAvailable(@Nullable Brand brand, @Nullable AppSettings appSettings) {
        if (brand == null && appSettings != null && appSettings.isPaymentOnAccount()) {
            return true;
        }
        return brand != null && brand.getPaymentTypes().contains(7);
    }

    /**
     * Short-circuits in this order. Each later check, which re-reads the brand and cached
     * settings, runs only when all earlier ones are false.
     */
    public static boolean isAnyPaymentMethodAvailable(@Nullable Restaurant restaurant) {
        return isGooglePayPaymentAvailable(restaurant)
                || isCashPaymentAvailable()
                || isCardPaymentAvailable()
                || isLinkPaymentAvailable()
                || isCardCourierPaymentAvailable()
                || isBonusPaymentAvailable();
    }

    public static boolean isDeliveryAvailable() {
        return isDeliveryAvailable(getBrand(), RequestManager.getInstance().getCachedAppSettings());
    }

    /**
     * The server settings gate delivery first: with no cached settings, or with delivery off, the
     * result is false even if the brand allows it. Otherwise a stored brand's with_delivery flag
     * decides, and no brand means true.
     */
    public static boolean isDeliveryAvailable(@Nullable Brand brand, @Nullable AppSettings appSettings) {
        if (appSettings == null || !appSettings.isDelivery()) {
            return false;
        }
        if (brand == null) {
            return true;
        }
        return brand.with_delivery;
    }

    /**
     * True as soon as any restaurant has is_pickup equal to 1; an empty list gives false.
     */
    public static boolean isCarryOutAvailable(@NonNull List<Restaurant> restaurantList) {
        for (Restaurant restaurant : restaurantList) {
            if (restaurant.is_pickup == 1) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static String getGooglePayGateway(@Nullable Restaurant restaurant) {
        return getGooglePayGateway(restaurant, RequestManager.getInstance().getCachedAppSettings());
    }

    @Nullable
    public static String getGooglePayGateway(@Nullable Restaurant restaurant, @Nullable AppSettings appSettings) {
        if (restaurant != null && restaurant.isPayment()) {
            return restaurant.getPaymentSystemType();
        }
        return appSettings == null ? null : appSettings.getPaymentMainGateway();
    }

    @Nullable
    public static String getGooglePayMerchant(@Nullable Restaurant restaurant) {
        return getGooglePayMerchant(restaurant, RequestManager.getInstance().getCachedAppSettings());
    }

    @Nullable
    public static String getGooglePayMerchant(@Nullable Restaurant restaurant, @Nullable AppSettings appSettings) {
        if (restaurant != null && restaurant.isPayment()) {
            return restaurant.getAndroidMerchantId();
        }
        return appSettings == null ? null : appSettings.getPaymentMainMerchantId();
    }

    private static void setString(String key, String value) {
        // Each write opens the preferences file and commits synchronously. commit blocks the
        // calling thread until the value is written, unlike apply.
        SharedPreferences sharedPreferences = MainApplication_.getInstance().getApplicationContext().getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void setInt(String key, int value) {
        SharedPreferences sharedPreferences = MainApplication_.getInstance().getApplicationContext().getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    private static void setBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = MainApplication_.getInstance().getApplicationContext().getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    private static String getString(String key) {
        // Missing keys read as the empty string, which is why the JSON readers receive "" rather
        // than null.
        SharedPreferences sharedPreferences = MainApplication_.getInstance().getApplicationContext().getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }
    private static int getInt(String key) {
        SharedPreferences sharedPreferences = MainApplication_.getInstance().getApplicationContext().getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        // Missing keys read as 0.
        return sharedPreferences.getInt(key, 0);
    }
    // Defaults to true when the key is missing
    private static boolean getBoolean(String key) {
        SharedPreferences sharedPreferences = MainApplication_.getInstance().getApplicationContext().getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, true);
    }
    /**
     * Counterpart of getBoolean that defaults to false when the key is missing.
     */
    private static boolean getBooleanFalse(String key) {
        SharedPreferences sharedPreferences = MainApplication_.getInstance().getApplicationContext().getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }
    private static void setLong(String key, long value) {
        SharedPreferences sharedPreferences = MainApplication_.getInstance().getApplicationContext().getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    private static long getLong(String key) {
        SharedPreferences sharedPreferences = MainApplication_.getInstance().getApplicationContext().getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        // Missing keys read as 0, so getRate returns 0 until setRate has been called.
        return sharedPreferences.getLong(key, 0);
    }

    private Settings() {
    }

    /**
     * One CITY_LIST entry, read and written by Gson through its fields. Renaming the fields would
     * stop earlier stored lists from parsing into them. A null brandId marks the entry used when
     * no brand applies.
     */
    private static class SettingsCity {
        private Integer brandId;
        private int cityId;
        private String name;

        SettingsCity(Integer brandId, int cityId, String name) {
            this.brandId = brandId;
            this.cityId = cityId;
            this.name = name;
        }

        public Integer getBrandId() {
            return brandId;
        }
        public int getCityId() {
            return cityId;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * Kept in memory only, starts empty and is never persisted.
     */
    public static String feedbackEmail = "";
}
