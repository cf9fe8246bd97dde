/*
 * Loads the delivery information page for the current brand into a WebView and reports load
 * failures. Main-frame load errors go to one of two paths: a tel link opens the dialer and reloads
 * the page, and any other failure blanks the page and starts a background connectivity check that
 * ends in an error dialog on the UI thread. After every finished load, the page's markup is passed
 * back through the HTMLOUT JavaScript bridge, and text containing "502 Bad Gateway" also shows the
 * server error dialog and blanks the page. The threading of isURLReachable, showErrorDialog and
 * loadEmptyPage comes from their annotations.
 */
package ru.quarorel.dpsorder.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.fragment_delivery_info)
public class FragmentDeliveryInfo extends BaseDPSOrderFragment {

    @ViewById
    WebView web_view;

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DELIVERY_INFO_PAGE);
    }

    @AfterViews
    void initFragment() {
        setHasOptionsMenu(true);

        // JavaScript must be on for the bridge: the name HTMLOUT must match the window.HTMLOUT
        // call made in onPageFinished.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.addJavascriptInterface(new FragmentDeliveryInfo.MyJavaScriptInterface(), "HTMLOUT");
        // The progress indicator stays up until a page finishes or a load error is handled.
        Utils.showProgress(getActivity());

        final WebViewClient webViewClient = new WebViewClient() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on images, scripts and other sub-resources are ignored; only a failure of
                // the page itself is handled.
                if (!request.isForMainFrame()) {
                    return;
                }
                String url = request.getUrl().toString();

                // A tel link cannot be loaded as a page, so its number is handed to the dialer and
                // the delivery page is loaded again.
                if (url.startsWith("tel")) {
                    Utils.hideProgress();
                    Intent newIntent = new Intent(Intent.ACTION_DIAL);
                    newIntent.setData(Uri.parse(url));
                    startActivity(newIntent);
                    Brand brand = Settings.getBrand();
                    // With MULTIBRAND on and a brand whose id is 7, "/7" is appended to the
                    // delivery address; otherwise the bare address is used.
                    view.loadUrl("https://shop.example/delivery" + (BuildConfig.MULTIBRAND && brand != null ? "/" + brand.id : ""));
                } else {
                    // Replaces the WebView's built-in error page with a blank one before the
                    // connectivity dialog appears.
                    view.loadData("", "text/html", "utf-8");
                    isURLReachable(getContext());
                }
            }

            // Callback for older platform versions; it has no main-frame test, so any reported
            // failure goes through the same tel or connectivity handling.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                if (failingUrl.startsWith("tel")) {
                    Utils.hideProgress();
                    Intent newIntent = new Intent(Intent.ACTION_DIAL);
                    newIntent.setData(Uri.parse(failingUrl));
                    startActivity(newIntent);
                    Brand brand = Settings.getBrand();
                    webView.loadUrl("https://shop.example/delivery" + (BuildConfig.MULTIBRAND && brand != null ? "/" + brand.id : ""));
                } else {
                    webView.loadData("", "text/html", "utf-8");
                    isURLReachable(getContext());
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                Utils.hideProgress();
                // Sends the document's html markup, wrapped in head tags, to processHTML; this
                // also happens after the blank page loads, whose markup has no 502 text.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        };

        web_view.setWebViewClient(webViewClient);

        Brand brand = Settings.getBrand();
        web_view.loadUrl("https://shop.example/delivery" + (BuildConfig.MULTIBRAND && brand != null ? "/" + brand.id : ""));
    }

    /**
     * Runs off the main thread because it makes a blocking network request.
     */
    @Background
    void isURLReachable(Context context) {
        // Check if internet connection is present
        boolean isReachable = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no connected active network the request is skipped, isReachable stays false and the
        // dialog says there is no internet.
        if (networkInfo != null && networkInfo.isConnected()) {
            // Check if the internet is reachable
            HttpURLConnection urlc = null;
            try {
                URL url = new URL("http://www.google.com");
                urlc = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set, at 3000 ms; an IOException is logged and also
                // leaves isReachable false.
                urlc.setConnectTimeout(3000);
                urlc.connect();
                // Only an HTTP 200 response counts as reachable; a redirect or any other code is
                // treated as no internet.
                isReachable = urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                Logger.w("DPSO", e);
            } finally {
                if (urlc != null) {
                    urlc.disconnect();
                }
            }
        }
        showErrorDialog(isReachable);
    }

    @UiThread
    void showErrorDialog(boolean isReachable) {
        // Returns without a dialog when the fragment has no Context, for example after detaching
        // while the check ran.
        if (getContext() == null) {
            return;
        }
        // Internet works but the page failed, so this case is counted as the server being
        // unreachable.
        if (isReachable) {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
        }
        Utils.hideProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(null);
        builder.setMessage(isReachable ? R.string.no_server_message : R.string.no_internet_message);
        // The dialog cannot be dismissed by back or an outside tap, only by OK, which logs a
        // button event.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
    }

    @UiThread
    void loadEmptyPage() {
        // The view may already be destroyed by the time this posted call runs.
        if (web_view == null) {
            return;
        }
        web_view.loadData("", "text/html", "utf-8");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.card).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    class MyJavaScriptInterface
    {
        @JavascriptInterface
        public void processHTML(String html) {
            if (!TextUtils.isEmpty(html)) {
                // Both sides are lower-cased, so the check ignores letter case; empty or null
                // markup is skipped.
                if (html.toLowerCase().contains("502 Bad Gateway".toLowerCase())) {
                    // processHTML is called on a WebView bridge thread, so both calls go through
                    // the overrides that post to the UI thread.
                    showErrorDialog(true);
                    loadEmptyPage();
                }
            }
        }
    }
}
