/*
 * Shows the about screen and reacts to its links. After the generated subclass binds the views,
 * initActivity fills in the version name and a fixed build time, and shows the license row only
 * when the build enables the user agreement. It also styles the first part of the request text as
 * a link. Each click handler opens something: the agreement page in the app's web view, the
 * developer site in an outside viewer, or a mail composer with a preset subject.
 */
package ru.quarorel.dpsorder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.activity_about_app)
public class ActivityAboutApp extends BaseDPSOrderActivity {
    /**
     * Filled by the generated subclass from views whose ids match these names, before initActivity
     * runs.
     */
    @ViewById
    TextView license, version, version_time;
    @ViewById(R.id.request_email)
    TextView requestEmail;
    @ViewById
    FrameLayout mainLayout;

    /**
     * Tracking here rather than on create counts every return to the screen as a page view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.ABOUT_APP);
    }

    /**
     * Needs the bound fields, so it only runs from the generated onViewChanged after the layout is
     * set.
     */
    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getVersion gives "" when the package lookup fails, so the line then shows an empty
        // version.
        version.setText(getString(R.string.version, getVersion(this)));
        version_time.setText(getString(R.string.version_time, time()));
        license.setVisibility(BuildConfig.USER_AGREEMENT ? View.VISIBLE : View.GONE);

        String p1 = getString(R.string.about_app_request);
        String p2 = getString(R.string.about_app_request_suffix);
        // The span covers only p1's characters. With a 10-character p1, indexes 0 to 9 are
        // underlined and colored, while the space and the suffix stay plain.
        Spannable str = new SpannableString(p1 + " " + p2);
        str.setSpan(new UnderlineSpan(), 0, p1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.send_request_about_app)), 0, p1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        requestEmail.setText(str);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }

    /**
     * Flips the debug sleep flag in Settings and toasts the new state. If reading or writing the
     * flag throws, the trace is printed and no toast is shown.
     */
    private void debugSleepMode() {
        try {
            boolean currentValue = Settings.getDebugSleepMode();
            Settings.setDebugSleepMode(!currentValue);
            Toast.makeText(ActivityAboutApp.this, (currentValue ? "Debug sleep mode is disabled" : "Debug sleep mode is enabled"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private String getVersion(Context context) {
        try {
            // Flags 0 is enough here because only versionName is read.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String time() {
        try {
            // Formats a fixed epoch-millisecond constant, not the current time, with full month
            // names in the Russian locale whatever the device locale. Any failure yields "".
            DateTime dt = new DateTime(1597936025902L);
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMMM yyyy").withLocale(new Locale("ru", "RU"));
            return fmt.print(dt);
        } catch (Exception e) {
            return "";
        }
    }

    @Click(R.id.license)
    void clickLicense() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.LICENSE_CLICK);

        Brand r = Settings.getBrand();
        // For a multibrand build with a stored brand whose id is 7, the suffix is "/7". With no
        // stored brand, or a single-brand build, there is no suffix.
        String brand = (BuildConfig.MULTIBRAND && r != null) ? "/" + r.id : "";
        String url = "https://brand.example/agreement" + brand;
        // Opens the page inside the app through the web view screen's generated builder, with the
        // agreement string as its title.
        ActivityWebView_.intent(this).url(url).name(getString(R.string.agreement)).start();
    }

    @Click(R.id.developer_site)
    void openDeveloperSite() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/")));
    }

    @Click(R.id.request_email)
    void sendRequest() {
        // SENDTO with a mailto URI limits the handlers to mail apps. If none is installed, the
        // exception is printed and the click does nothing.
        Intent mIntent = new Intent(Intent.ACTION_SENDTO);
        mIntent.setData(Uri.parse("mailto:hello@developer.example"));
        mIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_app_request_email_topic));
        try {
            startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
