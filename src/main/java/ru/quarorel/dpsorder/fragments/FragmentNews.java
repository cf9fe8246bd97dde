/*
 * Shows one promotion, looked up by the promotionId argument, as a detail screen with a title, a
 * linkified description, an optional phone that opens the dialer, and an image. The user can
 * dismiss the screen with the close button or by dragging down from the top. The subclass
 * FragmentNews_ binds views and arguments and then calls initFragment. onResume installs the
 * drag-to-close wrapper and registers a broadcast receiver, and onPause unregisters it.
 * conditionsCheck reads the same promotion again, together with the basket and user settings, to
 * set the gradient and the single-item notice; it runs on every resume and on each received
 * broadcast.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrListener;
import com.r0adkll.slidr.model.SlidrPosition;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.dialogs.DialogMultipleImage_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BasketPromotionModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionConditions;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.SizeUtils;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.fragment_news)
public class FragmentNews extends BaseDPSOrderFragment {

    /**
     * Returns null before the views are bound and again after FragmentNews_.onDestroyView clears
     * the fields.
     */
    public View getMainContainer(){
        return main_container;
    }

    /**
     * Set in onAttach; close needs it to reach ActivityMain and ask which fragment is current.
     */
    Context mContext;

    @ViewById
    View main_container;

    @ViewById
    TextView title;

    @ViewById
    TextView description;

    @ViewById
    TextView no_action_single_text;

    @ViewById
    View container_single;

    @ViewById
    View view_for_single;

    @ViewById
    ImageView image;

    @ViewById
    View no_action_multi;

    @ViewById
    View no_action_single;

    @ViewById
    View gradient;

    @ViewById
    ScrollView scrollViewNews;

    @ViewById
    FrameLayout frameLayout;

    @ViewById
    TextView contact;

    @ViewById
    View contact_container;

    @ViewById
    TextView contact_rest;

    /**
     * Key for every RealmManager lookup in this class; if no stored promotion matches it,
     * initFragment and conditionsCheck skip all of their promotion work.
     */
    @FragmentArg
    Integer promotionId;

    @FragmentArg
    String transition_name;

    @ViewById
    ImageView swipe_close;

    /**
     * Created at most once per instance in onResume and read by the scroll listener to lock or
     * unlock dragging; it stays null if that step was skipped or threw, and the listener checks
     * for this.
     */
    SlidrInterface slidrInterface;


    /**
     * Goes back only when the activity reports a FragmentNews as its current fragment and it is
     * not a FragmentMainPage, so a tap from any other state does nothing.
     */
    @Click(R.id.swipe_close)
    void close(){
        if(mContext  instanceof ActivityMain ){
            ActivityMain activityMain = (ActivityMain) mContext;
            Fragment fragment = activityMain.getCurrentFragment();
            if(!(fragment instanceof  FragmentMainPage)) {
                if (fragment instanceof FragmentNews) {
                    getActivity().onBackPressed();
                }
            }
        }
    }

    /**
     * Lets the notices follow basket changes while this screen is resumed, because the filter is
     * registered in onResume and removed in onPause.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            conditionsCheck();
        }
    };



    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.ACTION_PAGE_DROP_DOWN);

        // If the root view can still scroll upward, it is only reset to the top; the drag wrapper
        // and the receiver are then not set up on this resume, and only conditionsCheck runs.
        if (getView().isScrollContainer() && getView().canScrollVertically(-1)) {
            getView().scrollTo(0, 0);
        } else {
            // Any exception from wrapping the content or from registering the receiver is
            // swallowed, so conditionsCheck below still runs.
            try {
                // Stops a later resume from wrapping content_container a second time.
                if(slidrInterface == null) {
                    // A drag down from the top closes the screen once it passes a quarter of the
                    // distance or a fling exceeds the velocity threshold of 2400. The touch strip
                    // is 16 dp converted to pixels. On M and later, where initFragment also
                    // installs the listener that locks dragging while scrolled, the whole height
                    // counts as edge; earlier versions use 15%.
                    slidrInterface = Slidr.replace(getView().findViewById(R.id.content_container),
                            new SlidrConfig.Builder()
                                    .position(SlidrPosition.TOP)
                                    .scrimStartAlpha(.8f)
                                    .scrimEndAlpha(0f)
                                    .velocityThreshold(2400)
                                    .edge(true)
                                    .edgeSize(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? 1f : 0.15f) // The % of the screen that counts as the edge
                                    .distanceThreshold(0.25f)
                                    .touchSize(SizeUtils.dpToPx(getContext(), 16))
                                    .listener(new SlidrListener() {
                                        @Override
                                        public void onSlideStateChanged(int state) {
                                            Log.d("DB", "state  " + state);
                                            // When a drag starts, the root view's scroll is reset
                                            // so the content slides from its top position.
                                            if (state == ViewDragHelper.STATE_DRAGGING) {
                                                getView().scrollTo(0, 0);
                                            }
                                        }

                                        @Override
                                        public void onSlideChange(float percent) {
                                            Log.d("DB", "percent  " + percent);
                                        }

                                        @Override
                                        public void onSlideOpened() {
                                            Log.d("DB", "onSlideOpened");
                                        }

                                        @Override
                                        public void onSlideClosed() {
                                            Log.d("DB", "onSlideClosed()");
                                        }
                                    }).build());
                }
                // Reached only through this branch; the matching unregister in onPause is wrapped
                // in a try for the resumes that skipped it.
                getActivity().registerReceiver(broadcastReceiver, new IntentFilter("ru.quarorel.dpsorder.berezkagroup.BASKET_ITEM_ADD"));
            } catch (Exception e) {

            }

        }
        // Runs on every resume, so visibility reflects basket changes made while this screen was
        // paused.
        conditionsCheck();
    }

    /**
     * Does nothing when the promotion is missing. With more than one promo dish, it shows the
     * gradient and hides the single notice. For a register-bonus promotion, it also shows the
     * gradient when the user is not registered.
     */
    void conditionsCheck(){
        Promotion promotion = RealmManager.getInstance().getPromotion(promotionId);
        if(promotion != null) {
            if(!Utils.isEmpty(promotion.getPromoDishes()) && promotion.getPromoDishes().size()>1) {

                gradient.setVisibility(View.VISIBLE);

                if(promotion.getConditions().size() == 1) {
                    PromotionConditions pro = promotion.getConditions().get(0);

                    if (pro.getType() == 0) {
                        // getMinSum is divided by 100 before it is compared with the basket total;
                        // for example, 150000 compares against a total of 1500.
                        if(BasketModel.getInstance().getTotalWithoutPromotion() >= promotion.getConditions().get(0).getMinSum()/100)
                            no_action_single.setVisibility(View.GONE);
                        else
                            no_action_single.setVisibility(View.GONE);
                    } else if (!Utils.isAvailable(promotion, Utils.CheckAvailabilityLocation.ALL)) {
                        no_action_single.setVisibility(View.GONE);
                    } else {
                        no_action_single.setVisibility(View.GONE);
                    }

                }else if(Utils.isAvailable(promotion, Utils.CheckAvailabilityLocation.ALL)){
                    no_action_single.setVisibility(View.GONE);
                }else{
                    no_action_single.setVisibility(View.GONE);
                }
            }

            BasketPromotionModel bPromotion = BasketModel.getInstance().getPromotion();
            Settings.getBrand();
            if(bPromotion != null){
                // Not registered means any of three cases: registration is off in this build, no
                // API key is stored, or the session is anonymous.
                if (promotion.getRegisterBonus() && (!BuildConfig.REGISTRATION || TextUtils.isEmpty(Settings.getApiKey()) || Settings.isAnonymous())) {
                        gradient.setVisibility(View.VISIBLE);
                }
            }else{
                if (promotion.getRegisterBonus() && (!BuildConfig.REGISTRATION || TextUtils.isEmpty(Settings.getApiKey()) || Settings.isAnonymous())) {
                    gradient.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Android throws when unregistering a receiver that was never registered, which happens
        // after the scroll-reset branch of onResume or a failure before registration; the empty
        // catch absorbs that.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Called by FragmentNews_ once every view field is bound; it fills the screen from the stored
     * promotion and installs the scroll listener that locks drag-to-close.
     */
    @AfterViews
    void initFragment(){


        Promotion promotion = RealmManager.getInstance().getPromotion(promotionId);
        if(promotion != null) {

            // The title is the name, plus the event date on a second line when that date is not
            // empty; for example, name "Sale" and event date "Friday" give "Sale\nFriday".
            StringBuilder builder = new StringBuilder();
            if (promotion.getName() != null) {
                builder.append(promotion.getName());
            }
            if (!TextUtils.isEmpty(promotion.getDateEvent())) {
                builder.append("\n");
                builder.append(promotion.getDateEvent());
            }

            // A non-null date keeps the title visible even when the builder is empty; for example,
            // a null name and an empty event date set an empty title instead of hiding it.
            if(promotion.getDateEvent() != null || promotion.getDate() != null || !TextUtils.isEmpty(builder))
                title.setText(builder);
            else title.setVisibility(View.GONE);

            Spannable spannable = Utils.getTextWithHighlighted(getActivity(), promotion.getDescription(), Utils.OPTIONS.LINK, Utils.OPTIONS.EMAIL, Utils.OPTIONS.HASHTAG, Utils.OPTIONS.PHONE);
            description.setText(spannable);
            // LinkMovementMethod makes the highlighted spans respond to taps, and the transparent
            // highlight colour removes the tint shown while a link is pressed.
            description.setMovementMethod(LinkMovementMethod.getInstance());
            description.setHighlightColor(Color.TRANSPARENT);

            String phone = "";
            boolean show = false;
            // The contact row appears only for a non-empty phone; contact_rest is always hidden
            // and cleared.
            if (!TextUtils.isEmpty(promotion.getPhone())) {
                show = true;
                phone += (promotion.getPhone());
            }
            contact_container.setVisibility(show ? View.VISIBLE : View.GONE);
            contact_rest.setVisibility(View.GONE);
            contact_rest.setText("");
            contact.setText(phone);

            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is involved.
            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + promotion.getPhone()));
                    startActivity(intent);
                    return;
                }
            });



            // A non-null promo-dish list that is non-empty, or a promo code, shows the image
            // block. The image is the first promotion picture if there are any; otherwise, with
            // exactly one promo dish, it is that dish's menu image. Two or more dishes and no
            // pictures load nothing.
            if(promotion.getPromoDishes()!= null && (!promotion.getPromoDishes().isEmpty() || promotion.getPromocode()) ) {
                view_for_single.setVisibility(View.VISIBLE);
                container_single.setVisibility(View.VISIBLE);

                if(getActivity()!= null && !Utils.isEmpty(promotion.getPictures()) ) {
                    Glide.with(getActivity())
                            .load(promotion.getPictures().get(0).getSrc())
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // Either load outcome starts the parent fragment's postponed
                                    // enter transition, so the transition runs even if the image
                                    // fails; returning false lets Glide still set the image or the
                                    // error drawable.
                                    getParentFragment().startPostponedEnterTransition();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    getParentFragment().startPostponedEnterTransition();
                                    return false;
                                }
                            })
                            .placeholder(R.drawable.no_image)
                            .dontAnimate()
                            .error(R.drawable.no_image)
                            .into(image);
                }else
                if(promotion.getPromoDishes().size() == 1) {
                    // Uses the dish's own image path if it has one; otherwise it uses its parent
                    // category's image, and with neither it loads a transparent colour resource
                    // with the no_image placeholder and error drawables.
                    MenuCategoryItem menuItem = RealmManager.getInstance().getMenuItem(promotion.getPromoDishes().get(0).getItem());
                    if(menuItem != null) {



                        if (getActivity() != null) {

                            if (TextUtils.isEmpty(menuItem.getSrc())) {
                                String src = RealmManager.getInstance().getMenuCategoryImage(menuItem.getParentMenu());
                                if (TextUtils.isEmpty(src)){
                                    Glide.with(getActivity())
                                            .load(android.R.color.transparent)
                                            .placeholder(R.drawable.no_image)
                                            .error(R.drawable.no_image)
                                            .into(image);
                                }else{
                                    // Image paths from the menu data are relative and are prefixed
                                    // with the shop host before loading.
                                    Glide.with(getActivity())
                                            .load("https://shop.example" + src)
                                            .placeholder(R.drawable.no_image)
                                            .dontAnimate()
                                            .error(R.drawable.no_image)
                                            .into(image);
                                }

                            }else {

                                Glide.with(getActivity())
                                        .load("https://shop.example" + menuItem.getSrc())
                                        .listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                // Same as for the picture load: the postponed
                                                // transition starts whether this image loads or
                                                // fails.
                                                getParentFragment().startPostponedEnterTransition();
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                getParentFragment().startPostponedEnterTransition();
                                                return false;
                                            }
                                        })
                                        .placeholder(R.drawable.no_image)
                                        .dontAnimate()
                                        .error(R.drawable.no_image)
                                        .into(image);
                            }
                        }
                    }
                }
            }else{
                // With no promo dishes and no promo code, the image block stays hidden unless the
                // promotion has pictures; if it has some, the block is shown with the first one.
                view_for_single.setVisibility(View.VISIBLE);
                container_single.setVisibility(View.GONE);

                if(getActivity()!= null && !Utils.isEmpty(promotion.getPictures()) ) {
                    view_for_single.setVisibility(View.VISIBLE);
                    container_single.setVisibility(View.VISIBLE);

                    Glide.with(getActivity())
                            .load(promotion.getPictures().get(0).getSrc())
                            .placeholder(R.drawable.no_image)
                            .dontAnimate()
                            .error(R.drawable.no_image)
                            .into(image);
                }
            }

            // setOnScrollChangeListener exists only from API 23. Dragging to close is unlocked
            // only while the scroll view sits at its top (scrollY 0), so scrolling the text does
            // not also move the screen.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                scrollViewNews.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (scrollY == 0) {
                            if(slidrInterface!= null)
                                slidrInterface.unlock();
                        } else {
                            if(slidrInterface!= null)
                                slidrInterface.lock();
                        }
                    }
                });
            }
        }
        // Installed whether or not a promotion was found, so the lock rule still applies on an
        // empty screen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            scrollViewNews.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY == 0) {
                        if(slidrInterface!= null)
                            slidrInterface.unlock();
                    } else {
                        if(slidrInterface!= null)
                            slidrInterface.lock();
                    }
                }
            });
        }
    }

    /**
     * Passes the promotion id under the key "promotion" so the untitled image dialog can load the
     * same promotion; the dialog is shown with an empty tag.
     */
    @Click
    void image(){
        DialogMultipleImage_ dialogMultipleImage = new DialogMultipleImage_();
        dialogMultipleImage.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
        Bundle bundle = new Bundle();
        bundle.putSerializable("promotion",promotionId);
        dialogMultipleImage.setArguments(bundle);
        dialogMultipleImage.show(getActivity().getSupportFragmentManager(), "");

    }

}
