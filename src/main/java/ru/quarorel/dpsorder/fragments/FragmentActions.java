/*
 * Shows the list of saved events and can forward the user to a single news page. After the views
 * are bound, initFragment sets the bar title, fills the RecyclerView from RequestManager's saved
 * events and shows the empty-state text only when there are none. It then handles two redirects in
 * order: the promotion id from a push (actionToShow), looked up in the saved actions, and
 * promotionId, looked up in RealmManager and followed only when that promotion is an event. Each
 * redirect replaces this screen with FragmentNews_ through ActivityMain.
 */
package ru.quarorel.dpsorder.fragments;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.PromotionsAdapter;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.fragment_actions)
public class FragmentActions extends BaseDPSOrderFragment {

    /**
     * Nullable Integer: when no argument is given it stays null and is passed as is to
     * RealmManager.getPromotion.
     */
    @FragmentArg
    Integer promotionId;
    /**
     * Id of a promotion to open from a push; it defaults to 0, and any value of 0 or below skips
     * that lookup.
     */
    @FragmentArg
    int actionToShow;

    @ViewById
    RecyclerView list;
    @ViewById
    TextView text_no_actions;

    PromotionsAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // The build flag only picks which analytics page name this screen reports.
        if (BuildConfig.NEW_ACTIONS) {
            trackPage(AnalyticsPages.EVENT_LIST_PAGE);
        } else {
            trackPage(AnalyticsPages.ACTION_LIST_PAGE);
        }
    }

    @AfterViews
    void initFragment() {
        setHasOptionsMenu(true);
        initListViewActions();

        // Runs before the promotionId check, so with both arguments set, and the promotion an
        // event, switchFragment is called twice.
        if (actionToShow > 0) {
            showActionFromPush();
        }
        final Promotion promotion = RealmManager.getInstance().getPromotion(promotionId);
        if (promotion != null && promotion.isEvent()) {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            // The host must be an AppCompatActivity (and ActivityMain for switching), because both
            // casts are unchecked.
            final ActionBar bar = activity.getSupportActionBar();
            if (bar != null) bar.setTitle(R.string.side_menu_news);
            ((ActivityMain) getActivity()).switchFragment(FragmentNews_.builder().promotionId(promotion.getId()).build(), true);
        }
    }

    /**
     * Searches the saved actions, not the saved events shown in the list; an empty or missing
     * list, or no matching id, leaves the screen as it is.
     */
    private void showActionFromPush() {
        final List<Promotion> actionsList = RequestManager.getInstance().getSavedActions();
        if (!Utils.isEmpty(actionsList)) {
            final Promotion promotion = getPromotion(actionsList);
            if (promotion != null) {
                ((ActivityMain) getActivity()).switchFragment(FragmentNews_.builder().promotionId(promotion.getId()).build(), true);
            }
        }
    }

    /**
     * Linear scan that returns the first promotion whose id equals actionToShow, or null; for
     * example, ids [4, 9] with actionToShow 9 returns the second item.
     */
    private Promotion getPromotion(List<Promotion> actionsList) {
        for (Promotion action : actionsList) {
            if (action.getId() == actionToShow) return action;
        }
        return null;
    }

    public void initListViewActions() {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            bar.setTitle(R.string.side_menu_news);
        }

        // The empty-state text is always set and stays visible unless the saved events turn out
        // non-empty below.
        text_no_actions.setText(getString(R.string.no_events));

        List<Promotion> info = RequestManager.getInstance().getSavedEvents();

        if (!Utils.isEmpty(info)) {
            text_no_actions.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        // The adapter is built even for a null or empty list and receives this fragment as its
        // owner.
        adapter = new PromotionsAdapter(this, info);
        list.setAdapter(adapter);

        // Postpones the fragment's enter transition; nothing in this class starts it again.
        postponeEnterTransition();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Uses findItem's result directly, so the options menu must contain the card item.
        menu.findItem(R.id.card).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
