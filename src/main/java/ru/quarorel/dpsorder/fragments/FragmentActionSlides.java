/*
 * Shows saved promotions as a looping, swipeable pager of FragmentActionNew_ pages with page dots,
 * closable by a drag from the top edge. onActionsLoad builds mFragments as the action list with
 * the last action prepended and the first appended, then installs two adapters over that shared
 * list: one for main_pager and one, skipping the duplicates, for a clone pager created in code
 * that feeds the CirclePageIndicator. When main_pager settles on a duplicate, the page listener
 * jumps to the matching real page and keeps the clone one index behind. onResume installs the
 * Slidr swipe and registers a reload receiver, and onPause unregisters it.
 */
package ru.quarorel.dpsorder.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrListener;
import com.r0adkll.slidr.model.SlidrPosition;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.SizeUtils;
import ru.quarorel.dpsorder.utils.Utils;

@EFragment(R.layout.fragment_action_slides)
public class FragmentActionSlides extends BaseDPSOrderFragment {

    @ViewById
    View main_container, main_actions;
    @ViewById
    CirclePageIndicator main_titles;
    @ViewById
    ViewPager main_pager;
    /**
     * Not part of the layout; it only tracks positions so the indicator can show the real actions
     * without the two wrap-around duplicates.
     */
    private ViewPager main_pager_clone;
    /**
     * Starting action index taken from the arguments; after loading, main_pager shows page
     * position + 1 because of the prepended duplicate.
     */
    @FragmentArg
    int position;
    /**
     * Shared by both adapters; for n actions it holds n + 2 pages laid out as last action, the n
     * actions in order, then first action.
     */
    List<Fragment> mFragments = new ArrayList<>();
    /**
     * Static, so it is shared by every instance, replaced on each onResume and cleared when the
     * view is destroyed.
     */
    static @Nullable
    SlidrInterface slidrInterface;

    /**
     * Null before the views are bound and after the view is destroyed.
     */
    @Nullable
    public CirclePageIndicator getCirclePageIndicator() {
        return main_titles;
    }

