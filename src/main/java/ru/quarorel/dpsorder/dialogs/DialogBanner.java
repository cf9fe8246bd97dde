/*
 * Shows a full-screen banner image and turns a tap on it into navigation, or a close into the
 * host's usual next screen. The image loads twice through Glide. The first pass uses the argument
 * width. Once that succeeds, the image is reloaded at the full width and height with caches off,
 * and only then is the main layout made visible and the progress hidden. Taps on the image or text
 * branch by banner type into a background fetch, then a UI-thread step that starts screens and
 * finishes the host activity. The background and UI-thread hops only happen when the annotated
 * methods run through DialogBanner_, which overrides them.
 */
package ru.quarorel.dpsorder.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.UiThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityActionOld_;
import ru.quarorel.dpsorder.ActivityBrand;
import ru.quarorel.dpsorder.ActivityBrandOldDesign;
import ru.quarorel.dpsorder.ActivityCuisine;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.SplashActivity;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Action;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.dialog_banner)
public class DialogBanner extends BaseDPSOrderDialog {

    @ViewById
    ImageView image_banner;
    @ViewById
    ImageView close_btn;
    @ViewById
    LinearLayout main;
    @ViewById
    TextView text;

    /**
     * Required: initFragment reads it at once; width and height only size the two image loads.
     */
    @FragmentArg("banner")
    Banner banner;
    @FragmentArg
    int width;
    @FragmentArg
    int height;
    /**
     * May be null; it is passed as is to the main screen intent so the chosen cuisine carries
     * over.
     */
    @FragmentArg("selected_cuisine_id")
    Integer selectedCuisineId;

