/*
 * Adds view binding and argument injection to the promotion gallery dialog. onCreate reads the
 * promotion id before the base class runs, and onCreateView keeps the root view. onViewCreated
 * fires onViewChanged, which binds the pager and then calls initFragment to fill it. builder()
 * stores the id as a Serializable under the key that the injection reads back.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class DialogMultipleImage_
    extends DialogMultipleImage
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder and injectFragmentArguments_.
     */
    public static final String PROMOTION_ARG = "promotion";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier slot is swapped so init_ registers this fragment on its own notifier, and
        // it is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the base class supplies no view; inflated unattached, as a fragment
            // view must be.
            contentView_ = inflater.inflate(R.layout.dialog_multiple_image, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // Dropping the pager with the root keeps no detached view alive until the next
        // onViewCreated.
        this.pager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogMultipleImage_.FragmentBuilder_ builder() {
        return new DialogMultipleImage_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        // The pager must be bound first, because initFragment sets its adapter.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // The callers put the promotion id into a plain Bundle as a Serializable Integer.
        if (args_ != null) {
            if (args_.containsKey(PROMOTION_ARG)) {
                // The cast matches the putSerializable in the builder; a missing key leaves
                // promotion null, so initFragment builds no pages.
                promotion = ((Integer) args_.getSerializable(PROMOTION_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogMultipleImage_.FragmentBuilder_, DialogMultipleImage>
    {


        @Override
        public DialogMultipleImage build() {
            DialogMultipleImage_ fragment_ = new DialogMultipleImage_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DialogMultipleImage_.FragmentBuilder_ promotion(Integer promotion) {
            // A null id is stored as it is, is read back as null and ends up as an empty gallery.
            args.putSerializable(PROMOTION_ARG, promotion);
            return this;
        }

    }

}
