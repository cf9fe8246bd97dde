/*
 * Full-screen dialog that pages through the pictures of one stored promotion. The promotion id
 * comes in as an argument; initFragment looks it up through RealmManager, turns each picture
 * source into a gallery page fragment and hands the list to the pager.
 */
package ru.quarorel.dpsorder.dialogs;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.FragmentGalleryImage_;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionPicture;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * A promotion's pictures over the whole screen, one page each; a tap on a page closes the dialog.
 */
@EFragment(R.layout.dialog_multiple_image)
public class DialogMultipleImage extends BaseDPSOrderDialog {

    @FragmentArg("promotion")
    Integer promotion;

    @ViewById
    ViewPager pager;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Set after super.onStart, once the window exists, so the pager fills the screen
                // in both directions.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_IMAGE);
    }

    @AfterViews
    void initFragment() {
        final List<Fragment> pages = new ArrayList<>();
        // A null id skips the lookup, and a missing promotion or a null picture list leaves the
        // list empty, so the pager shows no pages rather than failing.
        Promotion entity = promotion != null ? RealmManager.getInstance().getPromotion(promotion) : null;
        if (entity != null && entity.getPictures() != null) {
            for (PromotionPicture picture : entity.getPictures()) {
                pages.add(FragmentGalleryImage_.builder().url(picture.getSrc()).build());
            }
        }
        // Child fragments, so each page finds this dialog as its parent to close it.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pages are built once up front, and the adapter returns the same instances by
                // position; getCount is the picture count, for example three pages for three
                // pictures.
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
    }
}
