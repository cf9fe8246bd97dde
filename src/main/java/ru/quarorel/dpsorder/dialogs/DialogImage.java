/*
 * Full-screen photo dialog: it stretches its window, loads the url into the image view, closes on
 * a tap on the image, and tells a hosting product-info screen when it is gone.
 */
package ru.quarorel.dpsorder.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityProductInfo;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * One photo over the whole screen; a tap closes it.
 */
@EFragment(R.layout.dialog_image)
public class DialogImage extends BaseDPSOrderDialog {

    @FragmentArg("url")
    String url;

    @ViewById
    ImageView image;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Set after super.onStart, once the dialog window exists, so the dialog covers the
                // screen in both directions.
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
        // The no_image drawable shows while loading and when the load fails; dontAnimate skips the
        // transition when the picture appears.
        Glide.with(getActivity()).load(url)
                .placeholder(R.drawable.no_image).dontAnimate().error(R.drawable.no_image).into(image);
    }

    @Click(R.id.image)
    void close() {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a product-info host is told that no image is showing; other hosts get nothing.
        if (getActivity() instanceof ActivityProductInfo) {
            ((ActivityProductInfo) getActivity()).setImageShow(false);
        }
    }
}
