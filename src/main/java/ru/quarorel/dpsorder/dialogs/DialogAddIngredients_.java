/*
 * Connects the dialog to AndroidAnnotations. During onCreate it reads the id and productCount
 * arguments into fields. When the view is created it binds every view field by id, attaches click
 * handlers and calls initFragment. onDestroyView clears the content view and all bound fields
 * again, and FragmentBuilder_ creates instances with their arguments in a bundle.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class DialogAddIngredients_
    extends DialogAddIngredients
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; injectFragmentArguments_ and FragmentBuilder_ use the same literal strings,
     * so any change must be made in all three places.
     */
    public static final String ID_ARG = "id";
    public static final String PRODUCT_COUNT_ARG = "productCount";
    /**
     * This instance's own notifier: it collects the listener registered in init_ and is fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped to this one so the registration in init_ lands
        // here, then restored afterwards. Arguments are injected before super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the dialog layout only when the parent supplies no view; the result is kept for
        // later lookups.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_add_ingredients, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Nulls every bound field so none keeps a view from the destroyed hierarchy; onViewChanged
        // binds them again for the next view.
        super.onDestroyView();
        contentView_ = null;
        this.scrollView = null;
        this.title_pizza = null;
        this.parent_name_text = null;
        this.weight_text = null;
        this.sizes_layout = null;
        this.variants_layout = null;
        this.ingredients_layout = null;
        this.variants_list_layout = null;
        this.ingredients_list_layout = null;
        this.variants_btn = null;
        this.ingredients_btn = null;
        this.image_list_variants = null;
        this.image_list_ingredients = null;
        this.counter_layout = null;
        this.list = null;
        this.pizzaPrice = null;
        this.count = null;
        this.plus = null;
        this.minus = null;
        this.into_busket = null;
        this.divider_size = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration must happen while this fragment's notifier is the current one, which
        // onCreate guarantees by swapping it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment after the parent's onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogAddIngredients_.FragmentBuilder_ builder() {
        return new DialogAddIngredients_.FragmentBuilder_();
    }

    /**
     * Binds each field to the view with the matching id, then attaches listeners only to views
     * that were found, so a missing id leaves that control without a handler. initFragment runs
     * last, once every field and listener is in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        title_pizza = ((TextView) hasViews.internalFindViewById(R.id.title_pizza));
        parent_name_text = ((TextView) hasViews.internalFindViewById(R.id.parent_name_text));
        weight_text = ((TextView) hasViews.internalFindViewById(R.id.weight_text));
        sizes_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.sizes_layout));
        variants_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.variants_layout));
        ingredients_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.ingredients_layout));
        variants_list_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.variants_list_layout));
        ingredients_list_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.ingredients_list_layout));
        variants_btn = ((LinearLayout) hasViews.internalFindViewById(R.id.variants_btn));
        ingredients_btn = ((LinearLayout) hasViews.internalFindViewById(R.id.ingredients_btn));
        image_list_variants = ((ImageView) hasViews.internalFindViewById(R.id.image_list_variants));
        image_list_ingredients = ((ImageView) hasViews.internalFindViewById(R.id.image_list_ingredients));
        counter_layout = ((FrameLayout) hasViews.internalFindViewById(R.id.counter_layout));
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        pizzaPrice = ((TextView) hasViews.internalFindViewById(R.id.pizzaPrice));
        count = ((TextView) hasViews.internalFindViewById(R.id.count));
        plus = ((Button) hasViews.internalFindViewById(R.id.plus));
        minus = ((Button) hasViews.internalFindViewById(R.id.minus));
        into_busket = ((Button) hasViews.internalFindViewById(R.id.into_busket));
        divider_size = ((LinearLayout) hasViews.internalFindViewById(R.id.divider_size));
        View view_close_btn = hasViews.internalFindViewById(R.id.close_btn);
        if (ingredients_btn!= null) {
            ingredients_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogAddIngredients_.this.clickByIngredients();
                }

            }
            );
        }
        if (variants_btn!= null) {
            variants_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogAddIngredients_.this.clickByVariants();
                }

            }
            );
        }
        if (view_close_btn!= null) {
            view_close_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogAddIngredients_.this.close_btn();
                }

            }
            );
        }
        if (into_busket!= null) {
            into_busket.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogAddIngredients_.this.clickIntoBasket();
                }

            }
            );
        }
        if (plus!= null) {
            plus.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogAddIngredients_.this.plus();
                }

            }
            );
        }
        if (minus!= null) {
            minus.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogAddIngredients_.this.minus();
                }

            }
            );
        }
        initFragment();
    }

    /**
     * Missing keys keep the field defaults, so productCount stays 1 and id stays 0.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey("productCount")) {
                productCount = args_.getInt("productCount");
            }
            if (args_.containsKey("id")) {
                id = args_.getInt("id");
            }
        }
    }

    /**
     * Collects arguments in the inherited args bundle; build attaches them to a new instance, and
     * injectFragmentArguments_ reads them in that instance's onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DialogAddIngredients_.FragmentBuilder_, DialogAddIngredients>
    {


        @Override
        public DialogAddIngredients build() {
            DialogAddIngredients_ fragment_ = new DialogAddIngredients_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder so calls can be chained before build.
         */
        public DialogAddIngredients_.FragmentBuilder_ productCount(int productCount) {
            args.putInt("productCount", productCount);
            return this;
        }

        public DialogAddIngredients_.FragmentBuilder_ id(int id) {
            args.putInt("id", id);
            return this;
        }

    }

}
