/*
 * Subclass of ActivityQrCode that wires its screen. onCreate sets activity_qr_code, and
 * setContentView then triggers onViewChanged, which binds qr_code, hooks the help button to
 * showHelp and calls initActivity. The image is therefore sized and loaded only after the view
 * exists. The options handler sends Up to home(), and the static intent methods return a builder
 * that starts the screen from a context or from either kind of fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityQrCode_
    extends ActivityQrCode
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; the setContentView overloads report through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this one is swapped in
        // for it. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what leads to onViewChanged and so to initActivity.
        setContentView(R.layout.activity_qr_code);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * super lays out the views first, and only then are listeners told to look them up.
     */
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

    public static ActivityQrCode_.IntentBuilder_ intent(Context context) {
        return new ActivityQrCode_.IntentBuilder_(context);
    }

    public static ActivityQrCode_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityQrCode_.IntentBuilder_(fragment);
    }

    public static ActivityQrCode_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityQrCode_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // qr_code must be assigned before initActivity below, which reads and changes its layout
        // params.
        qr_code = ((ImageView) hasViews.internalFindViewById(R.id.qr_code));
        View view_qr_help = hasViews.internalFindViewById(R.id.qr_help);
        // A layout without the help button just gets no click handler.
        if (view_qr_help!= null) {
            view_qr_help.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityQrCode_.this.showHelp();
                }

            }
            );
        }
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is consumed, through home(); other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityQrCode_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityQrCode_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityQrCode_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityQrCode_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Start order: support fragment, platform fragment, then an Activity context. Any other
         * context starts the screen without a result, and the request code is not used.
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

    }

}
