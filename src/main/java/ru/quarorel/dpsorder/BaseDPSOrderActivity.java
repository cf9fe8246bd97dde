/*
 * Base activity that sends all analytics through one process-wide Google Analytics tracker,
 * created on first use. Each track method builds a hit and sends it through getTracker. A hit can
 * be an event, a timing, a screen view, an exception or an ecommerce product action. A static
 * transaction id is built on a getTracker call, attached to purchase hits, and cleared after a
 * purchase or a cancellation so a later call builds a new one. A random user id kept in shared
 * preferences is used when no real login id is given.
 */
package ru.quarorel.dpsorder;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Calendar;
import java.util.UUID;

import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

public class BaseDPSOrderActivity extends AppCompatActivity {

    public static final String GLOBAL_TAG = "DPSO";

    public static final String ANDROID = "android";

    /**
     * Shared by every activity instance. It is volatile so the double-checked creation in
     * getTracker gives other threads a fully built tracker.
     */
    private static volatile Tracker mTracker;

    /**
     * Local dispatch period in seconds, so queued hits are sent about every second.
     */
    private static final int DISPATCH_PERIOD = 1;

    /**
     * Cached copy of the id kept in shared preferences; filled on the first getUniqueID call.
     */
    private static volatile String uniqueID = null; //создание идентификатора пользователя

    /**
     * Purchase transaction id. It is null after resetTransactionId until the next getTracker call
     * builds one.
     */
    private static volatile String transactionID = null;

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * Creates the tracker once under the class lock. The null check is repeated inside the lock so
     * two threads that both passed the first check don't each build one. The transaction id is
     * rebuilt here whenever it is null, so any track call after a reset refreshes it.
     */
    private Tracker getTracker(){
        if (mTracker == null) {
            synchronized (BaseDPSOrderActivity.class) {
                if (mTracker == null) {
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
                    analytics.setLocalDispatchPeriod(DISPATCH_PERIOD);
                    analytics.enableAdvertisingIdCollection(true);
                    // Advertising id collection is turned on both on the analytics instance and on
                    // the new tracker.
                    mTracker = analytics.newTracker("UA-00000000-0");
                    mTracker.enableAdvertisingIdCollection(true);
                }
            }
        }

        if (transactionID == null) {
            synchronized (BaseDPSOrderActivity.class) {
                if (transactionID == null) {
                    transactionID = getTransactionID();
                }
            }
        }

        return mTracker;
    }

    /**
     * Joins the current time in hex, the hash of a random UUID string and the hash of the package
     * name. For example, a time of 255 ms gives ff followed by the two decimal hashes, and each
     * hash may carry a minus sign. If the package lookup throws, the hash of the exception text is
     * used instead, so an id is still returned.
     */
    private String getTransactionID() {
        StringBuilder sb = new StringBuilder();
        sb.append(Long.toHexString(Calendar.getInstance().getTimeInMillis()));
        sb.append(UUID.randomUUID().toString().hashCode());
        try {
            sb.append(getApplicationContext().getPackageName().hashCode());
        } catch (Exception e) {
            sb.append(e.toString().hashCode());
            Logger.w("GA", "ERROR", e);
        }
        return sb.toString();
    }

    /**
     * Static synchronized uses the class lock, the same lock getTracker uses, so a reset can't
     * interleave with a rebuild.
     */
    private synchronized static void resetTransactionId() {
        transactionID = null;
    }

    /**
     * A timing hit is followed by an immediate dispatch of queued hits instead of waiting for the
     * dispatch period.
     */
    public void trackTime(AnalyticsEventCategory category, long time) {
        getTracker().send(new HitBuilders.TimingBuilder().setCategory(category.toString()).setValue(time).build());
        GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
    }

    public void trackEvent(AnalyticsEventCategory category, AnalyticsEvents event) {
        // The label defaults to ANDROID.
        trackEvent(category, event, ANDROID);
    }

