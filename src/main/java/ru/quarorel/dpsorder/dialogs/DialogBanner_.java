/*
 * Makes the annotated banner dialog work at run time. It reads the fragment arguments into fields,
 * finds the layout's views, wires the click handlers and then calls initFragment. It also moves
 * the background and UI-thread methods onto the matching executors. onCreate routes listener
 * registration to this instance's notifier and onViewCreated fires it, so views are bound only
 * once the content view exists. The nested builder stores arguments under the same keys the
 * injector reads back.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.Promotion;

public final class DialogBanner_
    extends DialogBanner
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; they match the strings used by the builder and by injectFragmentArguments_.
     */
    public static final String BANNER_ARG = "banner";
    public static final String HEIGHT_ARG = "height";
    public static final String SELECTED_CUISINE_ID_ARG = "selected_cuisine_id";
    public static final String WIDTH_ARG = "width";

    /**
     * Root view from onCreateView; null before it and after onDestroyView, and view lookups then
     * return null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so the registration in init_ lands on it, and restores
        // the previous one once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the fields hold their values from the
        // start of the lifecycle.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it supplies one; otherwise inflates the dialog layout without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_banner, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference along with the destroyed view tree; the next onViewChanged
        // binds them again.
        this.contentView_ = null;
        this.image_banner = null;
        this.close_btn = null;
        this.main = null;
        this.text = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds views and runs initFragment, on every view creation
        // and not only the first.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogBanner_.FragmentBuilder_ builder() {
        return new DialogBanner_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view absent from the layout stays null and gets no click listener; the image and the
        // text both route to clickIntoBasket.
        image_banner = ((ImageView) hasViews.internalFindViewById(R.id.image_banner));
        close_btn = ((ImageView) hasViews.internalFindViewById(R.id.close_btn));
        main = ((LinearLayout) hasViews.internalFindViewById(R.id.main));
        text = ((TextView) hasViews.internalFindViewById(R.id.text));
        if (close_btn!= null) {
            close_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogBanner_.this.clickCloseButton();
                }

            }
            );
        }
        if (image_banner!= null) {
            image_banner.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogBanner_.this.clickIntoBasket();
                }

            }
            );
        }
        if (text!= null) {
            text.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogBanner_.this.clickIntoBasket();
                }

            }
            );
        }
        // Called last, so initFragment sees bound views and wired clicks.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Only keys that are present overwrite fields: a missing width or height stays 0, and
            // a missing banner or cuisine id stays null.
            if (args_.containsKey("banner")) {
                banner = ((Banner) args_.getSerializable("banner"));
            }
            if (args_.containsKey("width")) {
                width = args_.getInt("width");
            }
            if (args_.containsKey("height")) {
                height = args_.getInt("height");
            }
            if (args_.containsKey("selected_cuisine_id")) {
                selectedCuisineId = ((Integer) args_.getSerializable("selected_cuisine_id"));
            }
        }
    }

    @Override
    void getPosition() {
        // Runs the parent body on the background executor with an empty id, no delay and an empty
        // serial key; any Throwable goes to the default uncaught-exception handler instead of
        // being lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DialogBanner_.super.getPosition();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getBannerAction() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DialogBanner_.super.getBannerAction();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void onGetPosition(final int id) {
        // Posts the parent body to the UI thread with no delay; id is final so the runnable can
        // capture it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DialogBanner_.super.onGetPosition(id);
            }

        }, 0);
    }

    @Override
    void onGetBannerAction(final Promotion promotion) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DialogBanner_.super.onGetBannerAction(promotion);
            }

        }, 0);
    }

    /**
     * Each setter stores one argument, and build attaches the bundle to a new DialogBanner_
     * instance.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DialogBanner_.FragmentBuilder_, DialogBanner>
    {


        @Override
        public DialogBanner build() {
            DialogBanner_ fragment_ = new DialogBanner_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DialogBanner_.FragmentBuilder_ banner(Banner banner) {
            args.putSerializable("banner", banner);
            return this;
        }

        public DialogBanner_.FragmentBuilder_ width(int width) {
            args.putInt("width", width);
            return this;
        }

        public DialogBanner_.FragmentBuilder_ height(int height) {
            args.putInt("height", height);
            return this;
        }

        public DialogBanner_.FragmentBuilder_ selectedCuisineId(Integer selectedCuisineId) {
            args.putSerializable("selected_cuisine_id", selectedCuisineId);
            return this;
        }

    }

}
