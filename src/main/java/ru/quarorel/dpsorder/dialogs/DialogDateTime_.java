/*
 * Wires the date-and-time dialog to its layout and builds instances of it. During onCreate, this
 * fragment's notifier briefly becomes the library's current one so that init_ can register the
 * fragment as its listener. After onCreateView stores the root, onViewCreated fires that notifier.
 * onViewChanged then looks up the eight views, hooks ok and as_soon to onOkClick and onSoonClick,
 * and calls initViews. onDestroyView nulls all of them.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class DialogDateTime_
    extends DialogDateTime
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring the previous notifier after super.onCreate keeps later registrations from
        // landing on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        // The cast to T is unchecked, so a view of the wrong type only fails at the explicit cast
        // in onViewChanged.
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching, since the framework places the returned view in the
            // container.
            contentView_ = inflater.inflate(R.layout.dialog_date_time, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        datePicker = null;
        timePicker = null;
        dateHeader = null;
        timeHeader = null;
        date_la = null;
        time_la = null;
        // All bound views are released here, and internalFindViewById returns null until the next
        // onCreateView.
        ok = null;
        as_soon = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogDateTime_.FragmentBuilder_ builder() {
        return new DialogDateTime_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        datePicker = ((DatePicker) hasViews.internalFindViewById(R.id.datePicker));
        timePicker = ((TimePicker) hasViews.internalFindViewById(R.id.timePicker));
        dateHeader = ((TextView) hasViews.internalFindViewById(R.id.dateHeader));
        timeHeader = ((TextView) hasViews.internalFindViewById(R.id.timeHeader));
        date_la = hasViews.internalFindViewById(R.id.date_la);
        time_la = hasViews.internalFindViewById(R.id.time_la);
        ok = hasViews.internalFindViewById(R.id.ok);
        as_soon = hasViews.internalFindViewById(R.id.as_soon);
        // The null checks let a layout omit a button without breaking the binding.
        if (ok!= null) {
            ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onOkClick();
                }

            }
            );
        }
        if (as_soon!= null) {
            as_soon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSoonClick();
                }

            }
            );
        }
        // initViews reads the fields bound above, so it has to come after them; it also sets
        // currentState to DATE on every view creation.
        initViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogDateTime_.FragmentBuilder_, DialogDateTime>
    {


        @Override
        public DialogDateTime build() {
            DialogDateTime_ fragment_ = new DialogDateTime_();
            // The builder's collected bundle becomes the new fragment's arguments, and the
            // fragment is returned as the base type.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
