/*
 * Shows up to two recommended menu items side by side, looked up by the id1 and id2 arguments
 * through RealmManager. initFragment runs once the views are bound. For each item found, it makes
 * that half visible, sets its name, loads its image with Glide and adds a click handler. The
 * handler records an analytics click and asks the host ActivityProductInfo_ to slide to that
 * item's id. setUserVisibleHint records a view event for each loaded item whenever the page
 * becomes visible.
 */
package ru.quarorel.dpsorder.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

@EFragment(R.layout.item_recommended)
public class FragmentTryAlso
    extends BaseDPSOrderFragment
{

    /**
     * Left item id from the fragment arguments; it stays 0 when no argument was supplied.
     */
    @FragmentArg
    int id1;
    @FragmentArg
    int id2;
    @ViewById
    LinearLayout left_layout;
    @ViewById
    LinearLayout right_layout;
    @ViewById
    TextView left_text;
    @ViewById
    TextView right_text;
    @ViewById
    ImageView left_image;
    @ViewById
    ImageView right_image;

    /**
     * Kept in fields so the click handlers and setUserVisibleHint can reach the loaded items
     * later.
     */
    MenuCategoryItem itemLeft;
    MenuCategoryItem itemRight;

    @AfterViews
    void initFragment()
    {
        itemLeft = RealmManager.getInstance().getMenuItem(id1);
        itemRight = RealmManager.getInstance().getMenuItem(id2);

        // With neither item found, nothing is set up and both halves keep whatever visibility the
        // layout declares.
        if (itemLeft == null && itemRight == null)
        {
            return;
        }

        if (itemLeft != null)
        {
            // Each half is made visible only when its item exists.
            left_layout.setVisibility(View.VISIBLE);
            left_text.setText(itemLeft.getName());

            // TextUtils.isEmpty treats both null and "" as empty. In that case Glide loads the
            // transparent color resource instead of a URL, with no_image as the placeholder and
            // error image.
            if (TextUtils.isEmpty(itemLeft.getSrc()))
            {
                Glide.with(getActivity())
                     .load(android.R.color.transparent)
                     .placeholder(R.drawable.no_image)
                     .error(R.drawable.no_image)
                     .dontAnimate()
                     .into(left_image);
            }
            else
            {
                // densityDpi 160 and 240 are the standard medium and high densities. On those
                // screens the image is decoded at 200x200 pixels and center-cropped. Any other
                // density loads at Glide's default size for the target view.
                int screenDPI = this.getResources().getDisplayMetrics().densityDpi;

                if (screenDPI == 160 || screenDPI == 240)
                {
                    Glide.with(getActivity())
                         .load("https://shop.example" + itemLeft.getSrc())
                                    .override(200, 200)
                                    .centerCrop()
                                    .placeholder(R.drawable.no_image)
                                    .error(R.drawable.no_image)
                                    .dontAnimate()
                                    .into(left_image);
                }
                else
                {
                    Glide.with(getActivity())
                         .load("https://shop.example" + itemLeft.getSrc())
                         .placeholder(R.drawable.no_image)
                         .error(R.drawable.no_image)
                         .dontAnimate()
                         .into(left_image);
                }
            }
            // The handler reads itemLeft at click time, then tracks the click before calling
            // onSlide. The cast requires the host activity to be ActivityProductInfo_.
            left_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    trackProductClick(itemLeft.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);
                    ((ActivityProductInfo_) FragmentTryAlso.this.getActivity()).onSlide(id1);
                }
            });
        }

        if (itemRight != null)
        {
            right_layout.setVisibility(View.VISIBLE);
            right_text.setText(itemRight.getName());

            if (TextUtils.isEmpty(itemRight.getSrc()))
            {
                Glide.with(getActivity())
                     .load(android.R.color.transparent)
                     .placeholder(R.drawable.no_image)
                     .error(R.drawable.no_image)
                     .dontAnimate()
                     .into(right_image);
            }
            else
            {
                int screenDPI = this.getResources().getDisplayMetrics().densityDpi;

                // Same density split as the left side: 160 and 240 get a 200x200 override. Unlike
                // the left side, this branch has no centerCrop.
                switch (screenDPI)
                {
                    case 160:
                        Glide.with(getActivity())
                             .load("https://shop.example" + itemRight.getSrc())
                                        .override(200, 200)
                             .placeholder(R.drawable.no_image)
                             .error(R.drawable.no_image)
                             .dontAnimate()
                             .into(right_image);
                        break;
                    case 240:
                        Glide.with(getActivity())
                             .load("https://shop.example" + itemRight.getSrc())
                             .override(200, 200)
                             .placeholder(R.drawable.no_image)
                             .error(R.drawable.no_image)
                             .dontAnimate()
                             .into(right_image);
                        break;
                    default:
                        Glide.with(getActivity())
                             .load("https://shop.example" + itemRight.getSrc())
                             .placeholder(R.drawable.no_image)
                             .error(R.drawable.no_image)
                             .dontAnimate()
                             .into(right_image);
                }
            }

            // On this side, onSlide is called before the click is tracked.
            right_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((ActivityProductInfo_) FragmentTryAlso.this.getActivity()).onSlide(id2);
                    trackProductClick(itemRight.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Events are recorded only on becoming visible, and again on every later transition to
        // visible. If the hint arrives before initFragment has run, both items are still null and
        // nothing is recorded.
        if (isVisibleToUser)
        {
            if (itemLeft != null) trackProductView(itemLeft.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);
            if (itemRight != null) trackProductView(itemRight.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);
        }
    }
}
