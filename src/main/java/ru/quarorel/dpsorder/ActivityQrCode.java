/*
 * Shows the account's QR code in a square sized from the screen. The image is loaded over the
 * network with the stored api key and no caching, and the screen also offers a help dialog and Up
 * navigation.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * The loyalty card's QR code as large as the screen allows, for the cashier to scan. It is the
 * same image the card screen shows.
 */
@EActivity(R.layout.activity_qr_code)
public class ActivityQrCode extends BaseDPSOrderActivity {

    /**
     * Bound before initActivity runs; initActivity then resizes it.
     */
    @ViewById
    ImageView qr_code;

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, not only on first open.
        trackPage(AnalyticsPages.QR_CODE_PAGE);
    }

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.my_card);
        }
        // A square of 90% of the shorter screen side.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For a 1080×1920 screen the shorter side is 1080 and 0.9 × 1080 = 972, so the view is 972
        // pixels each way. The same size goes to Glide's override, so the image is decoded at the
        // size it is shown.
        int size = (int) Math.round(0.9 * Math.min(metrics.widthPixels, metrics.heightPixels));
        // The existing layout params are edited and set back, so the view lays out again at the
        // new size.
        ViewGroup.LayoutParams p = qr_code.getLayoutParams();
        p.width = size;
        p.height = size;
        qr_code.setLayoutParams(p);

        // Never cached, as on the card screen: the code is fetched fresh on every visit.
        Glide.with(this)
                .load("https://client.example/api/v1/account/get_qr_code/?api_key=" + Settings.getApiKey())
                .placeholder(R.drawable.no_image)
                .override(size, size)
                .error(R.drawable.no_image)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(qr_code);
    }

    @Click(R.id.qr_help)
    void showHelp() {
        // The click is tracked before the dialog appears, and the dialog display is tracked after
        // it is shown.
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.QR_CODE_HELP_MESSAGE_CLICK);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(R.string.qr_code_help_message);
        // A null listener leaves the button to just close the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.QR_CODE_HELP_MESSAGE_DIALOG);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        // Up closes the screen and returns to whichever screen opened it.
        finish();
    }
}
