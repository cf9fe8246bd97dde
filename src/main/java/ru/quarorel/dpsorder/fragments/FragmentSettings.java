/*
 * Settings screen that shows the saved city and turns row taps into actions. Depending on the row,
 * it opens the about screen, the city picker, the system app details page, an email chooser for
 * support, or Utils.goToStore. Each resume records a page view and redisplays the city, and taps
 * on the city and support rows also record analytics events. The card menu item is hidden on this
 * screen.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityAboutApp_;
import ru.quarorel.dpsorder.ActivityCity_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.settings)
public class FragmentSettings extends BaseDPSOrderFragment {

    @ViewById(R.id.city_settings)
    TextView cityName;
    @OptionsMenuItem(R.id.card)
    MenuItem card;

    @AfterViews
    void initFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        trackPage(AnalyticsPages.SETTINGS_PAGE);

        String city = Settings.getCityName();
        // Read on every resume, so a city chosen in ActivityCity_ shows when this screen returns;
        // a null city shows as empty text.
        cityName.setText(city == null ? "" : city);
    }

    @Click(R.id.aboutApp)
    void aboutApp() {
        ActivityAboutApp_.intent(this).start();
    }

    @Click(R.id.pushHeader)
    void push() {
        // Skips the action when the fragment is not attached, since the package name comes from
        // the activity.
        if (getActivity() != null) {
            Intent intent = new Intent();
            // Opens this app's page in system settings, addressed by a package: URI built from the
            // app's package name.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            getActivity().startActivity(intent);
        }
    }

    @Click(R.id.select_city)
    void selectCity() {

        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.CITY_CLICK);

        ActivityCity_.intent(this).start();
    }

    @Click(R.id.support)
    void support() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.CONTACT_SUPPORT);
        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mailto,
        // addressed to Settings.feedbackEmail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                .fromParts("mailto", Settings.feedbackEmail, null));
        startActivity(Intent.createChooser(intent, getActivity()
                .getResources().getString(R.string.chooser_email_title)));
    }

    @Click(R.id.mark)
    void mark() {
        Utils.goToStore(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // @OptionsMenuItem injects card from the options menu, and it is hidden before the parent
        // prepares the menu.
        card.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