    /**
     * getDialog is null when the fragment is shown embedded rather than as a dialog, so both
     * checks guard that case before the window is stretched to fill the screen.
     */
    private void changeDialogSize() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has shown the dialog, and again on every start.
        changeDialogSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_BANNER);
    }

    @AfterViews
    void initFragment() {
        // Hidden until the second image load settles; both reload callbacks and the catch block
        // make it visible again.
        main.setVisibility(View.GONE);
        // Recorded as shown as soon as views are bound, before any image has loaded; the key joins
        // the id and the image string, so the same id with another image gives a different key.
        Settings.setBannerShown(banner.id + banner.image);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Null or empty button text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(banner.btn_text)) {
            text.setText(banner.btn_text);
        }

        // First load at the argument width; on success its result is replaced by the reload below,
        // and on failure the dialog takes the close path.
        Glide.with(getContext())
                .load(banner.image)
                .placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .override(width, Integer.MIN_VALUE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // A banner that cannot load goes straight to the close path, which sends
                        // the host to its next screen and dismisses the dialog.
                        clickCloseButton();
                        // Returning false lets Glide go on and set the error drawable on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        try {
                            int imageW = resource.getIntrinsicWidth();
                            int imageH = resource.getIntrinsicHeight();

                            int height = DialogBanner.this.height;
                            int width = DialogBanner.this.width;

                            // Reload the banner at the full dialog size, bypassing caches
                            Glide.with(getContext())

                                    .load(banner.image)
                                    .placeholder(android.R.color.transparent)
                                    .error(android.R.color.transparent)
                                    .override(width, height)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            // Both outcomes of the reload end the same way: the
                                            // layout appears and the global progress indicator is
                                            // hidden.
                                            main.setVisibility(View.VISIBLE);
                                            Utils.hideProgress();
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            main.setVisibility(View.VISIBLE);
                                            Utils.hideProgress();
                                            return false;
                                        }
                                    })
                                    .into(image_banner);
                        } catch (Exception e) {
                            // A failure while starting the reload still reveals the layout and
                            // hides progress, so the dialog is not left blank.
                            e.printStackTrace();
                            main.setVisibility(View.VISIBLE);
                            Utils.hideProgress();
                        }

                        // False lets Glide put the first-pass drawable into image_banner; the
                        // reload targets the same view and replaces it.
                        return false;
                    }
                })
                .into(image_banner);
    }

    /**
     * Used by the close button and by a failed first image load. Each brand or cuisine host starts
     * its main screen with no payload, its own splash-load flag and -1; the splash host uses its
     * one-argument variant. Any other host only sees the dialog dismissed.
     */
    @Click(R.id.close_btn)
    void clickCloseButton() {
        Utils.showProgress(getActivity());

        if (getActivity() instanceof ActivityBrand) {
            ActivityBrand activity = (ActivityBrand) getActivity();
            activity.startActivityMain(null, activity.isNeedSplashLoad(), -1);
        } else if (getActivity() instanceof ActivityBrandOldDesign) {
            ActivityBrandOldDesign activity = (ActivityBrandOldDesign) getActivity();
            activity.startActivityMain(null, activity.isNeedSplashLoad(), -1);
        } else if (getActivity() instanceof ActivityCuisine) {
            ActivityCuisine activity = (ActivityCuisine) getActivity();
            activity.startActivityMain(null, activity.isNeedSplashLoad(), -1);
        } else if (getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).startActivityMain(null);
        }
        dismiss();
    }

    /**
     * Runs off the UI thread; getMenu returns before banner.item is handed to the UI-thread step
     * as the product id.
     */
    @Background
    void getPosition() {
        RequestManager.getInstance().getMenu();
        onGetPosition(banner.item);
    }

    /**
     * Main starts first and the product screen on top of it, then the host finishes so it is not
     * left under them.
     */
    @UiThread
    void onGetPosition(int id) {
        ActivityMain_
                .intent(getActivity())
                .selectedCuisineId(selectedCuisineId)
                .start();
        ActivityProductInfo_
                .intent(getActivity())
                .id(id)
                .start();
        getActivity().finish();
    }

    /**
     * Refreshes the user's promotions, then finds the first whose id equals banner.promo_action.
     * Saved events are added before saved actions, so an event wins when both hold the id. A null
     * list is skipped, and no match yields null. With the new-actions flag off, nothing is
     * searched and null is passed on.
     */
    @Background
    void getBannerAction() {
        RequestManager.getInstance().getPromotionsForUser();
        if (BuildConfig.NEW_ACTIONS) {
            Promotion need = null;
            List<Promotion> savedEvents = RequestManager.getInstance().getSavedEvents();
            List<Promotion> savedActions = RequestManager.getInstance().getSavedActions();
            List<Promotion> allPromotions = new ArrayList<>();
            if (savedEvents != null)
                allPromotions.addAll(savedEvents);
            if (savedActions != null)
                allPromotions.addAll(savedActions);

            for (Promotion action: allPromotions) {
                if (action.getId() == banner.promo_action) {
                    need = action;
                    break;
                }
            }

            onGetBannerAction(need);
        } else {
            onGetBannerAction(null);
        }
    }

    /**
     * UI-thread step for promotion banners; every branch ends with the host being finished at the
     * bottom.
     */
    @UiThread
    void onGetBannerAction(Promotion promotion) {
        if (BuildConfig.NEW_ACTIONS) {
            if (promotion != null) {
                // A host opened from splash or reached back from main starts the main screen with
                // the promotion. Any other host returns it as its activity result instead, with
                // the id under both action and promo_action and actionToShow set to -1.
                if (BuildConfig.MULTIBRAND || BuildConfig.MULTIKITCHEN) {
                    Intent result = new Intent();
                    result.putExtra("action", promotion.getId());
                    result.putExtra("promo_action", promotion.getId());
                    result.putExtra("actionToShow", -1);
                    result.putExtra("selectedCuisineId", selectedCuisineId);

                    if ((getActivity() instanceof ActivityBrandOldDesign && (((ActivityBrandOldDesign) getActivity()).isFromSplash() || ((ActivityBrandOldDesign) getActivity()).isFromMainByBack())) ||
                            (getActivity() instanceof ActivityBrand && (((ActivityBrand) getActivity()).isFromSplash() || ((ActivityBrand) getActivity()).isFromMainByBack())) ||
                            (getActivity() instanceof ActivityCuisine && (((ActivityCuisine) getActivity()).isFromSplash() || ((ActivityCuisine) getActivity()).isFromMainByBack()))) {
                        ActivityMain_
                                .intent(getActivity())
                                .selectedCuisineId(selectedCuisineId)
                                .actionToShow(-1)
                                .promo_action(promotion.getId())
                                .start();

                    } else {
                        getActivity().setResult(Activity.RESULT_OK, result);
                    }
                } else {
                    ActivityMain_
                            .intent(getActivity())
                            .actionToShow(-1)
                            .promo_action(promotion.getId())
                            .start();
                }
            } else {
                // No matching promotion: only the main screen for the selected cuisine opens.
                ActivityMain_
                        .intent(getActivity())
                        .selectedCuisineId(selectedCuisineId)
                        .start();
            }
        } else {
            // Old action model: the loop has no break, so the last action with the banner's action
            // id is used; main starts first, then the action screen on top.
            Action need = null;
            List<Action> actions = RequestManager.getInstance().getSavedActionsOld();
            for (Action action: actions) {
                if (action.id == banner.action) {
                    need = action;
                }
            }
            ActivityMain_
                    .intent(getActivity())
                    .start();
            if (need != null) {
                ActivityActionOld_
                        .intent(getActivity())
                        .extra("action", need)
                        .start();
            }
        }

        getActivity().finish();
    }

    /**
     * Handles taps on both the image and the text; progress shows before branching, and types 0
     * and 1 finish the host later from the UI thread.
     */
    @Click({R.id.image_banner, R.id.text})
    void clickIntoBasket() {
        Utils.showProgress(getActivity());
        // 0 - product, 1 - promotion, 2 - external link
        switch (banner.type) {
            case 0:
                getPosition();
                break;
            case 1:
                getBannerAction();
                break;
            case 2:
                // Main starts first so that, with the host finished, leaving the browser lands
                // there; the URL then opens through a view intent.
                ActivityMain_
                        .intent(getActivity())
                        .selectedCuisineId(selectedCuisineId)
                        .start();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)));
                getActivity().finish();
                break;
        }
    }
}
