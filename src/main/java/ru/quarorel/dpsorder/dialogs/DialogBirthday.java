/*
 * Rejects a future date and otherwise hands the picked date to the first matching host, then
 * dismisses.
 */
package ru.quarorel.dpsorder.dialogs;

import android.widget.DatePicker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.ActivityBonusRegistration;
import ru.quarorel.dpsorder.ActivityBonusRegistration_;
import ru.quarorel.dpsorder.ActivityProfile;
import ru.quarorel.dpsorder.ActivityProfile_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.registration.FragmentRegistration;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Date-of-birth picker that passes the chosen date to the bonus registration or profile host, or
 * to the registration form that shows it as a child.
 */
@EFragment(R.layout.dialog_birthday)
public class DialogBirthday extends BaseDPSOrderDialog {

    @ViewById
    DatePicker datePicker;

    @Click(R.id.ok)
    void onOkClick() {
        // DatePicker months count from 0 and Joda months from 1, so picker month 0 becomes
        // January; the time of day is taken from the current moment.
        DateTime dateTime = new DateTime().withYear(datePicker.getYear())
                .withMonthOfYear((datePicker.getMonth() + 1))
                .withDayOfMonth(datePicker.getDayOfMonth());
        // The date carries the current time, so picking today gives a moment just before
        // DateTime.now() and passes, while any later day fails.
        if(dateTime.getMillis() > DateTime.now().getMillis()) {
            Utils.dateError(getActivity());
        } else {
            // Hosts are tried in this order; if none matches, the dialog stays open.
            if (getActivity() instanceof ActivityBonusRegistration) {
                ((ActivityBonusRegistration_) getActivity()).setDateOfBirth(dateTime);
                dismiss();
            } else if (getActivity() instanceof ActivityProfile) {
                ((ActivityProfile_) getActivity()).setDateOfBirth(dateTime);
                dismiss();
            } else if (getParentFragment() instanceof FragmentRegistration) {
                ((FragmentRegistration) getParentFragment()).setDateOfBirth(dateTime);
                dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_BIRTHDAY);
    }

    @AfterViews
    void initViews() {
        // The range runs from one second before 1 January 1920 up to now; the picker starts on 1
        // January 1980, with month 0 being January.
        datePicker.setMaxDate(System.currentTimeMillis());
        DateTime dt = new DateTime(1920, 1, 1, 0, 0);
        datePicker.setMinDate(dt.getMillis() - 1000);
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);
        datePicker.updateDate(1980, 0, 1);
    }
}
