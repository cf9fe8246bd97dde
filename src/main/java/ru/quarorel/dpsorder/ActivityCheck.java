/*
 * Shows the final order summary, built from the shared basket and the values passed in the intent,
 * lets the user pick a payment method and a bonus amount, and submits the order. initActivity
 * fills the summary and picks a default method. pay_btn and handlePaymentType switch methods and
 * keep the bonus and change rows in step. Tapping next may ask about an operator call; it then
 * goes through geServerTime to onGetTime, which assembles an Order. Delivery orders first pass
 * checkOrder, while pickup orders go straight on. Google Pay orders detour through the payment
 * sheet and come back in onActivityResult with a token, card orders open a payment form once the
 * server accepts them, and each @Background method hands its result to a @UiThread counterpart,
 * with currentOrder, currentPaymentMethod and cardAccount carrying state between these steps.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductIngredientModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.model.BasketPromotionModel;
import ru.quarorel.dpsorder.model.CreditCard;
import ru.quarorel.dpsorder.model.OrderPromotion;
import ru.quarorel.dpsorder.model.PaymentMethodsModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CanOrderResponse;
import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.InfoMessage;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.OrderResponse;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.BonusPaymentFilter;
import ru.quarorel.dpsorder.utils.GooglePayUtils;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.order_check)
@SuppressLint("Registered")
public class ActivityCheck extends BaseDPSOrderActivity {
    /**
     * Container that receives one inflated row per basket product and, when a delivery price is
     * set, one more row for delivery.
     */
    @ViewById
    LinearLayout item_insert;

    @ViewById
    TextView phone_number;
    @ViewById
    CheckBox no_call_button;
    @ViewById
    LinearLayout payment_type;
    @ViewById
    TextView tools;
    @ViewById
    TextView commentery_text;
    @ViewById
    TextView to_time;
    @ViewById
    TextView client_name;
    @ViewById
    TextView to_adressee;
    @ViewById
    TextView assume;
    @ViewById
    TextView assume_price_unit;
    @ViewById
    TextView cooking_variant;
    @ViewById
    LinearLayout comment_layout;
    @ViewById
    TextView type_delivery;
    @ViewById
    View content_frame;
    @ViewById
    LinearLayout to_time_layout;
    @ViewById
    LinearLayout to_time_layout_divider;
    /**
     * Total before discounts; when deliveryExtra is set the delivery price is included through
     * getTotalWithoutDiscount.
     */
    @ViewById
    TextView price_in_sume;
    @ViewById
    TextView discount;
    @ViewById
    FrameLayout discount_layout;

    @ViewById
    FrameLayout pickupDiscountLayout;
    @ViewById
    TextView pickupDiscount;

    @ViewById
    TextView bonus_discount;
    @ViewById
    FrameLayout bonus_discount_layout;
    @ViewById
    TextView bonus_assume;
    /**
     * Holds up to three optional rows (basket discount, pickup discount, bonus discount) above the
     * resulting total; the hide helpers collapse it only when all three rows are gone.
     */
    @ViewById
    LinearLayout bonus_layout;

    /**
     * Input row for the number of bonus points to spend. Its visibility, not the chosen method,
     * decides whether onGetTime reads the typed amount into order.points.
     */
    @ViewById
    LinearLayout bonus_payment_layout;
    @ViewById
    TextView bonus_payment_title;
    @ViewById
    EditText bonus_payment_body;

    @ViewById
    Button pay_btn;

    @ViewById
    View operator_la;
    /**
     * Row for the note on what amount to give change from, used for cash. onGetTime copies
     * rest_from into change_from only while this row is visible and sends an empty string
     * otherwise.
     */
    @ViewById
    LinearLayout rest_from_la;
    @ViewById
    TextView rest_from;
    @ViewById(R.id.payment_hint_layout)
    LinearLayout paymentHintLayout;
    @ViewById(R.id.hint_text)
    TextView hintText;
    @ViewById(R.id.hint_image)
    ImageView hintImage;
    /**
     * Saved-card row, shown for card payment only in builds that allow binding cards; tapping its
     * body opens the card picker.
     */
    @ViewById
    LinearLayout select_card_layout;
    @ViewById
    TextView select_card_body;
    @ViewById(R.id.tools_layout)
    View toolsLayout;

    /**
     * Values passed by the previous screen through the launching intent; they are shown in the
     * summary and copied into the Order.
     */
    @Extra
    String phoneExtra;
    @Extra
    String nameExtra;
    /**
     * Requested time. Empty hides the time row and, in onGetTime, selects the immediate-order
     * branch that checks Utils.canOrder; onGetTime calls isEmpty on it directly, so it must not be
     * null there.
     */
    @Extra
    String timeExtra;
    @Extra
    String commentsExtra;
    @Extra
    String secretExtra;
    @Extra
    int cutleryExtra;
    /**
     * True for pickup: no address lookup, the pickup discount may apply, and the order skips the
     * server deliverability check.
     */
    @Extra
    boolean carryBoolExtra;
    /**
     * Key passed to RealmManager.getAddress; read only for delivery orders.
     */
    @Extra
    Integer addressExtra;
    @Extra
    Integer cityExtra;
    /**
     * Delivery price as text. It is shown as is in its own row, passed to the basket total
     * methods, and parsed as a double for purchase tracking; empty means no delivery row.
     */
    @Extra
    String deliveryExtra;
    /**
     * Decides whether Google Pay is offered and supplies its gateway and merchant. For pickup its
     * name is also shown as the address and sent as rest_name.
     */
    @Extra
    Restaurant googlePayRestaurant;

    /**
     * Answer given in the operator dialog from next: -1 means not asked on this screen, 1 yes, 0
     * no. While it is -1, onGetTime falls back to the stored Settings.getOperator value.
     */
    int current_callback = -1;

    /**
     * Building, entrance and floor lines built in initActivity for delivery and appended to the
     * user comment in onGetTime; stays null for pickup or when the address is not found.
     */
    String address_to_comment;

    /**
     * Server reply kept so the card payment result and the payment-status query in
     * onActivityResult can reach its order_id.
     */
    OrderResponse currentOrderResponse;

    /**
     * Payment choices shared by every instance of this screen; their labels come from the
     * application resources once, when the class is loaded.
     */
    private static final PaymentMethodsModel cashPaymentType =
            new PaymentMethodsModel(MainApplication_.getInstance().getString(R.string.by_cash), PaymentMethodsModel.METHOD.CASH);
    private static final PaymentMethodsModel cardPaymentType =
            new PaymentMethodsModel(MainApplication_.getInstance().getString(R.string.by_card), PaymentMethodsModel.METHOD.CARD);
    private static final PaymentMethodsModel linkPaymentType =
            new PaymentMethodsModel(MainApplication_.getInstance().getString(R.string.on_account), PaymentMethodsModel.METHOD.LINK);
    private static final PaymentMethodsModel cardCourierPaymentType =
            new PaymentMethodsModel(MainApplication_.getInstance().getString(R.string.by_card_courier),
                    PaymentMethodsModel.METHOD.CARD_COURIER);
    /**
     * pay_btn rewrites this entry's label with the current balance, and because the object is
     * static that label stays in place for later instances.
     */
    private static final PaymentMethodsModel bonusPaymentType =
            new PaymentMethodsModel(MainApplication_.getInstance().getString(R.string.by_bonus_stub),
                    PaymentMethodsModel.METHOD.BONUS);
    private static final PaymentMethodsModel googlePayPaymentType =
            new PaymentMethodsModel(MainApplication_.getInstance().getString(R.string.by_google_pay), PaymentMethodsModel.METHOD.GOOGLE_PAY);

    /**
     * Set by setDefaultPaymentMethod during initActivity and by the chooser dialog; read while
     * building, routing and sending the order.
     */
    PaymentMethodsModel currentPaymentMethod;

    /**
     * Order being submitted, kept so that onCheckOrder or the Google Pay result arriving in
     * onActivityResult can send it later.
     */
    Order currentOrder;

    /**
     * Google Pay client created in initActivity for the production environment; it serves both the
     * readiness check in pay_btn and the payment sheet in handleGooglePlay.
     */
    private PaymentsClient mPaymentsClient;

    /**
     * Card picked in the credit-card screen; its binding id, when non-empty, goes into
     * payment_binding_id.
     */
    private CreditCard currentCreditCard = null;
    /**
     * Largest share of the total that bonuses may cover. onGetCardAccount replaces it with
     * maxPartFromAssumeByBonus when settings are cached; otherwise it stays 1.0, letting bonuses
     * cover the whole total.
     */
    private double reductionFactor = 1.0;

    /**
     * Passed to AutoResolveHelper; onActivityResult uses it to tell the Google Pay result apart
     * from the two request codes below, so all three must differ.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 1719;

    /**
     * Reasons the server may give for a rejected order. onSendOrder maps these two to localized
     * messages and shows any other reason verbatim.
     */
    private static final String ONLY_PICKUP_ITEM = "ONLY_PICKUP_ITEM";
    private static final String PAYMENT_NOT_POSSIBLE = "PAYMENT_NOT_POSSIBLE";
    /**
     * Bank error codes. When the server gives no reason, a bank error with the first or the second
     * code has its own message shown; every other case gets the generic server message.
     */
    private static final String SBERBANK_CODE_USER_ERROR = "5";
    private static final String SBERBANK_CODE_SYSTEM_ERROR = "7";
    private static final String SBERBANK_CODE_DEV_ERROR = "10";

    private static final int REQUEST_CODE_CREDIT_CARD = 1;
    private static final int REQUEST_CODE_CARD_PAYMENT = 5;

    /**
     * Runs on every resume, so coming back from the card, card-picker or Google Pay screens tracks
     * the page again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.CHECK_ORDER_PAGE);
    }

    /**
     * Runs once the views are bound and fills the summary in this order: action bar, payment
     * client, totals, payment rows, product rows, delivery row, contact fields, address, then
     * discount rows.
     */
    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The cutlery row appears only in builds that are not store builds and have the cutlery
        // flag set.
        toolsLayout.setVisibility(!BuildConfig.IS_STORE && BuildConfig.TOOLS_COUNT ? View.VISIBLE : View.GONE);

        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                .build();
        mPaymentsClient = Wallet.getPaymentsClient(ActivityCheck.this, walletOptions);

        // First pass at the total; the delivery block below sets the same value again once its row
        // is added.
        double freeSumToDeliveryPrice =
                BasketModel.getInstance().getTotalWithoutDiscount(deliveryExtra);
        price_in_sume.setText(Utils.doubleToFormattedString(freeSumToDeliveryPrice));
        List<BasketProductModel> products = BasketModel.getInstance().getProducts();
        // The operator row shows only when cached settings report isOperator; with no cached
        // settings it stays hidden.
        AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
        if (appSettings != null) {
            operator_la.setVisibility(appSettings.isOperator() ? View.VISIBLE : View.GONE);
        }
        else {
            operator_la.setVisibility(View.GONE);
        }
        // Starts the background fetch of the bonus account and shows the input right away;
        // onGetCardAccount may hide it again if the account cannot be used.
        if (Settings.isBonusPaymentAvailable()) {
            getCardAccount();
            bonus_payment_layout.setVisibility(View.VISIBLE);
        }
        else {
            bonus_payment_layout.setVisibility(View.GONE);
        }

        // Stays hidden until handlePaymentType decides on the hint for the chosen method.
        paymentHintLayout.setVisibility(View.GONE);

        // Counts the enabled methods so the chooser row appears only when there is a choice: with
        // cash and card enabled the count is 2 and the row shows; with only cash it is 1 and the
        // row is hidden.
        int numPayments = 0;
        if (Settings.isCashPaymentAvailable()) {
            numPayments++;
        }
        if (Settings.isCardPaymentAvailable()) {
            numPayments++;
        }
        if (Settings.isCardCourierPaymentAvailable()) {
            numPayments++;
        }
        if (Settings.isBonusPaymentAvailable()) {
            numPayments++;
        }
        if (Settings.isGooglePayPaymentAvailable(googlePayRestaurant)) {
            numPayments++;
        }
        if (Settings.isLinkPaymentAvailable()) {
            numPayments++;
        }
        payment_type.setVisibility(numPayments > 1 ? View.VISIBLE : View.GONE);
        // Picks the first method and updates rows and the button label through handlePaymentType.
        // cardAccount is still null at this point, because onGetCardAccount is posted to the UI
        // thread and cannot run before this method returns.
        setDefaultPaymentMethod();

        // Fetches the server's info message in the background; onGetInfoMessage may show it.
        getInfoMessage();
        // The checkbox starts from the stored operator flag. Any change clears the do-not-ask
        // flag, so the next tap on next asks again.
        no_call_button.setChecked(Settings.getOperator());
        no_call_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setDoNotAsk(false);
            }
        });
        // With no requested time, both the time row and its divider are hidden.
        if (TextUtils.isEmpty(timeExtra)) {
            to_time_layout.setVisibility(View.GONE);
            to_time_layout_divider.setVisibility(View.GONE);
        } else {
            to_time.setText(timeExtra);
        }
        // Builds one summary row per basket product from the assume_item layout, looking up names,
        // options and ingredients in Realm by their ids.
        for (BasketProductModel products_all : products) {
            View checkItemView =
                    LayoutInflater.from(ActivityCheck.this).inflate(R.layout.assume_item, null, false);
            TextView name = checkItemView.findViewById(R.id.name_item_check);
            TextView cooking_variant = checkItemView.findViewById(R.id.cooking_variant);
            TextView amount = checkItemView.findViewById(R.id.price_item_check);
            TextView tv = checkItemView.findViewById(R.id.description);

            LinearLayout ll = checkItemView.findViewById(R.id.ingredients_holder);
            // Each added ingredient found in Realm gets its own row, priced with the product's
            // count and the ingredient price; ingredients missing from Realm are skipped without a
            // row.
            if (!Utils.isEmpty(products_all.getIngredientsIds())) {
                for (BasketProductIngredientModel ingredientModel : products_all.getIngredientsIds()) {
                    final MenuItemIngredient ingredient =
                            RealmManager.getInstance().getMenuItemIngredient(ingredientModel.getId());
                    if (ingredient != null) {
                        View ingredientView = LayoutInflater.from(ActivityCheck.this)
                                .inflate(R.layout.ingredient_check_item, null, false);
                        TextView ingredientName = ingredientView.findViewById(R.id.name_item_check);
                        TextView ingredientAmount = ingredientView.findViewById(R.id.price_item_check);
                        ingredientName.setText(getString(R.string.name_ingredient_check, ingredient.getName()));
                        Double cost = ingredientModel.getPrice();
                        if (cost != null) {
                            ingredientAmount.setText(getString(R.string.count_price_format,
                                    products_all.getCount(),
                                    Utils.doubleToFormattedString(cost)));
                        }
                        ll.addView(ingredientView);
                    }
                }
            }

            // The cooking-option label appears in brackets when found. The view is hidden only
            // when the product has no option id; an id with no Realm match leaves it unchanged.
            if (products_all.getCookingOptionId() != null) {
                MenuItemCookingOption cookingOption =
                        RealmManager.getInstance().getMenuItemCookingOption(products_all.getCookingOptionId());
                if (cookingOption != null) {
                    cooking_variant.setText(getString(R.string.brackets, cookingOption.getName()));
                }
            } else {
                cooking_variant.setVisibility(View.GONE);
            }

            // The promotion tag is appended after a space for promotion items; when the menu item
            // is not found, the name is left unset.
            MenuCategoryItem menuItem = RealmManager.getInstance().getMenuItem(products_all.getMenuItemId());
            if (menuItem != null) {
                name.setText(menuItem.getName() +
                        (products_all.isPromotion() ? " " + getString(R.string.promotion_tag) : ""));
            }
            // The description line shows only when the option exists and has non-empty text.
            MenuItemOptions menuItemOptions =
                    RealmManager.getInstance().getMenuItemOption(products_all.getMenuItemOptionId());
            if (menuItemOptions != null && !TextUtils.isEmpty(menuItemOptions.getDescription())) {
                tv.setText(menuItemOptions.getDescription());
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }

            // A null price leaves the amount empty instead of showing a zero.
            Double pr = products_all.getPrice();
            if (pr != null) {
                amount.setText(getString(R.string.count_price_format, products_all.getCount(), Utils.doubleToFormattedString(pr)));
            }

            item_insert.addView(checkItemView);
        }
        // The delivery row shows the raw deliveryExtra text as its amount, then the total is set
        // again with delivery included.
        if (!TextUtils.isEmpty(deliveryExtra)) {
            View deliveryView =
                    LayoutInflater.from(ActivityCheck.this).inflate(R.layout.assume_item, null, false);
            TextView name = deliveryView.findViewById(R.id.name_item_check);
            TextView cooking_variant = deliveryView.findViewById(R.id.cooking_variant);
            TextView amount = deliveryView.findViewById(R.id.price_item_check);
            TextView tv = deliveryView.findViewById(R.id.description);

            name.setText(R.string.delivery);
            tv.setVisibility(View.GONE);
            cooking_variant.setVisibility(View.GONE);
            amount.setText(deliveryExtra);
            item_insert.addView(deliveryView);
            double sumPrice = BasketModel.getInstance().getTotalWithoutDiscount(deliveryExtra);
            price_in_sume.setText(Utils.doubleToFormattedString(sumPrice));
        }

        // Copies the contact, comment, time and cutlery values into the summary; an empty comment
        // hides the comment row.
        client_name.setText(nameExtra);
        type_delivery.setText(carryBoolExtra ? getString(R.string.self_carry)
                : getString(R.string.delivery));
        phone_number.setText(phoneExtra);
        commentery_text.setText(commentsExtra);
        to_time.setText(timeExtra);
        tools.setText(String.valueOf(cutleryExtra));
        if (TextUtils.isEmpty(commentsExtra)) {
            comment_layout.setVisibility(View.GONE);
        }

        // For delivery, builds the visible address and address_to_comment from the stored address.
        // When no address is found, the return below also skips the discount rows at the end of
        // this method.
        if (!carryBoolExtra) {
            try {
                ServerAddress address = RealmManager.getInstance().getAddress(addressExtra);

                if (address == null) {
                    return;
                }
                String city = "";
                String street = "";
                String zip = "";
                String home = "";
                String build = "";
                String type = "";
                String apartment = "";
                String floor = "";
                // The city name is looked up from the address's city id through Settings; when
                // that lookup gives no name, the city part is left out.
                if (!TextUtils.isEmpty(Settings.getCityNameByCityId(address.getCity()))) {
                    city = Settings.getCityNameByCityId(address.getCity());
                }
                if (!TextUtils.isEmpty(address.getStreet())) {
                    street = address.getStreet();
                }
                if (!TextUtils.isEmpty(address.getHouse())) {
                    home = address.getHouse();
                }
                if (!TextUtils.isEmpty(address.getCorpus())) {
                    build = address.getCorpus();
                }
                if (!TextUtils.isEmpty(address.getApartment())) {
                    apartment = address.getApartment();
                }
                if (!TextUtils.isEmpty(address.getBuilding())) {
                    zip = address.getBuilding();
                }
                if (!TextUtils.isEmpty(address.getEntrance())) {
                    type = address.getEntrance();
                }
                if (!TextUtils.isEmpty(address.getFloor())) {
                    floor = address.getFloor();
                }
                // Each non-empty building, entrance or floor value becomes its own line, starting
                // with a newline and ending with a comma, so onGetTime can append the result
                // directly after the user's comment.
                address_to_comment = "" + (zip.isEmpty() ? "" : "\nстроение " + zip + ",") +
                        (type.isEmpty() ? "" : "\nподъезд " + type + ",") +
                        (floor.isEmpty() ? "" : "\nэтаж " + floor + ",");
                // Joins city, street, house, corpus and apartment with ", " and label prefixes,
                // skipping empty parts; trim drops the trailing space left when the last parts are
                // empty.
                String addressTo = (TextUtils.isEmpty(city) ? "" : city + ", ") +
                        (street.isEmpty() ? "" : street + ", ") +
                        (home.isEmpty() ? "" : "дом " + home + ", ") +
                        (build.isEmpty() ? "" : "корпус " + build + ", ") +
                        (apartment.isEmpty() ? "" : "кв. " + apartment);
                to_adressee.setText(addressTo.trim());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        } else {
            // For pickup, the address field shows the restaurant's name when there is one.
            if (googlePayRestaurant != null && !TextUtils.isEmpty(googlePayRestaurant.name)) {
                to_adressee.setText(googlePayRestaurant.name);
            }
        }
        // The basket discount is always checked, the pickup discount only for pickup; bonus_layout
        // is shown when either applies.
        boolean discountShow = showDiscount();
        boolean pickupDiscountShow = false;
        if (carryBoolExtra) {
            pickupDiscountShow = showPickupDiscount();
        }
        if (discountShow || pickupDiscountShow) {
            bonus_layout.setVisibility(View.VISIBLE);
            if (discountShow) {
                discount_layout.setVisibility(View.VISIBLE);
            }
            if (pickupDiscountShow) {
                pickupDiscountLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the first enabled method in the order Google Pay, cash, card, card courier, bonus,
     * link. This order differs from the one the chooser in pay_btn lists.
     */
    private void setDefaultPaymentMethod() {
        if (Settings.isGooglePayPaymentAvailable(googlePayRestaurant)) {
            currentPaymentMethod = googlePayPaymentType;
        }
        else if (Settings.isCashPaymentAvailable()) {
            currentPaymentMethod = cashPaymentType;
        }
        else if (Settings.isCardPaymentAvailable()) {
            currentPaymentMethod = cardPaymentType;
        }
        else if (Settings.isCardCourierPaymentAvailable()) {
            currentPaymentMethod = cardCourierPaymentType;
        }
        else if (Settings.isBonusPaymentAvailable()) {
            currentPaymentMethod = bonusPaymentType;
        }
        else if (Settings.isLinkPaymentAvailable()) {
            currentPaymentMethod = linkPaymentType;
        }

        handlePaymentType(currentPaymentMethod.getMethod());
    }

    /**
     * Fetches the info message off the UI thread and passes it on to onGetInfoMessage.
     */
    @Background
    void getInfoMessage() {
        onGetInfoMessage(RequestManager.getInstance().getInfoMessage());
    }

    /**
     * Shows the message only when its type is 1 or 3; other types and a null message are ignored.
     */
    @UiThread
    void onGetInfoMessage(InfoMessage informationMessage) {
        if (informationMessage != null &&
                (informationMessage.getType().intValue() == 1 || informationMessage.getType().intValue() == 3)) {
            Utils.showInfoMessage(this, informationMessage.getText());
        }
    }

    /**
     * Tapping anywhere on the operator row toggles the checkbox, and its listener then clears the
     * do-not-ask flag.
     */
    @Click
    void operator_la() {
        no_call_button.toggle();
    }

    /**
     * The chosen card comes back in onActivityResult under REQUEST_CODE_CREDIT_CARD.
     */
    @Click(R.id.select_card_body)
    void selectCardBody() {
        ActivityCreditCard_.intent(this).startForResult(REQUEST_CODE_CREDIT_CARD);
    }

    /**
     * Sets the hint, saved-card, change and bonus rows for the given method, then relabels pay_btn
     * from currentPaymentMethod, so callers must set currentPaymentMethod before calling.
     */
    private void handlePaymentType(@NonNull PaymentMethodsModel.METHOD type) {
        switch (type) {
            case CASH:
                paymentHintLayout.setVisibility(View.GONE);
                select_card_layout.setVisibility(View.GONE);
                // The change row is shown first; handleBonusDiscount below hides it again when
                // bonuses cover the whole total.
                rest_from_la.setVisibility(View.VISIBLE);

                // The bonus input comes back only once the account has loaded successfully, since
                // the BONUS case below hides it.
                if (Settings.isBonusPaymentAvailable() && cardAccount != null && cardAccount.success) {
                    bonus_payment_layout.setVisibility(View.VISIBLE);
                }

                // Reapplies the amount already typed, so switching methods keeps the bonus row and
                // the total in step.
                handleBonusDiscount(bonus_payment_body.getText().toString());
                trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.PAYMENT_BY_CASH);
                break;
            case CARD:
                // The bank hint appears only in builds with that flag; the saved-card row only in
                // builds that allow binding cards.
                paymentHintLayout.setVisibility(BuildConfig.CARDS_PAYMENTS_BANK_INFO ? View.VISIBLE : View.GONE);
                hintText.setText(R.string.visa_mastercard);
                hintImage.setVisibility(View.VISIBLE);
                select_card_layout.setVisibility(BuildConfig.BIND_CREDIT_CARD ? View.VISIBLE : View.GONE);
                rest_from_la.setVisibility(View.GONE);

                if (Settings.isBonusPaymentAvailable() && cardAccount != null && cardAccount.success) {
                    bonus_payment_layout.setVisibility(View.VISIBLE);
                }

                handleBonusDiscount(bonus_payment_body.getText().toString());
                trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.PAYMENT_BY_CARD);
                break;
            case LINK:
                // Link payment always shows its help text, without the card image.
                paymentHintLayout.setVisibility(View.VISIBLE);
                hintText.setText(R.string.payment_link_help);
                hintImage.setVisibility(View.GONE);
                select_card_layout.setVisibility(View.GONE);
                rest_from_la.setVisibility(View.GONE);

                if (Settings.isBonusPaymentAvailable() && cardAccount != null && cardAccount.success) {
                    bonus_payment_layout.setVisibility(View.VISIBLE);
                }

                handleBonusDiscount(bonus_payment_body.getText().toString());
                trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.PAYMENT_BY_LINK);
                break;
            case CARD_COURIER:
                paymentHintLayout.setVisibility(View.GONE);
                select_card_layout.setVisibility(View.GONE);
                rest_from_la.setVisibility(View.GONE);

                if (Settings.isBonusPaymentAvailable() && cardAccount != null && cardAccount.success) {
                    bonus_payment_layout.setVisibility(View.VISIBLE);
                }

                handleBonusDiscount(bonus_payment_body.getText().toString());
                trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.PAYMENT_BY_CARD_TO_COURIER);
                break;
            case GOOGLE_PAY:
                paymentHintLayout.setVisibility(View.GONE);
                select_card_layout.setVisibility(View.GONE);
                rest_from_la.setVisibility(View.GONE);

                if (Settings.isBonusPaymentAvailable() && cardAccount != null && cardAccount.success) {
                    bonus_payment_layout.setVisibility(View.VISIBLE);
                }

                handleBonusDiscount(bonus_payment_body.getText().toString());
                trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.PAYMENT_BY_GOOGLE_PAY);
                break;
            case BONUS:
                paymentHintLayout.setVisibility(View.GONE);
                select_card_layout.setVisibility(View.GONE);
                rest_from_la.setVisibility(View.GONE);
                // Paying entirely with bonuses: the input is hidden and emptied first. Clearing
                // fires the text watcher, if one is attached, which hides the bonus row;
                // handleDiscountForMaxBonusPayment then shows it again with the largest allowed
                // bonus share.
                bonus_payment_layout.setVisibility(View.GONE);
                bonus_payment_body.getText().clear();

                handleDiscountForMaxBonusPayment();
                trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.PAYMENT_BY_BONUS);
                break;
        }
        pay_btn.setText(currentPaymentMethod.getText());
    }

    /**
     * Builds and shows the method chooser. The synchronous adds below run first; when Google Pay
     * may be offered, the dialog is shown from the readiness callback instead, after Google Pay
     * has been put at the top if the device can pay.
     */
    @Click
    void pay_btn() {
        try {
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.PAY_METHOD_CLICK);

            final AlertDialog.Builder builderSingle = new AlertDialog.Builder(ActivityCheck.this);
            builderSingle.setTitle(null);
            final ArrayAdapter<PaymentMethodsModel> arrayAdapter =
                    new ArrayAdapter<>(ActivityCheck.this,
                            android.R.layout.simple_list_item_1);
            if (Settings.isGooglePayPaymentAvailable(googlePayRestaurant)) {
                // Progress stays up until the readiness callback hides it.
                Utils.showProgress(ActivityCheck.this);

                IsReadyToPayRequest readyToPayRequest =
                        IsReadyToPayRequest.fromJson(GooglePayUtils.getIsReadyToPayRequest().toString());

                // The readiness check completes asynchronously, so the list is already filled with
                // the other methods when the callback inserts Google Pay at position 0.
                Task<Boolean> task = mPaymentsClient.isReadyToPay(readyToPayRequest);
                task.addOnCompleteListener(
                        new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(@NonNull Task<Boolean> task) {
                                try {
                                    // getResult throws ApiException on failure; the dialog is then
                                    // still shown, only without Google Pay.
                                    Boolean result = task.getResult(ApiException.class);
                                    if (result != null && result) {
                                        arrayAdapter.insert(googlePayPaymentType, 0);
                                    }
                                } catch (ApiException exception) {
                                    // Google Pay is simply not offered
                                }

                                Utils.hideProgress();
                                builderSingle.create().show();
                            }
                        });
            }
            if (Settings.isCashPaymentAvailable()) {
                arrayAdapter.add(cashPaymentType);
            }
            if (Settings.isCardPaymentAvailable()) {
                arrayAdapter.add(cardPaymentType);
            }
            if (Settings.isLinkPaymentAvailable()) {
                arrayAdapter.add(linkPaymentType);
            }
            if (Settings.isCardCourierPaymentAvailable()) {
                arrayAdapter.add(cardCourierPaymentType);
            }
            try {
                AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
                Promotion promo = RealmManager.getInstance().getPickupDiscountPromotion();
                // Total used to compare with the balance: it uses the pickup-discounted total when
                // that promotion applies, otherwise the total with delivery.
                double total =
                        promo != null && Utils.isAvailable(promo, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)
                                ? BasketModel.getInstance().getTotalWithPickupDiscount(promo)
                                : BasketModel.getInstance().getTotal(deliveryExtra);
                // Bonus is offered only when settings allow paying 100 percent with bonuses and
                // the balance is above the total. A balance of 150000 gives 1500.00, so a total of
                // 1200 qualifies and a total of 1500 does not.
                if (Settings.isBonusPaymentAvailable() && appSettings != null &&
                        appSettings.getBonusMaxPayment() == 100 &&
                        cardAccount != null && cardAccount.balance != null &&
                        ((double) cardAccount.balance) / 100 > total) {
                    // Puts the balance into the label on the shared static entry before it is
                    // added to the list.
                    bonusPaymentType.setText(getString(R.string.by_bonus,
                            Utils.doubleToFormattedString(((double) cardAccount.balance) / 100)));
                    arrayAdapter.add(bonusPaymentType);
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            builderSingle.setNegativeButton(android.R.string.cancel, null);

            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // A picked item becomes the current method, the rows are reset for it, and
                        // the change text is cleared.
                        currentPaymentMethod = arrayAdapter.getItem(which);

                        if (currentPaymentMethod != null) {
                            handlePaymentType(currentPaymentMethod.getMethod());
                            rest_from.setText("");
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            // Shown here only when the readiness callback will not show it.
            if (!Settings.isGooglePayPaymentAvailable(googlePayRestaurant)) {
                builderSingle.create().show();
            }
        } catch (final Exception ex) {
            // Any failure while building the chooser is reported to analytics instead of being
            // shown to the user.
            trackError(ex.getLocalizedMessage());
        }
    }

    /**
     * Submit button. It either goes straight to geServerTime or first asks whether an operator
     * should call, and stores the answer for the order.
     */
    @Click
    void next() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FLOATING_ACTION_BUTTON_CLICK);

        AppSettings settings = RequestManager.getInstance().getCachedAppSettings();
        // The question is skipped when the user chose not to be asked again or when server
        // settings report no operator.
        if (Settings.getDoNotAsk() || (settings != null && !settings.isOperator())) {
            Utils.showProgress(ActivityCheck.this);
            geServerTime();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheck.this);
            builder.setTitle(null);

            View alertOperator = LayoutInflater.from(ActivityCheck.this).inflate(R.layout.alert_operator, null, false);
            final CheckBox checkBox = alertOperator.findViewById(R.id.check_box);
            alertOperator.findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });
            builder.setView(alertOperator);
            builder.setCancelable(false);
            // Yes sets current_callback to 1 and saves the do-not-ask choice; the stored operator
            // flag becomes true only when that checkbox is ticked.
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Settings.setDoNotAsk(checkBox.isChecked());
                    current_callback = 1;
                    if (checkBox.isChecked()) {
                        Settings.setOperator(true);
                    }
                    Utils.showProgress(ActivityCheck.this);
                    geServerTime();
                }
            });
            // No sets current_callback to 0; the stored operator flag becomes false only when the
            // checkbox is ticked.
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Settings.setDoNotAsk(checkBox.isChecked());
                    current_callback = 0;
                    if (checkBox.isChecked()) {
                        Settings.setOperator(false);
                    }
                    Utils.showProgress(ActivityCheck.this);
                    geServerTime();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Passes the device's current time to onGetTime from a background thread.
     */
    @Background
    void geServerTime() {
        onGetTime(DateTime.now());
    }

    /**
     * Builds the Order from the screen state and routes it: pickup orders go to handleGooglePlay
     * or sendOrder, delivery orders to checkOrder. An immediate order outside ordering hours gets
     * an explanatory dialog instead, and a null time gets a no-connection dialog.
     */
    @UiThread
    void onGetTime(DateTime dateTime) {
        if (dateTime != null) {
            // A non-empty time means a scheduled order, which skips the ordering-hours check made
            // in the branch below.
            if (!timeExtra.isEmpty()) {
                Order order = new Order();

                order.payment_type = currentPaymentMethod.getMethod();
                order.basket = BasketModel.getInstance().getJsonOrder();
                // replaceFirst takes a regex, and \\+7 matches the literal +7, so +79001234567
                // becomes 9001234567.
                order.phone = phoneExtra.replaceFirst("\\+7", "");
                if (rest_from_la.getVisibility() == View.VISIBLE) {
                    order.change_from = rest_from.getText().toString();
                }
                else {
                    order.change_from = "";
                }

                // Paying with bonuses sends points equal to total times getBonusMaxPayment, so a
                // total of 1200 with 100 gives 120000. Cached settings are expected here; pay_btn
                // offers this method only when they exist.
                if (currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.BONUS) {
                    Promotion promo = RealmManager.getInstance().getPickupDiscountPromotion();
                    double total =
                            promo != null && Utils.isAvailable(promo, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)
                                    ? BasketModel.getInstance().getTotalWithPickupDiscount(promo)
                                    : BasketModel.getInstance().getTotal(deliveryExtra);
                    order.points = (int) (total * RequestManager.getInstance().getCachedAppSettings().getBonusMaxPayment());
                }
                // A typed amount sets the points at 100 per unit, so 12.5 becomes 1250. In the
                // BONUS case this row is hidden, so the typed amount cannot replace the value set
                // above.
                if (bonus_payment_layout.getVisibility() == View.VISIBLE) {
                    String inputText = bonus_payment_body.getText().toString();
                    if (!TextUtils.isEmpty(inputText)) {
                        order.points = (int) (Double.parseDouble(inputText) * 100);
                    }
                }

                // is_delivery and the street fields are set only when the address is found;
                // otherwise they keep the Order defaults.
                if (!carryBoolExtra) {
                    try {
                        ServerAddress address = RealmManager.getInstance().getAddress(addressExtra);

                        if (address != null) {
                            order.is_delivery = 1;
                            order.pickup_time = timeExtra;
                            order.street = address.getStreet();
                            order.house_number = address.getHouse();
                            order.apartment = address.getApartment();
                            order.corpus = address.getCorpus();
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    order.pickup_time = timeExtra;
                    order.is_delivery = 0;
                    if (googlePayRestaurant != null) {
                        order.rest_name = googlePayRestaurant.name;
                    }
                }
                order.city = cityExtra;

                // The outer trim removes the leading newline when the user's comment is empty,
                // leaving only the address lines.
                if (address_to_comment != null) {
                    order.comment = (commentery_text.getText().toString().trim() + "\n" + address_to_comment).trim();
                } else {
                    order.comment = commentery_text.getText().toString().trim();
                }

                order.name = nameExtra;
                order.cutlery = cutleryExtra;
                order.codeword = secretExtra;
                // The answer from this screen's dialog wins; without one, the stored operator
                // preference decides.
                if (current_callback != -1) {
                    order.is_call_back = current_callback == 1 ? 1 : 0;
                } else {
                    order.is_call_back = Settings.getOperator() ? 1 : 0;
                }

                if (currentCreditCard != null &&
                        !TextUtils.isEmpty(currentCreditCard.getBindingId())) {
                    order.payment_binding_id = currentCreditCard.getBindingId();
                }

                order.appVersion = getVersion();

                // The promotions are copied into a new set, so adding the pickup promotion's id
                // does not touch the basket's own collection.
                Set<BasketPromotionModel> actions = new HashSet<>(BasketModel.getInstance().getPromotions());
                Promotion pd = RealmManager.getInstance().getPickupDiscountPromotion();
                if (pd != null && Utils.isAvailable(pd, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)) {
                    actions.add(new BasketPromotionModel(pd.getId()));
                }
                order.actions = OrderPromotion.buildOrderPromotions(actions);

                // Pickup skips the deliverability check. currentOrder is stored first because the
                // Google Pay result sends it later from onActivityResult.
                if (carryBoolExtra) {
                    currentOrder = order;
                    if (!handleGooglePlay(googlePayRestaurant)) {
                        sendOrder(order, null);
                    }
                }
                else {
                    checkOrder(order);
                }
            } else if (!Utils.canOrder(null)) {
                Utils.hideProgress();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheck.this);
                builder.setTitle(null);
                builder.setMessage(getString(R.string.dialog_order_wrong_time,
                        Settings.getOrderStart(), Settings.getOrderEnd()));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                    }
                });
                builder.create().show();
            } else {
                // Immediate order inside ordering hours, built with the same fields as the
                // scheduled branch; the codeword defaults to an empty string here.
                Order order = new Order();

                order.payment_type = currentPaymentMethod.getMethod();
                order.cutlery = cutleryExtra;
                if (!TextUtils.isEmpty(secretExtra)) {
                    order.codeword = secretExtra;
                } else {
                    order.codeword = "";
                }
                order.basket = BasketModel.getInstance().getJsonOrder();
                order.phone = phoneExtra.replaceFirst("\\+7", "");
                if (rest_from_la.getVisibility() == View.VISIBLE) {
                    order.change_from = rest_from.getText().toString();
                }
                else {
                    order.change_from = "";
                }

                if (currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.BONUS) {
                    Promotion promo = RealmManager.getInstance().getPickupDiscountPromotion();
                    double total =
                            promo != null && Utils.isAvailable(promo, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)
                                    ? BasketModel.getInstance().getTotalWithPickupDiscount(promo)
                                    : BasketModel.getInstance().getTotal(deliveryExtra);
                    order.points = (int) (total * RequestManager.getInstance().getCachedAppSettings().getBonusMaxPayment());
                }

                if (bonus_payment_layout.getVisibility() == View.VISIBLE) {
                    String inputText = bonus_payment_body.getText().toString();
                    if (!TextUtils.isEmpty(inputText)) {
                        order.points = (int) (Double.parseDouble(inputText) * 100);
                    }
                }

                if (!carryBoolExtra) {
                    try {
                        ServerAddress address = RealmManager.getInstance().getAddress(addressExtra);

                        if (address != null) {
                            order.is_delivery = 1;
                            order.pickup_time = timeExtra;
                            order.street = address.getStreet();
                            order.house_number = address.getHouse();
                            order.apartment = address.getApartment();
                            order.corpus = address.getCorpus();
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // For pickup the codeword is set again from secretExtra, replacing the
                    // empty-string default set above.
                    order.codeword = secretExtra;
                    order.pickup_time = timeExtra;
                    order.is_delivery = 0;
                    if (googlePayRestaurant != null) {
                        order.rest_name = googlePayRestaurant.name;
                    }
                }
                order.city = cityExtra;

                if (address_to_comment != null) {
                    order.comment = (commentery_text.getText().toString().trim() + "\n" + address_to_comment).trim();
                } else {
                    order.comment = commentery_text.getText().toString().trim().trim();
                }

                order.name = nameExtra;
                if (current_callback != -1)
                    order.is_call_back = current_callback == 1 ? 1 : 0;
                else
                    order.is_call_back = Settings.getOperator() ? 1 : 0;

                if (currentCreditCard != null &&
                        !TextUtils.isEmpty(currentCreditCard.getBindingId())) {
                    order.payment_binding_id = currentCreditCard.getBindingId();
                }

                order.appVersion = getVersion();

                Set<BasketPromotionModel> actions = new HashSet<>(BasketModel.getInstance().getPromotions());
                Promotion pd = RealmManager.getInstance().getPickupDiscountPromotion();
                if (pd != null && Utils.isAvailable(pd, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)) {
                    actions.add(new BasketPromotionModel(pd.getId()));
                }
                order.actions = OrderPromotion.buildOrderPromotions(actions);

                if (carryBoolExtra) {
                    currentOrder = order;
                    if (!handleGooglePlay(googlePayRestaurant)) {
                        sendOrder(order, null);
                    }
                }
                else {
                    checkOrder(order);
                }
            }
        } else {
            // No time was obtained, so the no-connection dialog is shown and the order is not
            // built.
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            Utils.hideProgress();
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheck.this);
            builder.setTitle(null);
            builder.setMessage(R.string.no_internet_connection);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                }
            });
            builder.create().show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
        }
    }

    /**
     * Stores the order before the blocking request, so onCheckOrder can send it once the server
     * confirms delivery is possible.
     */
    @Background
    void checkOrder(final Order order) {
        currentOrder = order;
        onCheckOrder(RequestManager.getInstance().canOrderCheck(order));
    }

    /**
     * On success hands over to Google Pay or sends directly. A refusal shows the server's message
     * or a default no-delivery dialog, and a null response starts the connectivity diagnosis.
     */
    @UiThread
    void onCheckOrder(CanOrderResponse canOrderResponse) {
        Utils.hideProgress();

        if (canOrderResponse != null) {
            if (canOrderResponse.success) {
                if (!handleGooglePlay(googlePayRestaurant)) {
                    sendOrder(currentOrder, null);
                }
            } else {
                if (TextUtils.isEmpty(canOrderResponse.message)) {
                    Utils.showNoDeliveryDefault(this);
                } else {
                    Utils.showNoDeliveryByServer(this, canOrderResponse.message);
                }
                trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_NO_DELIVERY_DIALOG);
            }
        } else {
            isURLReachable(ActivityCheck.this);
        }
    }

    /**
     * Returns true when the Google Pay path took over, either by launching the payment sheet or by
     * showing the missing-configuration dialog, and the caller then does not send the order; false
     * means send now without a token.
     */
    private boolean handleGooglePlay(@androidx.annotation.Nullable Restaurant restaurant) {
        if (Settings.isGooglePayPaymentAvailable(googlePayRestaurant) &&
                currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.GOOGLE_PAY) {
            Utils.hideProgress();
            // Both the gateway and the merchant for the restaurant must be set, otherwise the
            // error dialog below appears and no order is sent.
            if (!TextUtils.isEmpty(Settings.getGooglePayGateway(restaurant)) &&
                    !TextUtils.isEmpty(Settings.getGooglePayMerchant(restaurant))) {
                Promotion promo = RealmManager.getInstance().getPickupDiscountPromotion();

                // The amount goes in as String.valueOf of a double, so a total of 1234.5 is passed
                // as 1234.5.
                PaymentDataRequest request =
                        PaymentDataRequest.fromJson(GooglePayUtils.getPaymentDataRequest(String.valueOf(
                                promo != null && Utils.isAvailable(promo, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)
                                        ? BasketModel.getInstance().getTotalWithPickupDiscount(promo)
                                        : BasketModel.getInstance().getTotal(deliveryExtra)), restaurant).toString());
                if (request != null) {
                    // AutoResolveHelper shows the payment sheet and delivers its outcome to
                    // onActivityResult with LOAD_PAYMENT_DATA_REQUEST_CODE.
                    AutoResolveHelper.resolveTask(
                            mPaymentsClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE);
                }
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheck.this);
                builder.setTitle(null);
                builder.setMessage(R.string.no_server_message);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                    }
                });
                builder.create().show();
            }
            return true;
        }
        return false;
    }

    /**
     * token is null for every flow except Google Pay, where it carries the Base64 payment token
     * from onActivityResult.
     */
    @Background
    void sendOrder(final Order order, @Nullable String token) {
        onSendOrder(RequestManager.getInstance().sendOrder(order, token));
    }

    /**
     * Routes a successful response by method: Google Pay is confirmed to the server and the
     * confirmation shown, card opens the payment form, and every other method shows the
     * confirmation at once.
     */
    @UiThread
    void onSendOrder(OrderResponse orderResponse) {
        Utils.hideProgress();
        if (orderResponse != null) {
            if (orderResponse.success) {
                if (Settings.isGooglePayPaymentAvailable(googlePayRestaurant) &&
                        currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.GOOGLE_PAY) {
                    currentOrderResponse = orderResponse;
                    if (orderResponse.data != null) {
                        // Notifies the server in the background with data.orderId; the
                        // confirmation then parses order_id, which must be numeric text.
                        sendGooglePaySuccess(orderResponse.data.orderId);
                    }
                    showOrderSentDialog(Integer.parseInt(orderResponse.order_id));
                }
                else if (Settings.isCardPaymentAvailable() &&
                        currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.CARD) {
                    currentOrderResponse = orderResponse;
                    // The confirmation waits until the payment screen returns RESULT_OK under
                    // REQUEST_CODE_CARD_PAYMENT.
                    ActivityCardPayment_.intent(this).paymentOrderId(orderResponse.orderId)
                            .formUrl(orderResponse.formUrl).startForResult(REQUEST_CODE_CARD_PAYMENT);
                }
                else {
                    showOrderSentDialog(Integer.parseInt(orderResponse.order_id));
                }
            } else {
                trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.ORDER_CANCELED);
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheck.this);
                builder.setTitle(null);
                // With no reason, only a bank error carrying one of the two known codes shows its
                // own message; everything else gets the generic server message.
                if (TextUtils.isEmpty(orderResponse.reason)) {
                    if (orderResponse.bankErrorMessage != null && orderResponse.bankErrorMessage.code != null &&
                            (orderResponse.bankErrorMessage.code.equals(SBERBANK_CODE_USER_ERROR) ||
                            orderResponse.bankErrorMessage.code.equals(SBERBANK_CODE_SYSTEM_ERROR))) {
                        builder.setMessage(orderResponse.bankErrorMessage.message);
                    }
                    else {
                        builder.setMessage(R.string.no_server_message);
                    }
                }
                else {
                    // A null reason is turned into an empty string so the switch on strings cannot
                    // throw.
                    switch (orderResponse.reason != null ? orderResponse.reason : "") {
                        case ONLY_PICKUP_ITEM:
                            builder.setMessage(getString(R.string.only_pickup_dishes_body));
                            break;
                        case PAYMENT_NOT_POSSIBLE:
                            builder.setMessage(getString(R.string.payment_not_possible_body));
                            break;
                        default:
                            builder.setMessage(orderResponse.reason);
                            break;
                    }
                }
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                    }
                });
                builder.create().show();
            }
        } else {
            // A null response means the request failed, so connectivity is checked to choose
            // between the no-server and no-internet messages.
            isURLReachable(ActivityCheck.this);
        }
    }

    @Background
    void sendGooglePaySuccess(final String orderId) {
        // The server's reply is not used.
        RequestManager.getInstance().sendGooglePaySuccess(orderId);
    }

    @Background
    void refreshHistory() {
        // Reloads order history in the background after an order is placed.
        RequestManager.getInstance().getHistory();
    }

    /**
     * Confirmation dialog with no cancel option. Its OK button removes one-time promotions,
     * empties the basket, tracks the purchase, refreshes history and closes this screen.
     */
    private void showOrderSentDialog(final int orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheck.this);
        builder.setTitle(null);
        builder.setMessage(R.string.confirm);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                BasketModel.getInstance().removeOneTimePromotions(BasketModel.getInstance().getPromotions());
                BasketModel.getInstance().clearBasket();
                sendPurchaseToGA();
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                refreshHistory();
                ActivityCheck.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        // A failure while showing the dialog is only logged, so the flow does not crash.
        try {
            alert.show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ORDER_SENT_DIALOG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tracks the purchase with the total, the delivery price parsed from deliveryExtra (0 when
     * empty) and the codeword; any exception, such as unparsable delivery text, is reported and
     * logged.
     */
    private void sendPurchaseToGA() {
        try {
            Promotion promo = RealmManager.getInstance().getPickupDiscountPromotion();
            trackPurchase(promo != null && Utils.isAvailable(promo, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)
                            ? BasketModel.getInstance().getTotalWithPickupDiscount(promo)
                            : BasketModel.getInstance().getTotal(deliveryExtra),
                    TextUtils.isEmpty(deliveryExtra) ? 0 : Double.parseDouble(deliveryExtra), secretExtra);
        } catch (final Exception ex) {
            trackError(ex.getLocalizedMessage());
            Log.d("DPO", "Error parse", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The delivery-conditions item is forced visible on this screen.
        menu.findItem(R.id.delivery).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The delivery item opens the delivery-conditions page. Multi-brand builds add the brand id to
     * the address and set none when no brand is stored; every other item, including Up, acts as
     * Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delivery:
                ActivityWebView_.IntentBuilder_ builder = ActivityWebView_.intent(this)
                        .name(getString(R.string.side_menu_delivery_conditions));
                if (BuildConfig.MULTIBRAND) {
                    Brand brand = Settings.getBrand();
                    if (brand != null) {
                        builder = builder.url("https://orders.example/delivery/" + brand.id);
                    }
                }
                else {
                    builder = builder.url("https://orders.example/delivery");
                }
                builder.start();
                break;

            default:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles results from the card picker, the card payment form and the Google Pay sheet; any
     * non-OK result that carries data ends in a payment error dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CREDIT_CARD) {
                // A successful pick must carry a credit_card extra; its masked number replaces the
                // card row text.
                currentCreditCard = data.getParcelableExtra("credit_card");
                select_card_body.setText(currentCreditCard.getMaskedPan());
            }
            if (requestCode == REQUEST_CODE_CARD_PAYMENT) {
                trackEvent(AnalyticsEventCategory.CARD_PAYMENT_FLOW, AnalyticsEvents.PAYMENT_OK);
                // The payment went through, so the confirmation is shown using the order id kept
                // from onSendOrder.
                showOrderSentDialog(Integer.parseInt(currentOrderResponse.order_id));
            }
            if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
                // value passed in AutoResolveHelper
                PaymentData paymentData = PaymentData.getFromIntent(data);
                if (paymentData != null) {
                    String result = paymentData.toJson();

                    try {
                        JSONObject jsonResponse = new JSONObject(result);
                        // The token sits at paymentMethodData.tokenizationData.token in the
                        // payment data JSON.
                        JSONObject response = jsonResponse.getJSONObject("paymentMethodData");

                        JSONObject tokenizationData = response.getJSONObject("tokenizationData");
                        String token = tokenizationData.getString("token");

                        // throws if the token carries no signed message
                        JSONObject paymentInfo = new JSONObject(token);
                        // Parsing the token and reading signedMessage makes a token without it
                        // throw JSONException, which only logs, so no order is sent.
                        paymentInfo.getString("signedMessage");
                        // Base64.DEFAULT wraps its output in lines, so the server receives the
                        // token as multi-line Base64 of its UTF-8 bytes.
                        String tokenString =
                                Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

                        Utils.showProgress(ActivityCheck.this);
                        // Sends the order stored earlier in currentOrder, now together with the
                        // payment token.
                        sendOrder(currentOrder, tokenString);
                    } catch (JSONException jex) {
                        jex.printStackTrace();
                    }
                }
            }
        } else {
            // A non-OK result without data, from any of the three requests, ends here without a
            // message.
            if (data == null) {
                return;
            }

            // Otherwise the message extra is shown. Its OK button asks the server for the payment
            // status when an order response exists.
            trackEvent(AnalyticsEventCategory.CARD_PAYMENT_FLOW, AnalyticsEvents.PAYMENT_CANCELED);
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheck.this);
            builder.setTitle(null);
            builder.setMessage(data.getStringExtra("message"));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                    if (currentOrderResponse != null) {
                        RequestManager.getInstance().getPaymentStatus(currentOrderResponse.order_id);
                    }
                }
            });
            builder.create().show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ORDER_PAYMENT_ERROR_DIALOG);
        }
    }

    /**
     * Diagnoses a failed request: with an active connection it probes a public web page, then
     * shows a dialog telling a server problem apart from a missing connection.
     */
    @Background
    void isURLReachable(Context context) {
        boolean result = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                try {
                    URL url = new URL("http://www.google.com");
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    try {
                        // The timeout covers only the connect; any IOException is logged and
                        // leaves the result false.
                        urlc.setConnectTimeout(3000);
                        urlc.connect();
                        // Only a 200 response counts as reachable.
                        result = (urlc.getResponseCode() == 200);
                    } finally {
                        urlc.disconnect();
                    }
                } catch (IOException e) {
                    Logger.w("DPSO", e);
                }
            }
        }

        showErrorDialog(result);
    }

    /**
     * true means the internet works, so the server is blamed and the error is tracked; false shows
     * the no-internet message.
     */
    @UiThread
    void showErrorDialog(boolean result) {
        if (result) {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
        }

        Utils.hideProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheck.this);
        builder.setTitle(null);
        builder.setMessage(result ? R.string.no_server_message : R.string.no_internet_message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
    }

    /**
     * Bonus account loaded by getCardAccount; null until the load finishes or when it fails.
     * handlePaymentType and pay_btn read it.
     */
    @Nullable
    CardAccount cardAccount;

    @Background
    void getCardAccount() {
        // Blocking account request kept off the UI thread; its result goes to onGetCardAccount.
        onGetCardAccount(RequestManager.getInstance().getCardInfo());
    }

    /**
     * Stores the account, and when it loaded with a balance sets up the title, input filter and
     * watcher for the bonus row; otherwise hides the row.
     */
    @UiThread
    void onGetCardAccount(final CardAccount cardAccount) {
        ActivityCheck.this.cardAccount = cardAccount;
        if (cardAccount != null && cardAccount.success && cardAccount.balance != null) {
            AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
            // Without cached settings a settings fetch is started, and reductionFactor keeps its
            // previous value.
            if (appSettings != null) {
                reductionFactor = appSettings.maxPartFromAssumeByBonus();
            }
            else {
                RequestManager.getInstance().getAppSettings();
            }
            String title = getString(R.string.bonus_payment_title,
                    Utils.doubleToFormattedString(((double) cardAccount.balance) / 100));
            Spannable wordtoSpan = new SpannableString(title);
            // Colors the part from '(' to ')' inclusive: in "Bonuses (500.00)" the indices are 8
            // and 15, so the span covers 8 to 16. Without both brackets the title stays plain.
            int first = title.indexOf('(');
            int last = title.indexOf(')');
            if (first != -1 && last != -1) {
                wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bonus_payment_title)), first, last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            bonus_payment_title.setText(wordtoSpan);
            bonus_payment_body.setFilters(new InputFilter[]{new BonusPaymentFilter()});
            bonus_payment_body.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(s)) {
                        double inputDouble = Double.parseDouble(s.toString());
                        double cardBalance = ((double) cardAccount.balance) / 100;
                        double total;
                        Promotion promo = RealmManager.getInstance().getPickupDiscountPromotion();
                        if (promo != null && Utils.isAvailable(promo, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)) {
                            total = BasketModel.getInstance().getTotalWithPickupDiscount(promo);
                        }
                        else {
                            total = BasketModel.getInstance().getTotal(deliveryExtra);
                        }
                        if (inputDouble >= cardBalance) {
                            inputDouble = cardBalance;
                        }
                        if (inputDouble > total * reductionFactor) {
                            inputDouble = total * reductionFactor;
                        }
                        // Only an amount that changed is rewritten. setText runs this watcher
                        // again, and the keyboard is hidden so the user sees the clamped value.
                        if (Double.parseDouble(s.toString()) != inputDouble) {
                            bonus_payment_body.setText(Utils.doubleToFormattedString(inputDouble));
                            //Hide keyboard
                            InputMethodManager inputManager =
                                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                            if (inputManager != null) {
                                inputManager.hideSoftInputFromWindow(bonus_payment_body.getWindowToken(), 0);
                            }
                            bonus_payment_body.clearFocus();
                        }
                        // The bonus row always uses the clamped amount, even when the text was not
                        // rewritten.
                        handleBonusDiscount(Utils.doubleToFormattedString(inputDouble));
                    }
                    else {
                        handleBonusDiscount(s.toString());
                    }
                }
            });
            bonus_payment_layout.setVisibility(View.VISIBLE);
        }
        else {
            bonus_payment_layout.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the basket discount, preferring the fixed sum over the percentage, and sets the
     * resulting total; returns false when the basket has neither.
     */
    private boolean showDiscount() {
        Double discountInCost = BasketModel.getInstance().getSumDiscount();
        if (discountInCost != null) {
            String costText = Utils.doubleToFormattedString(discountInCost) + getString(R.string.cost_suffix);
            discount.setText(costText);
        }
        else {
            Integer discountInPercent = BasketModel.getInstance().getPercentDiscount();
            if (discountInPercent != null) {
                String percentText = discountInPercent + "%";
                discount.setText(percentText);
            }
            else {
                return false;
            }
        }
        // The total includes delivery when a price is set; otherwise it uses the pickup-discounted
        // total when that promotion applies, else the plain total.
        if (!TextUtils.isEmpty(deliveryExtra)) {
            bonus_assume.setText(Utils.doubleToFormattedString(BasketModel.getInstance().getTotal(deliveryExtra)));
        }
        else {
            Promotion promo = RealmManager.getInstance().getPickupDiscountPromotion();
            if (promo != null && Utils.isAvailable(promo, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)) {
                bonus_assume.setText(
                        Utils.doubleToFormattedString(BasketModel.getInstance().getTotalWithPickupDiscount(promo)));
            }
            else {
                bonus_assume.setText(Utils.doubleToFormattedString(BasketModel.getInstance().getTotal()));
            }
        }
        return true;
    }

    /**
     * Hides the basket-discount row and collapses the section only when the pickup and bonus rows
     * are hidden too.
     */
    private void hideDiscount() {
        discount_layout.setVisibility(View.GONE);
        if (bonus_discount_layout.getVisibility() == View.GONE &&
                pickupDiscountLayout.getVisibility() == View.GONE) {
            bonus_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the pickup promotion's fixed sum divided by 100, so 15000 shows as 150, or else its
     * percentage. A promotion with neither, or one that does not apply, returns false.
     */
    private boolean showPickupDiscount() {
        Promotion promo = RealmManager.getInstance().getPickupDiscountPromotion();
        if (promo != null && Utils.isAvailable(promo, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)) {
            if (promo.getFixSumDiscount() != null) {
                String costText = Utils.doubleToFormattedString(promo.getFixSumDiscount() / 100.0)
                        + getString(R.string.cost_suffix);
                pickupDiscount.setText(costText);
            }
            else if (promo.getPercentDiscount() != null) {
                String percentText = Utils.doubleToFormattedString((double) promo.getPercentDiscount()) + "%";
                pickupDiscount.setText(percentText);
            }
            else {
                return false;
            }
            bonus_assume.setText(Utils.doubleToFormattedString(BasketModel.getInstance().getTotalWithPickupDiscount(promo)));
            bonus_layout.setVisibility(View.VISIBLE);
            pickupDiscountLayout.setVisibility(View.VISIBLE);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Hides the pickup-discount row and collapses the section only when the other two rows are
     * hidden too.
     */
    private void hidePickupDiscount() {
        pickupDiscountLayout.setVisibility(View.GONE);
        if (bonus_discount_layout.getVisibility() == View.GONE &&
                discount_layout.getVisibility() == View.GONE) {
            bonus_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bonus-discount row with its amount and the total left to pay.
     */
    private void showBonusAssume(String bonusDiscountText, String totalText) {
        bonus_layout.setVisibility(View.VISIBLE);
        bonus_discount_layout.setVisibility(View.VISIBLE);
        bonus_discount.setText(bonusDiscountText);
        bonus_assume.setText(totalText);
    }

    /**
     * Hides the bonus-discount row and collapses the section only when the other discount rows are
     * hidden.
     */
    private void hideBonusAssume() {
        bonus_discount_layout.setVisibility(View.GONE);
        if (discount_layout.getVisibility() == View.GONE &&
                pickupDiscountLayout.getVisibility() == View.GONE) {
            bonus_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a typed bonus amount into money off and shows what is left. With 200 typed,
     * getBonusRublePoints 50 and a total of 1000, the discount is 100 and 900 remains. Empty text
     * hides the row.
     */
    void handleBonusDiscount(String bonusText) {
        try {
            if (TextUtils.isEmpty(bonusText)) {
                hideBonusAssume();
            }
            else {
                double total;
                Promotion promo = RealmManager.getInstance().getPickupDiscountPromotion();
                if (promo != null && Utils.isAvailable(promo, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)) {
                    total = BasketModel.getInstance().getTotalWithPickupDiscount(promo);
                }
                else {
                    total = BasketModel.getInstance().getTotal(deliveryExtra);
                }
                double bonusDiscount;
                AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
                if (appSettings != null) {
                    bonusDiscount = Double.parseDouble(bonusText) * appSettings.getBonusRublePoints() / 100;
                }
                else {
                    // Without cached settings the typed amount counts one-to-one, and a settings
                    // fetch is started.
                    bonusDiscount = Double.parseDouble(bonusText);
                    RequestManager.getInstance().getAppSettings();
                }
                double totalDiscount = total - bonusDiscount;
                String assumeText = Utils.doubleToFormattedString(totalDiscount);
                // The change row shows only for cash, and only while the formatted remainder is
                // not "0".
                if (currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.CASH &&
                        !assumeText.equals("0")) {
                    rest_from_la.setVisibility(View.VISIBLE);
                } else {
                    rest_from_la.setVisibility(View.GONE);
                }
                showBonusAssume(Utils.doubleToFormattedString(bonusDiscount), assumeText);
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the largest bonus share for the BONUS method: a share of 0.3 on a total of 1000 gives
     * 300 off and 700 left. Without settings the whole total counts as covered and a settings
     * fetch is started.
     */
    private void handleDiscountForMaxBonusPayment() {
        double total;
        Promotion promo = RealmManager.getInstance().getPickupDiscountPromotion();
        if (promo != null && Utils.isAvailable(promo, Utils.CheckAvailabilityLocation.ALL, carryBoolExtra)) {
            total = BasketModel.getInstance().getTotalWithPickupDiscount(promo);
        }
        else {
            total = BasketModel.getInstance().getTotal(deliveryExtra);
        }
        double bonusDiscount;
        AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
        if (appSettings != null) {
            bonusDiscount = appSettings.maxPartFromAssumeByBonus() * total;
        }
        else {
            RequestManager.getInstance().getAppSettings();
            bonusDiscount = total;
        }
        double totalDiscount = total - bonusDiscount;
        String assumeText = Utils.doubleToFormattedString(totalDiscount);
        // The change row shows whenever something remains to be paid.
        if (assumeText.equals("0")) {
            rest_from_la.setVisibility(View.GONE);
        } else {
            rest_from_la.setVisibility(View.VISIBLE);
        }
        showBonusAssume(Utils.doubleToFormattedString(bonusDiscount), assumeText);
    }

    /**
     * Returns the version name and code joined by " build " for order.appVersion, or an empty
     * string when the package lookup fails.
     */
    private String getVersion() {
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName + " build " + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
