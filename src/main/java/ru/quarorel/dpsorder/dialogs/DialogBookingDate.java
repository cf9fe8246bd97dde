/*
 * Two-step booking picker: the date panel comes first, and its OK switches to the time panel. The
 * time OK checks that the result is at least an hour ahead before handing it to the reservation
 * host. Both steps write into one Calendar created in initViews, so date_ok must run before
 * time_ok.
 */
package ru.quarorel.dpsorder.dialogs;

import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityReservation_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.dialog_booking_date)
public class DialogBookingDate extends BaseDPSOrderDialog {

    @ViewById
    DatePicker datePicker;
    @ViewById
    TimePicker timePicker;
    @ViewById
    LinearLayout dateLayout;
    @ViewById
    LinearLayout timeLayout;

    /**
     * Starts as the moment initViews ran; its seconds and milliseconds stay from that moment.
     */
    Calendar userTime;

    @Click
    void date_ok() {
        userTime.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        dateLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
    }

    @Click
    void time_ok() {
        userTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        userTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        Calendar minTime = Calendar.getInstance();
        minTime.add(Calendar.HOUR_OF_DAY, 1);
        // The one-hour minimum is measured from when the time is confirmed, not from when the
        // dialog opened.
        if(userTime.getTimeInMillis() < minTime.getTimeInMillis())
            Utils.timeBookingError(getActivity());
        else {
            ((ActivityReservation_)getActivity()).setDate(userTime);
            dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_BOOKING_DATE);
    }

    @AfterViews
    void initViews() {
        timePicker.setIs24HourView(true);
        Calendar c = Calendar.getInstance();
        userTime = c;
        int minLaim=1;
        // Preset is now plus one hour and two minutes, with minute overflow carried: at 14:59, m
        // is 61, so the picker shows minute 1 and h becomes 16.
        int h = c.get(Calendar.HOUR_OF_DAY) + minLaim;
        int m = c.get(Calendar.MINUTE) + 2;
        if(m<60)
            timePicker.setCurrentMinute(m);
        else {
            timePicker.setCurrentMinute(m%60);
            h+=1;
        }
        // The hour wraps past midnight: 23 plus one gives 0.
        timePicker.setCurrentHour(h%24);

        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY,1);
        long minTime = time.getTimeInMillis();

        Date min = new Date();
        // The lower bound sits ten seconds before now so today stays selectable.
        datePicker.setMinDate(min.getTime() -10000);

        // time was now plus one hour; adding three months and taking the hour back off leaves now
        // plus three months as the upper bound.
        time.add(Calendar.MONTH,3);
        time.add(Calendar.HOUR_OF_DAY,-1);

        long maxTime = time.getTimeInMillis();

        datePicker.setMaxDate(maxTime);
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);

    }
}
