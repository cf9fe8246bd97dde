/*
 * Shows the user's loyalty card: holder name, card number, balance, a QR image and a sorted,
 * merged transaction list. On each resume it loads the QR image with Glide and runs a server job
 * exchange. It first asks for a job id and stores it in Settings, then calls updateCardStatus on a
 * background thread after a two-second delay and passes each reply to a UI-thread callback. A
 * JOB_IN_PROCESS reply polls again while the activity is not paused; success clears the stored id
 * and redraws the card, and the known error reasons clear it and show a dialog. The
 * updateInProcess and activityPaused flags and the stored job id are the state shared between
 * these steps.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.AdapterCardTransactions;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.LoyaltyCardTransaction;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Shows the user's loyalty card: QR code, balance and transactions
 */
@SuppressLint("Registered") 
@EActivity(R.layout.activity_my_card)
@OptionsMenu(R.menu.card_info)
public class ActivityMyCard extends BaseDPSOrderActivity {

    private static final int DELAY = 2 * 1000;
    /**
     * Reason codes matched against ServerJobIdRequest.reason in onGetJobIdForUpdateCard and
     * against CardAccount.reason in onSendJobID.
     */
    private static final String NOT_BINDED_ACCOUNT = "NOT_BINDED_ACCOUNT";
    private static final String BINDING_REJECTED = "BINDING_REJECTED";
    private static final String BINDING_IN_PROGRESS = "BINDING_IN_PROGRESS";
    private static final String WRONG_API_KEY = "WRONG_API_KEY";
    private static final String JOB_NOT_FOUND = "JOB_NOT_FOUND";
    private static final String JOB_IN_PROCESS = "JOB_IN_PROCESS";
    private static final String NOT_ENOUGH_PARAMS = "NOT_ENOUGH_PARAMS";
    private static final String CARD_SERVICE_ERROR = "CARD_SERVICE_ERROR";
    @ViewById(R.id.swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewById
    ImageView qr_code;
    @ViewById
    RelativeLayout parent;
    @ViewById
    LinearLayout transactionsLayout;
    @ViewById
    TextView bonus_balance;
    @ViewById
    TextView bonusCard;
    @ViewById
    LinearLayout balance_layout;
    @ViewById
    ListView transactionsList;
    @ViewById
    TextView name;
    @ViewById
    TextView surname;
    @ViewById
    RelativeLayout transaction_header;
    @ViewById
    ImageView expand_button;
    @OptionsMenuItem(R.id.card_info)
    MenuItem menuCardInfo;
    /**
     * Both animations are loaded from R.anim.grow and R.anim.shrink in initActivity.
     */
    Animation growListAnimation;
    Animation shrinkListAnimation;
    /**
     * True while transactionsList is visible; changeStateTransactions flips it together with the
     * list visibility and the arrow icon.
     */
    boolean isExpanded = false;
    /**
     * Set to true when a JOB_IN_PROCESS reply schedules another poll; updateCardAccount reads it
     * to choose a delayed retry instead of polling at once.
     */
    boolean updateInProcess = false;
    /**
     * Set in onPause and cleared in onResume; onSendJobID stops polling on JOB_IN_PROCESS while it
     * is true.
     */
    boolean activityPaused = false;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        // A build-time flag hides the whole transactions section, header included.
        transactionsLayout.setVisibility(BuildConfig.HIDE_CARD_TRANSACTION ? View.GONE : View.VISIBLE);
        // Clearing the stored job id here makes the first updateCardAccount after the screen opens
        // request a fresh job instead of polling an old one.
        Settings.setJobIdCardUpdate(null);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        growListAnimation = AnimationUtils.loadAnimation(this, R.anim.grow);
        shrinkListAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink);

        Account account = Settings.getAccount();

        if (account != null) {
            // The first bonus account's holder_name is split on single spaces: with two or more
            // words the first goes to surname and the second to name; with one word only name is
            // set. An empty string still gives one item, so the zero-length case occurs only when
            // holder_name is made entirely of spaces, because split drops trailing empty strings.
            // In that case the account's own first and last names are used and no card number is
            // set.
            if (!Utils.isEmpty(account.bonus_account)) {
                String[] holderName = account.bonus_account.get(0).holder_name.split(" ");
                if (holderName.length >= 2) {
                    name.setText(holderName[1]);
                    surname.setText(holderName[0]);
                    setBonusCardNumber(account.bonus_account.get(0).card_number);
                } else if (holderName.length == 1) {
                    name.setText(holderName[0]);
                    setBonusCardNumber(account.bonus_account.get(0).card_number);
                } else {
                    name.setText(account.first_name);
                    surname.setText(account.last_name);
                }
            } else {
                name.setText(account.first_name);
                surname.setText(account.last_name);
            }
        }

