/*
 * Lists the saved promotions and can open one of them straight away. After the views are bound,
 * initFragment sets the title and fills the RecyclerView from RequestManager's saved actions. When
 * actionToShow is positive, it also schedules showActionFromPush, which finds that promotion's
 * index and switches ActivityMain to the slides fragment at that position. onResume reports the
 * page view and refreshes the basket texts.
 */
package ru.quarorel.dpsorder.fragments;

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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.PromotionsAdapter;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.fragment_actions)
public class FragmentActionList extends BaseDPSOrderFragment {

    /**
     * Promotion id to open on start; 0, the default when no argument is given, opens nothing.
     */
    @FragmentArg
    int actionToShow;

    @ViewById(R.id.list)
    RecyclerView list;

    @ViewById
    TextView text_no_actions;

    PromotionsAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.ACTION_LIST_PAGE);
        BasketModel.getInstance().refreshTexts();
    }

    @AfterViews
    void initFragment() {
        setHasOptionsMenu(true);

        initListViewActions();

        // Only ids above zero schedule the open, which runs 1000 ms later on the UI thread.
        if (actionToShow > 0) {
            showActionFromPush();
        }
    }

    @UiThread(delay = 1000)
    void showActionFromPush() {

        Integer position = getPosition();

        if (position != null) {

            ((ActivityMain) getActivity()).switchFragment(FragmentActionSlides_.builder().position(position).build(), true);

        }

    }

    private Integer getPosition() {

        // Linear search by id: with saved ids 5, 9 and 12 and actionToShow 9 the result is 1; no
        // match or an empty list gives null, and the slide switch is skipped.
        List<Promotion> result = null;
        result = RequestManager.getInstance().getSavedActions();

        if (!Utils.isEmpty(result)) {

            for(int i = 0; i < result.size(); i++) {

                if (result.get(i).getId() == actionToShow) {
                    return i;
                }

            }

        }

        return null;
    }

    public void initListViewActions() {

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.side_menu_actions);
        }
        text_no_actions.setText(getString(R.string.no_actions));

        List<Promotion> result = null;
        result = RequestManager.getInstance().getSavedActions();

        // The no-actions text stays visible for a null or empty list, and the adapter still
        // receives that same list.
        if (!Utils.isEmpty(result)) {
            text_no_actions.setVisibility(View.GONE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(linearLayoutManager);

        adapter = new PromotionsAdapter(this, result);
        list.setAdapter(adapter);

    }


}
