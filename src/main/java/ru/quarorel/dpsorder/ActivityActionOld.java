/*
 * Shows one promotion passed in as an intent extra: a header image loaded by Glide, its HTML body
 * in a WebView, and a line giving its dates. initActivity runs after the generated subclass
 * injects the extra and binds the views. It picks the layout toolbar or the existing action bar,
 * configures the WebView according to BuildConfig.VERY_OLD_ACTIONS, and puts the script head in
 * front of the HTML. share_btn sends a plain-text version through a chooser.
 */
package ru.quarorel.dpsorder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.Jsoup;

import ru.quarorel.dpsorder.server.model.Action;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.action_activity_old)
public class ActivityActionOld extends BaseDPSOrderActivity {
    @ViewById
    ImageView image_action;
    @ViewById
    View image_container;
    @ViewById
    Toolbar action_bar_promotion;
    @ViewById
    WebView web_view;
    /**
     * Injected from the "action" extra before initActivity. Both initActivity and share_btn read
     * its fields directly.
     */
    @Extra
    Action action;
    @ViewById
    TextView toolbar_title;

    // Makes images in the action HTML fit the screen width
    String script = "<head>\n" +
            "<script type=\"text/javascript\" src=\"https://ajax.googleapis.com/ajax/libs/jquery/2.1.4/jquery.min.js\"></script>\n" +
            "<script type=\"text/javascript\">\n" +
            "jQuery.noConflict();\n" +
            "jQuery(document).ready(function($){\n" +
            " $('img').each(function(){\n" +
            " $(this).removeAttr('width')\n" +
            " $(this).removeAttr('height');\n" +
            " $(this).attr(\"width\",\"100%\");\n" +
            " });\n" +
            "});\n" +
            "</script>\n" +
            "</head>";

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.ACTION_PAGE_OLD_WEB_VIEW);
    }

    @AfterViews
    void initActivity(){
        // With no action bar from the theme, the layout toolbar is installed and the name goes
        // into toolbar_title with the built-in title hidden. Otherwise the layout toolbar is
        // hidden and the existing bar gets the title.
        if (getSupportActionBar() == null) {
            Toolbar toolbar = findViewById(R.id.action_bar_promotion);
            toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            toolbar_title.setText(action.name);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            action_bar_promotion.setVisibility(View.GONE);
            getSupportActionBar().setTitle(action.name);
        }

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // JavaScript must be on for the script head's image-resizing code to run.
        web_view.getSettings().setJavaScriptEnabled(true);
        // Very old promotions get a single-column layout. Others are laid out on a wide viewport,
        // zoomed out to fit, with text at 150%.
        if (BuildConfig.VERY_OLD_ACTIONS) {
            web_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            web_view.getSettings().setUseWideViewPort(true);
            web_view.getSettings().setLoadWithOverviewMode(true);
            web_view.getSettings().setTextZoom(150);
        }
        // The header is hidden when there is no image URL or on very old builds. Otherwise
        // no_image shows while loading and on error.
        if (TextUtils.isEmpty(action.main_src) || BuildConfig.VERY_OLD_ACTIONS) {
            image_container.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(action.main_src).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image_action);
        }

        // Three outcomes: both dates add a start-to-stop line, only a stop date adds a "before"
        // line, and no dates or only a start date show the body alone.
        if (action.date_start == null || action.date_stop == null) {
            if (action.date_stop != null) {
                DateTime stopTime = new DateTime(action.date_stop);
                // "d MMMM" prints the day without a leading zero and the full month name, so day 5
                // becomes "5" plus the month.
                DateTimeFormatter dayMmonthFormatter = DateTimeFormat.forPattern("d MMMM");
                String html = "<br><p>" + getString(R.string.actions_before, dayMmonthFormatter.print(stopTime)) + "</p>";
                // The script string comes first, so its head precedes the promotion HTML and the
                // date paragraph comes last.
                web_view.loadDataWithBaseURL("", script + action.info + html, "text/html", "UTF-8", "");
            } else
                web_view.loadDataWithBaseURL("", script + action.info, "text/html", "UTF-8", "");
        } else {

            DateTime startTime = new DateTime(action.date_start);
            DateTime stopTime = new DateTime(action.date_stop);
            DateTimeFormatter dayMmonthFormatter = DateTimeFormat.forPattern("d MMMM");
            // Both dates pass through one formatter into the actions_start string's two
            // placeholders, start first.
            String html = "<br><p>" + getString(R.string.actions_start, dayMmonthFormatter.print(startTime), dayMmonthFormatter.print(stopTime)) + "</p>";

            web_view.loadDataWithBaseURL("", script + action.info + html, "text/html", "UTF-8", "");
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }

    @Click
    void share_btn() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SHARE_CLICK);
        // The share text is the action HTML reduced to plain text by Jsoup, with main_src, when
        // set, on the next line.
        String shareBody = Jsoup.parse(action.info).text() + (TextUtils.isEmpty(action.main_src) ? "" : "\n" + action.main_src);
        // A text/plain SEND inside a chooser lets the user pick any app that takes text, every
        // time.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
    }
}
