/*
 * Binds the tools dialog's views to its fields and listeners once its view exists. onCreate
 * registers this fragment with its own change notifier, and onCreateView keeps the superclass view
 * or inflates dialog_tools. onViewCreated then fires the notifier, which calls onViewChanged to
 * look up day_picker_right, hook the ok button to onOkClick and run initViews. onDestroyView
 * clears the cached view and the picker so neither outlives the layout.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class DialogTools_
        extends DialogTools
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to whichever notifier is current, so this fragment's
        // notifier is swapped in first and the previous one is restored afterwards, keeping
        // registrations of other fragments apart.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any lookup in that window
        // yields null fields.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates only when the superclass supplied no view; attachToRoot is false because the
        // fragment manager adds the view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_tools, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        day_picker_right = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        day_picker_right = ((NumberPicker) hasViews.internalFindViewById(R.id.day_picker_right));
        View view_ok = hasViews.internalFindViewById(R.id.ok);
        // The listener is set only if the layout has an ok view; without it onOkClick is never
        // reached from here.
        if (view_ok!= null) {
            view_ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onOkClick();
                }

            });
        }
        // Runs after day_picker_right is bound, so initViews can use the picker.
        initViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, DialogTools>
    {


        @Override
        public DialogTools build() {
            // The builder returns this subclass rather than DialogTools, because only the subclass
            // wires the views.
            DialogTools_ fragment_ = new DialogTools_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
