/*
 * Subclass used at runtime for FragmentBrandMenu. onCreate registers it as a view listener through
 * a temporarily swapped notifier, and onCreateView inflates fragment_menu_brand unless the
 * superclass supplies a view. When onViewCreated fires, onViewChanged binds list and menuLayout,
 * attaches the item-click listener that forwards to list(int), and only then calls initFragment.
 * onDestroyView nulls the root and both view fields; the builder creates this subclass with the
 * builder's arguments.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class FragmentBrandMenu_
    extends FragmentBrandMenu
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view that internalFindViewById searches; it is null outside the view lifecycle.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ goes into this fragment's own notifier, and the
        // previous global notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null instead of failing when no view exists.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates without attaching to the container, because the fragment manager adds the view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_menu_brand, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears view references so the destroyed hierarchy is not retained.
        list = null;
        menuLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs binding and initFragment only after the root view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        // menuLayout is bound but not used by the parent's code shown here.
        menuLayout = hasViews.internalFindViewById(R.id.menuLayout);
        {
            // Looks the list up again and wires clicks only if it exists; a missing list means
            // taps are never handled.
            View view = hasViews.internalFindViewById(R.id.list);
            if (view != null) {
                ((android.widget.AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Narrows the adapter position and passes it to the parent's list(int)
                        // handler; the row id is ignored.
                        FragmentBrandMenu_.this.list(((int) position));
                    }

                }
                );
            }
        }
        // Called last, so initFragment sees the bound list and the click handler is already in
        // place.
        initFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentBrandMenu>
    {


        public FragmentBrandMenu build() {
            FragmentBrandMenu_ fragment_ = new FragmentBrandMenu_();
            // args is the builder's Bundle; this fragment defines no arguments of its own.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
