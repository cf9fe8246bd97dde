/*
 * Collects customer feedback: service and kitchen star ratings, a comment, a name and a phone
 * number, tied either to a past delivery order or to a restaurant. Two radio-style rows pick the
 * mode. Each row shows its own section, and only the visible section is checked and sent. The
 * order or restaurant comes back from a child screen through onActivityResult and is stored in
 * orderId or restId. buttonApply validates the form, builds a Rating and hands it to sendFeedBack
 * on a background thread, and onSendFeedBack shows the outcome on the UI thread. A null response
 * leads to a network check and an error dialog whose retry button runs buttonApply again with the
 * current form values.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.Rating;
import ru.quarorel.dpsorder.server.model.RatingResponse;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.feedback_layout)
public class ActivityFeedback extends BaseDPSOrderActivity {
    @ViewById
    Button buttonApply;
    @ViewById
    LinearLayout self_carry_case, delivery_case;
    @ViewById
    View care_la;
    @ViewById(R.id.delivery_la)
    View deliveryLayout;
    @ViewById
    ImageView self_carry, delivery;
    @ViewById
    EditText phone, name, rate_edit_text;
    @ViewById(R.id.choose_restaurant)
    TextView chooseRestaurantTitle;
    @ViewById
    TextView restaurants, self_carry_text, delivery_text, rate_text_service, rate_text_kitchen, order;
    @ViewById
    RatingBar ratingService, ratingKitchen;
    @ViewById
    LinearLayout ratingKitchenLayout;

    /**
     * When set, invoked with a null dialog and BUTTON_NEGATIVE just before the screen finishes
     * after a successful send.
     */
    DialogInterface.OnClickListener mListener;
    /**
     * The star fields stay 0 until the user moves a bar, and 0 makes checkStars reject the form.
     * orderId and restId hold the last selection from a child screen and are read only for the
     * mode that is visible when sending.
     */
    int rating_send_service, rating_send_kitchen, restId, orderId;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        delivery_text.setTextColor(getResources().getColor(R.color.feedback_switch));

        // The float rating is truncated to an int, so a half-step value such as 3.5 is stored and
        // labelled as 3. Values outside 0 to 5 leave the label unchanged.
        ratingService.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_SERVICE_STARS);
                rating_send_service = (int) rating;

                switch (rating_send_service) {
                    case 0:
                        rate_text_service.setText(R.string.no_stars);
                        break;
                    case 1:
                        rate_text_service.setText(R.string.dialog_rate_label1);
                        break;
                    case 2:
                        rate_text_service.setText(R.string.dialog_rate_label2);
                        break;
                    case 3:
                        rate_text_service.setText(R.string.dialog_rate_label3);
                        break;
                    case 4:
                        rate_text_service.setText(R.string.dialog_rate_label4);
                        break;
                    case 5:
                        rate_text_service.setText(R.string.dialog_rate_label5);
                        break;
                }
            }
        });

        ratingKitchen.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_KITCHEN_STARS);
                rating_send_kitchen = (int) rating;

                switch (rating_send_kitchen) {
                    case 0:
                        rate_text_kitchen.setText(R.string.no_stars);
                        break;
                    case 1:
                        rate_text_kitchen.setText(R.string.dialog_rate_label1);
                        break;
                    case 2:
                        rate_text_kitchen.setText(R.string.dialog_rate_label2);
                        break;
                    case 3:
                        rate_text_kitchen.setText(R.string.dialog_rate_label3);
                        break;
                    case 4:
                        rate_text_kitchen.setText(R.string.dialog_rate_label4);
                        break;
                    case 5:
                        rate_text_kitchen.setText(R.string.dialog_rate_label5);
                        break;
                }
            }
        });

        // The single-argument country-code constructor is public only from API 21. Older releases
        // reach the same constructor through reflection, and if that fails the field simply gets
        // no formatting watcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
        } else {
            try {
                Constructor<PhoneNumberFormattingTextWatcher> declaredConstructor = PhoneNumberFormattingTextWatcher.class.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
                phone.addTextChangedListener(declaredConstructor.newInstance(Locale.US.getCountry()));
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }

        Brand brand = Settings.getBrand();

        // Selecting the initial mode runs the same click handler the user would, so it also sends
        // that click's analytics event. When delivery is unavailable, the mode row is hidden and
        // self-carry is forced.
        if (Settings.isDeliveryAvailable()) {
            care_la.setVisibility(View.VISIBLE);
            deliveryPositionClick();
        } else {
            care_la.setVisibility(View.GONE);
            selfCarryPositionClick();
        }

        rate_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_COMMENTARY_CLICK);
            }
        });

        // For the brand whose name matches this fixed string, the kitchen rating row is hidden,
        // and checkStars does not require kitchen stars for it.
        if (brand != null && brand.name.equals("Чайка")) {
            ratingKitchenLayout.setVisibility(View.GONE);
        } else {
            ratingKitchenLayout.setVisibility(View.VISIBLE);
        }

        // Runs after the formatting watcher is attached, so the prefilled number is formatted as
        // well.
        fillNamePhoneFields();
    }

    /**
     * The first "+7" is stripped for display because buttonApply adds it back before sending. For
     * example, "+79001234567" is shown as "9001234567" and sent as "+79001234567". A stored
     * account wins; fields it leaves empty are not filled from the other settings.
     */
    private void fillNamePhoneFields() {
        Account account = Settings.getAccount();
        if (account != null) {
            if (!TextUtils.isEmpty(account.phone))
                phone.setText(account.phone.replaceFirst("\\+7", ""));

            if (!TextUtils.isEmpty(account.first_name))
                name.setText(account.first_name);
        } else {
            phone.setText(Settings.getPhone().replaceFirst("\\+7", ""));
            name.setText(Settings.getName());
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.FEEDBACK_PAGE);

        // Clears validation errors left from an earlier failed attempt when returning from a child
        // screen.
        order.setError(null);
        restaurants.setError(null);
    }

    /**
     * Request codes passed to startForResult; onActivityResult tells the two child screens apart
     * by these values.
     */
    public static final int ADDRESS = 1;
    public static final int RESTAURANT = 2;

    @Click(R.id.delivery_la)
    void deliveryPositionClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_DELIVERY_BUTTON_CLICK);
        delivery.setImageResource(R.drawable.ic_radio_on);
        delivery.setSelected(true);
        self_carry.setImageResource(R.drawable.ic_radio_off);
        self_carry.setSelected(false);
        delivery_text.setTextColor(getResources().getColor(R.color.feedback_switch));
        self_carry_text.setTextColor(getResources().getColor(R.color.dialog_secondary));

        delivery_case.setVisibility(View.VISIBLE);
        self_carry_case.setVisibility(View.GONE);
        // Removing the "Required" tag makes isEmpty ignore the restaurant field while delivery
        // mode is active.
        restaurants.setTag(null);
    }

    @Click(R.id.self_carry_la)
    void selfCarryPositionClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_RESTAURANT_BUTTON_CLICK);
        Brand brand = Settings.getBrand();
        if (brand != null && brand.name.equals("Чайка")) {
            chooseRestaurantTitle.setText(R.string.choose_hotel_feedback);
        } else {
            chooseRestaurantTitle.setText(R.string.choose_restaurant_feedback);
        }
        delivery.setImageResource(R.drawable.ic_radio_off);
        delivery.setSelected(false);
        self_carry.setImageResource(R.drawable.ic_radio_on);
        self_carry.setSelected(true);
        delivery_text.setTextColor(getResources().getColor(R.color.dialog_secondary));
        self_carry_text.setTextColor(getResources().getColor(R.color.feedback_switch));

        self_carry_case.setVisibility(View.VISIBLE);
        // This tag is the marker isEmpty checks before it treats an empty restaurant field as an
        // error.
        restaurants.setTag("Required");
        delivery_case.setVisibility(View.GONE);
        // With the field still empty and exactly one saved restaurant, that restaurant is chosen
        // automatically; with zero or several, the user must pick one. The local list shadows the
        // field, hence this.restaurants.
        if (TextUtils.isEmpty(restaurants.getText().toString().trim())) {
            List<Restaurant> restaurants = RequestManager.getInstance().getSavedRestaurants();
            if (restaurants != null && restaurants.size() == 1) {
                Restaurant restaurant = restaurants.get(0);
                this.restaurants.setText(restaurant.name);
                restId = restaurant.id;
            }
        }
    }

    @Click(R.id.button)
    void onButtonClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_DELIVERY_ORDER_CHOOSE);
        ActivityFeedbackOrderHistory_.intent(this).startForResult(ADDRESS);
    }

    @Click(R.id.restaurants)
    void chooseRestaurant() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_RESTAURANT_CHOOSE);

        // With fewer than two saved restaurants, the chooser opens as a plain list. Otherwise it
        // also gets the addAllRestaurantItem flag.
        if (RequestManager.getInstance().getSavedRestaurants().size() < 2)
            ActivityRestaurantChoose_.intent(this).startForResult(RESTAURANT);
        else
            ActivityRestaurantChoose_.intent(this).addAllRestaurantItem(true).startForResult(RESTAURANT);
    }

    /**
     * Runs off the UI thread because it opens a network connection. canReach stays false when
     * there is no active connected network, when the connection throws an IOException, or when the
     * response code is anything other than 200.
     */
    @Background
    void isURLReachable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo net = connManager.getActiveNetworkInfo();
        boolean canReach = false;

        if (net != null && net.isConnected()) {
            HttpURLConnection urlc = null;
            try {
                URL url = new URL("http://www.google.com");
                urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(3000);
                urlc.connect();
                canReach = (urlc.getResponseCode() == 200);
            } catch (IOException ignore) {
            } finally {
                if (urlc != null) {
                    urlc.disconnect();
                }
            }
        }

        showErrorDialog(canReach);
    }

    /**
     * Reachable means the device is online but the feedback request still failed, so the server
     * message is shown; otherwise the no-internet message is shown. The dialog cannot be
     * cancelled, and its only button retries.
     */
    @UiThread
    void showErrorDialog(boolean canReach) {
        trackError(AnalyticsEvents.SERVER_UNREACHABLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(canReach ? R.string.no_server_message : R.string.no_internet_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonApply();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADDRESS) {
                // A missing extra leaves orderId at -1. The returned id also looks up the stored
                // history order, whose phone and user name replace what is in the form.
                orderId = data.getIntExtra("order_id", -1);
                String order_time = data.getStringExtra("order_date");

                order.setText(getString(R.string.feedback_order_chosen, orderId, order_time));
                
                HistoryModel historyModel = RealmManager.getInstance().getHistoryOrder(orderId);
                if (historyModel != null) {
                    phone.setText(historyModel.getPhone().replaceFirst("\\+7", ""));
                    name.setText(historyModel.getUsername());
                }
            }

            if (requestCode == RESTAURANT) {
                Restaurant restaurant = (Restaurant) data.getSerializableExtra("restaurant");

                // A null restaurant sets restId to -1 and leaves the displayed name as it was.
                if (restaurant == null) {
                    restId = -1;
                } else {
                    restId = restaurant.id;
                    restaurants.setText(restaurant.name);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true, and shows a field error plus a toast, only when the text is empty and the view
     * carries the "Required" tag. An empty untagged view passes.
     */
    public boolean isEmpty(TextView text) {
        boolean result = false;
        if (TextUtils.isEmpty(text.getText().toString()) && "Required".equals(text.getTag())) {
            result = true;
            text.setError(getString(R.string.hint_necessary));
            Utils.showRequiredFieldsToast(this);
        }
        return result;
    }

    @Click
    void buttonApply() {
        // Disabled first so repeated taps cannot start a second send. Each validation failure
        // turns it back on. On the sending path it stays off until the screen finishes, or until a
        // retry from the error dialog calls this method again.
        buttonApply.setEnabled(false);
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_SEND_CLICK);

        // Only the section for the current mode is validated. The restaurant check is skipped in
        // delivery mode and the order check in self-carry mode.
        if (self_carry_case.getVisibility() == View.VISIBLE && isEmpty(restaurants)
                || delivery_case.getVisibility() == View.VISIBLE && isEmpty(order)) {
            buttonApply.setEnabled(true);
            return;
        }

        Brand brand = Settings.getBrand();

        // Stars are checked before name and phone, so only one dialog appears per tap. The
        // progress indicator is shown only once both checks pass, and onSendFeedBack hides it.
        if (checkStars(brand) && checkNamePhone()) {
            Utils.showProgress(this);
            Rating send = new Rating();

            send.app_version = getVersion(this);
            send.stars_service = rating_send_service;
            send.stars_kitchen = rating_send_kitchen;
            send.text = rate_edit_text.getText().toString();
            send.platform = "android";
            // Integer.parseInt throws NumberFormatException if the brand id is not a decimal
            // number.
            if (BuildConfig.MULTIBRAND && brand != null) {
                send.brand = Integer.parseInt(brand.id);
            }

            // The visible section decides what is sent: the order id with type 2, or the
            // restaurant id with type 1. The other id is left unset.
            if (delivery_case.getVisibility() == View.VISIBLE) {
                send.order_id = orderId;
                send.type = 2;
            } else {
                send.rest_id = restId;
                send.type = 1;
            }

            send.source = 1;
            // Restores the "+7" prefix that fillNamePhoneFields and onActivityResult strip for
            // display.
            send.phone = "+7" + phone.getText().toString();
            send.name = name.getText().toString();
            sendFeedBack(send);
        }
    }

    private boolean checkStars(@Nullable Brand brand) {
        // Missing service stars always fail. Missing kitchen stars fail unless the brand matches
        // the fixed name, whose kitchen row is hidden. For example, service 4 with kitchen 0 fails
        // for other brands and for a null brand.
        if ((rating_send_kitchen == 0 && (brand == null || !brand.name.equals("Чайка"))) || rating_send_service == 0) {
            buttonApply.setEnabled(true);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityFeedback.this);
            builder.setTitle(null);
            builder.setMessage(getString(R.string.dialog_service_send_empty));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_EMPTY_STARS_DIALOG);
            return false;
        }

        return true;
    }

    /**
     * Passes only when the name is non-empty and Utils.isPhone accepts the phone text, which is
     * the number without the "+7" prefix.
     */
    private boolean checkNamePhone() {
        if (!TextUtils.isEmpty(name.getText()) && Utils.isPhone(phone.getText().toString())) {
            return true;
        }

        buttonApply.setEnabled(true);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityFeedback.this);
        builder.setTitle(null);
        builder.setMessage(getString(R.string.dialog_service_send_empty_name_phone));
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();

        return false;
    }

    /**
     * Runs the blocking server call off the UI thread. The response, or null, is passed on to
     * onSendFeedBack on the UI thread.
     */
    @Background
    void sendFeedBack(Rating rating) {
        RatingResponse response = RequestManager.getInstance().sendRating(rating);
        onSendFeedBack(response);
    }

    @UiThread
    void onSendFeedBack(RatingResponse response) {
        Utils.hideProgress();

        if (response != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityFeedback.this);
            builder.setTitle(null);
            builder.setMessage(getString(R.string.sent));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Called before finish() so the listener runs while the activity is still
                    // active.
                    if (mListener != null)
                        mListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);

                    ActivityFeedback.this.finish();
                }
            });
            builder.create().show();
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_SUCCESS_DIALOG);
        } else {
            // A null response is treated as a failed send, and the network check decides which
            // error message appears.
            isURLReachable(ActivityFeedback.this);
        }
    }

    private String getVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Produces text such as "1.2 build 34". If the package cannot be found, an empty
            // string is returned.
            version = pInfo.versionName + " build " + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
