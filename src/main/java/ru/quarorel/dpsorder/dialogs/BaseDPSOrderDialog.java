package ru.quarorel.dpsorder.dialogs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Calendar;
import java.util.UUID;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

/**
 * Базовый диалог с трэкером Google Analytics
 */
public class BaseDPSOrderDialog extends DialogFragment {

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    public static final String GLOBAL_TAG     = "DPSO";
    public static final String ANDROID        = "android";

    /**
     * Volatile so the double-checked locking in getTracker() never hands out a partly built
     * tracker. The tracker and IDs are static, so every dialog instance shares them.
     */
    private static volatile Tracker mTracker;
    private static volatile String  uniqueID;
    private static volatile String  transactionID;

    // Period of time to wait until send data.
    private final static int DISPATCH_PERIOD = 1;

    /**
     * Also creates the transaction ID lazily. After resetTransactionId(), the next call to this
     * method generates a fresh one, so each order gets its own ID.
     */
    private Tracker getTracker(){
        if(mTracker == null){
            synchronized (BaseDPSOrderDialog.class){
                if(mTracker == null){
                    // Needs the fragment to be attached the first time this runs, because
                    // getActivity() is called here. The application context is passed so the
                    // shared tracker does not hold on to a single activity.
                    GoogleAnalytics mGA = GoogleAnalytics.getInstance(getActivity().getApplicationContext());
                    // The period is in seconds, so queued hits go out about once a second instead
                    // of on the library's longer default.
                    mGA.setLocalDispatchPeriod(DISPATCH_PERIOD);
                    mGA.enableAdvertisingIdCollection(true);
                    mTracker = mGA.newTracker("UA-XXXXXXXX-X");
                    mTracker.enableAdvertisingIdCollection(true);
                }
            }
        }
        // This is a separate check from the tracker's because resetting the transaction ID clears
        // only the ID, not the tracker.
        if(transactionID == null){
            synchronized (BaseDPSOrderDialog.class){
                if(transactionID == null){
                    transactionID = getTransactionID();
                }
            }
        }
        return mTracker;
    }

    /**
     * Builds the ID from the time in milliseconds as hex, then two int hashes in signed decimal. A
     * hash can be negative, so a '-' may appear in the middle and the length is not fixed.
     */
    private String getTransactionID() {
        StringBuilder transactionID = new StringBuilder();

        // дата
        transactionID.append(Long.toHexString(Calendar.getInstance().getTimeInMillis()));
        // случайное число
        String randomId = UUID.randomUUID().toString();
        transactionID.append(randomId.hashCode());
        // имя пакета
        try {
            // getActivity() is null once the fragment is detached. The catch below keeps the ID at
            // three parts by using the exception text's hash instead.
            String packageName = getActivity().getApplicationContext().getPackageName();
            transactionID.append(packageName.hashCode());
        } catch (Exception e) {
            transactionID.append(e.toString().hashCode());
            Logger.w("GA", "ERROR", e);
        }

        // возвращаем
        return transactionID.toString();
    }

    /**
     * Static synchronized, so this takes the same class lock as the creation blocks in
     * getTracker() and cannot interleave with them.
     */
    private static synchronized void resetTransactionId(){
        transactionID = null;
    }

    public void trackTime(AnalyticsEventCategory category, long milliseconds) {

        Tracker t = getTracker();
        // Send timing hit to Google Analytics.
        t.send(new HitBuilders.TimingBuilder()
                        .setCategory(category.toString())
                        .setValue(milliseconds)
                        .build()
        );

        // отправляем накопленные хиты сразу
        GoogleAnalytics mGA = GoogleAnalytics.getInstance(getActivity().getApplicationContext());
        // Forces queued hits out now instead of waiting for the dispatch period.
        mGA.dispatchLocalHits();
    }

    public void trackEvent(AnalyticsEventCategory category, AnalyticsEvents event) {
        trackEvent(category, event, ANDROID);
    }

