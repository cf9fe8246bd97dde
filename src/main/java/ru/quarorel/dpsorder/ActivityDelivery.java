/*
 * Runs the checkout's order-details screen. The user enters a name, phone, cutlery count, comment
 * and optional promo code, and picks either delivery to an address or pickup at a restaurant.
 * Whether delivery_case or self_carry_case is visible then decides every later branch. Network and
 * storage work runs in @Background methods that hand their results to matching @UiThread methods,
 * so checkDeliveryPossibility, checkRestaurants, checkOrder, isURLReachable and saveAddress each
 * finish in a separate UI callback. Typed values are mirrored into the BasketModel singleton as
 * they change and restored in onResume, while the chosen address moves through the idaddress field
 * and the geolocation values kept in Settings. Pressing pay validates the fields and either opens
 * ActivityCheck_ directly for pickup or, for delivery, first asks the server whether the order can
 * be placed and checks hours, minimum sum and delivery time.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.dpsorder.dialogs.DialogDateTime_;
import ru.quarorel.dpsorder.dialogs.DialogTools_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.model.GeoLocationModel;
import ru.quarorel.dpsorder.model.OrderPromotion;
import ru.quarorel.dpsorder.model.PaymentMethodsModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CanOrderResponse;
import ru.quarorel.dpsorder.server.model.CheckDelivery;
import ru.quarorel.dpsorder.server.model.City;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.delivery_layout)
@SuppressLint("Registered")
public class ActivityDelivery extends BaseDPSOrderActivity
{
    /**
     * Request code matched in onActivityResult, which hands the returned intent to newGeoAddress;
     * it only has to differ from ADDRESS and RESTAURANT.
     */
    public static final int NEW_GEO_ADDRESS = 1411;
    /**
     * Request code used when ActivityHome_ is started for an address choice; onActivityResult
     * reads "address" and "id" extras for it.
     */
    public static final int ADDRESS = 1;
    /**
     * Request code used when the restaurant chooser is started; onActivityResult reads a
     * serialized "restaurant" extra for it.
     */
    public static final int RESTAURANT = 2;
    @ViewById
    Button pay_btn;
    @ViewById
    ImageView delivery, self_carry;
    @ViewById
    View delivery_la;
    @ViewById
    TextView delivery_text, self_carry_text;
    @ViewById
    TextView restaurants;
    @ViewById
    View care_la;
    @ViewById
    Button adresse_btn;
    /**
     * edit_tel holds only the part of the phone after the "+7" prefix: initAccountData strips the
     * prefix, and onPause, the Order and the ActivityCheck_ extras add it back.
     */
    @ViewById
    EditText comments, edit_tel, secret_word, enter_name;
    @ViewById
    Button tools_btn;
    @ViewById(R.id.tools_layout)
    View toolsLayout;
    @ViewById
    TextView time, personal_data_text_view, secret_or_promo_text;
    @ViewById
    TextView editTel;
    /**
     * secret_la is made visible only in builds with PROMOCODE_DELIVERY, in both initActivity and
     * onResume.
     */
    @ViewById
    View secret_la, payment_type;
    /**
     * Exactly one of self_carry_case and delivery_case is left visible by deliveryPositionClick or
     * selfCarryPositionClick, and clickNext reads that visibility to decide between the delivery
     * and pickup flows.
     */
    @ViewById
    LinearLayout self_carry_case;
    @ViewById
    LinearLayout delivery_case;

    /**
     * Id of the chosen saved address in Realm, or null when no saved address is chosen (for
     * example while only a raw geolocation is pending); it is sent to ActivityCheck_ as the
     * address extra.
     */
    Integer idaddress = null;
    /**
     * Starts at the current moment and is modified field by field by the pre-Lollipop date and
     * time pickers in time(), so it keeps the last picked values between openings of the pickers.
     */
    DateTime timeByUser = new DateTime();
    /**
     * Set before the pickers are shown and cleared again at the end of the same call, so it only
     * blocks re-entry while time() itself is running.
     */
    boolean alreadyClickedByTime = false;
    /**
     * Prints the chosen moment as a zero-padded year-month-day followed by 24-hour hours and
     * minutes; this text is what time shows and what is sent as the time extra.
     */
    DateTimeFormatter formatterOfDateUI = DateTimeFormat
            .forPattern("yyyy-MM-dd HH:mm")
            .withLocale(new Locale("ru", "RU"));
    /**
     * Moment chosen through onTimeChoose; null means no time was picked, in which case the
     * order-hours checks either call Utils.canOrder(null) or are skipped, depending on the path.
     */
    DateTime dateTime;
    /**
     * Filled when there is a single pickup restaurant, when the chooser returns one, or from the
     * server response in onCheckOrder; it is passed as the googlePayRestaurant extra and used for
     * the payment-method check.
     */
    Restaurant selectedRestaurant = null;
    Context mContext;

    @Override
    public void onBackPressed()
    {
        // Clearing the stored id means that checkAddress, on the next visit, does not take this
        // address from Settings.
        idaddress = null;
        Settings.setLastCompleteGeolocationId(idaddress);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up navigation clears the stored address id the same way as the back key and consumes the
        // event by returning true; other items go to the superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                idaddress = null;
                Settings.setLastCompleteGeolocationId(idaddress);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @AfterViews
    void initActivity()
    {
        // Kept so the picker listeners in time() can show error dialogs with this activity as
        // their context.
        mContext = this;
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The cutlery row is shown only when the build is not a store build and the TOOLS_COUNT
        // flag is set.
        toolsLayout.setVisibility((!BuildConfig.IS_STORE && BuildConfig.TOOLS_COUNT) ?
                View.VISIBLE : View.GONE);
        delivery_text.setTextColor(getResources().getColor(R.color.delivery_method_text));
        // The "Required" tag is what isEmpty() checks: a view without it is never reported as
        // empty, even when its text is blank.
        enter_name.setTag("Required");
        adresse_btn.setTag("Required");
        edit_tel.setTag("Required");
        restaurants.setTag("Required");
        tools_btn.setTag("Required");
        // Prefills name and phone from the account or from Settings; onResume later overwrites
        // these fields with the values kept in BasketModel.
        initAccountData(Settings.getAccount());
        String textPersonalData = getString(R.string.processing_personal_data);
        String linkPersonalData = getString(R.string.processing_personal_data_link);
        // The link text is appended after one space, so both spans run from
        // textPersonalData.length() + 1 to the end; with a 10-character lead text the styling
        // starts at index 11 and covers only the link.
        Spannable spn = new SpannableString(textPersonalData + " " + linkPersonalData);
        spn.setSpan(new UnderlineSpan(), textPersonalData.length() + 1, spn.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spn.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.terms_of_use_link_color)),
                textPersonalData.length() + 1, spn.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        personal_data_text_view.setText(spn);
        // Starts the server check in the background; if the server reports that delivery is not
        // possible, the resulting dialog finishes the activity.
        checkDeliveryPossibility();

        if (BuildConfig.PROMOCODE_DELIVERY)
        {
            secret_la.setVisibility(View.VISIBLE);
            secret_word.setHint(R.string.hint_unnecessary);
            secret_or_promo_text.setText(R.string.enter_promocode);
        }
        // Asynchronously decides which mode is selected by default and whether the pickup option
        // is offered at all.
        checkRestaurants();
        // From API 21 the formatter constructor that takes a country code is public; passing "US"
        // from Locale.US applies that country's formatting rules to the phone field.
        if(Build.VERSION.SDK_INT>=21) {
            edit_tel.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
        } else {
            // the String constructor is hidden on older API levels, so it is reached via reflection
            Constructor<?> c = null;
            // If the reflective call fails, the stack trace is printed and the phone field simply
            // has no formatter; input still works.
            try {
                c = PhoneNumberFormattingTextWatcher.class.getDeclaredConstructor(String.class);
                c.setAccessible(true);
                edit_tel.addTextChangedListener((TextWatcher) c.newInstance(Locale.US.getCountry()));
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        // Gaining focus wipes the phone field, and onPhoneEdited then stores an empty phone in
        // BasketModel until the user types again.
        edit_tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b)
                    edit_tel.setText("");
            }
        });
    }

    @Click(R.id.tv_license)
    void license()
    {
        // The brand id is added as an extra path segment only in multibrand builds that have a
        // brand saved; otherwise the plain agreement page opens in the in-app web view.
        Brand brand = Settings.getBrand();
        String url = "https://shop.example/agreement" + (BuildConfig.MULTIBRAND && brand != null ? "/" + brand.id : "");
        ActivityWebView_
                .intent(ActivityDelivery.this)
                .url(url)
                .name(getString(R.string.agreement))
                .start();
    }

    @Background
    void checkDeliveryPossibility()
    {
        // Runs on a background thread because the request goes to the server; the result, possibly
        // null, is handed to the UI-thread handler.
        onCheckDeliveryPossibility(RequestManager.getInstance().checkDeliveryPossibility());
    }

    /**
     * Scans the basket and stops at the first product the server marks as pickup-only: it shows
     * the notice once, hides the delivery option and forces pickup mode, overriding the choice
     * made earlier in onCheckRestaurants.
     */
    void checkOnlyPickupDishes()
    {
        List<BasketProductModel> products = BasketModel.getInstance().getProducts();
        for (BasketProductModel product : products)
        {
            if (RequestManager.getInstance().isDishOnlyPick(product.getMenuItemId()))
            {
                Utils.showOnlyPickupDishes(this);
                delivery_la.setVisibility(View.GONE);
                selfCarryPositionClick();
                break;
            }
        }
    }

    @UiThread
    void onCheckDeliveryPossibility(final CheckDelivery delivery)
    {
        // Only an unsuccessful response with the reason "DELIVERY_NOT_POSSIBLE" has any effect; a
        // null response or any other reason leaves the screen as it is.
        if (delivery != null && !delivery.isSuccess())
        {
            switch (delivery.getReason())
            {
                case "DELIVERY_NOT_POSSIBLE":
                    // The server's message is shown, and confirming the dialog closes this screen,
                    // since no order can be delivered.
                    Utils.showNoDeliveryByServer(this, delivery.getMessage(), new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    });
                    break;
            }
        }
    }

    @AfterTextChange
    void comments()
    {
        // Bound by method name to the comments view; every edit copies the trimmed text into
        // BasketModel so it survives leaving the screen and is written back in onResume.
        BasketModel.getInstance().userComment = comments.getText().toString().trim();
    }

    @AfterTextChange(R.id.edit_tel)
    void onPhoneEdited()
    {
        // Setting the text from code, for example in onResume or in the focus listener, also
        // triggers this handler, so BasketModel always follows the field.
        BasketModel.getInstance().userPhone = edit_tel.getText().toString().trim();
    }

    @AfterTextChange(R.id.enter_name)
    void onNameEdited()
    {
        BasketModel.getInstance().userName = enter_name.getText().toString().trim();
    }

    @AfterTextChange(R.id.tools_btn)
    void onCutleryEdited()
    {
        // tools_btn is a button whose label is set by onToolsChoose; changes to that label are
        // mirrored into the basket in the same way as typed text.
        BasketModel.getInstance().userCutlery = tools_btn.getText().toString().trim();
    }

    /**
     * Sets the cutlery label and removes any error mark left by isEmpty; the label is later read
     * with Integer.parseInt, so it must be digits or empty (empty becomes 0).
     */
    public void onToolsChoose(String choose)
    {
        tools_btn.setText(choose);
        tools_btn.setError(null);
    }

    public void onTimeChoose(DateTime chosenTime)
    {
        // Passing null clears both the stored moment and the visible time text, so the order-hours
        // checks later treat the order as having no chosen time.
        this.dateTime = chosenTime;
        if (this.dateTime != null)
        {
            time.setText(formatterOfDateUI.print(chosenTime));
        }
        else
        {
            time.setText("");
        }
    }

    @OptionsItem(android.R.id.home)
    void home()
    {
        finish();
    }

    @Override
    protected void onResume()
    {
        // finish() does not stop this method, so the fields below are still refreshed even when
        // the basket is empty.
        super.onResume();
        trackPage(AnalyticsPages.ORDER_INFO_PAGE);
        if (BasketModel.getInstance().isEmpty())
        {
            finish();
        }
        // Recomputes the address shown on the button every time the screen returns to the
        // foreground, for example after the address screens.
        checkAddress();
        // Restores the text fields from BasketModel; because onResume runs after initActivity,
        // these values replace the account prefill.
        comments.setText(BasketModel.getInstance().userComment);
        edit_tel.setText(BasketModel.getInstance().userPhone);
        enter_name.setText(BasketModel.getInstance().userName);
        tools_btn.setText(BasketModel.getInstance().userCutlery);
        adresse_btn.setError(null);
        enter_name.setError(null);

        if (BuildConfig.PROMOCODE_DELIVERY)
        {
            secret_la.setVisibility(View.VISIBLE);
            secret_word.setHint(R.string.hint_unnecessary);
            secret_or_promo_text.setText(R.string.enter_promocode);
        }
        restaurants.setError(null);
    }

    /**
     * Chooses the address to show in this order: first the last completed geolocation id in
     * Settings, if Realm still has that record; then a pending raw geolocation, shown as text with
     * idaddress cleared; then, if exactly one address is saved, that address. With zero or several
     * saved addresses and no geolocation, the button keeps its current text.
     */
    void checkAddress()
    {
        Integer addressID = Settings.getLastCompleteGeolocationId(); // if last address validated
        if (addressID != null)
        {
            ServerAddress address = RealmManager.getInstance().getAddress(addressID);
            if (address != null)
            {
                initAddress(address);
                return;
            }
        }

        GeoLocationModel geoLocation = Settings.getGeoLocation(); // if the user has done just now geolocation
        if (geoLocation != null)
        {
            idaddress = null;
            adresse_btn.setText(geoLocation.getAddress());
        }
        else // else get from address list
        {
            List<ServerAddress> addresses = RealmManager.getInstance().getAddresses();
            if (addresses != null && addresses.size() == 1)
            {
                // An id that is already chosen is kept, and the only saved address is used only
                // when nothing is chosen; if the chosen id is not in Realm, the code falls back to
                // that single saved address.
                if (idaddress == null)
                    idaddress = addresses.get(0).getId();
                ServerAddress address = RealmManager.getInstance().getAddress(idaddress);
                if (address != null)
                {
                    initAddress(address);
                }
                else
                {
                    ServerAddress addressRK = addresses.get(0);
                    if (addressRK != null)
                    {
                        idaddress = addressRK.getId();
                        initAddress(addressRK);
                    }
                    else
                    {
                        adresse_btn.setText("");
                        idaddress = null;
                    }
                }
            }
        }
    }

    /**
     * Builds the button text from the city name, street, house, building block and apartment,
     * skipping empty parts. Each part is followed by ", " except the apartment, which gets a
     * trailing space; for example, city X, street Y and house 5 give "X, Y, " plus the house
     * prefix and "5, ".
     */
    void initAddress(ServerAddress address)
    {
        // The city id is turned into a name through Settings; an unknown id gives an empty string,
        // and then no separator is added after the city.
        String building = !TextUtils.isEmpty(Settings.getCityNameByCityId(address.getCity())) ?
                Settings.getCityNameByCityId(address.getCity()) : "";
        building += TextUtils.isEmpty(building) ? "" : ", ";
        building += !TextUtils.isEmpty(address.getStreet()) ? address.getStreet() + ", " : "";
        building += !TextUtils.isEmpty(address.getHouse()) ? "д." + address.getHouse() + ", " : "";
        building += !TextUtils.isEmpty(address.getCorpus()) ? "корп." + address.getCorpus() + ", " : "";
        building += !TextUtils.isEmpty(address.getApartment()) ? "кв." + address.getApartment() + " " : "";
        adresse_btn.setText(building);
    }

    void initAccountData(Account account)
    {
        // Account values take priority; Settings supplies the name or phone when there is no
        // account or the account field is empty.
        if (account == null || TextUtils.isEmpty(account.first_name))
        {
            enter_name.setText(Settings.getName());
        }
        else
        {
            enter_name.setText(account.first_name);
        }

        if (account == null || TextUtils.isEmpty(account.phone))
        {
            // replaceFirst drops only the first "+7", so a saved "+7123" appears in the field as
            // "123", which matches how onPause adds the prefix back.
            edit_tel.setText(Settings.getPhone().replaceFirst("\\+7", ""));
        }
        else
        {
            edit_tel.setText(account.phone.replaceFirst("\\+7", ""));
        }
    }

    @Override
    protected void onPause()
    {
        // Saves what is shown with the prefix added again, so a field holding "123" is stored as
        // "+7123" and initAccountData strips it on the next visit.
        Settings.setPhone("+7" + edit_tel.getText().toString());
        Settings.setName(enter_name.getText().toString());
        super.onPause();
    }

    @Click(R.id.delivery_la)
    void deliveryPositionClick()
    {
        // Also called from code by onCheckRestaurants, so this analytics event fires on automatic
        // selection as well as on user taps.
        trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.CHOSE_DELIVERY);
        delivery.setImageResource(R.drawable.ic_radio_on);
        self_carry.setImageResource(R.drawable.ic_radio_off);
        delivery_text.setTextColor(getResources().getColor(R.color.delivery_method_text));
        self_carry_text.setTextColor(getResources().getColor(android.R.color.darker_gray));

        // Switching the visible case is what switches clickNext between the delivery and pickup
        // flows.
        delivery_case.setVisibility(View.VISIBLE);
        self_carry_case.setVisibility(View.GONE);
    }

    @Click(R.id.self_carry_la)
    void selfCarryPositionClick()
    {
        trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.CHOSE_SELF_DELIVERY);
        delivery.setImageResource(R.drawable.ic_radio_off);
        self_carry.setImageResource(R.drawable.ic_radio_on);
        delivery_text.setTextColor(getResources().getColor(android.R.color.darker_gray));
        self_carry_text.setTextColor(getResources().getColor(R.color.delivery_method_text));
        // Mirror of deliveryPositionClick: it swaps the icons and text colours and makes the
        // pickup case the visible one.
        self_carry_case.setVisibility(View.VISIBLE);
        delivery_case.setVisibility(View.GONE);
    }

    /*
     * Restaurants check for self-carry
     */
    @Background
    public void checkRestaurants()
    {
        // Only restaurants that offer the self-carry option are requested; the list is handed to
        // the UI thread, where it decides the default mode.
        List<Restaurant> savedList = RequestManager.getInstance()
                .getSavedRestaurantsWithOptions(RequestManager.RESTAURANT_OPTIONS.SELF_CARRY);

        onCheckRestaurants(savedList);
    }

    @UiThread
    public void onCheckRestaurants(@NonNull List<Restaurant> list)
    {
        // With no pickup restaurants, delivery is forced and the pickup row is hidden; the early
        // return also skips checkOnlyPickupDishes.
        if (list.isEmpty())
        {
            deliveryPositionClick();
            care_la.setVisibility(View.GONE);
            return;
        }
        else
        {
            if (list.size() == 1)
            {
                //нужно единственный ресторан установить в качестве выбранного и подставить его название в поле
                selectedRestaurant = list.get(0);
                // A single restaurant is preselected so the required restaurants field is already
                // filled; with several, the user must open the chooser.
                restaurants.setText(selectedRestaurant.name);
            }

            // The pickup row is offered only when both delivery and carry-out are available, with
            // delivery selected by default; otherwise the row is hidden and whichever mode is
            // available is selected, with delivery preferred.
            if (Settings.isDeliveryAvailable() && Settings.isCarryOutAvailable(list))
            {
                care_la.setVisibility(View.VISIBLE);

                deliveryPositionClick();
            }
            else
            {
                care_la.setVisibility(View.GONE);

                if (Settings.isDeliveryAvailable())
                {
                    deliveryPositionClick();
                }
                else
                {
                    selfCarryPositionClick();
                }
            }
        }
        // Runs last so that pickup-only dishes in the basket override the mode chosen above.
        checkOnlyPickupDishes();
    }

    @Click(R.id.adresse_bt)
    void onButtonClick()
    {
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.CHOSE_ADDRESS_CLICK);
        // The chosen address comes back in onActivityResult under request code ADDRESS.
        ActivityHome_.intent(ActivityDelivery.this).startForResult(ADDRESS);
    }

    @Click(R.id.tools_btn)
    void onToolsClick()
    {
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.TOOLS_CLICK);

        // The current label is passed as the "text" argument, so the cutlery dialog can start from
        // the value already chosen.
        String chose = tools_btn.getText().toString();
        DialogTools_ data = new DialogTools_();
        data.setStyle(DialogTools_.STYLE_NO_TITLE, R.style.dialog_style);

        Bundle args = new Bundle();
        args.putString("text", chose);
        data.setArguments(args);
        data.show(getSupportFragmentManager(), "");
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_TOOLS_DIALOG);
    }

    @Click
    void time()
    {
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.DELIVERY_TIME_CLICK);
        if (!alreadyClickedByTime)
        {
            alreadyClickedByTime = true;
            // From Lollipop the date-time dialog fragment is used; on older versions a native date
            // picker is shown, and confirming a valid date opens the time picker.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                DialogDateTime_ data = new DialogDateTime_();
                data.setStyle(DialogDateTime_.STYLE_NO_TITLE, R.style.dialog_style);
                data.show(getSupportFragmentManager(), "");
                alreadyClickedByTime = false;
            }
            else {

                // Created first but shown only from the date listener. Its initial value is the
                // next hour at the current minute, in 24-hour mode. A time is accepted only when
                // it is at least one hour ahead and less than a month away: at 12:00, choosing
                // 12:30 fails because 11:30 is not after now, while 13:30 passes.
                TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        timeByUser = timeByUser.withMinuteOfHour(i1);
                        timeByUser = timeByUser.withHourOfDay(i);
                        if (timeByUser.minusHours(1).getMillis() < DateTime.now().plusMonths(1).getMillis()
                                && timeByUser.minusHours(1).getMillis() > DateTime.now().getMillis()) {
                            onTimeChoose(timeByUser);
                        } else {
                            Utils.dateOrderError(mContext);
                        }

                    }
                }, DateTime.now().plusHours(1).getHourOfDay(), DateTime.now().getMinuteOfHour(), true);
                // The month passed by DatePickerDialog is zero-based, hence the +1 here and the -1
                // for the initial value. A date is accepted when it lies between one day ago and
                // one month ahead; because the old time of day is still in timeByUser, the one-day
                // margin lets today pass.
                DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        timeByUser = timeByUser.withYear(i);
                        timeByUser = timeByUser.withMonthOfYear(i1 + 1);
                        timeByUser = timeByUser.withDayOfMonth(i2);
                        if (timeByUser.getMillis() < DateTime.now().plusMonths(1).getMillis()
                                && timeByUser.getMillis() > DateTime.now().minusDays(1).getMillis()) {
                            timePicker.show();
                        } else {
                            Utils.dateOrderError(mContext);
                        }
                    }
                }, DateTime.now().getYear(), DateTime.now().getMonthOfYear() - 1, DateTime.now().getDayOfMonth());
                datePicker.show();
                trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_DELIVERY_TIME_DIALOG);
                alreadyClickedByTime = false;
            }
        }
    }


    @Click(R.id.pay_btn)
    void clickNext()
    {
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.FLOATING_ACTION_BUTTON_CLICK);
        // In delivery mode the address is required, and in pickup mode the restaurant is required;
        // the || chain stops at the first empty field, so only that field gets the error mark and
        // toast.
        if (delivery_case.getVisibility() == View.VISIBLE)
        {
            if (isEmpty(enter_name) || isEmpty(adresse_btn) || isEmpty(edit_tel)) return;
        }
        else
        {
            if (isEmpty(enter_name) || isEmpty(restaurants) || isEmpty(edit_tel)) return;
        }
        // The format check is applied to the field text without the "+7" prefix.
        if (!Utils.isPhone(edit_tel.getText().toString()))
        {
            edit_tel.setError(getString(R.string.wrong_phone_format));
            return;
        }

        // A completed geolocation id stored in Settings replaces idaddress; if there is none but a
        // raw geolocation is still pending, the order is blocked until the address is completed.
        // This check runs in pickup mode too.
        if (Settings.getLastCompleteGeolocationId() != null)
        {
            idaddress = Settings.getLastCompleteGeolocationId();
        }
        else
        {
            if (Settings.getGeoLocation() != null)
            {
                Utils.hideKeyboard(ActivityDelivery.this);
                Utils.showNonCompleteAddressDialog(this);
                return;
            }
        }

        if (delivery_case.getVisibility() == View.VISIBLE)
        {
            // The progress indicator is hidden in onCheckOrder, which every outcome of the server
            // check reaches.
            Utils.showProgress(this);
            Order order = new Order();
            // Card payment is preset only when card is the sole method available; otherwise
            // payment_type keeps its default.
            if (Settings.isCardPaymentAvailable() && !Settings.isCashPaymentAvailable())
            {
                order.payment_type = PaymentMethodsModel.METHOD.CARD;
            }

            order.phone = "+7" + edit_tel.getText().toString();
            String comment = "";

            ServerAddress address = RealmManager.getInstance().getAddress(idaddress);
            //Если выбран один из адресов, получим его данные из БД, чтобы подставить в заказ
            if (address != null)
            {
                // Street and house are normalised to "" below, while apartment and corpus go into
                // the order as the raw getter values.
                address = RealmManager.getInstance().getAddress(idaddress);
                if (address != null)
                {
                    //Составляем дополнительную строку по адресу для комментария к заказу
                    String street = !TextUtils.isEmpty(address.getStreet()) ? address.getStreet() : "";
                    // Each address part is normalised to "" when empty, so the block below can
                    // test it with isEmpty.
                    String house = !TextUtils.isEmpty(address.getHouse()) ? address.getHouse() : "";
                    String corpus = !TextUtils.isEmpty(address.getCorpus()) ? address.getCorpus() : "";
                    String apartment = !TextUtils.isEmpty(address.getApartment()) ? address.getApartment() : "";
                    String building = !TextUtils.isEmpty(address.getBuilding()) ? address.getBuilding() : "";
                    String entrance = !TextUtils.isEmpty(address.getEntrance()) ? address.getEntrance() : "";
                    String floor = !TextUtils.isEmpty(address.getFloor()) ? address.getFloor() : "";

                    // Each present part starts on a new line and ends with a comma, except the
                    // apartment; with corpus 2 and apartment 7 the text is a corpus line and then
                    // an apartment line, and trim() then removes the leading newline.
                    String fullAddress
                            = (corpus.isEmpty() ? "" : "\nкорпус " + corpus + ",")
                            + (building.isEmpty() ? "" : "\nстроение " + building + ",")
                            + (entrance.isEmpty() ? "" : "\nподъезд " + entrance + ",")
                            + (floor.isEmpty() ? "" : "\nэтаж " + floor + ",")
                            + (apartment.isEmpty() ? "" : "\nкв. " + apartment);

                    // is_delivery is set to 1 only when a saved address is found; the else branch
                    // sets 0 only when no geolocation is pending.
                    order.is_delivery = 1;
                    order.street = street;
                    order.house_number = house;
                    order.apartment = address.getApartment();
                    order.corpus = address.getCorpus();
                    order.city = address.getCity();

                    comment = "Адрес доставки:\n" + fullAddress.trim();
                }
            }
            else
            {
                if (Settings.getGeoLocation() == null)
                {
                    order.is_delivery = 0;
                    // The restaurant name, customer name and cutlery sent in this check are read
                    // from the launching intent's extras, not from the fields on this screen; a
                    // missing cutlery extra becomes 0.
                    order.rest_name = getIntent().getStringExtra("restaurant");

                }
            }

            // The user's comment is appended directly after the address block, so with an address
            // present the order comment starts with the address text.
            comment = !TextUtils.isEmpty(comments.getText().toString()) ?
                    comment + comments.getText().toString() : comment;
            order.comment = comment.trim();
            order.name = getIntent().getStringExtra("name");
            order.cutlery = getIntent().getIntExtra("cutlery", 0);

            // The basket's promotions are converted into the order's action list before the server
            // check.
            List<OrderPromotion> actions = OrderPromotion.buildOrderPromotions(BasketModel.getInstance().getPromotions());
            order.actions = actions;
            checkOrder(order);
        }
        else
        {
            // Pickup mode checks the order hours only when a time was chosen; the dialog shows the
            // order window stored in Settings and cannot be cancelled, and its OK button only
            // records analytics.
            if (dateTime != null)
            {
                if (!Utils.canOrder(dateTime))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle(null);
                    builder.setMessage(getString(R.string.dialog_order_chosen,
                            Settings.getOrderStart(), Settings.getOrderEnd()));
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK,
                                    AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                        }
                    });
                    builder.create().show();
                    trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,
                            AnalyticsEvents.SHOW_ORDER_TIME_ERROR_DIALOG);
                    return;
                }
            }
            // In this class the restaurants text is set only together with selectedRestaurant, so
            // the required-field check above is what makes it available here; nothing opens when
            // no city is found for the restaurant.
            City city = RequestManager.getInstance().getCityByRestaurantId(selectedRestaurant.id);
            if(city != null) {
                // For pickup the city comes from the restaurant, while the delivery paths in
                // onCheckOrder use Settings.getCityId(); the cutlery label must be empty or
                // numeric for parseInt.
                ActivityCheck_
                        .intent(ActivityDelivery.this)
                        .phoneExtra("+7" + edit_tel.getText().toString())
                        .nameExtra(enter_name.getText().toString())
                        .addressExtra(idaddress)
                        .googlePayRestaurant(selectedRestaurant)
                        .commentsExtra(comments.getText().toString())
                        .cutleryExtra(TextUtils.isEmpty(tools_btn.getText().toString()) ? 0 : Integer.parseInt(tools_btn.getText().toString()))
                        .secretExtra(secret_word.getText().toString())
                        .timeExtra(time.getText().toString())
                        .carryBoolExtra(self_carry_case.getVisibility() == View.VISIBLE)
                        .cityExtra(city.id)
                        .start();
            }
        }
    }

    @Background
    void checkOrder(Order order)
    {
        // Both calls run off the UI thread: the server decides whether the order can be placed,
        // and the restaurant list is used to match the restaurant id the server returns.
        CanOrderResponse response = RequestManager.getInstance().canOrderCheck(order);
        List<Restaurant> savedList = RequestManager.getInstance().getRestaurants();
        onCheckOrder(response, savedList);
    }

    @UiThread
    void onCheckOrder(CanOrderResponse response, List<Restaurant> savedList)
    {
        // Runs first, so the progress started in clickNext is hidden on every outcome, including a
        // null response.
        Utils.hideProgress();
        // A null response is treated as a connection problem, and isURLReachable then tells apart
        // "no internet" from "server unreachable".
        if (response != null)
        {
            if (response.success)
            {
                // When the server names a restaurant, the matching entry from the list becomes
                // selectedRestaurant; with no match the previous value stays.
                if (response.getRestaurant() != null)
                {
                    RESTAURANTS:
                    for (Restaurant restaurant : savedList)
                    {
                        if (restaurant.id == response.getRestaurant())
                        {
                            selectedRestaurant = restaurant;
                            break RESTAURANTS;
                        }
                    }
                }

                // Stops with a notice when selectedRestaurant has no payment method; the null
                // listener means the dialog only closes.
                if (!Settings.isAnyPaymentMethodAvailable(selectedRestaurant))
                {
                    OnClickListener dismissListener = null;
                    Utils.showNoDefaultPaymentMethod(this, dismissListener);
                    return;
                }

                // The district's order window takes priority over the city's; Settings keeps it
                // for Utils.canOrder and for the hours shown in the dialogs, so response.city must
                // be present whenever district is null.
                if (response.district != null)
                {
                    Settings.setOrderStart(response.district.delivery_start);
                    Settings.setOrderEnd(response.district.delivery_end);
                }
                else
                {
                    Settings.setOrderStart(response.city.delivery_start);
                    Settings.setOrderEnd(response.city.delivery_end);
                }

                // Free delivery runs through the order-hours checks, the minimum-sum check and the
                // delivery-time warning before opening ActivityCheck_; paid delivery goes to the
                // price dialog in the else branch.
                if (isDeliveryFree(response))
                {
                    // A chosen time outside the window shows the dialog_order_chosen text; with no
                    // time chosen, the current moment is checked through canOrder(null) and
                    // dialog_order_wrong_time is shown.
                    if (dateTime != null)
                    {
                        if (!Utils.canOrder(dateTime))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            builder.setTitle(null);
                            builder.setMessage(getString(R.string.dialog_order_chosen,
                                    Settings.getOrderStart(), Settings.getOrderEnd()));
                            builder.setCancelable(false);
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.create().show();
                            return;
                        }
                    }
                    else if (!Utils.canOrder(null))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setTitle(null);
                        builder.setMessage(getString(R.string.dialog_order_wrong_time,
                                Settings.getOrderStart(), Settings.getOrderEnd()));
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create().show();
                        return;
                    }

                    // Repeats the time checks with analytics tracking; only the branch without a
                    // chosen time goes on to the minimum-sum check and the delivery-time warning.
                    if (dateTime != null)
                    {
                        if (!Utils.canOrder(dateTime))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            builder.setTitle(null);
                            builder.setMessage(getString(R.string.dialog_order_chosen,
                                    Settings.getOrderStart(), Settings.getOrderEnd()));
                            builder.setCancelable(false);
                            builder.setPositiveButton(android.R.string.ok, new OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK,
                                            AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                                }
                            });
                            builder.create().show();
                            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,
                                    AnalyticsEvents.SHOW_ORDER_TIME_ERROR_DIALOG);
                            return;
                        }
                    }
                    else
                    {
                        if (!Utils.canOrder(null))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            builder.setTitle(null);
                            builder.setMessage(getString(R.string.dialog_order_wrong_time,
                                    Settings.getOrderStart(), Settings.getOrderEnd()));
                            builder.setCancelable(false);
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.create().show();
                            return;
                        }
                        else
                        {
                            // The district or city free_delivery_price is parsed as a double and
                            // passed to BasketModel.isValidOrder; for a threshold of "500" that
                            // the basket fails, the error dialog shows "500" and the flow stops.
                            if (response.district != null)
                            {
                                Settings.setOrderStart(response.district.delivery_start);
                                Settings.setOrderEnd(response.district.delivery_end);
                                boolean validOrder = BasketModel.getInstance().isValidOrder(
                                        Double.parseDouble(response.district.free_delivery_price));
                                if (!validOrder)
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(null);
                                    builder.setMessage(getString(R.string.delivery_error,
                                            response.district.free_delivery_price));
                                    builder.setNegativeButton(android.R.string.ok, new OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK,
                                                    AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                                        }
                                    });
                                    builder.create().show();
                                    trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,
                                            AnalyticsEvents.SHOW_NOT_VALID_ORDER_SUMM_DIALOG);
                                    return;
                                }
                            }
                            else
                            {
                                Settings.setOrderStart(response.city.delivery_start);
                                Settings.setOrderEnd(response.city.delivery_end);
                                boolean validOrder = BasketModel.getInstance().isValidOrder(
                                        Double.parseDouble(response.city.free_delivery_price));
                                if (!validOrder)
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(null);
                                    builder.setMessage(getString(R.string.delivery_error,
                                            response.city.free_delivery_price));
                                    builder.setNegativeButton(android.R.string.ok, new OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            trackEvent(AnalyticsEventCategory.BUTTON_CLICK,
                                                    AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                                        }
                                    });
                                    builder.create().show();
                                    trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,
                                            AnalyticsEvents.SHOW_NOT_VALID_ORDER_SUMM_DIALOG);
                                    return;
                                }
                            }

                            // Both times are parsed as integers; for example, a current time of
                            // "90" against a default end of "60" shows the warning with 90. In
                            // delivery mode the screen opens only through the Yes button; No
                            // leaves the user on this screen.
                            if (response.city.current_delivery_time != null
                                    && response.city.default_delivery_time_end != null)
                            {
                                if (Integer.parseInt(response.city.current_delivery_time)
                                        > Integer.parseInt(response.city.default_delivery_time_end))
                                {
                                    if(self_carry_case.getVisibility() != View.VISIBLE) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDelivery.this);
                                        builder.setTitle(null);
                                        builder.setMessage(getString(R.string.delivery_time,
                                                response.city.current_delivery_time));
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(R.string.yes, new OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {


                                                // Same extras as the main launch below, sent only
                                                // after the user accepts the longer delivery time.
                                                ActivityCheck_
                                                        .intent(ActivityDelivery.this)
                                                        .phoneExtra("+7" + edit_tel.getText().toString())
                                                        .nameExtra(enter_name.getText().toString())
                                                        .addressExtra(idaddress)
                                                        .googlePayRestaurant(selectedRestaurant)
                                                        .commentsExtra(comments.getText().toString())
                                                        .cutleryExtra(TextUtils.isEmpty(tools_btn.getText().toString()) ? 0 : Integer.parseInt(tools_btn.getText().toString()))
                                                        .secretExtra(secret_word.getText().toString())
                                                        .timeExtra(time.getText().toString())
                                                        .carryBoolExtra(self_carry_case.getVisibility() == View.VISIBLE)
                                                        .cityExtra(Settings.getCityId())
                                                        .start();
                                            }
                                        });
                                        builder.setNegativeButton(R.string.no, null);
                                        builder.create().show();
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    // Runs for every free-delivery path that got this far, including those with a
                    // chosen time, so the minimum-sum rule is always checked before the final
                    // launch.
                    if (response.district != null)
                    {
                        Settings.setOrderStart(response.district.delivery_start);
                        Settings.setOrderEnd(response.district.delivery_end);
                        boolean validOrder = BasketModel.getInstance().isValidOrder(
                                Double.parseDouble(response.district.free_delivery_price));
                        if (!validOrder)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(null);
                            builder.setMessage(getString(R.string.delivery_error,
                                    response.district.free_delivery_price));
                            builder.setNegativeButton(android.R.string.ok, new OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK,
                                            AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                                }
                            });
                            builder.create().show();
                            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,
                                    AnalyticsEvents.SHOW_NOT_VALID_ORDER_SUMM_DIALOG);
                            return;
                        }
                    }
                    else
                    {
                        Settings.setOrderStart(response.city.delivery_start);
                        Settings.setOrderEnd(response.city.delivery_end);
                        boolean validOrder = BasketModel.getInstance().isValidOrder(
                                Double.parseDouble(response.city.free_delivery_price));
                        if (!validOrder)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(null);
                            builder.setMessage(getString(R.string.delivery_error,
                                    response.city.free_delivery_price));
                            builder.setNegativeButton(android.R.string.ok, new OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK,
                                            AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                                }
                            });
                            builder.create().show();
                            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,
                                    AnalyticsEvents.SHOW_NOT_VALID_ORDER_SUMM_DIALOG);
                            return;
                        }
                    }

                    // No delivery price extra is sent here because this branch is only reached
                    // when delivery is free.
                    ActivityCheck_
                            .intent(ActivityDelivery.this)
                            .phoneExtra("+7" + edit_tel.getText().toString())
                            .nameExtra(enter_name.getText().toString())
                            .addressExtra(idaddress)
                            .googlePayRestaurant(selectedRestaurant)
                            .commentsExtra(comments.getText().toString())
                            .cutleryExtra(TextUtils.isEmpty(tools_btn.getText().toString()) ? 0 : Integer.parseInt(tools_btn.getText().toString()))
                            .secretExtra(secret_word.getText().toString())
                            .timeExtra(time.getText().toString())
                            .carryBoolExtra(self_carry_case.getVisibility() == View.VISIBLE)
                            .cityExtra(Settings.getCityId())
                            .start();
                }
                else
                {
                    // Paid delivery shows the delivery price and the free-delivery threshold;
                    // confirming opens ActivityCheck_ with the price as deliveryExtra. This path
                    // does not run the order-hours or minimum-sum checks of the free branch.
                    Utils.showNotFreeDelivery(this, response.getDeliveryPrice(), response.getFreeDeliveryPrice(),
                            new OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK,
                                            AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                                    ActivityCheck_
                                            .intent(ActivityDelivery.this)
                                            .phoneExtra("+7" + edit_tel.getText().toString())
                                            .nameExtra(enter_name.getText().toString())
                                            .addressExtra(idaddress)
                                            .googlePayRestaurant(selectedRestaurant)
                                            .commentsExtra(comments.getText().toString())
                                            .cutleryExtra(TextUtils.isEmpty(tools_btn.getText().toString()) ?
                                                    0 : Integer.parseInt(tools_btn.getText().toString()))
                                            .secretExtra(secret_word.getText().toString())
                                            .deliveryExtra(response.getDeliveryPrice())
                                            .timeExtra(time.getText().toString())
                                            .carryBoolExtra(self_carry_case.getVisibility() == View.VISIBLE)
                                            .cityExtra(Settings.getCityId())
                                            .start();
                                }
                            });
                    trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,
                            AnalyticsEvents.SHOW_DELIVERY_NOT_FREE_DIALOG);
                }
            }
            else
            {
                // The server's message is shown when it has one; otherwise a default no-delivery
                // text appears.
                if (TextUtils.isEmpty(response.message))
                {
                    Utils.showNoDeliveryDefault(this);
                }
                else
                {
                    Utils.showNoDeliveryByServer(this, response.message);
                }
                trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,
                        AnalyticsEvents.SHOW_NO_DELIVERY_DIALOG);
            }
        }
        else
        {
            // вероятно, доступа к интернету вообще нет
            isURLReachable(this);
        }
    }

    /**
     * Decides free delivery from the response strings: an empty delivery price means free; an
     * empty or "0" threshold means not free; otherwise free when the basket total reaches the
     * threshold. With "1000", a total of 1200 gives true and 999 gives false; "0.0" passes the "0"
     * test and gives true; an unparsable value gives false.
     */
    private boolean isDeliveryFree(CanOrderResponse response)
    {
        String freeDeliveryPrice = response.getFreeDeliveryPrice();
        String deliveryPrice = response.getDeliveryPrice();

        if (TextUtils.isEmpty(deliveryPrice))
        {
            return true;
        }

        if (TextUtils.isEmpty(freeDeliveryPrice) || freeDeliveryPrice.equals("0"))
        {
            return false;
        }
        else
        {
            try
            {
                float freePriceFloat = Float.parseFloat(freeDeliveryPrice);

                return BasketModel.getInstance().getTotal() >= freePriceFloat;
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Background
    void isURLReachable(Context context)
    {
        boolean onlyServerError = false;
        // Without a connectivity service or an active connected network, onlyServerError stays
        // false and the no-internet message is shown.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
            {
                HttpURLConnection urlc = null;
                try
                {
                    // A request to a public site with a three-second connect timeout: HTTP 200
                    // means the internet works, so only the order server is failing; any
                    // IOException leaves the flag false.
                    URL url = new URL("http://www.google.com");
                    urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(3 * 1000);
                    urlc.connect();

                    onlyServerError = urlc.getResponseCode() == 200;
                }
                catch (IOException e)
                {
                    Logger.w("DPSO", e);
                }
                finally
                {
                    // The connection is released in finally, whether the request succeeded or
                    // threw.
                    if (urlc != null)
                    {
                        urlc.disconnect();
                    }
                }
            }
        }
        // Called from the background thread; the @UiThread method shows the dialog on the main
        // thread.
        showErrorDialog(onlyServerError);
    }

    @UiThread
    void showErrorDialog(boolean onlyServerError)
    {
        if (onlyServerError)
        {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(null);
        builder.setMessage(onlyServerError ? R.string.no_server_message :
                R.string.no_internet_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.retry, new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Retry runs the whole clickNext flow again, including field validation and the
                // server check.
                clickNext();
                trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,
                        AnalyticsEvents.BUTTON_POSITIVE_CLICK);
            }
        });
        builder.create().show();
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,
                AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
    }

    @Click
    void restaurant_la()
    {
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.RESTAURANT_CHOSE_CLICK);
        // Bound by method name to the restaurant_la view; the chooser is told that it was opened
        // from this screen, and its result arrives under RESTAURANT.
        ActivityRestaurantChoose_.intent(ActivityDelivery.this).fromActivityDelivery(true).startForResult(RESTAURANT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only successful results are read, and each branch expects data to be non-null; cancelled
        // results skip them but still reach checkAddress below.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == ADDRESS)
            {
                // The returned address text and id replace any pending geolocation; checkAddress
                // then applies its priority order, in which a stored last-complete geolocation id
                // comes first.
                adresse_btn.setText(data.getStringExtra("address"));
                Settings.setGeoLocation(null);
                idaddress = (Integer) data.getSerializableExtra("id");
                checkAddress();
            }
            if (requestCode == RESTAURANT)
            {
                // A null restaurant extra leaves the previous selection and the field text
                // unchanged.
                Restaurant restaurant = (Restaurant) data.getSerializableExtra("restaurant");
                if (restaurant != null)
                {
                    restaurants.setText(restaurant.name);
                    selectedRestaurant = restaurant;
                }
            }
            if (requestCode == NEW_GEO_ADDRESS)
            {
                newGeoAddress(data);
            }

        }
        // Runs for every result, including cancelled ones, so the address button always reflects
        // the current Settings and Realm state.
        checkAddress();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void newGeoAddress(Intent data)
    {
        // Storing the id as the last complete geolocation and clearing the pending one makes
        // checkAddress take this address first, and it also stops clickNext from blocking with the
        // incomplete-address dialog.
        adresse_btn.setText(data.getStringExtra("EXTRA_ADDRESS"));
        idaddress = (Integer) data.getSerializableExtra("EXTRA_ADDRESS_ID");
        Settings.setLastCompleteGeolocationId(idaddress);
        Settings.setGeoLocation(null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The basket menu item is expected to have an action view containing card_menu; both are
        // registered with BasketModel so refreshTexts can update the basket label.
        menu.findItem(R.id.card).setVisible(true);
        BasketModel.getInstance().addBasketText(((TextView) menu.findItem(R.id.card)
                .getActionView().findViewById(R.id.card_menu)));
        BasketModel.getInstance().addBasketMenu(menu.findItem(R.id.card));
        BasketModel.getInstance().refreshTexts();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The main menu is inflated here; the basket item in it is set up in onPrepareOptionsMenu.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Works for any TextView, including buttons: it returns true only when the text is empty and
     * the view has the "Required" tag, and then marks the view and shows the required-fields
     * toast.
     */
    public boolean isEmpty(TextView txt)
    {
        boolean isEmpty = TextUtils.isEmpty(txt.getText().toString())
                && "Required".equals(txt.getTag());
        if (isEmpty)
        {
            txt.setError(getString(R.string.hint_necessary));
            Utils.showRequiredFieldsToast(this);
        }
        return isEmpty;
    }

    /**
     * Turns the pending geolocation into a ServerAddress. Nothing happens without a geolocation or
     * with an empty city, and nothing is saved without an API key. The city id is taken from the
     * first saved city whose name matches exactly and is left unset when none matches. A similar
     * saved address is reused by id; otherwise the new one is sent to the server and added to
     * Realm.
     */
    public void geoAddressToAddRealm()
    {
        GeoLocationModel address = Settings.getGeoLocation();
        ServerAddress serverAddress = new ServerAddress();
        if (address != null)
        {
            if (TextUtils.isEmpty(address.getCity()))
            {
                return;
            }
            else
            {
                List<CityModel> cities = RequestManager.getInstance().getSavedCities();
                for (CityModel city : cities)
                {

                    if (city.name.equals(address.getCity()))
                    {
                        serverAddress.setCity(city.id);
                        break;
                    }


                }

            }
            // A local id is generated before the address is compared or saved, so the server
            // callback can look the record up in Realm by that id.
            serverAddress.setId(Utils.generateLocalId(this, serverAddress));
            serverAddress.setStreet(address.getStreet());
            serverAddress.setHouse(address.getBuilding());

            String apiKey = Settings.getApiKey();
            if (!TextUtils.isEmpty(apiKey))
            {
                Utils.showProgress(this);
                List<ServerAddress> addresses = RealmManager.getInstance().getAddresses();
                for (ServerAddress serverAddressL : addresses)
                {
                    // The first saved address that similarAddress reports as matching, in the new
                    // address's city, is reused, and no new record is created.
                    if (serverAddressL != null && serverAddressL.similarAddress(serverAddress,
                            serverAddress.getCity()))
                    {
                        onSaveAddress(serverAddressL.getId());
                        return;
                    }
                }
                // When this method runs on the UI thread, the Realm insert on the next line
                // finishes before the @UiThread callback from saveAddress can run, so
                // onSaveAddress finds the record.
                saveAddress(serverAddress);
                RealmManager.getInstance().addAddress(serverAddress);
            }
        }
    }

    @Background
    void saveAddress(ServerAddress address)
    {
        // The server call runs off the UI thread; afterwards the UI callback receives the same
        // local id that was stored in Realm.
        RequestManager.getInstance().addAddress(address);
        onSaveAddress(address.getId());
    }

    @UiThread
    void onSaveAddress(Integer addressId)
    {
        // Nothing happens for a null id or an id missing from Realm; otherwise it builds an intent
        // with the same extra keys that newGeoAddress reads, so a saved geolocation follows the
        // same path as an address returned from another screen.
        if (addressId != null)
        {
            ServerAddress serverAddress = RealmManager.getInstance().getAddress(addressId);
            if (serverAddress != null)
            {
                Intent data = new Intent();
                data.putExtra("EXTRA_ADDRESS_ID", addressId);
                String name = getAddressName(serverAddress);
                data.putExtra("EXTRA_ADDRESS", name);
                newGeoAddress(data);
                checkAddress();

                Utils.hideProgress();
            }
        }
    }

    /**
     * A stored address name, when present, replaces the generated text. Otherwise the text is the
     * street, then the house, building block and apartment with their prefixes; street and house
     * are expected to be non-null, while corpus and apartment may be null. Street Y, house 5 and
     * apartment 7 give "Y, " plus the house prefix and 5, then ", " plus the apartment prefix and
     * "7 ".
     */
    private String getAddressName(ServerAddress serverAddress)
    {
        String result = "";
        result += serverAddress.getStreet().isEmpty() ? "" : serverAddress.getStreet();
        result += serverAddress.getHouse().isEmpty() ? "" : ", д." + serverAddress.getHouse();
        result += serverAddress.getCorpus() == null || serverAddress.getCorpus().isEmpty() ? "" :
                ", корп." + serverAddress.getCorpus();
        result += serverAddress.getApartment() == null || serverAddress.getApartment().isEmpty() ? "" :
                ", кв." + serverAddress.getApartment() + " ";
        if (!TextUtils.isEmpty(serverAddress.getName()))
        {
            result = serverAddress.getName();
        }
        return result;
    }

}
