/*
 * Shows one web page in a WebView and, when the pdf extra is set, routes the URL through the
 * Google Docs viewer; it also reports connectivity problems in a dialog. initActivity sets the
 * action bar title, a JavaScript bridge and a WebViewClient, then starts the first load and
 * records its start time. A load error blanks the page and starts a reachability check whose
 * result reaches showErrorDialog. When a page finishes without reloading, its markup is passed
 * back through the bridge, which can also open that dialog. onResume records an analytics page
 * chosen from the current URL.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Filled from three intent extras: url is the page to show, name is the action bar title, and pdf
 * chooses the viewer route.
 */
@EActivity(R.layout.activity_payment)
public class ActivityWebView extends BaseDPSOrderActivity {

    @Extra
    String url;

    @Extra
    String name;

    @Extra
    boolean pdf;

    /**
     * Milliseconds when the latest load started; onPageFinished compares it with now minus 500 ms
     * to decide whether to load again.
     */
    long startLoadTime;

    @ViewById
    WebView web_view;

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is recorded while the view has no URL. The substrings are checked in order, so a
        // URL containing both delivery and agreement counts as delivery.
        if (web_view.getUrl() != null) {
            if (web_view.getUrl().contains("delivery")){
                trackPage(AnalyticsPages.DELIVERY_INFO_PAGE);
            } else if (web_view.getUrl().contains("agreement")){
                trackPage(AnalyticsPages.LICENSE_AGREEMENT_PAGE);
            } else {
                trackPage(AnalyticsPages.WEB_VIEW_PAGE);
            }
        }
    }

    @AfterViews
    void initActivity(){
        // This progress indicator is hidden on a load error, on a tel link, in showErrorDialog, or
        // when a page finishes without reloading.
        Utils.showProgress(this);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(name);

        web_view.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach MyJavaScriptInterface as window.HTMLOUT; onPageFinished uses it to
        // hand back the page's markup.
        web_view.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        WebViewClient client = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Utils.hideProgress();
                // Blanks the view so the failed page is not shown, then starts the reachability
                // check, which the subclass runs on a background thread.
                web_view.loadData("", "text/html", "utf-8");
                isURLReachable(ActivityWebView.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel links open the dialer instead of navigating, and the start URL is loaded
                // again so the view goes back to its first page. Returning true tells the WebView
                // the link is handled.
                if (url.startsWith("tel")) {
                    Utils.hideProgress();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    web_view.loadUrl(startUrl());
                    return true;
                }


                if (url.startsWith("mailto")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto",
                                    url.replace("mailto:",""), null));
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.chooser_email_title)));
                    web_view.loadUrl(startUrl());
                    return true;
                }

                // Returning false lets the WebView load any other URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finish within 500 ms of the last start reloads the page through the viewer and
                // restarts the timer. For example, a start at 10000 and a finish at 10300 gives
                // 9800, which is less than 10000, so it reloads. A finish at 10600 gives 10100, so
                // it falls to the else branch. The start URL is loaded through the viewer again.
                long prevStart = DateTime.now().minusMillis(500).getMillis();
                if (pdf && startLoadTime > prevStart) {
                    startLoadTime = DateTime.now().getMillis();
                    if (pdf) {
                        url = startUrl();
                    }
                    web_view.loadUrl(url);
                } else {
                    Utils.hideProgress();
                    // Passes the html element's innerHTML, wrapped in head tags, to processHTML
                    // through the bridge.
                    web_view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            }
        };
        web_view.setWebViewClient(client);
        startLoadTime = DateTime.now().getMillis();
        if (pdf) {
            // The target URL is appended encoded after url=.
            web_view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
        } else {
            web_view.loadUrl(url);
        }
    }

    /**
     * Its methods are called from page JavaScript on a WebView thread, not the UI thread, so the
     * methods it calls are posted to the UI thread.
     */
    class MyJavaScriptInterface
    {
        @JavascriptInterface
        public void processHTML(String html)
        {
            if (!TextUtils.isEmpty(html)) {
                // Matches the gateway error text anywhere in the markup, ignoring case; null or
                // empty markup is ignored.
                if (html.toLowerCase().contains("502 Bad Gateway".toLowerCase())) {
                    Log.e("DB", "processHTML(String html) -- > showErrorDialog(true)");
                    showErrorDialog(true);
                    loadEmptyPage();
                }
            }
        }
    }

    @UiThread
    void loadEmptyPage() {
        web_view.loadData("", "text/html", "utf-8");
    }

    private String startUrl() {
        // Gives the same URL as the first load in initActivity, so tel and mailto links return to
        // it.
        return pdf ? "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url) : url;
    }

    @Background
    void isURLReachable(Context context) {
        // Check if network is available first
        boolean isError = false;

        // With no connected active network the probe is skipped and the flag stays false, which
        // selects the no-internet message.
        ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Network is available but check if we can get access from the network.
            try {
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                try {
                    // The connect timeout is 3 seconds. If the probe returns 200, true is passed
                    // on, which selects the no-server message and records a server-unreachable
                    // error. Any other code, or an IOException (which is logged), passes false.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    isError = (urlc.getResponseCode() == 200);
                } finally {
                    // Disconnects in finally, so the connection is released even when reading the
                    // response code throws.
                    urlc.disconnect();
                }
            } catch (IOException e) {
                Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
            }
        }

        Log.e("DB", "isURLReachable(Context context) -- > showErrorDialog(reachable)");
        showErrorDialog(isError);
    }

    @UiThread
    void showErrorDialog(boolean isReachable) {
        Utils.hideProgress();
        if (isReachable) {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
        }
        // The dialog can't be cancelled. Its OK button only records a click, and the activity
        // stays open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        int message = isReachable ? R.string.no_server_message : R.string.no_internet_message;
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in initActivity, acts as back.
        onBackPressed();
        return true;
    }
}
