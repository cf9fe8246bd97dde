/*
 * Collects two star ratings, one for service and one for kitchen, plus an optional comment, and
 * sends them as a Rating for the restaurant given in the arguments. The rating bar listeners keep
 * rating_send_service, rating_send_kitchen and their labels current. clickRateButton refuses to
 * send until both ratings are non-zero. Otherwise it fills a Rating from those values, the build
 * info, the brand and the contact details, and hands it to sendFeedBack. sendFeedBack runs the
 * request off the main thread and passes the result to onSendFeedBack on the UI thread, which
 * reports success or failure. mListener, if set, hears BUTTON_NEGATIVE on cancel and
 * BUTTON_POSITIVE after a confirmed send.
 */
package ru.quarorel.dpsorder.dialogs;

import android.app.Activity;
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
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.Rating;
import ru.quarorel.dpsorder.server.model.RatingResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.order_done_layout)
public class DialogFeedbackService extends BaseDPSOrderDialog {

    /**
     * With no listener set, cancel and a confirmed send just close the dialog.
     */
    public void setListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    DialogInterface.OnClickListener mListener;

    @ViewById
    RatingBar ratingService;
    @ViewById
    LinearLayout bodyLayout;
    @ViewById
    TextView body;
    @ViewById
    TextView rate_text_service;
    @ViewById
    RatingBar ratingKitchen;
    @ViewById
    TextView rate_text_kitchen;
    @ViewById
    TextView rate_btn;
    @ViewById
    TextView cancel_btn;
    @ViewById
    EditText rate_edit_text;

    @FragmentArg
    String restaurant_name;
    @FragmentArg
    int restaurant_number;

    /**
     * Both stay 0 until the matching bar changes, and a 0 blocks sending in clickRateButton.
     */
    int rating_send_service;
    int rating_send_kitchen;

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_FEEDBACK_PUSH);
    }

    @AfterViews
    void initViews() {
        ratingService.setSystemUiVisibility(View.VISIBLE);
        ratingKitchen.setSystemUiVisibility(View.VISIBLE);
        rate_text_service.setText(R.string.dialog_rate_label);
        rate_text_kitchen.setText(R.string.dialog_rate_label);

        // restaurant_name fills the format argument of the body string.
        body.setText(getString(R.string.feedback_service_body, restaurant_name));

        ratingService.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Stores the truncated rating before choosing the label: 3.5 stars stores 3 and
                // shows label 3. Values outside 0 to 5 keep the previous text.
                switch (rating_send_service = (int) rating) {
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
                        break;
                }
            }
        });
        ratingKitchen.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Same mapping for the kitchen bar, stored in rating_send_kitchen.
                switch (rating_send_kitchen = (int) rating) {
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
                        break;
                }
            }
        });
    }

    @Click
    void cancel_btn() {
        if (mListener != null)
            mListener.onClick(new DialogInterface() {
                @Override
                public void cancel() {

                }

                @Override
                public void dismiss() {

                }
            }, DialogInterface.BUTTON_NEGATIVE);

        dismiss();
    }

    private String getVersion(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Formats as versionName, then " build ", then versionCode. On NameNotFoundException
            // it prints the stack trace and returns an empty string.
            return pinfo.versionName + " build " + pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Click(R.id.bodyLayout)
    void hideKeyboard() {
        // Casts the context stored in onAttach, so the host must be an Activity and the fragment
        // must be attached.
        Utils.hideKeyboard((Activity) mContext);
    }

    @Click(R.id.rate_btn)
    void clickRateButton() {
        // The button is disabled and progress shown first, so a second tap cannot start another
        // send. The button is enabled again on the empty-rating branch or after a failed send.
        rate_btn.setEnabled(false);
        Utils.showProgress(getActivity());
        if (rating_send_service != 0 && rating_send_kitchen != 0) {
            Rating r = new Rating();
            r.app_version = getVersion(getContext());
            r.stars_service = rating_send_service;
            r.stars_kitchen = rating_send_kitchen;
            r.text = rate_edit_text.getText().toString();
            r.platform = "android";

            r.rest_id = restaurant_number;
            r.type = 1;
            r.source = 0;

            // Integer.parseInt throws NumberFormatException if brand.id is not a decimal integer;
            // a null brand leaves r.brand unset.
            if (BuildConfig.MULTIBRAND) {
                Brand brand = Settings.getBrand();
                if (brand != null)
                    r.brand = Integer.parseInt(brand.id);
            }

            Account account = Settings.getAccount();
            // With an account, an empty phone or first name is skipped and that field stays unset;
            // without an account, both come from Settings.
            if (account != null) {
                if (!TextUtils.isEmpty(account.phone))
                    r.phone = account.phone;
                if (!TextUtils.isEmpty(account.first_name))
                    r.name = account.first_name;
            } else {
                r.phone = Settings.getPhone();
                r.name = Settings.getName();
            }

            sendFeedBack(r);
        } else {
            rate_btn.setEnabled(true);
            Utils.hideProgress();

            // Both ratings are required; the alert says so, and the user can rate and tap again.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            builder.setMessage(getString(R.string.dialog_service_send_empty));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }
    }

    @Background
    void sendFeedBack(Rating r) {
        // Runs on a background thread so the network request does not block the UI. The response
        // goes straight to onSendFeedBack, which treats null as failure.
        onSendFeedBack(RequestManager.getInstance().sendRating(r));
    }

    @UiThread
    void onSendFeedBack(RatingResponse response) {
        // Progress is hidden even after the fragment is detached. In that case getActivity is
        // null, no alert is shown and rate_btn stays disabled.
        Utils.hideProgress();
        if (getActivity() != null) {
            if (response != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(null);
                builder.setMessage(getString(R.string.sent));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive notification passes null as the dialog, so listeners must
                        // not use that argument.
                        if (mListener != null)
                            mListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                        dismiss();
                    }
                });
                builder.create().show();
            } else {
                // allow the user to retry after a failed send
                if (rate_btn != null)
                    rate_btn.setEnabled(true);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(null);
                // A null response is reported to the user as a connection problem.
                builder.setMessage(R.string.no_internet_connection);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            }
        }
    }

}
