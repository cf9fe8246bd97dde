/*
 * Shows the menu as a list of items searched from local storage, with an optional horizontal
 * promotions strip above it in a collapsing app bar. The list is built by initListViewPizza, which
 * shows the progress view, fills or hides the promotions strip depending on a build flag, and then
 * calls loadData. That build happens in init when the host activity is already loaded, on the
 * first onResume after it loads, or when the load-completed broadcast arrives. Typing in the
 * search field restarts a delayed background task that records the query and rebuilds the list
 * through loadData. The global Settings.category decides both the favorites-only filter and where
 * the list scrolls.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.kodmap.library.kmrecyclerviewstickyheader.KmRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.MenuItemsAdapter;
import ru.quarorel.dpsorder.adapters.PromoAdapter;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.fragment_main_page)
public class FragmentMainPage extends BaseDPSOrderFragment {

    /**
     * Id shared by the delayed search task and the cancel call in searchTextChanged, so a new edit
     * drops the previous search while it is still pending.
     */
    private static final String MENU_SEARCH_ID = "menu_search";

    @ViewById
    KmRecyclerView list;

    @ViewById
    TextView empty;

    @ViewById
    LinearLayout empty_layout;

    @ViewById(R.id.recycle_picker)
    RecyclerView recycle_picker;

    @ViewById(R.id.app_bar)
    AppBarLayout appBar;

    @ViewById
    View progress;

    @ViewById
    EditText search;

    /**
     * Replaced by a new adapter on every loadData call and null until the first one.
     */
    private MenuItemsAdapter pizzaAdapter;
    /**
     * Created alongside the adapter in loadData; getCurrentMenuCategory treats null as no visible
     * row.
     */
    private LinearLayoutManager menuLayoutManager;
    /**
     * Keeps onResume from rebuilding the list on every resume once init or an earlier resume has
     * built it.
     */
    private boolean isMenuListLoaded = false;
    /**
     * Last query applied by runSearch; it is null before the first search, so the first text
     * change always starts a search.
     */
    private String currentSearchQuery = null;

    /**
     * Horizontal layout manager for the promotions strip whose smooth scrolls end with the target
     * item aligned to the start edge, rather than only brought into view.
     */
    public static class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

        LinearLayoutManagerWithSmoothScroller(@NonNull Context context) {
            super(context, LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(@NonNull RecyclerView recyclerView, @Nullable RecyclerView.State state, final int position) {
            RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class TopSnappedSmoothScroller extends LinearSmoothScroller {


            TopSnappedSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the outer manager so the scroller knows which direction the target
                // lies in.
                return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // Aligns the target's start edge with the strip's start once the horizontal scroll
                // finishes.
                return SNAP_TO_START;
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.MENU_PAGE);
        BasketModel.getInstance().refreshTexts();

        // The adapter exists only after a first loadData, so a resume before that skips the
        // redraw.
        if (pizzaAdapter != null) {
            pizzaAdapter.notifyDataSetChanged();
        }

        // Any registration error is swallowed, so a failure leaves the page without reload
        // broadcasts instead of crashing the resume.
        try {
            if (getActivity() != null) {
                getActivity().registerReceiver(broadcastReceiverMenu, new IntentFilter("ru.quarorel.dpsorder.berezkagroup.LOAD_COMPLETED"));
            }
        } catch (Exception err) {
        }

        try {
            if (getActivity() != null) {
                getActivity().registerReceiver(broadcastReceiverPromo, new IntentFilter("ru.quarorel.dpsorder.berezkagroup.PROMOTIONS_RELOAD"));
            }
        } catch (Exception err) {
        }

        // Acts only once the host activity reports its data loaded; before that the list stays in
        // the progress state set by init.
        if (getActivity() instanceof ActivityMain && ((ActivityMain) getActivity()).loaded) {
            if (BuildConfig.NEW_ACTIONS) {
                onActionsLoad();
            } else {
                hidePromotionLayout();
            }
            // init sets this flag when the activity had loaded at view creation. Otherwise
            // the list is built here on the first such resume and by the load-completed broadcast.
            if (!isMenuListLoaded) {
                isMenuListLoaded = true;
                initListViewPizza();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume; the catch absorbs the error thrown when a receiver is not registered,
        // for example after a failed registration.
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(broadcastReceiverMenu);
            }
        } catch (Exception err) {
        }

        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(broadcastReceiverPromo);
            }
        } catch (Exception err) {
        }
    }

    /**
     * Rebuilds the whole list, promotions strip included, whenever the load-completed action
     * arrives while the fragment is resumed.
     */
    private BroadcastReceiver broadcastReceiverMenu = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            try {
                initListViewPizza();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reloads only the promotions strip from the saved actions when the promotions-reload action
     * arrives.
     */
    private BroadcastReceiver broadcastReceiverPromo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            try {
                onActionsLoad();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @AfterViews
    public void init() {
        // The autofill setting exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            list.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        // Start in the loading state; loadData later swaps the progress view for the list or one
        // of the two empty views.
        progress.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        empty_layout.setVisibility(View.GONE);

        if (getActivity() instanceof ActivityMain && ((ActivityMain) getActivity()).loaded) {
            isMenuListLoaded = true;
            initListViewPizza();
        }

        // Pressing Done sends the field's text through the same change path as typing and closes
        // the keyboard; returning true consumes Done, while other actions return false and pass
        // on.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (getActivity() != null) {
                        searchTextChanged(new SpannableStringBuilder(v.getText()));
                        Utils.hideKeyboard(getActivity());
                    } else return false;
                    return true;
                }
                return false;
            }
        });
    }

    @AfterTextChange(R.id.search)
    void searchTextChanged(Editable s) {
        // Trimmed, so adding trailing spaces to "soup" gives the same query and starts no new
        // search.
        String newSearchQuery = s.toString().trim();
        if (currentSearchQuery == null || !currentSearchQuery.equals(newSearchQuery)) {
            // Cancelling before queueing means only the last edit within the delay runs: typing
            // "a", "ab", "abc" quickly leaves only the "abc" task.
            BackgroundExecutor.cancelAll(MENU_SEARCH_ID, false);
            runSearch(newSearchQuery);
        }
    }

    /**
     * Runs on a background thread after 300 ms and only records the query; loadData then runs on
     * the UI thread and reads the field text again instead of using this argument.
     */
    @Background(id = MENU_SEARCH_ID, delay = 300)
    void runSearch(@NonNull String query) {
        currentSearchQuery = query;
        loadData();
    }

    @Click(R.id.search_clear)
    void searchClear() {
        // Clearing the text goes through the text-change path, which reloads the full list when
        // the previous query was not empty.
        search.setText("");
    }

    /**
     * Posts to the UI thread a redraw of the adapter built by the last loadData.
     */
    @UiThread
    public void refresh() {
        pizzaAdapter.notifyDataSetChanged();
    }

    /**
     * Skipped once the view is destroyed, since the body touches the progress view and list.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    public void initListViewPizza() {
        progress.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);

        // The NEW_ACTIONS build flag chooses between filling the promotions strip and pinning it
        // with the app bar collapsed.
        if (BuildConfig.NEW_ACTIONS) {
            onActionsLoad();
        } else {
            hidePromotionLayout();
        }

        loadData();
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    public void goToCategory() {

        // Scrolls only for a regular category; in the favorites category loadData has already
        // filtered the list, so there is no section to jump to.
        if (Settings.category != null && (Settings.category.getFavorites() == null || !Settings.category.getFavorites())) {
            // Collapses the app bar, then places the category's row one header height below the
            // top so the header above it does not cover it.
            appBar.setExpanded(false);
            menuLayoutManager.scrollToPositionWithOffset(pizzaAdapter.getScrollPosition(Settings.category.getId()), (int) getResources().getDimension(R.dimen.menu_header_height));
        }
    }

    /**
     * Hides the keyboard on any press or drag over the layout or list; returning false leaves the
     * event to the views, so scrolling and clicks still work.
     */
    @Touch({R.id.main_layout, R.id.list})
    boolean main_layout(View view, MotionEvent event) {
        //hide keyboard
        if (getActivity() != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
            Utils.hideKeyboard(getActivity());
        }
        return false;
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void onActionsLoad() {
        // The strip's scroll flag is restored and the bar expanded before any data check, so the
        // strip area is shown even when no actions are saved yet.
        showPromotionLayout();

        List promo = RequestManager.getInstance().getSavedActions();

        // Called before the early returns, so it runs on every path.
        Utils.hideProgress();
        if (promo == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        try {
            ArrayList arrayList = new ArrayList<>(promo);
            LinearLayoutManagerWithSmoothScroller layoutManager =
                    new LinearLayoutManagerWithSmoothScroller(getContext());
            recycle_picker.setLayoutManager(layoutManager);
            PromoAdapter adapter = new PromoAdapter(this, arrayList);
            recycle_picker.setAdapter(adapter);

            if (getActivity() instanceof ActivityMain) {
                // A promotion position stored on the activity, with -1 meaning none, is opened
                // right after the strip is built.
                int position = ((ActivityMain) getActivity()).getPromoAction();
                if (position != -1) {
                    adapter.showPromotion(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.back_btn)
    void onBackClick() {
        if (getActivity() != null) ((ActivityMain) getActivity()).onBackMenu();
    }

    @NonNull
    public String getSearchQuery() {
        return search.getText().toString().trim();
    }

    /**
     * Queries local storage with the field's current text, chooses which of the list, the empty
     * text or the empty layout to show, builds a new adapter and layout manager, then scrolls to
     * the selected category and applies any pending cuisine selection.
     */
    @UiThread
    void loadData() {
        String query = getSearchQuery();
        List<MenuCategoryItem> menuCategoryItemList = RealmManager.getInstance().searchMenuItems(query);

        progress.setVisibility(View.GONE);

        // Returns after hiding progress but before creating the adapter, which needs the activity
        // as its context.
        if (getActivity() == null) {
            return;
        }

        pizzaAdapter = new MenuItemsAdapter(getActivity(), query);

        // In the favorites category the result is filtered in place to favorite items and an empty
        // result shows empty_layout; in other categories an empty result shows the empty text
        // instead.
        if (Settings.category != null && Settings.category.getFavorites() != null &&
                Settings.category.getFavorites()) {
            // Removal goes through the iterator because removing from the list directly inside the
            // loop would throw ConcurrentModificationException.
            for (Iterator<MenuCategoryItem> iterator = menuCategoryItemList.iterator(); iterator.hasNext(); ) {
                MenuCategoryItem item = iterator.next();
                if (!Settings.getIsFavorite(item.getId())) {
                    iterator.remove();
                }
            }

            if (Utils.isEmpty(menuCategoryItemList)) {
                list.setVisibility(View.GONE);
                empty_layout.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
            } else {
                list.setVisibility(View.VISIBLE);
                empty_layout.setVisibility(View.GONE);
                empty.setVisibility(View.GONE);
            }
        } else if (Utils.isEmpty(menuCategoryItemList)) {
            list.setVisibility(View.GONE);
            empty_layout.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
        }

        pizzaAdapter.buildItems(menuCategoryItemList);

        menuLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(menuLayoutManager);
        // Walks from last to first so each index still names an existing decoration as the count
        // shrinks, and repeated loads do not stack decorations.
        for (int i = list.getItemDecorationCount() - 1; i >= 0; i--) {
            list.removeItemDecorationAt(i);
        }
        list.setAdapter(pizzaAdapter);

        // Must follow setAdapter, since it scrolls the new layout manager to a position the new
        // adapter computes.
        goToCategory();

        if (getActivity() != null) {
            // A cuisine chosen elsewhere is applied once: the activity opens that category and the
            // id is cleared so later loads do not repeat it.
            Integer selectedCuisineId = ((ActivityMain) getActivity()).getSelectedCuisineId();
            if (selectedCuisineId != null) {
                ((ActivityMain) getActivity()).onItemClick(
                        RealmManager.getInstance().getMenuCategory(selectedCuisineId));
                ((ActivityMain) getActivity()).setSelectedCuisineId(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers again; when onPause already did so, the resulting exception
        // is swallowed.
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(broadcastReceiverMenu);
                getActivity().unregisterReceiver(broadcastReceiverPromo);
            }
        } catch (Exception ignored) {
        }

        try {
            PositionManager.getInstance().stop();

        } catch (Exception ignored) {
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    public void hidePromotionLayout() {
        // Clearing the scroll flags keeps the strip from scrolling with the list, and the app bar
        // is asked to collapse.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) recycle_picker.getLayoutParams();
        params.setScrollFlags(0);
        recycle_picker.setLayoutParams(params);
        appBar.setExpanded(false);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    public void showPromotionLayout() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) recycle_picker.getLayoutParams();
        // SCROLL_FLAG_SCROLL lets the strip scroll away as the list scrolls, and expanding the bar
        // shows it in full.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        recycle_picker.setLayoutParams(params);
        appBar.setExpanded(true);
    }

    /**
     * Returns the favorites category itself when it is selected; otherwise the category of the
     * first fully visible row, or null when no row is fully visible or no list has been built.
     */
    @Nullable
    public MenuCategory getCurrentMenuCategory() {
        if (Settings.category != null && Settings.category.getFavorites() != null &&
                Settings.category.getFavorites()) {
            return Settings.category;
        }

        int position = -1;
        if (menuLayoutManager != null) {
            position = menuLayoutManager.findFirstCompletelyVisibleItemPosition();
        }
        if (position == -1) return null;
        // The adapter maps a row position to the id of the category that row belongs to.
        return RealmManager.getInstance()
                .getMenuCategory(pizzaAdapter.getCurrentCategoryIdForItemAfter(position));
    }

}
