/*
 * Shows the referral code and its texts from Settings at once, then fetches app settings and the
 * account in the background and redraws on the UI thread. onLoadPromocode writes whatever arrived
 * into Settings before showPromocode reads it back, so the views are filled from Settings, not
 * straight from the responses. share reads the code the same way.
 */
package ru.quarorel.dpsorder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

/**
 * The user's referral promo code with the referral programme texts, and a button that shares the
 * code. The texts are kept in Settings, so the last ones loaded show until fresh ones arrive.
 */
@EActivity(R.layout.activity_promocode)
public class ActivityPromocode extends BaseDPSOrderActivity {

    @ViewById
    TextView promocode_title, promocode_text, promocode_value, promocode_bonus, promocode_help;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.side_menu_promocode);
        }
        showPromocode();
        // The side menu showed the progress before starting this screen; the load hides it.
        loadPromocode();
    }

    @Background
    void loadPromocode() {
        // Both requests run one after the other on the same background thread; a null from either
        // is handled in onLoadPromocode by keeping what Settings already holds.
        AppSettings appSettings = RequestManager.getInstance().getAppSettings();
        Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
        onLoadPromocode(appSettings, account);
    }

    @UiThread
    void onLoadPromocode(AppSettings appSettings, Account account) {
        // The progress is hidden on every result, even when both loads came back null.
        Utils.hideProgress();
        // Null settings leave all five stored texts and bonuses untouched.
        if (appSettings != null) {
            Settings.setPromocodeTitle(appSettings.getBonusTitleForReferal());
            Settings.setPromocodeText(appSettings.getBonusTextForReferal());
            Settings.setPromocodeHelp(appSettings.getBonusReferalDescription());
            Settings.setPromocodeReferBonus(appSettings.getBonusForRefer());
            Settings.setPromocodeReferalBonus(appSettings.getBonusForReferal());
        }
        // An account whose success is false is not stored, so the previous referral code stays.
        if (account != null && account.success) {
            Settings.setAccount(account);
        }
        // Redraws from Settings so the new values, or the kept old ones, reach the views.
        showPromocode();
    }

    private void showPromocode() {
        promocode_title.setText(Settings.getPromocodeTitle());
        promocode_text.setText(Settings.getPromocodeText());
        promocode_help.setText(Settings.getPromocodeHelp());
        int referBonus = Settings.getPromocodeReferBonus();
        int referalBonus = Settings.getPromocodeReferalBonus();
        // The bonus line shows when either amount is positive: 0 and 100 shows it, 0 and 0 hides
        // it, though its text is still filled.
        promocode_bonus.setVisibility(referBonus > 0 || referalBonus > 0 ? View.VISIBLE : View.GONE);
        promocode_bonus.setText(getString(R.string.promocode_bonus, referBonus, referalBonus));
        promocode_value.setText(getPromocode());
    }

    private String getPromocode() {
        Account account = Settings.getAccount();
        // Empty when there is no stored account or it has no code; share checks for this.
        return account != null && account.referrer_code != null ? account.referrer_code : "";
    }

    @Click(R.id.share_btn)
    void share() {
        // Without a code there is nothing to share, so the click is ignored and not tracked.
        if (TextUtils.isEmpty(getPromocode())) {
            return;
        }
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SHARE_CLICK);
        String text = getString(R.string.promocode_share_text, getPromocode());
        // When a stored referral text exists, it goes first, then a line break, then the share
        // string formatted with the code.
        if (!TextUtils.isEmpty(Settings.getPromocodeText())) {
            text = Settings.getPromocodeText() + "\n" + text;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
