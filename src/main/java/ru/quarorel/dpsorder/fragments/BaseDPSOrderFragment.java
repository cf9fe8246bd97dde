/*
 * Base fragment that forwards analytics calls to its host activity when that host is a
 * BaseDPSOrderActivity. Each track method looks the host up through getBaseActivity and calls the
 * matching activity method. When the lookup yields null the call is dropped without error, which
 * happens before attach, after detach or under another activity type. Overloads with fewer
 * arguments fill in values such as index -1 or a fixed list name before forwarding.
 */
package ru.quarorel.dpsorder.fragments;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.ecommerce.Product;

import ru.quarorel.dpsorder.BaseDPSOrderActivity;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

public class BaseDPSOrderFragment extends Fragment {

    /**
     * Log tag used for the warning written by getBaseActivity.
     */
    public static final String GLOBAL_TAG = "DPSO";

    public BaseDPSOrderActivity getBaseActivity() {
        // getActivity() is null while detached, which fails the instanceof test and gives null;
        // any exception during the lookup is logged and also turned into null.
        try {
            if (getActivity() instanceof BaseDPSOrderActivity) {
                return (BaseDPSOrderActivity)getActivity();
            } else  {
                return null;
            }
        } catch (Exception e) {
            Logger.w(GLOBAL_TAG, "Error get base activity", e);
            return null;
        }
    }

    // Analytics

    public void trackTime(AnalyticsEventCategory category, long startTime) {
        // The host is looked up a second time for the call itself rather than kept in a local
        // variable.
        if (getBaseActivity() != null) {
            getBaseActivity().trackTime(category, startTime);
        }
    }

    public void trackEvent(AnalyticsEventCategory category, AnalyticsEvents event) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackEvent(category, event);
        }
    }

    public void trackEvent(AnalyticsEventCategory category, AnalyticsEvents event, String label) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackEvent(category, event, label);
        }
    }

    public void trackAddToCart(Product dish) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackAddToCart(dish);
        }
    }

    public void trackRemoveFromCart(Product dish) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackRemoveFromCart(dish);
        }
    }

    public void trackProductView(Product product, AnalyticsProductWhere listName) {
        if (getBaseActivity() != null) {
            // When the caller gives no position, -1 is passed as the index.
            getBaseActivity().trackProductView(product, listName, -1);
        }
    }

    public void trackProductView(Product product, AnalyticsProductWhere listName, int index) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackProductView(product, listName, index);
        }
    }

    public void trackProductClick(Product product) {
        if (getBaseActivity() != null) {
            // Without a list name the click is reported under GLOBAL_MENU through the activity's
            // two-argument overload, not with an index of -1.
            getBaseActivity().trackProductClick(product, AnalyticsProductWhere.GLOBAL_MENU);
        }
    }

    public void trackProductClick(Product product, AnalyticsProductWhere listName) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackProductClick(product, listName, -1);
        }
    }

    public void trackProductClick(Product product, AnalyticsProductWhere listName, int index) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackProductClick(product, listName, index);
        }
    }

    public void trackProductDetails(Product product) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackProductDetails(product);
        }
    }

    /**
     * The purchase overloads differ only in whether a discount and a currency code are passed; any
     * values for the omitted ones are left to the activity.
     */
    public void trackPurchase(double totalPrice) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackPurchase(totalPrice);
        }
    }

    public void trackPurchase(double totalPrice, double discount) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackPurchase(totalPrice, discount);
        }
    }

    public void trackPurchase(double totalPrice, double discount, String currencyCode) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackPurchase(totalPrice, discount, currencyCode);
        }
    }

    public void trackPurchase(double totalPrice, String currencyCode) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackPurchase(totalPrice, currencyCode);
        }
    }

    public void trackPurchaseCancel() {
        if (getBaseActivity() != null) {
            getBaseActivity().trackPurchaseCancel();
        }
    }

    public void trackError(AnalyticsEvents event) {
        // Uses the enum's toString as the error title and then takes the string path below, so it
        // has the same null-host check.
        trackError(event.toString());
    }

    public void trackError(String errorTitle) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackError(errorTitle);
        }
    }

    public void trackPage(AnalyticsPages page) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackPage(page);
        }
    }

    public void userLogedIn(String userId) {
        if (getBaseActivity() != null) {
            getBaseActivity().userLoggedIn(userId);
        }
    }

    public void userLogOut() {
        if (getBaseActivity() != null) {
            getBaseActivity().userLogOut();
        }
    }


}
