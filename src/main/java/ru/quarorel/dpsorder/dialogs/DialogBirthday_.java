/*
 * Binds the birthday picker's views. This instance's notifier is installed during onCreate and
 * fired from onViewCreated. onViewChanged then looks up the picker, wires the OK button and calls
 * initViews. The builder takes no arguments and only attaches its bundle to a new instance.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class DialogBirthday_
    extends DialogBirthday
    implements HasViews, OnViewChangedListener
{


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes init_ register on this instance; the previous notifier is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups then return null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; the layout is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_birthday, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        // Released with the view tree and bound again on the next onViewChanged.
        this.datePicker = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogBirthday_.FragmentBuilder_ builder() {
        return new DialogBirthday_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        datePicker = ((DatePicker) hasViews.internalFindViewById(R.id.datePicker));
        // The OK button is looked up only to attach its click handler, so no field keeps it.
        View view_ok = hasViews.internalFindViewById(R.id.ok);
        if (view_ok!= null) {
            view_ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DialogBirthday_.this.onOkClick();
                }

            }
            );
        }
        // Runs after datePicker is bound; initViews calls methods on it directly, so a layout
        // without that view would throw there.
        initViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogBirthday_.FragmentBuilder_, DialogBirthday>
    {


        @Override
        public DialogBirthday build() {
            DialogBirthday_ fragment_ = new DialogBirthday_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