    public void trackEvent(AnalyticsEventCategory category, AnalyticsEvents event, String label) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category.toString()).setAction(event.toString()).setLabel(label).build());
    }

    public void trackProductView(Product product, AnalyticsProductWhere listName) {
        trackProductView(product, listName.toString());
    }

    public void trackProductView(Product product, AnalyticsProductWhere listName, int position) {
        trackProductView(product, listName.toString(), position);
    }

    public void trackProductView(Product product, String listName) {
        trackProductView(product, listName, -1);
    }

    /**
     * A position of -1 or less leaves the product's position alone; the overloads without a
     * position pass -1. Setting a position changes the Product passed in, so later hits using that
     * Product carry it too.
     */
    public void trackProductView(Product product, String listName, int position) {
        if (position > -1) {
            product.setPosition(position);
        }
        getTracker().send(new HitBuilders.ScreenViewBuilder()
                .addImpression(product, listName)
                .build()
        );
    }

    public void trackProductClick(Product product) {
        trackProductClick(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    public void trackProductClick(Product product, AnalyticsProductWhere listName) {
        trackProductClick(product, listName, -1);
    }

    /**
     * The click action records which list it came from; the position rule is the same as for
     * impressions.
     */
    public void trackProductClick(Product product, AnalyticsProductWhere listName, int position) {
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);
        productAction.setProductActionList(listName.toString());
        if (position > -1) {
            product.setPosition(position);
        }
        getTracker().send(new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .build()
        );
    }

    public void trackProductDetails(Product product) {
        trackProductDetails(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    /**
     * Unlike clicks, detail hits never set a position.
     */
    public void trackProductDetails(Product product, AnalyticsProductWhere listName) {
        ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);
        productAction.setProductActionList(listName.toString());

        getTracker().send(new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .build()
        );
    }

    public void trackAddToCart(Product product) {
        trackAddToCart(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    public void trackAddToCart(Product product, AnalyticsProductWhere listName) {
        ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);
        productAction.setProductActionList(listName.toString());

        // Sent as an ORDER_FLOW event, so the hit carries both the product action and an event
        // action and label.
        getTracker().send(new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.ADD_TO_CART.toString())
                .setLabel(ANDROID)
                .build()
        );
    }

    public void trackRemoveFromCart(Product product) {
        trackRemoveFromCart(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    public void trackRemoveFromCart(Product product, AnalyticsProductWhere listName) {
        ProductAction productAction = new ProductAction(ProductAction.ACTION_REMOVE);
        productAction.setProductActionList(listName.toString());
        getTracker().send(new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.REMOVE_FROM_CART.toString())
                .setLabel(ANDROID)
                .build()
        );
    }

    public void trackPurchase(double total) {
        trackPurchase(total, -1);
    }

    public void trackPurchase(double total, String couponCode) {
        trackPurchase(total, -1, couponCode);
    }

    public void trackPurchase(double total, double shipping) {
        trackPurchase(total, shipping, null);
    }

    /**
     * Shipping is set only when positive, so the overloads that pass -1 leave it out; a null
     * coupon is left out too. transactionID is read before this method calls getTracker, so it
     * holds whatever id the last getTracker call built.
     */
    public void trackPurchase(double total, double shipping, String couponCode) {
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);
        productAction.setTransactionId(transactionID);
        productAction.setTransactionAffiliation(getString(R.string.app_name));
        productAction.setTransactionRevenue(total);
        if (shipping > 0) {
            productAction.setTransactionShipping(shipping);
        }
        if (couponCode != null) {
            productAction.setTransactionCouponCode(couponCode);
        }

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setProductAction(productAction)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.ORDER_SEND.toString())
                .setLabel(ANDROID);

        // Every product now in the shared basket is added to the purchase hit.
        BasketModel model = BasketModel.getInstance();
        for (BasketProductModel productModel : model.getProducts()) {
            eventBuilder.addProduct(productModel.getProduct());
        }

        getTracker().send(eventBuilder.build());

        // Clearing the id makes the next getTracker call build a new one for the following order.
        resetTransactionId();
    }

    /**
     * Sends one remove-from-cart hit per basket product, listed under GLOBAL_MENU, then clears the
     * transaction id.
     */
    public void trackPurchaseCancel() {
        BasketModel model = BasketModel.getInstance();
        for (BasketProductModel productModel : model.getProducts()) {
            trackRemoveFromCart(productModel.getProduct());
        }
        resetTransactionId();
    }

    public void trackError(AnalyticsEvents error) {
        trackError(error.toString());
    }

    public void trackError(String errorDesc) {
        getTracker().send(new HitBuilders.ExceptionBuilder().setDescription(errorDesc).build());
    }

    public void trackPage(AnalyticsPages page) {
        // The screen name stays set on the shared tracker for later hits until another page
        // replaces it.
        getTracker().setScreenName(page.toString());
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void userLoggedIn(String uid) {
        // &uid sets the user id on the shared tracker, so it applies to later hits from any
        // activity.
        getTracker().set("&uid", uid);
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.USER_LOGGED_IN);
    }

    public void randomUserLoggedIn() {
        // Uses the stored random id in place of a real user id; logging out switches back to it
        // the same way.
        getTracker().set("&uid", getUniqueID(this));
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.USER_LOGGED_IN);
    }

    public void userLogOut() {
        getTracker().set("&uid", getUniqueID(this));
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.USER_LOGGED_OUT);
    }

    /**
     * Synchronized on the class. It loads the id from shared preferences once; if none is stored,
     * it makes a random UUID and saves it with apply, which writes in the background. Later calls
     * return the cached value.
     */
    synchronized public static String getUniqueID(Context context) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, 0);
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
