/*
 * Pages through the menu items that match searchText, one FragmentProductInfo_ per item, starting
 * on the item whose id equals the id extra. After the views are bound it loads a background image
 * and calls onDataLoad. onDataLoad fills fragmentList, attaches MyPagerAdapter and keeps the
 * action-bar title set to the current item's parent category name. onSlide jumps to another item
 * and records the page it came from, which onBackPressed returns to once before finishing; the
 * options menu shows a basket entry that opens ActivityBasket_.
 */
package ru.quarorel.dpsorder;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.dialogs.DialogImage_;
import ru.quarorel.dpsorder.fragments.FragmentProductInfo_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.utils.StoppedViewPager;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.activity_product_info)
public class ActivityProductInfo extends BaseDPSOrderActivity {

    @Extra
    Integer id;

    @ViewById
    StoppedViewPager pager;
    @ViewById
    ImageView image_back;

    /**
     * Shared by the adapter and getCurrentFragmentProductInfo; onDataLoad appends to it in the
     * order of the search result, so fragment indices are page indices.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Defaults to empty when no extra is given; onSlide repeats the same search to map an item id
     * to a page index.
     */
    @Extra
    String searchText = "";
    /**
     * Both use -1 for none: last_position is the page to return to on back, and move_position is
     * the page onSlide jumped to.
     */
    int last_position = -1;
    int move_position = -1;

    private boolean isImageShow = false;

    public boolean isImageShow() {
        return isImageShow;
    }

    public void setImageShow(boolean imageShow) {
        isImageShow = imageShow;
    }

    /*
     * Получение фрагмента,
     * который находится на Viewpager'e
     * */
    public Fragment getCurrentFragmentProductInfo(){

        if (pager != null && fragmentList != null) {
            int index = pager.getCurrentItem();
            // An index past the list, as before onDataLoad has filled it, yields null.
            if (index < fragmentList.size()) {
                return fragmentList.get(index);
            }
        }
        return null;
    }

    @AfterViews
    void initActivity(){

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // If Utils.isEmpty reports the search result as empty, the method returns before the
        // background image and pager are set up, leaving the pager without an adapter.
        if(Utils.isEmpty(RealmManager.getInstance().searchMenuItems(searchText)))
            return;

        Glide.with(this).load(R.drawable.product_info_background).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(image_back);
        onDataLoad(RealmManager.getInstance().searchMenuItems(searchText));
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.PRODUCT_INFO);
    }

    public void showImage(String url){

        DialogImage_ dialogImage = new DialogImage_();
        dialogImage.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // DialogImage_ receives the url under the "url" argument key and is shown with an empty
        // tag.
        dialogImage.setArguments(bundle);
        dialogImage.show(getSupportFragmentManager(), "");
    }

    @UiThread
    void onDataLoad(final List<MenuCategoryItem> menuCategoryItems){

        // Stays 0 when id is null or no item matches; if several items match, the last one wins.
        int start_position = 0;

        for (int i = 0; i < menuCategoryItems.size(); i++) {
            MenuCategoryItem menuCategoryItem = menuCategoryItems.get(i);

            fragmentList.add(FragmentProductInfo_.builder().id(menuCategoryItem.getId()).build());

            if(id != null && menuCategoryItem.getId() == id){
                start_position = i;
            }
        }

        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(mPagerAdapter);
        // Keeps one page on each side alive beside the current one.
        pager.setOffscreenPageLimit(1);
        pager.setCurrentItem(start_position);

        // With clipping off and a 50 px page margin, neighbouring pages can draw outside the
        // pager's padding.
        pager.setClipToPadding(false);
        pager.setClipChildren(false);
        pager.setPageMargin(50);

        // The title shows the parent category of the start item, looked up through RealmManager.
        if(getSupportActionBar() != null && start_position < menuCategoryItems.size())
            getSupportActionBar().setTitle(RealmManager.getInstance().getMenuCategoryName(menuCategoryItems.get(start_position).getParentMenu()));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // After an onSlide jump, moving one page away from the target clears the way back.
                // For example, if onSlide goes from page 2 to page 5, a later swipe to 4 or 6 sets
                // last_position to -1, so back then finishes instead of returning to 2.
                if(move_position == (position-1) || move_position == (position+1))
                    last_position = -1;

                if(getSupportActionBar() != null && position < menuCategoryItems.size())
                    getSupportActionBar().setTitle(RealmManager.getInstance().getMenuCategoryName(menuCategoryItems.get(position).getParentMenu()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // The pager gets setSwipeable(false) while it settles and setSwipeable(true) once
                // it is idle.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {

                    pager.setSwipeable(false);
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    pager.setSwipeable(true);
                }
            }
        });
    }

    public void onSlide(int id) {

        // The search is repeated so that the item id can be mapped to its page index.
        List<MenuCategoryItem> menuCategoryItems = RealmManager.getInstance().searchMenuItems(searchText);

        for (int i = 0; i < menuCategoryItems.size(); i++) {

            if(menuCategoryItems.get(i).getId() == id) {
                // The page shown before the jump becomes the back target; an id that matches no
                // item changes nothing.
                last_position = pager.getCurrentItem();
                move_position = i;
                pager.setCurrentItem(i);
            }
        }
    }

    @OptionsItem(android.R.id.home)
    void home(){
        onBackPressed();
    }

    MyPagerAdapter mPagerAdapter;

    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Parcelable saveState() {
            // The fragment-state array in the saved bundle is replaced with null, so the pages'
            // saved fragment states are not kept when the activity state is saved.
            Bundle bundle = (Bundle) super.saveState();
            bundle.putParcelableArray("states", null);
            return bundle;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and recreate it.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Needs a card item with an action view in R.menu.main; on each prepare, the basket text
        // view and the item are handed to BasketModel, and refreshTexts then updates them.
        MenuItem item = menu.findItem(R.id.card);
        item.setVisible(true);

        TextView text = item.getActionView().findViewById(R.id.card_menu);

        BasketModel.getInstance().addBasketText(text);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.GO_TO_CART_CLICK);
                ActivityBasket_.intent(ActivityProductInfo.this).start();
            }
        });
        BasketModel.getInstance().addBasketMenu(item);
        BasketModel.getInstance().refreshTexts();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Runtime runtime = Runtime.getRuntime();
        runtime.gc();

    }

    @Override
    public void onBackPressed() {

        // Progress is hidden before either branch; back after onSlide returns to last_position
        // once and clears it, so the next back finishes.
        Utils.hideProgress();

        if(last_position != -1) {
            pager.setCurrentItem(last_position);
            last_position = -1;
        }else{
            finish();
        }
    }
}
