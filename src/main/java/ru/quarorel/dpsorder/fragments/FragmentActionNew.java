/*
 * Shows one promotion, loaded from the local Realm store by the promotionId argument, and lets the
 * user apply it to the basket. After the views are bound, initStartConditions fills in the title
 * and description and then either the single picture or the list of promo dishes. On each
 * onResume, and on each basket broadcast while resumed, conditionsCheck runs again; it sets the
 * footer button label, the condition hint and whether the dish list is enabled, using the basket
 * total and the promotion's availability. A tap on the footer button goes to takePromotion, which
 * adds or removes the promotion, asks for a promo code or opens a registration screen, depending
 * on login state, build flags and promotion settings. Promo codes are checked on a background
 * thread by promoCheck, and the result comes back to the UI thread in onPromoChecked.
 */
package ru.quarorel.dpsorder.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityBasket_;
import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityRegistration_;
import ru.quarorel.dpsorder.ActivitySMSRegistration_;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.dialogs.DialogMultipleImage_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.model.BasketPromotionModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CheckPromocode;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionPrice;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.fragment_action_new)
public class FragmentActionNew extends BaseDPSOrderFragment {

    /**
     * Holds one inflated row per promo dish found in the menu when the promotion has more than one
     * dish. initMultiActions rebuilds it from scratch, and conditionsCheck disables it while a
     * minimum-sum condition is unmet or the promotion is unavailable.
     */
    @ViewById
    LinearLayout container;
    @ViewById
    TextView title;
    @ViewById
    TextView title2;
    @ViewById
    TextView description;
    @ViewById
    TextView description2;
    @ViewById
    ImageView image;
    @ViewById
    Button btn_conditions;
    @ViewById
    ScrollView scrollView;
    @ViewById
    View container_single;
    /**
     * Multi-dish and single-dish sections are alternatives: initStartConditions shows exactly one
     * of view_for_multi and view_for_single for type 2 promotions.
     */
    @ViewById
    View view_for_multi;
    /**
     * Overlay over the dish list, shown by conditionsCheck when the multi-dish promotion cannot be
     * taken; its text view no_action_single_multi holds the reason.
     */
    @ViewById
    View no_action_multi;
    @ViewById
    TextView no_action_single_multi;
    /**
     * conditionsCheck only ever hides this view; in single-dish mode the reason text goes into
     * conditions instead.
     */
    @ViewById
    View no_action_single;
    @ViewById
    View view_for_single;
    @ViewById
    TextView no_action_single_text;
    /**
     * Hint text under the single-dish layout: either the amount still missing, a not-available
     * message or a registration prompt.
     */
    @ViewById
    TextView conditions;
    @ViewById
    FrameLayout frameLayout;
    /**
     * Made visible for single-dish promotions and whenever the registration prompt is shown;
     * nothing in this class hides it again.
     */
    @ViewById
    View gradient;
    @ViewById(R.id.button_footer)
    View buttonFooter;
    /**
     * Always hidden together with buttonFooter in conditionsCheck, so the scroll content does not
     * keep room for a footer that is gone.
     */
    @ViewById(R.id.scroll_space_compensation)
    Space scrollCompensation;

    /**
     * Key for every Realm lookup. Each method reloads the promotion instead of caching it, so
     * changes to the stored promotion show up on the next check.
     */
    @FragmentArg
    Integer promotionId;
    @FragmentArg
    String transition_name;

    /**
     * Returns the last vertical offset recorded by the scroll listener. The listener is only
     * installed on API 23 and later, so on older devices this stays 0.
     */
    public int getScrollYAxis() {
        return scrollYAxis;
    }

    int scrollYAxis = 0;
    /**
     * Index in getPromoDishes of the dish row whose no_action label is visible, or -1 to hide them
     * all. A row tap sets it when the promotion is unavailable and resets it when it is available.
     */
    int position_avaliable = -1;
    /**
     * Captured in onAttach so that close can find the host activity and its current fragment.
     */
    Context mContext;
    /**
     * Request code passed to startForResult for both registration activities.
     */
    public static final int REQUEST_CODE_REGISTRATION = 3112;

