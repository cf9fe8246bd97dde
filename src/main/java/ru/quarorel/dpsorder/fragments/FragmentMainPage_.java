/*
 * Subclass of FragmentMainPage that binds its annotated views and listeners and applies its
 * threading and view-lifecycle rules. During onCreate it installs its own view-changed notifier
 * and registers itself, so onViewCreated later calls onViewChanged, which looks up each view by
 * id, attaches click, touch and text listeners, and finally calls init. The viewDestroyed_ flag is
 * false only between onCreateView and onDestroyView, and the guarded methods check it to skip work
 * once the view is gone. UI-thread methods are posted through UiThreadExecutor, and runSearch is
 * queued on BackgroundExecutor with the shared search id and a 300 ms delay.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.kodmap.library.kmrecyclerviewstickyheader.KmRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentMainPage_
        extends FragmentMainPage
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during onCreate and notifies them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true so guarded calls made before onCreateView are skipped; volatile so a read from
     * another thread sees the latest value.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so only registrations made while
        // this fragment is being created go to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null, without searching, before the view exists or after it is gone.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflates the layout itself when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, bundle);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main_page, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All view references are nulled so the fragment no longer holds the destroyed hierarchy;
        // the flag is set last.
        contentView_ = null;
        list = null;
        empty = null;
        empty_layout = null;
        recycle_picker = null;
        appBar = null;
        progress = null;
        search = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view is attached, then triggers onViewChanged with this fragment
        // as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((KmRecyclerView) hasViews.internalFindViewById(R.id.list));
        empty = ((TextView) hasViews.internalFindViewById(R.id.empty));
        empty_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.empty_layout));
        recycle_picker = ((RecyclerView) hasViews.internalFindViewById(R.id.recycle_picker));
        appBar = ((AppBarLayout) hasViews.internalFindViewById(R.id.app_bar));
        progress = hasViews.internalFindViewById(R.id.progress);
        search = ((EditText) hasViews.internalFindViewById(R.id.search));
        // These three views are only needed to attach listeners, so they are not kept in fields.
        View view_search_clear = hasViews.internalFindViewById(R.id.search_clear);
        View view_back_btn = hasViews.internalFindViewById(R.id.back_btn);
        View view_main_layout = hasViews.internalFindViewById(R.id.main_layout);
        if (view_search_clear != null) {
            view_search_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentMainPage_.this.searchClear();
                }
            });
        }
        if (view_back_btn != null) {
            view_back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentMainPage_.this.onBackClick();
                }
            });
        }
        if (view_main_layout != null) {
            view_main_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return FragmentMainPage_.this.main_layout(view, motionEvent);
                }
            });
        }
        if (list != null) {
            // The list shares the main layout's touch handler, so a drag over the list also hides
            // the keyboard.
            list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return FragmentMainPage_.this.main_layout(view, motionEvent);
                }
            });
        }
        TextView view_search = ((TextView) hasViews.internalFindViewById(R.id.search));
        if (view_search != null) {
            // Only afterTextChanged does work; it passes each edit to searchTextChanged.
            view_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    FragmentMainPage_.this.searchTextChanged(s);
                }
            });
        }
        // init runs only after every field and listener is bound, since it reads the list,
        // progress view and search field.
        init();
    }

    @Override
    public void initListViewPizza() {
        // Skips the rebuild once the view is destroyed, since the body touches views.
        if (!viewDestroyed_) {
            super.initListViewPizza();
        }
    }

    @Override
    public void goToCategory() {
        if (!viewDestroyed_) {
            super.goToCategory();
        }
    }

    @Override
    void onActionsLoad() {
        // The flag is checked when the posted task runs, not when it is posted, so a destruction
        // in between still skips the work.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentMainPage_.super.onActionsLoad();
                }
            }
        }, 0L);
    }

    @Override
    public void hidePromotionLayout() {
        if (!viewDestroyed_) {
            super.hidePromotionLayout();
        }
    }

    @Override
    public void showPromotionLayout() {
        if (!viewDestroyed_) {
            super.showPromotionLayout();
        }
    }

    @Override
    public void refresh() {
        // Posted to the UI thread without a view check, unlike onActionsLoad.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentMainPage_.super.refresh();
            }
        }, 0L);
    }

    @Override
    void loadData() {
        // Posted without a view check; runSearch reaches this from its background thread, and the
        // body then runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentMainPage_.super.loadData();
            }
        }, 0L);
    }

    @Override
    void runSearch(@NonNull final String query) {
        // The id matches MENU_SEARCH_ID, so cancelAll in searchTextChanged can drop this task
        // while it waits out its 300 ms delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("menu_search", 300L, "") {
            @Override
            public void execute() {
                try {
                    FragmentMainPage_.super.runSearch(query);
                } catch (Throwable e) {
                    // A failure is passed to the default uncaught-exception handler, since the
                    // executor thread has no caller to rethrow to.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentMainPage> {

        @Override
        public FragmentMainPage build() {
            // Builds this subclass rather than the base class, so the bindings and guards above
            // are in place, and attaches the arguments collected by the builder.
            FragmentMainPage_ fragment_ = new FragmentMainPage_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
