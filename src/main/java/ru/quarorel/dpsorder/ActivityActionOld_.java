/*
 * Generated subclass that binds ActivityActionOld and feeds it its promotion. init_ registers the
 * view listener and reads the Action extra before super.onCreate, and setIntent reads it again.
 * Setting the layout leads to onViewChanged, which binds the views, wires the share button and
 * runs initActivity. The nested IntentBuilder_ writes the Action under the same key that
 * injectExtras_ reads, and starts the screen from a Context or from either fragment type.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Action;

public final class ActivityActionOld_
    extends ActivityActionOld
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Shared key: the builder's action() writes under it and injectExtras_ reads from it, so both
     * must keep the same value.
     */
    public final static String ACTION_EXTRA = "action";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens here, before the layout is set, so action is already filled when
        // onViewChanged calls initActivity.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout drives onViewChanged and with it the whole screen setup.
        setContentView(R.layout.action_activity_old);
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

    public static ActivityActionOld_.IntentBuilder_ intent(Context context) {
        return new ActivityActionOld_.IntentBuilder_(context);
    }

    public static ActivityActionOld_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityActionOld_.IntentBuilder_(fragment);
    }

    public static ActivityActionOld_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityActionOld_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the fields by id. share_btn has no field and is only used to attach its listener.
        image_action = ((ImageView) hasViews.internalFindViewById(R.id.image_action));
        image_container = hasViews.internalFindViewById(R.id.image_container);
        action_bar_promotion = ((Toolbar) hasViews.internalFindViewById(R.id.action_bar_promotion));
        web_view = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        View view_share_btn = hasViews.internalFindViewById(R.id.share_btn);
        {
            View view = view_share_btn;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityActionOld_.this.share_btn();
                    }

                }
                );
            }
        }
        // Called last, once the fields and listener are bound.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // With no extras or no "action" key, the field keeps its value, which is null on a fresh
        // activity.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ACTION_EXTRA)) {
                action = ((Action) extras_.getSerializable(ACTION_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityActionOld_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityActionOld_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityActionOld_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityActionOld_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The request code reaches whichever of the support fragment, platform fragment or
         * activity started the screen, tried in that order.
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

        /**
         * Example: ActivityActionOld_.intent(context).action(a).start() stores a under "action".
         * It returns the builder so calls can be chained.
         */
        public ActivityActionOld_.IntentBuilder_ action(Action action) {
            return super.extra(ACTION_EXTRA, action);
        }

    }

}
