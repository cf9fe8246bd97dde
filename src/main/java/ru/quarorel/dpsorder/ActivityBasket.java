/*
 * Shows the shopping basket screen. It lists basket products from the shared BasketModel
 * singleton, adds a footer of extra dishes that can be added with one tap, shows a horizontal
 * promotion picker, and offers a continue button that leads to the delivery screen. Views are
 * bound by AndroidAnnotations, and initActivity runs once binding is done. onResume registers four
 * broadcast receivers that refresh the list, show or hide the discount line and reload promotions,
 * and onPause unregisters the same four, so the two lists must be changed together. Promotions are
 * fetched on a background thread in loadActions and applied on the UI thread in onActionsLoad.
 * When the delivery screen returns with an empty basket, the activity finishes with RESULT_OK.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.BasketAdapter;
import ru.quarorel.dpsorder.adapters.PromoAdapter;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides;
import ru.quarorel.dpsorder.fragments.FragmentBrandMenu;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketProductModel;
import ru.quarorel.dpsorder.model.BasketPromotionModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.activity_basket)
public class ActivityBasket extends BaseDPSOrderActivity {

    /**
     * Holds the basket rows through basketAdapter, plus a non-selectable footer of additional
     * dishes added in initActivity.
     */
    @ViewById
    ListView list;

    /**
     * The ListView shows this view in place of the rows while the adapter is empty.
     */
    @ViewById
    View empty;

    @ViewById
    View next;

    /**
     * Used as the discount line. initActivity hides it, showDiscount fills and shows it, and
     * hideDiscount hides it again.
     */
    @ViewById
    TextView conditions;

    /**
     * Labelled with the continue string in initActivity. showButtonContinue sets its visibility
     * from whether the basket had products when the screen was built.
     */
    @ViewById(R.id.btn_conditions)
    Button buttonApply;

    @ViewById(R.id.button_footer)
    View buttonFooter;

    @ViewById
    View menuLayout;

    /**
     * Horizontal promotion picker. Its adapter is set in onActionsLoad and detached in onStop.
     */
    @ViewById(R.id.recycle_picker)
    RecyclerView recycle_picker;

    /**
     * Its height is set to the footer button's height after the discount line appears.
     */
    @ViewById(R.id.scroll_space_compensation)
    View scrollSpaceCompensation;

    /**
     * Promotions last returned by RequestManager. It stays null until the first successful
     * onActionsLoad, and the scroll listener only updates its positions while this is non-empty.
     */
    List<Promotion> actions;
    /**
     * Separate copy of actions given to PromoAdapter, so the adapter's list is a different object
     * from actions.
     */
    List<Promotion> actionsForUse;

    BasketAdapter basketAdapter;
    /**
     * The fragment most recently passed to switchFragment. onBackPressed inspects it.
     */
    Fragment mFragment;
    /**
     * Stays null until onPrepareOptionsMenu runs, which is why checkClearBasketIconNecessity
     * checks for null.
     */
    MenuItem clearBasket = null;

    private PromoAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Matched in onActivityResult to know that the delivery screen has returned.
     */
    int REQUEST_CODE_DELIVERY = 1;

    @ViewById(R.id.app_bar)
    AppBarLayout appBarLayout;

    public Fragment getCurrentFragment() {
        return mFragment;
    }

    /**
     * Removes every unit of the product at the adapter position from the basket. If the product is
     * a promotion dish, it also drops each basket promotion whose id matches a promotion that
     * Realm links to that dish, then asks BasketModel to recheck which promotions still apply. Any
     * exception is printed and sent to trackError rather than rethrown.
     */
    public void removeItem(final int position) {
        try {
            final BasketProductModel basketProductModel = basketAdapter.getItem(position);

            if (basketProductModel != null) {
                BasketModel.getInstance().removeProductFully(basketProductModel);
                basketAdapter.notifyDataSetChanged();

                if (basketProductModel.isPromotion()) {
                    List<Promotion> promotionList = RealmManager.getInstance().getPromotionsByItsDish(basketProductModel.getMenuItemId());
                    for (Promotion item : promotionList) {
                        for (BasketPromotionModel itemPromo : BasketModel.getInstance().getPromotions()) {
                            // Matches by id because the Realm promotion and the basket promotion
                            // model are different types.
                            if (item.getId() == itemPromo.getPromotionId())
                                BasketModel.getInstance().removePromotion(itemPromo);
                        }
                    }

                }
                // Runs after the linked promotions are dropped, so availability is judged on the
                // reduced basket.
                BasketModel.getInstance().checkPromotionAvailability();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            trackError(e.getLocalizedMessage());
        }
    }

    /**
     * Runs once the views are bound. It sets up the up arrow, builds the footer of additional
     * dishes, attaches the adapter filled with the current products, and installs the scroll
     * listener.
     */
    @AfterViews
    void initActivity() {
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        BasketModel.getInstance().refreshTexts();
        buttonApply.setText(R.string.cont);
        conditions.setVisibility(View.GONE);

        // The footer wrapper is inflated without a parent and starts GONE. It becomes visible only
        // when the loop adds at least one dish, so an empty list of additional dishes leaves no
        // visible footer.
        View headerInflater = LayoutInflater.from(this).inflate(R.layout.dont_forget_window,null,false);
        LinearLayout container = (LinearLayout) headerInflater.findViewById(R.id.dont_forget_layout);
        List<MenuCategoryItem> menuCategoryItems = RealmManager.getInstance().getAdditionalDishes();
        headerInflater.setVisibility(View.GONE);

        for(final MenuCategoryItem item:menuCategoryItems) {
            View newView = LayoutInflater.from(this).inflate(R.layout.dont_forget_item,null,false);
            final LinearLayout mainLayout = (LinearLayout) newView.findViewById(R.id.mainLayoutAdditionalItem);
            final ImageView mImvInfoThumb = (ImageView) newView.findViewById(R.id.image);
            final TextView mTxvInfoName = (TextView) newView.findViewById(R.id.name);
            final TextView mTxvInfoPrice = (TextView) newView.findViewById(R.id.pizzaPriceRuble);
            newView.findViewById(R.id.add_button);

            // Dishes with an empty image source show the no_image drawable. Other dishes are
            // loaded by Glide from the server host joined with getSrc(), with no_image shown while
            // loading and on error.
            if (TextUtils.isEmpty(item.getSrc())) {
               Glide.with(ActivityBasket.this).load(R.drawable.no_image).placeholder(R.drawable.no_image).error(R.drawable.no_image).centerCrop().dontAnimate().into(mImvInfoThumb);
            } else {
                Glide.with(ActivityBasket.this).load("https://shop.example"+item.getSrc()).placeholder(R.drawable.no_image).error(R.drawable.no_image).centerCrop().dontAnimate().into(mImvInfoThumb);
            }

            mTxvInfoName.setText(item.getName());

            Double dishPrice = item.getPrice();

            // With a null price, the price text keeps whatever the layout gives it.
            if (dishPrice != null) {
                mTxvInfoPrice.setText(String.valueOf(Utils.doubleToFormattedString(dishPrice)));
            }

            // A tap adds the dish only when Realm has a default option for it. If the basket holds
            // fewer units than the dish's minimum order, the difference is added so the total
            // reaches the minimum; otherwise one unit is added. Example: with minOrder 3 and 1
            // unit in the basket, 2 are added; with 3 already there, 1 is added.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(RealmManager.getInstance().getMenuItemDefaultOptionByDish(item.getId())!=null) {
                        BasketProductModel basketProductModel = new BasketProductModel(item.getId());
                        int productCount = BasketModel.getInstance().getProductCount(basketProductModel);
                        if (productCount<item.getMinOrder()){
                            basketProductModel.setCount(item.getMinOrder()-productCount);
                        }
                        else basketProductModel.setCount(1);
                        BasketModel.getInstance().addProduct(basketProductModel);
                        basketAdapter.notifyDataSetChanged();
                    }
                }
            });
            container.addView(newView);
            headerInflater.setVisibility(View.VISIBLE);
        }

        // Passing false for isSelectable keeps the ListView from treating the footer as a
        // selectable row. The dish layouts inside it still handle their own clicks.
        list.addFooterView(headerInflater,null,false);

        list.setEmptyView(empty);
        basketAdapter = new BasketAdapter(this);
        list.setAdapter(basketAdapter);
        // Fills the adapter with the basket's products as they stand at creation time.
        basketAdapter.addAll(BasketModel.getInstance().getProducts());

        // basketAdapter.getCount counts only products, not the footer, so the button is hidden
        // when the basket starts empty.
        showButtonContinue(basketAdapter.getCount() != 0);

        // Tracks the first visible row. When scrolling stops after moving forward,
        // mLastFirstVisibleItem catches up to the current row; after scrolling back, it drops to
        // the current row at once.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int mLastFirstVisibleItem;
            private int mCurrentFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!Utils.isEmpty(actions)) {
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mLastFirstVisibleItem < mCurrentFirstVisibleItem) {
                            mLastFirstVisibleItem = mCurrentFirstVisibleItem;
                        }
                    }
                    if (mLastFirstVisibleItem > mCurrentFirstVisibleItem) {
                        mLastFirstVisibleItem = mCurrentFirstVisibleItem;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mCurrentFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    public void showButtonContinue(boolean visibility) {
        buttonApply.setVisibility(visibility?View.VISIBLE:View.GONE);
    }

    /**
     * checkPizzaHalf returns null when the order is acceptable, and then the delivery screen
     * opens. Otherwise its message is shown in a dialog that cannot be cancelled and has only OK,
     * so the user stays on the basket.
     */
    @Click(R.id.next)
    void onNextClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FLOATING_ACTION_BUTTON_CLICK);
        if (BasketModel.getInstance().checkPizzaHalf()==null)
            goToDelivery();
        else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityBasket.this);
            dialog.setTitle(null);
            dialog.setMessage(BasketModel.getInstance().checkPizzaHalf());
            dialog.setCancelable(false);
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                }
            });
            dialog.create().show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ORDER_HALF_ERROR_DIALOG);
        }
    }

    /**
     * Started for a result, so onActivityResult can close the basket after delivery.
     */
    private void goToDelivery() {
        ActivityDelivery_.intent(ActivityBasket.this).startForResult(REQUEST_CODE_DELIVERY);
    }

    @UiThread
    void showProgress() {
        Utils.showProgress(this);
    }

    /**
     * A broadcast without the EXTRA_DISCOUNT string hides the discount line; one with the string
     * shows it.
     */
    BroadcastReceiver showDiscountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String discount = intent.getStringExtra("EXTRA_DISCOUNT");
            if (discount == null) {
                hideDiscount();
            } else {
                showDiscount(discount);
            }
        }
    };

    BroadcastReceiver broadcastReceiverPromo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                loadActions();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    BroadcastReceiver hideDiscountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideDiscount();
        }
    };

    /**
     * Receivers live only between resume and pause. notifyChanged redraws the list to pick up
     * basket changes made while the screen was paused. Promotions are reloaded on every resume
     * only when the NEW_ACTIONS build flag is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(basketChanged, new IntentFilter("ru.quarorel.dpsorder.berezkagroup.BASKET_ITEM_ADD"));
        registerReceiver(showDiscountReceiver, new IntentFilter("ru.quarorel.dpsorder.berezkagroup.BASKET_SHOW_DISCOUNT"));
        registerReceiver(broadcastReceiverPromo, new IntentFilter("ru.quarorel.dpsorder.berezkagroup.PROMOTIONS_RELOAD"));
        registerReceiver(hideDiscountReceiver, new IntentFilter("ru.quarorel.dpsorder.berezkagroup.BASKET_HIDE_DISCOUNT"));
        notifyChanged();
        trackPage(AnalyticsPages.CART_PAGE);
        if (BuildConfig.NEW_ACTIONS){
            loadActions();
        }
    }
    BroadcastReceiver basketChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyChanged();
        }
    };

    public void notifyChanged() {
        basketAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the basket menu item and its text view to BasketModel so refreshTexts can update them.
     * It then shows the clear icon only for a non-empty basket. Returning false from the click
     * listener leaves the item unconsumed, so normal menu handling still runs after the dialog
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(ru.quarorel.dpsorder.R.id.card).setVisible(true);
        BasketModel.getInstance().addBasketText((TextView) menu.findItem(ru.quarorel.dpsorder.R.id.card).getActionView().findViewById(ru.quarorel.dpsorder.R.id.card_menu));
        BasketModel.getInstance().addBasketMenu(menu.findItem(ru.quarorel.dpsorder.R.id.card));
        BasketModel.getInstance().refreshTexts();
        clearBasket = menu.findItem(R.id.clearBasket);
        checkClearBasketIconNecessity();
        clearBasket.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showClearBasketDialog(clearBasket);
                return false;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Both menus must be inflated here, because onPrepareOptionsMenu looks up both the card item
     * and the clearBasket item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basket, menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void checkClearBasketIconNecessity() {
        if (clearBasket != null) {
            clearBasket.setVisible(!BasketModel.getInstance().isEmpty());
        }
    }

    /**
     * Dismisses other dialogs through Utils first. Choosing yes tracks the cancelled purchase,
     * clears the basket, hides the clear icon and redraws the list; choosing no only tracks the
     * click. Exceptions while building or showing the dialog are ignored.
     */
    private void showClearBasketDialog(MenuItem id) {
        Utils.dismissDialogs();
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityBasket.this);
            dialog.setTitle(null);
            dialog.setMessage(R.string.clear_basket_dialog);
            dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.DELETE_ALL_ITEMS_CLICK);
                    trackPurchaseCancel();
                    BasketModel.getInstance().clearBasket();
                    checkClearBasketIconNecessity();
                    notifyChanged();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEGATIVE_CLICK);
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * The up arrow closes the basket without setting a result.
     */
    @OptionsItem(android.R.id.home)
    void home() {
        finish();

    }

    /**
     * Fetches app settings on a background thread and then hands them to onActionsLoad, which runs
     * on the UI thread.
     */
    @Background
    void loadActions() {
        AppSettings appSettings = RequestManager.getInstance().getAppSettings();
        onActionsLoad(appSettings);
    }

    /**
     * Hides progress before the null check, so the indicator is hidden even when no promotions are
     * saved. A null list keeps the previous picker contents. Each load creates a new layout
     * manager and adapter for the picker.
     */
    @UiThread
    void onActionsLoad(AppSettings appSettings) {
        final List<Promotion> mSavedActionsForBasket = RequestManager.getInstance().getSavedActionsForBasket();
        Utils.hideProgress();
        if (mSavedActionsForBasket == null) {
            return;
        }

        try {
            actions = mSavedActionsForBasket;
            actionsForUse = new ArrayList<>(actions);
            mLayoutManager = new LinearLayoutManagerWithSmoothScroller(getApplicationContext());
            recycle_picker.setLayoutManager(mLayoutManager);
            mAdapter = new PromoAdapter(this, actionsForUse);
            recycle_picker.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the action bar title to the brand name for the brand menu fragment. It then adds the
     * fragment on top of the basket container, not replacing it, and pushes it on the back stack
     * under its simple class name, so Back removes it. Only FragmentActionSlides also allows
     * reordering. An IllegalStateException, such as a commit after state is saved, is printed.
     */
    public void switchFragment(final Fragment fragment) {
        try {
            Brand brand = Settings.getBrand();

            if (fragment instanceof FragmentBrandMenu && brand != null && getSupportActionBar() != null)
                getSupportActionBar().setTitle(brand.name);

            if (fragment instanceof FragmentActionSlides){
                mFragment = fragment;
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ft.setReorderingAllowed(true);
                ft.add(R.id.frame_basket_container, fragment);
                ft.addToBackStack(fragment.getClass().getSimpleName());
                ft.commit();
            }
            else {
                mFragment = fragment;
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ft.add(R.id.frame_basket_container, fragment);
                ft.addToBackStack(String.valueOf(((Object) fragment).getClass().getSimpleName()));
                ft.commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the slides page indicator before super handles Back and pops the fragment.
     */
    @Override
    public void onBackPressed() {
        if (mFragment!=null && mFragment instanceof FragmentActionSlides) {
            if (((FragmentActionSlides) mFragment).getCirclePageIndicator() != null) {
                ((FragmentActionSlides) mFragment).getCirclePageIndicator().setVisibility(View.GONE);
            }
        }
        super.onBackPressed();
    }

    /**
     * When the delivery screen returns and the basket is null or empty, the basket closes with
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_DELIVERY == requestCode) {
            if (BasketModel.getInstance().getProducts() == null || BasketModel.getInstance().getProducts().isEmpty()) {
                setResult(RESULT_OK);
                finish();

            }
        }

    }

    /**
     * Unregisters exactly the four receivers registered in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(basketChanged);
        unregisterReceiver(showDiscountReceiver);
        unregisterReceiver(broadcastReceiverPromo);
        unregisterReceiver(hideDiscountReceiver);
    }

    /**
     * Detaches the promotion adapter. The picker stays empty until onActionsLoad sets a new
     * adapter.
     */
    @Override
    protected void onStop() {
        super.onStop();
        recycle_picker.setAdapter(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts the value into the basket_discount string; for example "10" is inserted where that
     * string places it. The line is shown in bold at 18sp.
     */
    public void showDiscount(String discountVal) {
        conditions.setTextSize(18);
        conditions.setText(getString(R.string.basket_discount, discountVal));
        conditions.setTypeface(null, Typeface.BOLD);
        conditions.setVisibility(View.VISIBLE);

        final ViewTreeObserver vto = buttonFooter.getViewTreeObserver();

        // once laid out, reserve space matching the footer height
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = scrollSpaceCompensation.getLayoutParams();
                params.height = buttonFooter.getHeight();
                scrollSpaceCompensation.setLayoutParams(params);

                // Removing the listener makes the resize happen once for each showDiscount call
                // instead of on every layout pass.
                vto.removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Only hides the text. The compensation space keeps the height showDiscount gave it.
     */
    public void hideDiscount() {
        conditions.setVisibility(View.GONE);
    }

    /**
     * Horizontal by default. smoothScrollToPosition uses a scroller that brings the target item to
     * the start edge of the picker.
     */
    public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

        public LinearLayoutManagerWithSmoothScroller(Context context) {
            super(context, LinearLayoutManager.HORIZONTAL, false);
        }

        public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class TopSnappedSmoothScroller extends LinearSmoothScroller {
            public TopSnappedSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Asks the outer layout manager which direction to scroll toward the target.
                return LinearLayoutManagerWithSmoothScroller.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // SNAP_TO_START aligns the target item's start with the list's start when the
                // smooth scroll ends.
                return SNAP_TO_START;
            }
        }
    }
}
