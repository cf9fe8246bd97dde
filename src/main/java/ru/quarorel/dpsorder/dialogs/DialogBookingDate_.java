/*
 * Binds the booking-date dialog's views and click handlers once its layout exists, and builds
 * instances of it. onCreate makes this fragment's own notifier the library's current one,
 * registers the fragment with it, then restores the previous notifier. onCreateView keeps the root
 * view, and onViewCreated fires the notifier. The notifier calls onViewChanged, which looks up
 * each view under contentView_, attaches date_ok and time_ok to their handlers and then runs
 * initViews. onDestroyView drops every view reference again.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class DialogBookingDate_
    extends DialogBookingDate
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration goes through the static current notifier. That notifier must be swapped in
        // before init_ and put back after super.onCreate, or the fragment would register with a
        // different one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Before onCreateView and after onDestroyView there is no root view, so every lookup
        // yields null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the booking-date layout. attachToRoot is false because the
            // fragment framework adds the returned view to the container itself.
            contentView_ = inflater.inflate(R.layout.dialog_booking_date, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing these keeps the fragment from holding views of a destroyed hierarchy; the next
        // onViewCreated binds them again.
        datePicker = null;
        timePicker = null;
        dateLayout = null;
        timeLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogBookingDate_.FragmentBuilder_ builder() {
        return new DialogBookingDate_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        datePicker = ((DatePicker) hasViews.internalFindViewById(R.id.datePicker));
        timePicker = ((TimePicker) hasViews.internalFindViewById(R.id.timePicker));
        dateLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.dateLayout));
        timeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.timeLayout));
        View view_date_ok = hasViews.internalFindViewById(R.id.date_ok);
        View view_time_ok = hasViews.internalFindViewById(R.id.time_ok);
        // A layout without the button leaves it unbound instead of failing.
        if (view_date_ok!= null) {
            view_date_ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    date_ok();
                }

            }
            );
        }
        if (view_time_ok!= null) {
            view_time_ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    time_ok();
                }

            }
            );
        }
        // Runs last, so initViews can rely on every field above being set.
        initViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogBookingDate_.FragmentBuilder_, DialogBookingDate>
    {


        @Override
        public DialogBookingDate build() {
            DialogBookingDate_ fragment_ = new DialogBookingDate_();
            // args is the bundle the builder collected; it becomes the new fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
