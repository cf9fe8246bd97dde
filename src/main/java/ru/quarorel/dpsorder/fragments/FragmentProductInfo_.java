/*
 * Wraps FragmentProductInfo with view binding, argument injection and lifecycle guards for the
 * single-product screen. onCreate installs this instance's notifier, registers the fragment with
 * it and copies the "id" argument before the parent's onCreate runs. onCreateView takes the
 * parent's view, or inflates activity_single_product if the parent returns none. onViewCreated
 * then fires the notifier, which calls onViewChanged to look up every view field, attach the click
 * handlers and call initFragment. onDestroyView clears the view fields and raises viewDestroyed_,
 * and scrollToExtra and initPrice check that flag so they do nothing once the view is gone.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentProductInfo_
    extends FragmentProductInfo
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key written by the builder's id(int) and read by injectFragmentArguments_, so both
     * sides always agree on the same string.
     */
    public final static String ID_ARG = "id";
    /**
     * Owned by this instance; listeners registered while onCreate runs attach to it, and
     * onViewCreated fires it each time a view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true, so guarded work does nothing before the first onCreateView. It turns false when
     * a view exists and true again in onDestroyView; volatile so a write on one thread is seen by
     * a read on another.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the one it
        // replaced, so the registration inside init_ lands on this fragment; the old notifier is
        // put back once onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so id already holds the argument value when the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Gives null instead of failing when there is no view, before onCreateView or after
        // onDestroyView. The cast is unchecked, so asking for the wrong view type only fails with
        // ClassCastException where the result is assigned.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to supply the view; the layout is inflated only if it
        // returns null. attachToRoot is false because the fragment framework adds the returned
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_single_product, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the references lets the old views and their listeners be released;
        // onViewChanged assigns every field again when the next view is created.
        super.onDestroyView();
        contentView_ = null;
        in_count = null;
        pizzaPrice = null;
        title_pizza = null;
        description = null;
        pizza_image = null;
        price_conteiner = null;
        countLayout = null;
        into_busket = null;
        into_busket_buttom = null;
        basket = null;
        plus = null;
        minus = null;
        count = null;
        header = null;
        label = null;
        label2 = null;
        image_open_layout = null;
        description_layout = null;
        added_to_buscket = null;
        extraDescription_layout = null;
        counter_layout = null;
        price_layout = null;
        also_try_layout = null;
        aditional_la = null;
        extra_description = null;
        extra_image = null;
        right_btn = null;
        left_btn = null;
        pager = null;
        pizzaSize = null;
        scrollView = null;
        // Set last, so from here on the delayed scroll task and initPrice skip their work.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just made this
        // instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this as the HasViews, so the lookups in onViewChanged search contentView_ through
        // internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Example: builder().id(5).build() gives a fragment whose arguments hold 5 under "id", which
     * injectFragmentArguments_ copies into id during onCreate.
     */
    public static FragmentProductInfo_.FragmentBuilder_ builder() {
        return new FragmentProductInfo_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the inflated layout has no view with that id; the click
        // handlers below are attached only to views that were found.
        in_count = hasViews.internalFindViewById(R.id.in_count);
        pizzaPrice = hasViews.internalFindViewById(R.id.pizzaPrice);
        title_pizza = hasViews.internalFindViewById(R.id.title_pizza);
        description = hasViews.internalFindViewById(R.id.description);
        pizza_image = hasViews.internalFindViewById(R.id.pizza_image);
        price_conteiner = hasViews.internalFindViewById(R.id.price_conteiner);
        countLayout = hasViews.internalFindViewById(R.id.countLayout);
        into_busket = hasViews.internalFindViewById(R.id.into_busket);
        into_busket_buttom = hasViews.internalFindViewById(R.id.into_busket_buttom);
        basket = hasViews.internalFindViewById(R.id.basket);
        plus = hasViews.internalFindViewById(R.id.plus);
        minus = hasViews.internalFindViewById(R.id.minus);
        count = hasViews.internalFindViewById(R.id.count);
        header = hasViews.internalFindViewById(R.id.header);
        label = hasViews.internalFindViewById(R.id.label);
        label2 = hasViews.internalFindViewById(R.id.label2);
        image_open_layout = hasViews.internalFindViewById(R.id.image_open_layout);
        description_layout = hasViews.internalFindViewById(R.id.description_layout);
        added_to_buscket = hasViews.internalFindViewById(R.id.added_to_buscket);
        extraDescription_layout = hasViews.internalFindViewById(R.id.extraDescription_layout);
        counter_layout = hasViews.internalFindViewById(R.id.counter_layout);
        price_layout = hasViews.internalFindViewById(R.id.price_layout);
        also_try_layout = hasViews.internalFindViewById(R.id.also_try_layout);
        aditional_la = hasViews.internalFindViewById(R.id.aditional_la);
        extra_description = hasViews.internalFindViewById(R.id.extra_description);
        extra_image = hasViews.internalFindViewById(R.id.extra_image);
        right_btn = hasViews.internalFindViewById(R.id.right_btn);
        left_btn = hasViews.internalFindViewById(R.id.left_btn);
        pager = hasViews.internalFindViewById(R.id.pager);
        pizzaSize = hasViews.internalFindViewById(R.id.pizzaSize);
        scrollView = hasViews.internalFindViewById(R.id.scrollView);
        {
            // The share view is held only in this local and is not kept in a field, so
            // onDestroyView has nothing to clear for it; its click calls share().
            View view = hasViews.internalFindViewById(R.id.share);
            if ((price_conteiner) != (null)) {
                (price_conteiner).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProductInfo_.this.priceContainer();
                    }

                }
                );
            }
            if ((plus) != (null)) {
                (plus).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProductInfo_.this.plus();
                    }

                }
                );
            }
            if ((minus) != (null)) {
                (minus).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProductInfo_.this.minus();
                    }

                }
                );
            }
            if ((right_btn) != (null)) {
                (right_btn).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProductInfo_.this.clickRightBtn();
                    }

                }
                );
            }
            if ((left_btn) != (null)) {
                (left_btn).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProductInfo_.this.clickLeftBtn();
                    }

                }
                );
            }
            if ((aditional_la) != (null)) {
                (aditional_la).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProductInfo_.this.additionalLayout();
                    }

                }
                );
            }
            if ((into_busket) != (null)) {
                (into_busket).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProductInfo_.this.addToBasket();
                    }

                }
                );
            }
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProductInfo_.this.share();
                    }

                }
                );
            }
            if ((image_open_layout) != (null)) {
                (image_open_layout).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProductInfo_.this.image_open_layout();
                    }

                }
                );
            }
        }
        // Called after every field is bound and every handler attached, so initFragment can use
        // them; it runs again each time the view is recreated.
        initFragment();
    }

    private void injectFragmentArguments_() {
        // With no arguments, or no "id" key, id keeps whatever value it already holds.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(ID_ARG)) {
                id = args_.getInt(ID_ARG);
            }
        }
    }

    /**
     * Defers the parent's scrollToExtra by 300 ms on the UI thread. If the view is destroyed
     * during the wait, for example 200 ms after the call, the task finds viewDestroyed_ true and
     * skips the scroll.
     */
    void scrollToExtra() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentProductInfo_.super.scrollToExtra();
                }
            }

        }
        , 300);
    }

    void initPrice() {
        // Runs at once on the calling thread; it is skipped only while no view exists.
        if (!viewDestroyed_) {
            super.initPrice();
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentProductInfo_.FragmentBuilder_, FragmentProductInfo>
    {


        @Override
        public FragmentProductInfo build() {
            // Always creates this subclass so that the binding and guards above apply, and returns
            // it as the parent type.
            FragmentProductInfo_ fragment_ = new FragmentProductInfo_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentProductInfo_.FragmentBuilder_ id(int id) {
            // Stores the value in the builder's args bundle under ID_ARG; build hands that same
            // bundle to the fragment through setArguments.
            args.putInt(ID_ARG, id);
            return this;
        }

    }

}