        // Hides the balance while the list is scrolling and shows it again once scrolling goes
        // idle.
        transactionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    balance_layout.setVisibility(View.VISIBLE);
                } else {
                    balance_layout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.primary);
        // Pull-to-refresh reloads only the QR image, not the card data; the Glide listener in
        // refreshQRCode stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshQRCode();
                    }
                }
        );

        // Cached card data fills the views at once; a successful status reply in onSendJobID later
        // overwrites them.
        CardAccount cardAccount = RequestManager.getInstance().getCachedCardAccount();
        refreshCardAccountData(cardAccount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityPaused = false;
        trackPage(AnalyticsPages.MY_CARD_PAGE);
        // This progress indicator is hidden by onGetJobIdForUpdateCard on failure, by every
        // onSendJobID call, or by showTransaction.
        Utils.showProgress(this);
        refreshQRCode();
        updateCardAccount();

    }

    @Override
    protected void onPause() {
        activityPaused = true;
        super.onPause();
    }

    void refreshQRCode() {

        // The QR side is the smaller of 60% of the screen width and half the screen height; on a
        // 1080 by 1920 screen that is min(648, 960), so 648 pixels.
        int size = (int) Math.round(Math.min(0.6 * getScreenWidth(this), getScreenHeight(this) / 2.0));

        if (BuildConfig.HIDE_QR_CODE) {
            qr_code.setVisibility(View.GONE);
        } else {
            qr_code.setVisibility(View.VISIBLE);

            // Memory and disk caching are both off, so every load asks the server for the current
            // image; the account's API key is passed in the query string.
            Glide.with(this)
                    .load("https://client.example/api/v1/account/get_qr_code/?api_key="
                            + Settings.getApiKey())
                    .placeholder(R.drawable.no_image)
                    .override(size, size)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Both callbacks return false so Glide still sets the error drawable or
                        // the image itself; their only job is to stop the refresh spinner.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            swipeRefreshLayout.setRefreshing(false);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            swipeRefreshLayout.setRefreshing(false);
                            return false;
                        }
                    })
                    .into(qr_code);

            // The view is given the same square size as the requested image.
            ViewGroup.LayoutParams p = qr_code.getLayoutParams();
            p.height = size;
            p.width = size;
            qr_code.setLayoutParams(p);
        }

    }

    @ItemClick(R.id.transactionsList)
    void clickTransaction() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.MY_CARD_TRANSACTION_CLICK);
    }

    @Click(R.id.transaction_header)
    void changeStateTransactions() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.MY_CARD_TRANSACTIONS_LIST_CLICK);
        // The up arrow is shown when the list is collapsed and the down arrow when it is expanded.
        Drawable shown_list = getResources().getDrawable(R.drawable.ic_card_history_up);
        Drawable unshown_list = getResources().getDrawable(R.drawable.ic_card_history_down);
        if (isExpanded) {
            expand_button.setBackground(shown_list);
            transactionsList.setVisibility(View.GONE);
            isExpanded = false;
        } else {
            expand_button.setBackground(unshown_list);
            transactionsList.setVisibility(View.VISIBLE);
            isExpanded = true;
        }


    }

    @Click(R.id.qr_code)
    void showQRCodeActivity() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.MY_CARD_QR_CODE_CLICK);
        ActivityQrCode_.intent(this).start();
    }

    @Background
    void updateCardAccount() {
        final String jobId = Settings.getJobIdCardUpdate();
        if (TextUtils.isEmpty(jobId)) {
            // A blocking server call on the background thread; a null result is handled by
            // onGetJobIdForUpdateCard as a network error.
            ServerJobIdRequest serverJobIdRequest = RequestManager.getInstance().updateCardRequest();
            onGetJobIdForUpdateCard(serverJobIdRequest);
        } else if (updateInProcess) {
            updateInProcess = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3 * 1000);
                        if (!updateInProcess) {
                            sendJobID(jobId);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
            sendJobID(jobId);
        }
    }

    @UiThread
    void onGetJobIdForUpdateCard(ServerJobIdRequest serverJobIdRequest) {
        if (serverJobIdRequest != null) {
            if (serverJobIdRequest.success) {
                Settings.setJobIdCardUpdate(serverJobIdRequest.job_id);
                sendJobID(serverJobIdRequest.job_id);
            } else {
                Utils.hideProgress();
                // A null reason is replaced by an empty string so the switch does not throw and
                // falls through to the generic message; WRONG_API_KEY shares that generic message.
                switch (serverJobIdRequest.reason != null ? serverJobIdRequest.reason : "") {
                    case NOT_BINDED_ACCOUNT:
                        Utils.showCardRegistrationDialog(this, getString(R.string.not_binded_account), null);
                        break;
                    case BINDING_REJECTED:
                        Utils.showCardRegistrationDialog(this, getString(R.string.binding_rejected), null);
                        break;
                    case BINDING_IN_PROGRESS:
                        Utils.showCardRegistrationDialog(this, getString(R.string.binding_in_progress), null);
                        break;
                    case WRONG_API_KEY:
                    default:
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_service_error), null);
                        break;
                }
            }
        } else {
            Utils.hideProgress();
            // The positive button closes the screen; the negative button calls onResume again,
            // which reloads the QR image and restarts the card update.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        onResume();
                    }
                }
            });
        }
    }

    @Background(delay = DELAY)
    void sendJobID(String jobId) {
        CardAccount cardAccount = RequestManager.getInstance().updateCardStatus(jobId);
        onSendJobID(cardAccount, jobId);
    }

    @UiThread
    void onSendJobID(CardAccount cardAccount, String jobId) {
        // A null reply only hides the progress indicator and keeps the stored job id, so the next
        // updateCardAccount polls the same job.
        Utils.hideProgress();
        if (cardAccount != null) {
            if (cardAccount.success) {
                // On success the stored id is cleared so the next update starts a new job, and the
                // update call counter is reset.
                Utils.dismissDialogs();
                Settings.setJobIdCardUpdate(null);
                Utils.resetCountCardUpdateCall();

                refreshCardAccountData(cardAccount);

            } else {
                switch (cardAccount.reason != null ? cardAccount.reason : "") {
                    case NOT_BINDED_ACCOUNT:
                        Utils.resetCountCardUpdateCall();
                        Utils.showCardRegistrationDialog(this, getString(R.string.email_used_already), null);
                        Settings.setJobIdCardUpdate(null);
                        break;
                    case JOB_IN_PROCESS:
                        // While paused, polling stops here without a dialog; the job id stays
                        // stored, so updateCardAccount in onResume picks up the same job.
                        if (activityPaused) {
                            break;
                        }
                        Utils.showProgressCardUpdateDialog(this, getString(R.string.update_card_data), null);
                        // Setting the flag before scheduling the next poll tells updateCardAccount
                        // that a poll loop is already running; the loop continues until a
                        // different reply arrives or the activity pauses.
                        updateInProcess = true;
                        sendJobID(jobId);
                        break;
                    case NOT_ENOUGH_PARAMS:
                        Utils.resetCountCardUpdateCall();
                        Utils.showCardRegistrationDialog(this, getString(R.string.not_enough_params), null);
                        Settings.setJobIdCardUpdate(null);
                        break;
                    case WRONG_API_KEY:
                    case JOB_NOT_FOUND:
                    case CARD_SERVICE_ERROR:
                    default:
                        Utils.resetCountCardUpdateCall();
                        Utils.showCardRegistrationDialog(this, getString(R.string.card_service_error), null);
                        Settings.setJobIdCardUpdate(null);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(@SuppressLint("UnknownNullness") Menu menu) {
        AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
        if (menuCardInfo != null) {
            // The card info item is shown only when cached app settings exist and have non-empty
            // bonus program text.
            menuCardInfo.setVisible(appSettings != null && !TextUtils.isEmpty(appSettings.getBonusProgramText()));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void refreshCardAccountData(@Nullable CardAccount cardAccount) {
        // A null account leaves the current views unchanged, which covers an empty cache in
        // initActivity.
        if (cardAccount != null) {
            setBonusCardNumber(cardAccount.card_number);
            setBonusCardBalance(cardAccount.balance);
            showTransaction(cardAccount.transactions);
        }
    }

    private void setBonusCardNumber(@Nullable Integer bonusCardNumber) {
        if (bonusCardNumber != null) {
            String bonusCardNumberStr = getResources().getString(R.string.bonus_card_number, bonusCardNumber);
            bonusCard.setText(bonusCardNumberStr);
        }
    }

    private void setBonusCardBalance(@Nullable Integer bonusCardBalance) {
        if (bonusCardBalance != null) {
            // The balance is stored in hundredths, so 12345 is shown as the formatted value of
            // 123.45; a null balance shows "0".
            bonus_balance.setText(Utils.doubleToFormattedString(bonusCardBalance / 100.0));
        } else {
            bonus_balance.setText("0");
        }
    }

    private void showTransaction(@Nullable List<LoyaltyCardTransaction> transactions) {
        if (transactions != null) {
            // Sorts the caller's list in place, newest check_date first; on equal dates a higher
            // kind comes first, so kind 3 comes before kind 2, which comes before kind 0.
            Collections.sort(transactions, new Comparator<LoyaltyCardTransaction>() {
                @Override
                public int compare(LoyaltyCardTransaction o1, LoyaltyCardTransaction o2) {
                    int res = o2.check_date.compareTo(o1.check_date);
                    if (res == 0) {
                        // same date: higher kind first
                        return o2.kind - o1.kind;
                    } else {
                        return res;
                    }
                }
            });

            AdapterCardTransactions adapter = new AdapterCardTransactions(getApplicationContext());
            AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
            // Kind 1 records are always dropped. Other records are kept if their bonus is nonzero,
            // or if the cached settings report zero bonus ruble points; with no cached settings,
            // records whose bonus is zero are dropped.
            for (LoyaltyCardTransaction tr : mergeTransactions(transactions)) {
                if (tr.kind != 1 &&
                        (tr.bonus != 0.0 ||
                         (appSettings != null && (appSettings.getBonusRublePoints() == 0)))) {
                    adapter.add(tr);
                }
            }

            transactionsList.setAdapter(adapter);
            Utils.hideProgress();
        }
    }

    /**
     * Merges a record of kind 2 and a record of kind 3
     * with the same check_num and check_date into one record.
     * <p>
     * key: check_num + check_date
     *
     * @param transactionsIn initial transaction list
     * @return merged transaction list
     */
    private List<LoyaltyCardTransaction> mergeTransactions(List<LoyaltyCardTransaction> transactionsIn) {
        // For each input record the output list is searched for an entry with the same check_num
        // and an equal check_date. Because of the sort, at a shared date a kind 3 record arrives
        // first and is appended with price increased by its total_sum; a matching kind 2 record
        // then adds its total_sum to that entry's bonus, so one kind 3 entry carries both amounts.
        // The search is quadratic in the list size.
        List<LoyaltyCardTransaction> transactionsOut = new ArrayList<>();

        for (LoyaltyCardTransaction tr : transactionsIn) {
            boolean prevRecordFound = false;
            boolean added = false;

            for (LoyaltyCardTransaction trAdded : transactionsOut) {
                if (tr.check_num == trAdded.check_num
                        && tr.check_date.equals(trAdded.check_date)) {

                    if ((tr.kind == 2 && trAdded.kind == 3) ||
                            tr.kind == 3 && trAdded.kind == 2) {

                        // Applies tr's amounts to trAdded and writes the result back at trAdded's
                        // own position, then stops the search for this record.
                        transactionsOut.set(transactionsOut.indexOf(trAdded), prepareTransaction(tr, trAdded));
                        added = true;
                        prevRecordFound = true;
                        break;
                    }
                    prevRecordFound = true;
                }
            }

            // added is set only together with prevRecordFound, so this test is the same as !added:
            // a record whose key matches an entry that is not its 2/3 partner is appended as a
            // separate entry.
            if (!prevRecordFound || !added) {
                transactionsOut.add(prepareTransaction(tr));
            }
        }
        return transactionsOut;
    }

    private LoyaltyCardTransaction prepareTransaction(LoyaltyCardTransaction t) {
        // Applies a record's amounts to the record itself; the transaction objects are modified in
        // place, not copied.
        return prepareTransaction(t, t);
    }

    private LoyaltyCardTransaction prepareTransaction(LoyaltyCardTransaction source, LoyaltyCardTransaction target) {
        // Kind 0 adds total_sum to bonus and subtracts total_sum times course_point_kops over 100
        // from price; for example, total_sum 50 with course_point_kops 100 lowers price by 50.
        // Kind 2 adds total_sum to bonus, kind 3 adds it to price, and any other kind leaves
        // target unchanged.
        switch (source.kind) {
            case 0: {
                target.price += -source.total_sum * source.course_point_kops / 100.0;
                target.bonus += source.total_sum;
                break;
            }
            case 2: {
                target.bonus += source.total_sum;
                break;
            }
            case 3: {
                target.price += source.total_sum;
                break;
            }
        }
        return target;
    }

    private static int getScreenWidth(Context context) {
        // Reads the default display's size in pixels; refreshQRCode uses these values to size the
        // QR image.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics size = new DisplayMetrics();
        display.getMetrics(size);
        return size.widthPixels;
    }

    private static int getScreenHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics size = new DisplayMetrics();
        display.getMetrics(size);
        return size.heightPixels;
    }

    @OptionsItem(R.id.card_info)
    void showCardInfoDialog() {
        final AppSettings appSettings = RequestManager.getInstance().getCachedAppSettings();
        // If the bonus program text is missing when the item is clicked, the item is hidden
        // instead of opening the info screen.
        if (appSettings != null && !TextUtils.isEmpty(appSettings.getBonusProgramText())) {
            ActivityBonusCardInfo_
                    .intent(ActivityMyCard.this)
                    .message(appSettings.getBonusProgramText())
                    .start();
        } else {
            menuCardInfo.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@SuppressLint("UnknownNullness") MenuItem item) {
        // Home finishes the screen and still passes the event to super; any other item that
        // reaches this method calls onBackPressed, which also finishes, and is reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets ActivityMain's card-activity flag to false once this screen is destroyed.
        ActivityMain.setCardActivityAlreadyRun(false);
    }
}