    /**
     * Leaves only when the host's current fragment is FragmentActionSlides, by sending a back
     * press to the activity. In any other host this does nothing, and the dialog callbacks that
     * call close then only dismiss their dialog.
     */
    @Click({R.id.close})
    void close() {
        Object fragment = null;
        if (mContext instanceof ActivityMain)
            fragment = ((ActivityMain) mContext).getCurrentFragment();
        else if (mContext instanceof ActivityBasket)
            fragment = ((ActivityBasket) mContext).getCurrentFragment();
        if (fragment instanceof FragmentActionSlides) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Rechecks the conditions on every resume so that basket changes made on other screens while
     * this one was paused are reflected.
     */
    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.ACTION_PAGE_DROP_DOWN);
        // Registration failures, including a null activity, are swallowed. In that case onReceive
        // never fires, and the UI updates only on resume or row taps.
        try {
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("ru.quarorel.dpsorder.berezkagroup.BASKET_ITEM_ADD"));
        } catch (Exception ignored) {
        }
        BasketModel.getInstance().refreshTexts();
        conditionsCheck();
    }

    // Re-evaluates the promotion state whenever an item is added to the basket
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only delivered between onResume and onPause, because the receiver is registered and
            // unregistered in those callbacks.
            conditionsCheck();
        }
    };


    /**
     * Has three cases. If there is no promotion or no promo dishes, the dish and hint views are
     * left alone. If there is more than one promo dish, the list is rebuilt and gated. If there is
     * exactly one promo dish, the single-dish hint is set. After that the footer button label is
     * chosen from registration state, promotion type and basket contents, and type 2 promotions
     * with result action 7 always lose the footer last.
     */
    void conditionsCheck() {
        Promotion promotionEntity = RealmManager.getInstance().getPromotion(promotionId);
        if (promotionEntity == null || Utils.isEmpty(promotionEntity.getPromoDishes())) {
            //empty
        } else if (promotionEntity.getPromoDishes().size() > 1) {
            // Rebuilding here keeps the checkmarks and the position_avaliable label in step with
            // the basket after every check.
            initMultiActions();
            buttonFooter.setVisibility(View.GONE);
            // A single type 0 condition is treated as a minimum basket sum, stored in hundredths.
            // For example, getMinSum 50000 gives 500; with a basket total of 320 the list is
            // disabled and the overlay shows 180 left.
            if (promotionEntity.getConditions().size() == 1
                    && promotionEntity.getConditions().get(0).getType() == 0) {
                double conditionsValue = promotionEntity.getConditions().get(0).getMinSum() / 100;
                double value = BasketModel.getInstance().getTotalWithoutPromotion();
                if (value >= conditionsValue) {
                    no_action_multi.setVisibility(View.GONE);
                    container.setEnabled(true);
                } else {
                    container.setEnabled(false);
                    no_action_multi.setVisibility(View.VISIBLE);
                    no_action_single_multi.setText(getString(R.string.action_products_left, Utils.doubleToFormattedString(conditionsValue - value)));
                }
            } else if (Utils.isAvailable(promotionEntity, Utils.CheckAvailabilityLocation.ALL)) {
                no_action_multi.setVisibility(View.GONE);
                container.setEnabled(true);
            } else {
                container.setEnabled(false);
                no_action_multi.setVisibility(View.VISIBLE);
                no_action_single_multi.setText(R.string.action_left);
            }
        } else {
            gradient.setVisibility(View.VISIBLE);
            if (promotionEntity.getConditions().size() == 1
                    && promotionEntity.getConditions().get(0).getType() == 0) {
                double conditionsValue = promotionEntity.getConditions().get(0).getMinSum() / 100;
                double value = BasketModel.getInstance().getTotalWithoutPromotion();
                if (value >= conditionsValue) {
                    no_action_single.setVisibility(View.GONE);
                    conditions.setVisibility(View.GONE);
                } else {
                    no_action_single.setVisibility(View.GONE);

                    // Same minimum-sum arithmetic as the multi-dish case, but the remaining amount
                    // goes into the conditions hint instead of an overlay.
                    conditions.setText(
                            getString(R.string.action_products_left,
                                    Utils.doubleToFormattedString(conditionsValue - value))
                    );
                    conditions.setVisibility(View.VISIBLE);
                }
            } else  if (Utils.isAvailable(promotionEntity, Utils.CheckAvailabilityLocation.ALL)) {
                no_action_single.setVisibility(View.GONE);
            } else {
                no_action_single.setVisibility(View.GONE);
                conditions.setText(R.string.action_left_list);
                conditions.setVisibility(View.VISIBLE);
            }
        }
        // Collects the ids of all promotions currently in the basket, so the button can offer
        // removal when this promotion is among them.
        Set<BasketPromotionModel> newPromotions = BasketModel.getInstance().getPromotions();
        Brand brand1 = Settings.getBrand();
        if (promotionEntity != null) {
            List<Integer> ids = new ArrayList<>();
            for (BasketPromotionModel p : newPromotions) {
                ids.add(p.getPromotionId());
            }
            // Register-bonus promotions show a working button only to a registered, non-anonymous
            // user with an API key. The label is remove if the promotion is already in the basket,
            // otherwise add if it is available, otherwise go to menu. Everyone else sees the
            // registration button and message.
            if (promotionEntity.getRegisterBonus()) {
                if (BuildConfig.REGISTRATION && !TextUtils.isEmpty(Settings.getApiKey()) && !Settings.isAnonymous()) {
                    btn_conditions.setText(ids.contains(promotionEntity.getId())
                            ? R.string.action_button_remove
                            : Utils.isAvailable(promotionEntity,
                            Utils.CheckAvailabilityLocation.ALL) ? R.string.action_button_add : R.string.action_to_menu);
                    conditions.setVisibility(View.GONE);
                } else {
                    gradient.setVisibility(View.VISIBLE);
                    btn_conditions.setText(R.string.registration);
                    conditions.setText(R.string.registration_msg);
                    conditions.setVisibility(View.VISIBLE);
                }
            } else {
                // Among promotions without a register bonus, only type 2 keeps the footer button.
                // A multibrand build whose selected brand has no delivery hides it as well.
                if (promotionEntity.getType() == 2) {
                    if (BuildConfig.MULTIBRAND && brand1 != null && !brand1.with_delivery) {
                        buttonFooter.setVisibility(View.GONE);
                        scrollCompensation.setVisibility(View.GONE);
                    } else if (promotionEntity.getResultAction() == 1 && Utils.isEmpty(promotionEntity.getPromoDishes())) {
                        btn_conditions.setText(R.string.action_to_menu);
                    } else {
                        btn_conditions.setText(ids.contains(promotionEntity.getId())
                                ? R.string.action_button_remove
                                : Utils.isAvailable(promotionEntity,
                                Utils.CheckAvailabilityLocation.ALL) ? R.string.action_button_add : R.string.action_to_menu);
                    }

                } else {
                    buttonFooter.setVisibility(View.GONE);
                    scrollCompensation.setVisibility(View.GONE);
                }
            }
        }
        // Applied last so that it overrides any footer visibility set above.
        if (promotionEntity != null) {
            if (promotionEntity.getType() == 2 && promotionEntity.getResultAction() == 7)
                buttonFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exceptions are swallowed. unregisterReceiver throws if the receiver was never
        // registered, which happens when registration in onResume failed.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Builds one Spannable with links, emails, hashtags and phone numbers highlighted and sets it
     * on both description views. LinkMovementMethod is needed so that taps on those spans are
     * handled.
     */
    private void fillDescriptions() {
        Promotion promotion = RealmManager.getInstance().getPromotion(promotionId);
        if (promotion != null) {
            Spannable text = Utils.getTextWithHighlighted(getActivity(), promotion.getDescription(),
                    Utils.OPTIONS.LINK,
                    Utils.OPTIONS.EMAIL,
                    Utils.OPTIONS.HASHTAG,
                    Utils.OPTIONS.PHONE);
            description.setText(text);
            description.setMovementMethod(LinkMovementMethod.getInstance());
            description2.setText(text);
            description2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Runs once the views are bound: it lays out the promotion and, on API 23 and later (where
     * View.setOnScrollChangeListener exists), tracks scrolling.
     */
    @AfterViews
    void initFragment() {
        initStartConditions();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    scrollYAxis = scrollY;
                    // At the top of the scroll the static slidrInterface of FragmentActionSlides
                    // is unlocked; anywhere below it is locked, so vertical scrolling inside the
                    // page does not fight the slide gesture. The null checks cover times when no
                    // slides fragment has set it.
                    if (scrollYAxis == 0) {
                        if (FragmentActionSlides.slidrInterface != null)
                            FragmentActionSlides.slidrInterface.unlock();
                    } else {
                        if (FragmentActionSlides.slidrInterface != null)
                            FragmentActionSlides.slidrInterface.lock();
                    }
                }
            });
        }
    }

    /**
     * Chooses the layout once. Type 2 promotions with more than one dish get the dish list; other
     * type 2 promotions get the single image with the footer. Every other type gets the single
     * section with the footer hidden, and the image container appears only if the promotion has
     * pictures.
     */
    private void initStartConditions() {
        Promotion promotions = RealmManager.getInstance().getPromotion(promotionId);
        if (promotions != null) {
            title.setText(promotions.getName());
            title2.setText(promotions.getName());
            fillDescriptions();
            buttonFooter.setVisibility(View.VISIBLE);
            // Stores the promotion id on the button as a String.
            btn_conditions.setTag(String.valueOf(promotions.getId()));
            if (promotions.getType().intValue() == 2) {
                if (promotions.getPromoDishes().size() > 1) {
                    view_for_multi.setVisibility(View.VISIBLE);
                    view_for_single.setVisibility(View.GONE);
                    container_single.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    initMultiActions();
                } else {
                    buttonFooter.setVisibility(View.VISIBLE);
                    view_for_single.setVisibility(View.VISIBLE);
                    view_for_multi.setVisibility(View.GONE);
                    container_single.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                    // Image priority is: the promotion's first picture, then the sole dish's own
                    // image, then its menu category image, and finally a transparent load that
                    // leaves the no_image placeholder. With no pictures and a dish count other
                    // than one, the image is never loaded.
                    if (!Utils.isEmpty(promotions.getPictures()) && getActivity() != null) {
                        Glide.with(getActivity())
                                .load(promotions.getPictures().get(0).getSrc())
                                .placeholder(R.drawable.no_image)
                                .dontAnimate()
                                .error(R.drawable.no_image)
                                .into(image);
                    } else {
                        if (promotions.getPromoDishes().size() == 1) {
                            MenuCategoryItem menuItem = RealmManager.getInstance().getMenuItem(promotions.getPromoDishes().get(0).getItem());
                            if (menuItem != null && getActivity() != null) {
                                if (TextUtils.isEmpty(menuItem.getSrc())) {
                                    String categoryImage = RealmManager.getInstance().getMenuCategoryImage(menuItem.getParentMenu());
                                    if (TextUtils.isEmpty(categoryImage)) {
                                        // Loading a transparent color still goes through Glide, so
                                        // the placeholder and error drawables fill the image view.
                                        Glide.with(getActivity())
                                                .load(android.R.color.transparent)
                                                .placeholder(R.drawable.no_image)
                                                .dontAnimate()
                                                .error(R.drawable.no_image)
                                                .into(image);
                                    } else {
                                        // Menu and category image paths are relative, so they are
                                        // prefixed with the server host before loading; the
                                        // promotion's own picture source is loaded as is.
                                        Glide.with(getActivity())
                                                .load("https://orders.example" + categoryImage)
                                                .placeholder(R.drawable.no_image)
                                                .dontAnimate()
                                                .error(R.drawable.no_image)
                                                .into(image);
                                    }
                                } else {
                                    Glide.with(getActivity())
                                            .load("https://orders.example" + menuItem.getSrc())
                                            .placeholder(R.drawable.no_image)
                                            .dontAnimate()
                                            .error(R.drawable.no_image)
                                            .into(image);
                                }
                            }
                        }
                    }
                }

            } else {
                buttonFooter.setVisibility(View.GONE);
                view_for_multi.setVisibility(View.GONE);
                view_for_single.setVisibility(View.VISIBLE);
                container_single.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                if (!Utils.isEmpty(promotions.getPictures()) && getActivity() != null) {
                    view_for_single.setVisibility(View.VISIBLE);
                    container_single.setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(promotions.getPictures().get(0).getSrc())
                            .placeholder(R.drawable.no_image)
                            .dontAnimate()
                            .error(R.drawable.no_image)
                            .into(image);
                }
            }
        }
    }

    /**
     * Clears the container first, because conditionsCheck calls this on every check and the rows
     * would otherwise pile up. Dishes that are missing from the menu are skipped, but the loop
     * index still counts them, so position_avaliable refers to the position in getPromoDishes
     * rather than to the row's position among the container's children.
     */
    void initMultiActions() {
        container.removeAllViews();
        Promotion promotionEntity = RealmManager.getInstance().getPromotion(promotionId);

        if (promotionEntity != null)
            for (int i = 0; i < promotionEntity.getPromoDishes().size(); i++) {
                MenuCategoryItem item = RealmManager.getInstance().getMenuItem(promotionEntity.getPromoDishes().get(i).getItem());
                if (item != null) {
                    View multi_dish = LayoutInflater.from(getActivity()).inflate(R.layout.action_dish_layout, null, false);
                    TextView dish_title = (TextView) multi_dish.findViewById(R.id.dish_title);
                    ImageView dish_image = (ImageView) multi_dish.findViewById(R.id.dish_image);
                    TextView no_action = (TextView) multi_dish.findViewById(R.id.no_action);
                    View checked = multi_dish.findViewById(R.id.checked);
                    dish_title.setText(item.getName());
                    // The font is only applied while attached, because Utils.getFont needs an
                    // activity context.
                    if (getActivity() != null)
                        dish_title.setTypeface(Utils.getFont(getActivity(), R.font.roboto_light));
                    checked.setVisibility(View.GONE);
                    dish_title.setTextColor(getContext().getResources().getColor(android.R.color.black));
                    // The checkmark and highlighted title appear only when the basket's current
                    // promotion is this one and its selected dishes include this menu item.
                    BasketPromotionModel basketPromotion = BasketModel.getInstance().getPromotion();
                    if (basketPromotion != null) {
                        if (promotionEntity.getId() == basketPromotion.getPromotionId()) {
                            for (BasketProductModel product : basketPromotion.getSelectedDishes()) {
                                if (product.getMenuItemId() == item.getId()) {
                                    checked.setVisibility(View.VISIBLE);
                                    dish_title.setTextColor(getContext().getResources().getColor(R.color.action_dish_title));
                                    break;
                                }
                            }
                        }
                    }

                    no_action.setVisibility(position_avaliable == i ? View.VISIBLE : View.GONE);
                    // Copied into a final local so the anonymous click listener can capture it.
                    int finalI = i;
                    // If the promotion is available, the tap selects this dish and clears any
                    // label. If not, the tap marks this row, and conditionsCheck rebuilds the list
                    // so that only this row shows its no_action label.
                    multi_dish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.isAvailable(promotionEntity, Utils.CheckAvailabilityLocation.ALL)) {
                                position_avaliable = -1;
                                selectDishFromMultiList(item.getId());
                                conditionsCheck();
                            } else {
                                position_avaliable = finalI;
                                conditionsCheck();
                            }
                        }
                    });
                    Glide.with(getContext())
                            .load("https://orders.example" + item.getSrc())
                            .placeholder(R.drawable.no_image)
                            .dontAnimate()
                            .error(R.drawable.no_image)
                            .into(dish_image);
                    container.addView(multi_dish);
                }
            }

    }

    /**
     * Picks the first PromotionPrice whose item equals the tapped menu id; if none matches, the
     * list passed to addPromotion is empty. When the basket already holds a promotion, the
     * replacement waits for the user to confirm and then shows a changed dialog whose OK calls
     * close. Otherwise the dish is added at once, with no dialog.
     */
    private void selectDishFromMultiList(int id) {
        Promotion promotion = RealmManager.getInstance().getPromotion(promotionId);
        List<PromotionPrice> selectedDishes = new ArrayList<>();
        if (promotion != null && getActivity() != null) {
            for (PromotionPrice price : promotion.getPromoDishes()) {
                // price.getItem() is compared with equals against the boxed id, so the null check
                // is needed before the call.
                if (price.getItem() != null && price.getItem().equals(id)) {
                    selectedDishes.add(price);
                    break;
                }
            }
            if (BasketModel.getInstance().getPromotion() != null) {
                Utils.showChangePromotionDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BasketModel.getInstance().addPromotion(getActivity(), promotion.getId(), selectedDishes);
                        Utils.showPromotionChangedDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                close();
                            }
                        });
                    }
                });
            } else {
                BasketModel.getInstance().addPromotion(getActivity(), promotion.getId(), selectedDishes);
            }
            // Runs right away, even while the confirm dialog is still open, so in the replace case
            // the basket activity is notified before the change happens.
            if (getActivity() instanceof ActivityBasket) {
                ((ActivityBasket) getActivity()).notifyChanged();
            }
        }
    }

    /**
     * Opens the image dialog, passing promotionId under the key "promotion" as a Serializable
     * argument.
     */
    @Click
    void image() {
        DialogMultipleImage_ dialog = new DialogMultipleImage_();
        dialog.setStyle(DialogMultipleImage_.STYLE_NO_TITLE, R.style.dialog_style_image);
        Bundle bundle = new Bundle();
        bundle.putSerializable("promotion", promotionId);
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Branches first on availability. For an available promotion, code-based bonuses ask for a
     * code once, and other bonuses require registration first. Once registered, or for promotions
     * without a bonus, the button toggles the promotion in the basket, confirming before it
     * replaces a different one. For an unavailable promotion the same code and registration steps
     * apply; otherwise the button leaves for the menu: it finishes ActivityBasket with RESULT_OK
     * or switches ActivityMain to the main page.
     */
    @Click({R.id.btn_conditions})
    void takePromotion() {
        Promotion promotionEntity = RealmManager.getInstance().getPromotion(promotionId);

        if (promotionEntity != null) {
            if (Utils.isAvailable(promotionEntity, Utils.CheckAvailabilityLocation.ALL)) {
                if (promotionEntity.getRegisterBonus()) {
                    if (promotionEntity.getPromocode()) {
                        // Settings.getActionUse becomes true once onPromoChecked has accepted a
                        // code for this promotion, after which only the already-used message is
                        // shown.
                        if (!Settings.getActionUse(String.valueOf(promotionEntity.getId()))) {
                            // Code-based bonuses always send unregistered users to SMS
                            // registration, whatever BuildConfig.SMS_REGISTRATION says.
                            if (!BuildConfig.REGISTRATION || TextUtils.isEmpty(Settings.getApiKey()) || Settings.isAnonymous()) {
                                ActivitySMSRegistration_
                                        .intent(getActivity())
                                        .promo(true)
                                        .startForResult(REQUEST_CODE_REGISTRATION);
                            } else {
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_for_dialog, null, false);
                                final EditText input = (EditText) view.findViewById(R.id.edit);
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(null);
                                builder.setMessage(R.string.enter_promo);
                                builder.setView(view);
                                builder.setNegativeButton(android.R.string.cancel, null);
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                                        Utils.showProgress(getActivity());
                                        // The code is trimmed before the check. The progress shown
                                        // here is hidden in onPromoChecked on every outcome.
                                        promoCheck(input.getText().toString().trim());
                                    }
                                });
                                builder.create().show();
                            }
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(null);
                            builder.setMessage(R.string.enter_promo_already);
                            builder.setCancelable(false);
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.create().show();
                        }
                    } else {
                        if (!BuildConfig.REGISTRATION || TextUtils.isEmpty(Settings.getApiKey()) || Settings.isAnonymous()) {
                            if (BuildConfig.SMS_REGISTRATION) {
                                ActivitySMSRegistration_
                                        .intent(getActivity())
                                        .promo(true)
                                        .startForResult(REQUEST_CODE_REGISTRATION);
                            } else {
                                ActivityRegistration_
                                        .intent(getActivity())
                                        .promo(true)
                                        .startForResult(REQUEST_CODE_REGISTRATION);
                            }
                        } else {
                            if (getActivity() != null) {
                                // Removing happens without confirmation. Adding only asks for
                                // confirmation when a different promotion is already in the
                                // basket.
                                if (BasketModel.getInstance().hasPromotion(promotionEntity.getId())) {
                                    BasketModel.getInstance().removePromotion(promotionEntity.getId());
                                } else {

                                if (BasketModel.getInstance().getPromotion() != null) {
                                    Utils.showChangePromotionDialog(getActivity(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            BasketModel.getInstance().addPromotion(getActivity(), promotionEntity.getId());
                                            Utils.showPromotionChangedDialog(getActivity(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    close();
                                                }
                                            });
                                        }
                                    });

                                }
                                else {
                                    BasketModel.getInstance().addPromotion(getActivity(), promotionEntity.getId());
                                    Utils.showPromotionAddedDialog(getActivity(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            close();
                                        }
                                    });

                                }
                                }
                            }
                        }
                    }
                } else {
                    if (getActivity() != null) {
                        if (BasketModel.getInstance().hasPromotion(promotionEntity.getId())) {
                            BasketModel.getInstance().removePromotion(promotionEntity.getId());
                        } else {
                            if (BasketModel.getInstance().getPromotion() != null) {
                                Utils.showChangePromotionDialog(getActivity(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BasketModel.getInstance().addPromotion(getActivity(), promotionEntity.getId());
                                        Utils.showPromotionChangedDialog(getActivity(), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                close();
                                            }
                                        });
                                    }
                                });
                            }
                            else {
                                BasketModel.getInstance().addPromotion(getActivity(), promotionEntity.getId());
                                Utils.showPromotionAddedDialog(getActivity(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        close();
                                    }
                                });
                            }
                        }
                    }
                }

            } else {
                if (promotionEntity.getRegisterBonus()) {
                    if (promotionEntity.getPromocode()) {
                        if (!Settings.getActionUse(String.valueOf(promotionEntity.getId()))) {
                            if (!BuildConfig.REGISTRATION || TextUtils.isEmpty(Settings.getApiKey()) || Settings.isAnonymous()) {
                                ActivitySMSRegistration_
                                        .intent(getActivity())
                                        .promo(true)
                                        .startForResult(REQUEST_CODE_REGISTRATION);
                            } else {
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_for_dialog, null, false);
                                final EditText inputPromo = (EditText) view.findViewById(R.id.edit);
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(null);
                                builder.setMessage(R.string.enter_promo);
                                builder.setView(view);
                                builder.setNegativeButton(android.R.string.cancel, null);
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                                        Utils.showProgress(getActivity());
                                        promoCheck(inputPromo.getText().toString().trim());
                                    }
                                });
                                builder.create().show();
                            }
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(null);
                            builder.setMessage(R.string.enter_promo_already);
                            builder.setCancelable(false);
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.create().show();
                        }
                    } else {

                        if (!BuildConfig.REGISTRATION || TextUtils.isEmpty(Settings.getApiKey()) || Settings.isAnonymous()) {
                            if (BuildConfig.SMS_REGISTRATION) {
                                ActivitySMSRegistration_
                                        .intent(getActivity())
                                        .promo(true)
                                        .startForResult(REQUEST_CODE_REGISTRATION);
                            } else {
                                ActivityRegistration_
                                        .intent(getActivity())
                                        .promo(true)
                                        .startForResult(REQUEST_CODE_REGISTRATION);
                            }
                        } else {
                            if (getActivity() instanceof ActivityBasket) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                                ActivityMain_.intent(this);
                            }
                        }
                    }
                } else {
                    if (getActivity() instanceof ActivityBasket) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        ActivityMain_.intent(this);
                    } else if (getActivity() instanceof ActivityMain) {
                        // Inside ActivityMain the switch to the main page happens only when the
                        // slides fragment is current; otherwise nothing happens.
                        if (((ActivityMain) getActivity()).getCurrentFragment() instanceof FragmentActionSlides) {
                            ((ActivityMain) getActivity()).switchFragment(FragmentMainPage_.builder().build(), true);
                        }
                    } else {
                        // This branch is reached only from a host that is neither ActivityBasket
                        // nor ActivityMain, and it opens a registration screen.
                        if (BuildConfig.SMS_REGISTRATION) {
                            ActivitySMSRegistration_
                                    .intent(getActivity())
                                    .promo(true)
                                    .startForResult(REQUEST_CODE_REGISTRATION);
                        } else {
                            ActivityRegistration_
                                    .intent(getActivity())
                                    .promo(true)
                                    .startForResult(REQUEST_CODE_REGISTRATION);
                        }
                    }
                }
            }
        }

        // Runs after every path through the branches above, including those that only opened a
        // dialog or another screen, so neither call can assume that the basket changed.
        if (getActivity() instanceof ActivityBasket)
            ((ActivityBasket_) getActivity()).notifyChanged();
        Utils.basketItemAdd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the server request on a background thread through AndroidAnnotations and passes the
     * result, null on failure, to onPromoChecked on the UI thread.
     */
    @Background
    void promoCheck(String code) {
        CheckPromocode promocode = RequestManager.getInstance().checkPromocode(code, promotionId);
        onPromoChecked(promocode, code);
    }

    /**
     * Hides the progress before anything else. On success it records the promotion as used so that
     * it cannot be entered again. A rejection shows an error only for the two known reasons; other
     * reasons close silently.
     */
    @UiThread
    void onPromoChecked(CheckPromocode promocode, String code) {
        Utils.hideProgress();
        if (promocode != null) {
            if (promocode.success) {
                Settings.setActionUse(String.valueOf(promotionId));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(null);
                builder.setMessage(R.string.enter_promo_success);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            } else {
                // A null reason is mapped to an empty string, because a switch on a null String
                // throws NullPointerException.
                switch (promocode.reason != null ? promocode.reason : "") {
                    case "PROMO_CODE_USED_ALREADY":
                    case "WRONG_PROMO_CODE":
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(null);
                        builder.setMessage(R.string.enter_promo_error);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create().show();
                        break;
                }
            }
        } else {
            // Only the negative button of the retry dialog retries: it shows the progress again
            // and resubmits the same trimmed code, so one failure can repeat any number of times.
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == AlertDialog.BUTTON_NEGATIVE) {
                        Utils.showProgress(getActivity());
                        promoCheck(code);
                    }
                }
            });
        }
    }

}
