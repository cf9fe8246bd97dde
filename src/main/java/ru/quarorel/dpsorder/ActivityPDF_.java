/*
 * Extends ActivityPDF with view binding, extra injection and thread dispatch. In onCreate, init_
 * registers this object on the activity's own notifier and copies the url and name extras into
 * fields before the superclass runs. setContentView then notifies, and onViewChanged binds pdfView
 * and calls initActivity. downloadFile runs the superclass body on a background executor,
 * onFileLoad posts its body to the main thread, and IntentBuilder_ writes the same url and name
 * keys that injectExtras_ reads.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityPDF_
        extends ActivityPDF
        implements HasViews, OnViewChangedListener {

    /**
     * These keys must match the ones the builder's url and name calls write, or the injected
     * fields stay null.
     */
    public static final String URL_EXTRA = "url";
    public static final String NAME_EXTRA = "name";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected here, before super.onCreate, so url and name are already set when
        // initActivity starts the download.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

        // The layout is attached after the global notifier is restored, yet it still reaches
        // onViewChanged, because the registration lives in the onViewChangedNotifier_ field.
        setContentView(R.layout.activity_pdf);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public static ActivityPDF_.IntentBuilder_ intent(Context context) {
        return new ActivityPDF_.IntentBuilder_(context);
    }

    public static ActivityPDF_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivityPDF_.IntentBuilder_(fragment);
    }

    public static ActivityPDF_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityPDF_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // pdfView is null if the layout has no such id, and initActivity is called regardless.
        pdfView = (PDFView) hasViews.internalFindViewById(R.id.pdfView);
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            home();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        // A launch with no extras leaves url and name at their current values.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Because of the containsKey guards, an absent key keeps the old value, while a key
            // present with a null value sets the field to null.
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(NAME_EXTRA)) {
                name = extras_.getString(NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras are read again on setIntent so the fields follow the new Intent; the download
        // that already started is not repeated here.
        injectExtras_();
    }

    @Override
    void onFileLoad(final File file) {
        // Posts the superclass body to the main thread with zero delay, so the file is rendered on
        // the UI thread even though the download finished on a worker.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityPDF_.super.onFileLoad(file);
            }
        }, 0L);
    }

    @Override
    void downloadFile() {
        // Runs the download on BackgroundExecutor with no delay; any Throwable is forwarded to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ActivityPDF_.super.downloadFile();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityPDF_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityPDF_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityPDF_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityPDF_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result routing prefers the support fragment, then the platform fragment, then the
            // context; a context that is not an Activity drops requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityPDF_.IntentBuilder_ url(String url) {
            // Stores the value under the key that injectExtras_ reads into url; casting back to
            // this builder keeps calls chainable, e.g. intent(ctx).url(u).name(n).start().
            return ((ActivityPDF_.IntentBuilder_) super.extra("url", url));
        }

        public ActivityPDF_.IntentBuilder_ name(String name) {
            return ((ActivityPDF_.IntentBuilder_) super.extra("name", name));
        }

    }

}
