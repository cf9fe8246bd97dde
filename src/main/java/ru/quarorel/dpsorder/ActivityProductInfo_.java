/*
 * Subclass of ActivityProductInfo that fills in what the base class declares. It reads the id and
 * searchText extras from the launching Intent, binds the pager and back image once a layout is
 * set, and then calls initActivity. onCreate points registration at this instance's notifier while
 * the base onCreate runs, then sets the layout. That setContentView call fires onViewChanged, so
 * the views exist before initActivity uses them. onDataLoad is moved onto the main thread, and the
 * nested IntentBuilder_ builds Intents that carry the same extra keys read back here.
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
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import java.util.List;

import org.androidannotations.api.builder.ActivityIntentBuilder;

import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.utils.StoppedViewPager;

public final class ActivityProductInfo_
    extends ActivityProductInfo
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Extra keys for the product id and search text. injectExtras_ and IntentBuilder_ repeat these
     * values as literals rather than using the constants, so renaming a key means changing all
     * three places.
     */
    public final static String ID_EXTRA = "id";
    public final static String SEARCH_TEXT_EXTRA = "searchText";
    /**
     * Per-activity notifier that holds the listener registered in init_ and calls it on every
     * setContentView.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one, so the registration
        // inside init_ lands here. The previous notifier is restored once super.onCreate returns.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so id and searchText are already set when base onCreate code
        // reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This setContentView reaches notifyViewChanged, which calls onViewChanged and then
        // initActivity.
        setContentView(ru.quarorel.dpsorder.R.layout.activity_product_info);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so each content change binds the views again and
        // runs initActivity again.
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

    /**
     * Entry point for launching this screen, e.g. intent(context).id(5).searchText(query) puts
     * both extras on the Intent.
     */
    public static ActivityProductInfo_.IntentBuilder_ intent(Context context) {
        return new ActivityProductInfo_.IntentBuilder_(context);
    }

    /**
     * Platform-fragment variant: the fragment's activity becomes the context, and startForResult
     * goes through the fragment.
     */
    public static ActivityProductInfo_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityProductInfo_.IntentBuilder_(supportFragment);
    }

    public static ActivityProductInfo_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityProductInfo_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Casts assume the layout's view types; if a view with this id changes type, a
        // ClassCastException results. initActivity runs only after both fields are assigned.
        pager = ((StoppedViewPager) hasViews.internalFindViewById(R.id.pager));
        image_back = ((ImageView) hasViews.internalFindViewById(R.id.image_back));
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button is routed to home() and consumed; every other item falls through to the
        // base handling.
        if (item.getItemId() == android.R.id.home) {
            home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When there are no extras, or a key is absent, the field keeps its current value. id is read
     * with getSerializable and cast, so it must have been stored as an Integer, as
     * IntentBuilder_.id does.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("id")) {
                this.id = ((Integer) extras_.getSerializable("id"));
            }
            if (extras_.containsKey("searchText")) {
                this.searchText = extras_.getString("searchText");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever the Intent is replaced; keys missing from the new Intent
        // leave the old values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onDataLoad(final List<MenuCategoryItem> mcList) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityProductInfo_.super.onDataLoad(mcList);
            }
        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityProductInfo_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor; both stay null for the
         * Context constructor.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityProductInfo_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityProductInfo_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityProductInfo_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Dispatch order: support fragment first, then platform fragment, then an Activity
            // context. A non-Activity context falls back to startActivity, which drops the request
            // code, so no result comes back.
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
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        /**
         * Boxed Integer under "id", matching the cast in injectExtras_.
         */
        public ActivityProductInfo_.IntentBuilder_ id(Integer id) {
            return super.extra("id", id);
        }

        public ActivityProductInfo_.IntentBuilder_ searchText(String searchText) {
            return super.extra("searchText", searchText);
        }

    }

}
