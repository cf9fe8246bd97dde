/*
 * Booking form. initActivity prefills name and phone and, when exactly one restaurant takes
 * bookings, picks that restaurant. The restaurant comes back from the chooser screen through
 * onActivityResult, and the time comes from the date dialog through setDate. send checks every
 * field, formats the time and hands everything to sendReservation on a background thread, whose
 * reply onSendReservation shows on the main thread. Success closes the screen after OK; a failure
 * only shows a message.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.dialogs.DialogBookingDate_;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.BookingResponse;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Table booking: a restaurant that takes bookings, a date and time at least an hour ahead
 * (DialogBookingDate), the number of guests, name, phone and a comment, sent as one request.
 */
@EActivity(R.layout.activity_reservation)
public class ActivityReservation extends BaseDPSOrderActivity {

    /**
     * Request code for the restaurant chooser; onActivityResult matches it again.
     */
    private static final int RESTAURANT = 1;

    @ViewById
    TextView restaurant, date;
    @ViewById
    EditText guests, name, phone, comment;

    /**
     * Both stay null until a restaurant and a time are chosen, and isCorrect blocks sending while
     * either is null.
     */
    Restaurant selectedRestaurant;
    Calendar bookingTime;

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.RESERVATION_PAGE);
    }

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.side_menu_booking);
        }
        // The account's name and phone win over the ones last typed at checkout. The field holds
        // the number without "+7".
        Account account = Settings.getAccount();
        name.setText(account != null && !TextUtils.isEmpty(account.first_name) ? account.first_name : Settings.getName());
        // replaceFirst strips the first +7 it finds, so +79001112233 becomes 9001112233; a number
        // without +7 is kept whole.
        phone.setText((account != null && !TextUtils.isEmpty(account.phone) ? account.phone : Settings.getPhone()).replaceFirst("\\+7", ""));

        // With a single restaurant taking bookings there is nothing to choose.
        List<Restaurant> restaurants = RequestManager.getInstance().getSavedRestaurantsWithOptions(RequestManager.RESTAURANT_OPTIONS.BOOKING);
        // With no list, an empty list or several restaurants, the field stays empty until the user
        // picks one.
        if (restaurants != null && restaurants.size() == 1) {
            setRestaurant(restaurants.get(0));
        }
    }

    /**
     * Clears any error that isCorrect put on the field, since a value is now set.
     */
    private void setRestaurant(Restaurant value) {
        selectedRestaurant = value;
        restaurant.setText(value.name);
        restaurant.setError(null);
    }

    @Click(R.id.restaurant)
    void chooseRestaurant() {
        // The chooser returns its pick as the restaurant extra, which onActivityResult reads.
        ActivityRestaurantChoose_.intent(this).fromActivityReservation(true).startForResult(RESTAURANT);
    }

    @Click(R.id.date)
    void chooseDate() {
        DialogBookingDate_ dialog = new DialogBookingDate_();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        // Shown on the support fragment manager with an empty tag; nothing here looks the dialog
        // up again.
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Called by DialogBookingDate with a time it has checked to be at least an hour ahead.
     */
    public void setDate(Calendar calendar) {
        bookingTime = calendar;
        // Shown as day.month.year with 24-hour time in the Russian locale; the server gets a
        // different format, built in send.
        date.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm", new Locale("ru", "RU")).format(calendar.getTime()));
        date.setError(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, another request code or a missing extra leaves the current
        // restaurant as it is.
        if (requestCode == RESTAURANT && resultCode == RESULT_OK && data != null) {
            Restaurant chosen = (Restaurant) data.getSerializableExtra("restaurant");
            if (chosen != null) {
                setRestaurant(chosen);
            }
        }
    }

    /**
     * Marks every missing field.
     */
    private boolean isCorrect() {
        // Each check runs even after a failure, so every problem is marked at once.
        boolean correct = true;
        if (selectedRestaurant == null) {
            restaurant.setError(getString(R.string.field_must_not_be_empty));
            correct = false;
        }
        if (bookingTime == null) {
            date.setError(getString(R.string.field_must_not_be_empty));
            correct = false;
        }
        // getGuests returns 0 for anything it cannot parse, so empty or non-numeric text fails
        // here, as do zero and negative counts.
        if (getGuests() <= 0) {
            guests.setError(getString(R.string.field_must_not_be_empty));
            correct = false;
        }
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            name.setError(getString(R.string.enter_wrong_name));
            correct = false;
        }
        if (!Utils.isPhone(phone.getText().toString())) {
            phone.setError(getString(R.string.enter_wrong_phone));
            correct = false;
        }
        return correct;
    }

    private int getGuests() {
        try {
            // Text like 12 gives 12. abc, an empty field or a number too large for an int throws
            // NumberFormatException and gives 0.
            return Integer.parseInt(guests.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Click(R.id.send)
    void send() {
        Utils.hideKeyboard(this);
        if (!isCorrect()) {
            return;
        }
        Utils.showProgress(this);
        // The server gets year-month-day with 24-hour time, formatted with a fixed locale so the
        // sent text does not depend on the device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(bookingTime.getTime());
        // An empty comment is sent as null rather than as an empty string.
        String text = comment.getText().toString().trim();
        // getGuests parses the field again here; isCorrect has already ensured the value is
        // positive.
        sendReservation(name.getText().toString().trim(), "+7" + phone.getText().toString(), time, getGuests(),
                selectedRestaurant.id, TextUtils.isEmpty(text) ? null : text);
    }

    /**
     * RequestManager.addReservation hands its arguments on by position as name, phone,
     * booking_time, quantity_people and restaurant, whatever its parameters are called.
     */
    @Background
    void sendReservation(String name, String phone, String time, int guests, int restaurantId, String comment) {
        // Runs off the main thread; onSendReservation treats a null reply as no connection.
        onSendReservation(RequestManager.getInstance().addReservation(name, phone, time, guests, restaurantId, comment));
    }

    @UiThread
    void onSendReservation(BookingResponse response) {
        Utils.hideProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setCancelable(false);
        // The screen closes only on success and only when OK is pressed, since the dialog is not
        // cancelable.
        if (response != null && response.success) {
            trackEvent(AnalyticsEventCategory.RESERVATION, AnalyticsEvents.USER_RESERVED);
            builder.setMessage(R.string.reservation_sent);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            // The form stays filled, so the user can change it and send again.
            if (response == null) {
                trackError(AnalyticsEvents.SERVER_UNREACHABLE);
                builder.setMessage(R.string.no_internet_connection);
            } else {
                trackEvent(AnalyticsEventCategory.RESERVATION, AnalyticsEvents.ERROR_USER_RESERVATION);
                builder.setMessage(R.string.reservation_error);
            }
            builder.setPositiveButton(android.R.string.ok, null);
            // Tracked for both the connection error and the server's refusal.
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ERROR_RESERVATION_DIALOG);
        }
        builder.create().show();
    }

    @OptionsItem(android.R.id.home)
    void home() {
        // Up closes the screen without sending anything.
        finish();
    }
}