    /**
     * Any broadcast matching the filter set up in onResume rebuilds the pages; the receiver is
     * registered only between onResume and onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onActionsLoad();
        }
    };

    /**
     * Runs once the views are bound. The indicator's touch listener consumes every touch, so the
     * dots cannot change pages and only swipes on main_pager do. The onActionsLoad call at the end
     * builds the initial pages.
     */
    @AfterViews
    @SuppressLint("ClickableViewAccessibility")
    void initFragment() {
        Utils.hideProgress();
        if (getActivity() != null) {
            main_pager_clone = new ViewPager(getActivity());
            main_pager_clone.setClickable(false);
        }
        main_titles.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        main_pager.setCurrentItem(position);
        main_pager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                        // Adjustments run only once scrolling has settled, so jumps happen after
                        // the swipe animation. last is the index of the final real page: with 3
                        // actions there are 5 pages and last is 3. Settling on 0, the copy of the
                        // last action, jumps to 3 and the clone to 2; settling on 4, the copy of
                        // the first, jumps to 1 and the clone to 0; any other page moves the clone
                        // to current - 1. The jumps are unanimated so the swap does not show.
                        if (arg0 == ViewPager.SCROLL_STATE_IDLE && main_pager != null) {
                            int current = main_pager.getCurrentItem();
                            int last = main_pager.getAdapter().getCount() - 2;
                            // wrap around at the duplicated edge pages
                            if (current == 0) {
                                main_pager.setCurrentItem(last, false);
                                main_pager_clone.setCurrentItem(last-1, false);
                            } else if (current > last) {
                                main_pager.setCurrentItem(1, false);
                                main_pager_clone.setCurrentItem(0, false);
                            } else
                                main_pager_clone.setCurrentItem(current - 1, true);

                            // getItem returns the existing entry from mFragments rather than
                            // creating one. Swipe-to-close is locked while the shown page is
                            // scrolled away from its top and unlocked at the top, so a downward
                            // drag inside scrolled content is not taken as a close.
                            Fragment fragment = ((AppSectionsPagerAdapter) main_pager.getAdapter()).getItem(main_pager.getCurrentItem());
                            if (fragment instanceof FragmentActionNew) {
                                int i = ((FragmentActionNew) fragment).getScrollYAxis();
                                if (i == 0) {
                                    if (slidrInterface != null) slidrInterface.unlock();
                                } else {
                                    if (slidrInterface != null) slidrInterface.lock();
                                }
                            }

                        }
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageSelected(int arg0) {
                    }

                });
        onActionsLoad();

    }

    /**
     * Runs on every resume, so the swipe interface is rebuilt and the static reference replaced
     * each time. Both steps share one try block: if the Slidr setup throws, the receiver is not
     * registered and the exception is only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            View view = getView();
            // Skipped when there is no view or no content_container, which leaves slidrInterface
            // as it was. The configuration sets both scrim alphas to 0, so the content behind is
            // not dimmed, and the drag counts only from the top edge within a 32 dp touch area.
            if (view != null && view.findViewById(R.id.content_container) != null) {
                // Attaches a top-edge swipe-to-close to content_container, once per view, since
                // Slidr renames it. A completed slide hands control back through onClosePromotion.
                slidrInterface = Slidr.replace(
                        view.findViewById(R.id.content_container),
                        new SlidrConfig.Builder()
                                .position(SlidrPosition.TOP)
                                .scrimStartAlpha(0)
                                .scrimEndAlpha(0)
                                .velocityThreshold(10000)
                                .edge(true)
                                .edgeSize(Build.VERSION.SDK_INT >= 23 ? 1 : 0.15f) // The % of the screen that counts as the edge
                                .distanceThreshold(.25f) // Close distance
                                .touchSize(SizeUtils.dpToPx(getContext(), 32f)).listener(new SlidrListener() {
                                    // Only the closed event is acted on; the other slide events
                                    // are ignored.
                                    @Override
                                    public void onSlideStateChanged(int state) {
                                    }

                                    @Override
                                    public void onSlideChange(float percent) {
                                    }

                                    @Override
                                    public void onSlideClosed() {
                                        onClosePromotion();
                                    }

                                    @Override
                                    public void onSlideOpened() {

                                    }

                                }).build());
            }
            // Paired with the unregister in onPause, so the receiver is registered once per resume
            // and pause cycle.
            if (getActivity() != null) {
                getActivity().registerReceiver(broadcastReceiver, new IntentFilter("ru.quarorel.dpsorder.berezkagroup.LOAD_COMPLETED"));
            }

        } catch (Exception e) {
            Logger.w("DPSO", "onResume setup failed", e);
        }
    }

    /**
     * Clears the shared static so the page listener, which null-checks it, stops locking or
     * unlocking a Slidr bound to the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        slidrInterface = null;
    }

    /**
     * The subclass wraps this to run on the main thread and to drop the call once the view is
     * destroyed.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void onActionsLoad() {
        FragmentActivity activity = getActivity();
        List<Promotion> actions = new ArrayList<>();
        // Only ActivityMain and ActivityBasket supply actions; any other host, or an empty saved
        // list, returns early and leaves the current pages as they are.
        if (activity instanceof ActivityMain){
            actions = RequestManager.getInstance().getSavedActions();
        } else if (activity instanceof ActivityBasket){
            actions = RequestManager.getInstance().getSavedActionsForBasket();
        }
        if (actions.isEmpty()) return;
        mFragments.clear();
        for (int i = 0; i < actions.size(); i++) {
            main_pager.setCurrentItem(i);
            main_pager_clone.setCurrentItem(i);
        }

        // the last action is prepended and the first appended so the pager can loop
        mFragments
                .add(FragmentActionNew_
                        .builder()
                        .promotionId(actions.get(actions.size() - 1).getId())
                        .build());
        // Example with actions A, B and C: the list becomes C, A, B, C, A at indices 0 to 4.
        for (int i = 0; i < actions.size(); i++) {
            Promotion promotion = actions.get(i);
            mFragments
                    .add(FragmentActionNew_
                            .builder()
                            .promotionId(promotion.getId())
                            .build());

        }
        mFragments
                .add(FragmentActionNew_
                        .builder()
                        .promotionId(actions.get(0).getId())
                        .build());
        // The old adapters are told the data changed before they are replaced, because mFragments
        // was rebuilt under them.
        if (main_pager.getAdapter() != null) {
            main_pager.getAdapter().notifyDataSetChanged();
        }
        if (main_pager_clone.getAdapter() != null) {
            main_pager_clone.getAdapter().notifyDataSetChanged();
        }
        // Lets each pager keep up to n pages on either side of the current one instead of
        // recreating them.
        main_pager.setOffscreenPageLimit(actions.size());
        main_pager_clone.setOffscreenPageLimit(actions.size());
        // Fresh adapters are built on every load, and POSITION_NONE in both makes the pagers
        // discard their old pages.
        AppSectionsPagerAdapter mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());
        IndicatorPagerAdapter mIndicatorPagerAdapter = new IndicatorPagerAdapter();
        main_pager.setAdapter(mAppSectionsPagerAdapter);
        main_pager_clone.setAdapter(mIndicatorPagerAdapter);

        main_titles.setViewPager(main_pager_clone);
        main_titles.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        main_titles.setStrokeColor(getResources().getColor(android.R.color.transparent));
        main_titles.setPageColor(getResources().getColor(R.color.circle_indicators_inactive));
        main_titles.setFillColor(getResources().getColor(R.color.circle_indicators_active));
        // Moves to the real page for position: main_pager goes to position + 1 and the clone to
        // position, so position 0 shows page 1, the first action, with dot 0 active. ViewPager
        // clamps the index to the page count, so with 3 actions any position of 4 or more lands on
        // 4 and takes the else branch; both then go to 0, and the idle handler wraps main_pager to
        // the last real page.
        main_pager.setCurrentItem(position);
        if (main_pager.getCurrentItem() + 1 != mFragments.size()) {
            main_pager.setCurrentItem(main_pager.getCurrentItem() + 1, true);
            main_pager_clone.setCurrentItem(main_pager.getCurrentItem() - 1, true);
        } else {
            main_pager.setCurrentItem(0, true);
            main_pager_clone.setCurrentItem(0, true);
        }
    }

    /**
     * Runs when slide-to-close completes, and acts only in ActivityMain. Each FragmentMainPage or
     * FragmentActionList in the activity's fragment manager is in turn made the current fragment,
     * so if several exist the last one in the list ends up set; the right menu is unlocked only
     * for FragmentMainPage.
     */
    void onClosePromotion() {
        if (getActivity() instanceof ActivityMain) {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof FragmentMainPage || fragment instanceof FragmentActionList) {
                    ((ActivityMain) getActivity()).setCurrentFragment(fragment);
                    ((ActivityMain) getActivity()).setmFragment(fragment);
                    if (fragment instanceof FragmentMainPage) {
                        ((ActivityMain) getActivity()).unlockRightMenu();
                    }
                }
            }
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, as when
     * onResume failed before registering; the catch swallows it along with any other exception.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
            PositionManager.getInstance().stop();
        } catch (Exception ignored) {
        }
    }

    /**
     * Hands out the prebuilt fragments from mFragments rather than creating new pages.
     */
    private class AppSectionsPagerAdapter extends FragmentStatePagerAdapter {

        AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public @NonNull
        Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        /**
         * POSITION_NONE makes each notifyDataSetChanged drop and re-request every page, so a
         * rebuilt mFragments replaces what was shown.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Backs the clone pager for the indicator. Indices skip the leading duplicate, so index i maps
     * to mFragments entry i + 1 and the count is n; for example, 3 actions give 3 dots.
     */
    private class IndicatorPagerAdapter extends PagerAdapter {

        IndicatorPagerAdapter() {
        }

        public Fragment getItem(int i) {
            return mFragments.get(i + 1);
        }

        @Override
        public int getCount() {
            return mFragments.size() - 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return false;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

    }
}
