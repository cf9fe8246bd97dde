/*
 * Shows a dialog where the user gives an order two star ratings, one for service and one for
 * kitchen, plus optional text, and sends them to the server. The rating listeners set up in
 * initViews keep the two star counts and their labels in step. clickRateButton checks that both
 * counts are set, then builds a Rating. If a saved account exists it fills the contact fields from
 * that account and calls sendFeedBack directly. If not, it goes through onGetOrder, which copies
 * the contact fields from the stored order. sendFeedBack makes the request off the main thread,
 * and onSendFeedBack reports the result on the main thread.
 */
package ru.quarorel.dpsorder.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.Rating;
import ru.quarorel.dpsorder.server.model.RatingResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.dialog_rate)
public class DialogRate extends BaseDPSOrderDialog {

    /**
     * Order id taken from the fragment arguments. It is sent as rating.order_id and is also the
     * key for the stored-order lookup when no account exists.
     */
    @FragmentArg
    int id;
    @ViewById
    RatingBar ratingService;
    @ViewById
    RatingBar ratingKitchen;
    @ViewById
    TextView cancel_btn;
    @ViewById
    TextView rate_btn;
    @ViewById
    TextView rate_text_service;
    @ViewById
    TextView rate_text_kitchen;
    @ViewById
    EditText rate_edit_text;

    @ViewById
    LinearLayout ratingKitchenLayout;

    /**
     * Last star counts the user picked. Both are 0 until the user touches a bar, and submission is
     * refused while either one is still 0.
     */
    int rating_send_service;
    int rating_send_kitchen;

    Context mContext;

    /**
     * Host callback. It is called with a null dialog and BUTTON_NEGATIVE both on cancel and after
     * a successful send, so the host cannot tell these two outcomes apart by the button code.
     */
    DialogInterface.OnClickListener mListener;

    public void setListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_RATE);
    }

    @AfterViews
    void initViews() {
        // Each label starts at the default prompt. The listeners below replace it with a per-star
        // text as soon as a bar changes.
        ratingKitchenLayout.setVisibility(View.VISIBLE);
        ratingService.setSystemUiVisibility(View.VISIBLE);
        ratingKitchen.setSystemUiVisibility(View.VISIBLE);
        rate_text_service.setText(R.string.dialog_rate_label);
        rate_text_kitchen.setText(R.string.dialog_rate_label);
        ratingService.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated, so 3.5 becomes 3. A value outside 0..5 matches no
                // case and leaves the label unchanged.
                rating_send_service = (int) rating;
                switch (rating_send_service) {
                    case 0:
                        rate_text_service.setText(R.string.dialog_rate_label);
                        break;
                    case 1:
                        rate_text_service.setText(R.string.dialog_rate_label1);
                        break;
                    case 2:
                        rate_text_service.setText(R.string.dialog_rate_label2);
                        break;
                    case 3:
                        rate_text_service.setText(R.string.dialog_rate_label3);
                        break;
                    case 4:
                        rate_text_service.setText(R.string.dialog_rate_label4);
                        break;
                    case 5:
                        rate_text_service.setText(R.string.dialog_rate_label5);
                }
            }
        });
        ratingKitchen.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Same mapping as the service bar, but the count is stored for stars_kitchen.
                rating_send_kitchen = (int) rating;
                switch (rating_send_kitchen) {
                    case 0:
                        rate_text_kitchen.setText(R.string.dialog_rate_label);
                        break;
                    case 1:
                        rate_text_kitchen.setText(R.string.dialog_rate_label1);
                        break;
                    case 2:
                        rate_text_kitchen.setText(R.string.dialog_rate_label2);
                        break;
                    case 3:
                        rate_text_kitchen.setText(R.string.dialog_rate_label3);
                        break;
                    case 4:
                        rate_text_kitchen.setText(R.string.dialog_rate_label4);
                        break;
                    case 5:
                        rate_text_kitchen.setText(R.string.dialog_rate_label5);
                }
            }
        });
    }

    @Click({R.id.cancel_btn})
    void clickCancelButton() {
        if (mListener != null) {
            // The dialog argument is null because this fragment, not a DialogInterface, is
            // closing.
            mListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
    }

    /**
     * Returns versionName, then " build ", then versionCode. If the package lookup fails it
     * returns an empty string, so the rating is still sent without a version.
     */
    private String getVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName + " build " + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Click({R.id.rate_btn})
    void clickRateButton() {
        // Disabling the button first stops a second tap from sending twice. It is enabled again
        // only when validation fails or when the send gets no response.
        rate_btn.setEnabled(false);
        Utils.showProgress(getActivity());
        // The check is true when either count is still 0. The progress indicator is hidden here
        // because no request will follow.
        if (isRatingPut()) {
            rate_btn.setEnabled(true);
            Utils.hideProgress();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            builder.setMessage(getString(R.string.dialog_send_empty));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        } else {
            Rating rating = new Rating();
            rating.app_version = getVersion(getContext());
            rating.stars_service = rating_send_service;
            rating.stars_kitchen = rating_send_kitchen;
            rating.text = rate_edit_text.getText().toString();
            rating.platform = "android";
            rating.order_id = id;
            // type and source are fixed codes sent with every rating from this dialog.
            rating.type = 2;
            rating.source = 0;
            // The brand is attached only in multi-brand builds, and only when a brand is selected.
            // Its string id is parsed to an int.
            if (BuildConfig.MULTIBRAND) {
                Brand brand = Settings.getBrand();
                if (brand != null) rating.brand = Integer.parseInt(brand.id);
            }
            Account account = Settings.getAccount();
            // A saved account supplies the contact fields directly. Without one, the contact
            // fields come from the locally stored order in onGetOrder.
            if (account != null) {
                // An empty phone or name leaves that field unset rather than sending a blank
                // value.
                if (!TextUtils.isEmpty(account.phone)) {
                    rating.phone = account.phone;
                }
                if (!TextUtils.isEmpty(account.first_name)) {
                    rating.name = account.first_name;
                }
                sendFeedBack(rating);
            } else {
                onGetOrder(id, rating);
            }
        }
    }

    @UiThread
    void onGetOrder(int id, Rating rating) {
        // The lookup runs on the main thread. If no order exists with this id, the rating is still
        // sent, just without phone or name.
        HistoryModel order = RealmManager.getInstance().getHistoryOrder(id);
        if (order != null) {
            rating.phone = order.getPhone();
            rating.name = order.getUsername();
        }
        sendFeedBack(rating);
    }

    @Background
    void sendFeedBack(Rating rating) {
        // Blocking network call. Its result, which may be null, is passed on to onSendFeedBack.
        RatingResponse response = RequestManager.getInstance().sendRating(rating);
        onSendFeedBack(response);
    }

    // True when either rating is still unset
    private boolean isRatingPut() {
        return (rating_send_service == 0) || (rating_send_kitchen == 0);
    }


    @UiThread
    void onSendFeedBack(RatingResponse response) {
        Utils.hideProgress();
        // A non-null response counts as success. A null response is reported as a missing internet
        // connection, whatever the actual cause was.
        if (response != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            builder.setMessage(getString(R.string.sent));
            builder.setCancelable(false);
            // On success the rate button stays disabled. Only tapping OK notifies the host and
            // closes the dialog.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dismiss();
                }
            });
            builder.create().show();
        } else {
            rate_btn.setEnabled(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            builder.setMessage(R.string.no_internet_connection);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host context from attach time.
        mContext = context;
    }
}
