/*
 * Concrete activity that fills the ActivityWebView fields and runs its annotated methods on the
 * right threads. onCreate registers it as a view-change listener and copies the url, name and pdf
 * extras before the base onCreate runs. Each setContentView then notifies the listener, which
 * binds the WebView and calls initActivity. loadEmptyPage and showErrorDialog are posted to the UI
 * thread, and isURLReachable goes to a background executor. IntentBuilder_ builds the launching
 * intent with the same extras and starts it from a context or a fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityWebView_
    extends ActivityWebView
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by injectExtras_ and IntentBuilder_; both sides must use them for extras
     * to reach the fields.
     */
    public final static String URL_EXTRA = "url";
    public final static String NAME_EXTRA = "name";
    public final static String PDF_EXTRA = "pdf";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier while init_ runs, so
        // registerOnViewChangedListener attaches this activity to it, then restores the previous
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which binds web_view and runs initActivity
        // after the extras are in place. Any later setContentView call runs initActivity again.
        setContentView(R.layout.activity_payment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the view-change callback find views in this activity's own view tree.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityWebView_.IntentBuilder_ intent(Context context) {
        return new ActivityWebView_.IntentBuilder_(context);
    }

    public static ActivityWebView_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityWebView_.IntentBuilder_(fragment);
    }

    public static ActivityWebView_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityWebView_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initActivity uses web_view at once, so the layout must contain a WebView with id
        // web_view.
        web_view = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        initActivity();
    }

    private void injectExtras_() {
        // Missing keys or a missing bundle leave the defaults: null url and name, and false pdf.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(NAME_EXTRA)) {
                name = extras_.getString(NAME_EXTRA);
            }
            if (extras_.containsKey(PDF_EXTRA)) {
                pdf = extras_.getBoolean(PDF_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reads the extras again when the intent is replaced; the page already loaded is not
        // reloaded here.
        injectExtras_();
    }

    @Override
    void loadEmptyPage() {
        // Posted to the main thread with no delay, so a call from the JavaScript bridge thread
        // touches the WebView on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityWebView_.super.loadEmptyPage();
            }

        }, 0);
    }

    @Override
    void showErrorDialog(final boolean isReachable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityWebView_.super.showErrorDialog(isReachable);
            }

        }, 0);
    }

    @Override
    void isURLReachable(final Context context) {
        // Runs the network probe on an executor thread, because network I/O is not allowed on the
        // main thread. Anything it throws is passed to the default uncaught-exception handler
        // rather than lost on the worker.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityWebView_.super.isURLReachable(context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Fluent builder: url, name and pdf store extras under the keys that injectExtras_ reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityWebView_.IntentBuilder_>
    {

        /**
         * The fragment constructors set at most one of these. startForResult uses it so the result
         * goes back to that fragment.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityWebView_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context for building and starting the intent.
            super(fragment.getActivity(), ActivityWebView_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityWebView_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the support fragment first, then the platform fragment, then the Activity. A
         * non-Activity context cannot receive a result, so it starts without the request code.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityWebView_.IntentBuilder_ url(String url) {
            return super.extra(URL_EXTRA, url);
        }

        public ActivityWebView_.IntentBuilder_ name(String name) {
            return super.extra(NAME_EXTRA, name);
        }

        public ActivityWebView_.IntentBuilder_ pdf(boolean pdf) {
            return super.extra(PDF_EXTRA, pdf);
        }

    }

}