    public void trackEvent(AnalyticsEventCategory category, AnalyticsEvents event, String label) {

        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category.toString())
                .setAction(event.toString())
                .setLabel(label)
                .build());

    }

    /**
     * Показываем пользователю товар.
     * В каком месте (у нас оно может быть только одно!) показали - указано в переменной <b>where</b>
     * Добавляем товар в отображение на экране и указываем в событии
     * @param product
     *     товар
     * @param where
     *     в каком месте показали товар
     */
    public void trackProductView(Product product, AnalyticsProductWhere where){
        trackProductView(product, where.toString());
    }

    /**
     * Показываем пользователю товар.
     * В каком месте (у нас оно может быть только одно!) показали - указано в переменной <b>where</b>
     * Добавляем товар в отображение на экране и указываем в событии
     * @param product
     *     товар
     * @param where
     *     в каком месте показали товар
     * @param position
     *     позиция товара
     */
    public void trackProductView(Product product, AnalyticsProductWhere where, int position){
        trackProductView(product, where.toString(), position);
    }

    /**
     * Показываем пользователю товар.
     * В каком месте (у нас оно может быть только одно!) показали - указано в переменной <b>where</b>
     * Добавляем товар в отображение на экране и указываем в событии
     * @param product
     *     товар
     * @param where
     *     в каком месте показали товар
     */
    public void trackProductView(Product product, String where){
        trackProductView(product, where, -1);
    }

    /**
     * Показываем пользователю товар.
     * В каком месте (у нас оно может быть только одно!) показали - указано в переменной <b>where</b>
     * Добавляем товар в отображение на экране и указываем в событии
     * @param product
     *     товар
     * @param where
     *     в каком месте показали товар
     * @param position
     *     позиция товара
     */
    public void trackProductView(Product product, String where, int position){
        // Position -1 means the product keeps whatever position it already has. setPosition
        // changes the caller's Product object, so later hits that reuse it carry this position
        // too.
        if(position > -1) product.setPosition(position);
        // Add the impression to the hit.
        getTracker().send(new HitBuilders.ScreenViewBuilder()
                .addImpression(product, where)
                .build()
        );
    }

    /**
     * клик на товаре (из главного меню)
     * @param product
     *     товар
     */
    public void trackProductClick(Product product){
        trackProductClick(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    /**
     * клик на товаре
     * @param product
     *     товар
     * @param where
     *     в каком месте показали товар
     */
    public void trackProductClick(Product product, AnalyticsProductWhere where){
        trackProductClick(product, where, -1);
    }

    /**
     * клик на товаре
     * @param product
     *     товар
     * @param where
     *     в каком месте показали товар
     * @param position
     *     позиция товара
     */
    public void trackProductClick(Product product, AnalyticsProductWhere where, int position){
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);
        productAction.setProductActionList(where.toString());
        // Position -1 means the product keeps whatever position it already has. setPosition
        // changes the caller's Product object, so later hits that reuse it carry this position
        // too.
        if(position > -1) product.setPosition(position);
        Tracker t = getTracker();
        // Add a product to the hit.
        t.send(new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .build()
        );
    }

    public void trackProductDetails(Product product){
        trackProductDetails(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    public void trackProductDetails(Product product, AnalyticsProductWhere where){
        ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);
        productAction.setProductActionList(where.toString());
        Tracker t = getTracker();
        // Add a product to the hit.
        t.send(new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .build()
        );
    }

    /**
     * Добавление в корзину из главного меню (один етап)
     * @param product
     *     добавляемый продукт
     */
    public void trackAddToCart(Product product){
        trackAddToCart(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    /**
     * Добавление в корзину (один етап)
     * @param product
     *     добавляемый продукт
     * @param where
     *     откуда добавили товар
     */
    public void trackAddToCart(Product product, AnalyticsProductWhere where){
        ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);
        productAction.setProductActionList(where.toString());
        Tracker t = getTracker();
        // Add a product to the hit.
        t.send(new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.ADD_TO_CART.toString())
                .setLabel(ANDROID)
                .build()
        );
    }

    /**
     * Удаление товара из корзины (из главного меню)
     * @param product
     *     продукт, который хотят убрать
     */
    public void trackRemoveFromCart(Product product){
        trackRemoveFromCart(product, AnalyticsProductWhere.GLOBAL_MENU);
    }
    
    /**
     * Удаление товара из корзины
     * @param product
     *     продукт, который хотят убрать
     * @param where
     *     откуда убрали товар
     */
    public void trackRemoveFromCart(Product product, AnalyticsProductWhere where){
        ProductAction productAction = new ProductAction(ProductAction.ACTION_REMOVE);
        productAction.setProductActionList(where.toString());
        Tracker t = getTracker();
        // Add a product to the hit.
        t.send(new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.REMOVE_FROM_CART.toString())
                .setLabel(ANDROID)
                .build()
        );
    }

    /**
     * Покупка!!! у нас есть покупка!
     * добавляем продукты из корзины в событие и отправляем его
     * @param totalPrice
     *     полная стоимость заказа
     */
    public void trackPurchase(double totalPrice){
        // -1 for shipping means none is attached, because only a positive value is set below.
        trackPurchase(totalPrice, -1, null);
    }

    /**
     * Покупка!!! у нас есть покупка!
     * добавляем продукты из корзины в событие и отправляем его
     * @param totalPrice
     *     полная стоимость заказа
     * @param couponCode
     *     код купона (если был)
     */
    public void trackPurchase(double totalPrice, String couponCode){
        trackPurchase(totalPrice, -1, couponCode);
    }

    /**
     * Покупка!!! у нас есть покупка!
     * добавляем продукты из корзины в событие и отправляем его
     * @param totalPrice
     *     полная стоимость заказа
     * @param shipping
     *     стоимость доставки
     */
    public void trackPurchase(double totalPrice, double shipping){
        trackPurchase(totalPrice, shipping, null);
    }

    /**
     * Покупка!!! у нас есть покупка!
     * добавляем продукты из корзины в событие и отправляем его
     * @param totalPrice
     *     полная стоимость заказа
     * @param shipping
     *     стоимость доставки
     * @param couponCode
     *     код купона (если был)
     */
    public void trackPurchase(double totalPrice, double shipping, String couponCode){

        // Uses the transaction ID held in the static field at this point, which is the one created
        // by the last getTracker() call since the previous reset.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transactionID)
                .setTransactionAffiliation(getString(R.string.app_name))
                .setTransactionRevenue(totalPrice);

        // Zero or negative shipping, including the -1 passed by the overloads, is left out of the
        // hit.
        if(shipping > 0){
            productAction.setTransactionShipping(shipping);
        }
        // A null coupon is left out. An empty string is still sent as a coupon.
        if(couponCode != null){
            productAction.setTransactionCouponCode(couponCode);
        }

        Tracker t = getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setProductAction(productAction)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.ORDER_SEND.toString())
                .setLabel(ANDROID);
        // добавляем в событие все оформленные продукты
        for(BasketProductModel product : BasketModel.getInstance().getProducts()){
            builder.addProduct(product.getProduct());
        }

        t.send(builder.build());
        // Clearing the ID after sending means the next order gets a new ID instead of adding to
        // this transaction.
        resetTransactionId();
    }

    /**
     * вызывается если отменили заказ и нам надо откатить все, что мы сделали
     */
    public void trackPurchaseCancel(){
        // отправляем события по каждому их оформленных продуктов
        for(BasketProductModel product : BasketModel.getInstance().getProducts()){
            // Each basket product gets its own remove hit, listed under GLOBAL_MENU, whatever list
            // it was added from.
            trackRemoveFromCart(product.getProduct());
        }
        // Clearing the ID here means the next order after a cancel gets a new ID.
        resetTransactionId();
    }

    /**
     * ошибка!!! Пользователь пытался оформить заказ, получил ошибку
     * @param error
     *      событие об ошибке {@see AnalyticsEvents}
     */
    public void trackError(AnalyticsEvents error){
        trackError(error.toString());
    }

    /**
     * ошибка!!! Отправляем описание ошибки
     * @param errorCode
     *      код ошибки
     */
    public void trackError(String errorCode){
        getTracker().send(new HitBuilders.ExceptionBuilder()
                .setDescription(errorCode)
                .build()
        );
    }

    /**
     * Мы отобразили какую-нибуль страничку, нужно просто записать это в Google Analytics
     * @param page
     *     какую странцу отображено
     */
    public void trackPage(AnalyticsPages page){
        // The screen name stays set on the tracker, so later hits of every kind also carry this
        // page until another page is tracked.
        getTracker().setScreenName(page.toString());
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * пользователь авторизировался, сохраняем его ID
     * @param uid
     *     id пользователя
     */
    public void userLoggedIn(String uid){
        // "&uid" stays set on the tracker, so every later hit is attributed to this user until it
        // is set again.
        getTracker().set("&uid", uid);
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,
                AnalyticsEvents.USER_LOGGED_IN);
    }

    /**
     * Пользователь авторизировался, но мы пока не знаем, кто он
     */
    public void randomUserLoggedIn() {
        // If getting the device ID fails, for example while the fragment is detached, the failure
        // is only logged. The event below is still sent with whatever uid was set before.
        try {
            getTracker().set("&uid", getUniqueID(getActivity()));
        }catch (Exception e){
            Logger.w("GA", "ERROR", e);
        }
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.USER_LOGGED_IN);
    }

    /**
     * наоборот, пользователь вышел; дальше трэкаем его по ID устройства
     */
    public void userLogOut(){
        // If getting the device ID fails, the failure is only logged. The logout event is still
        // sent with whatever uid was set before.
        try {
            getTracker().set("&uid", getUniqueID(getActivity()));
        }catch (Exception e){
            Logger.w("GA", "ERROR", e);
        }
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.USER_LOGGED_OUT);
    }

    /**
     * Returns one ID per installation. It is read from or written to private preferences once,
     * then kept in memory, so the asynchronous apply() below does not matter for later calls.
     */
    public synchronized static String getUniqueID(Context ctx) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = ctx.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }
}
