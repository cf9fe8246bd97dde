/*
 * Two-step dialog for picking a delivery date and then a time, driven by currentState. initViews
 * starts in DATE with only the date panel shown. Picking a date, or pressing OK, switches to TIME.
 * There OK assembles a DateTime, checks it against now plus the configured lead time and hands it
 * to the hosting ActivityDelivery_. The back key steps from TIME to DATE and closes the dialog
 * from DATE, while the as-soon button reports null instead of a time.
 */
package ru.quarorel.dpsorder.dialogs;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.ActivityDelivery_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.dialog_date_time)
public class DialogDateTime extends BaseDPSOrderDialog {

    @ViewById
    DatePicker datePicker;
    @ViewById
    TimePicker timePicker;
    @ViewById
    TextView dateHeader;
    @ViewById
    TextView timeHeader;

    @ViewById
    View date_la;
    @ViewById
    View time_la;
    @ViewById
    View ok;
    @ViewById
    View as_soon;

    private enum STATE {
        DATE, TIME;
    }

    /**
     * Must match which of date_la and time_la is visible; every transition below sets the state
     * and all four visibilities together.
     */
    STATE currentState;

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_DELIVERY_DATE);
        if(time_la.getVisibility() == View.VISIBLE) {
            currentState = STATE.TIME;
        }
        // Checked last, so if both panels were visible DATE would win.
        if(date_la.getVisibility() == View.VISIBLE) {
            currentState = STATE.DATE;
        }
    }

    @Click(R.id.ok)
    void onOkClick() {
        DateTime dt;
        switch (currentState) {
            case TIME:
                // Starts from now, so seconds and milliseconds are those of the current moment.
                // DatePicker months are 0-based and Joda's are 1-based, hence the +1. If the new
                // month is shorter, Joda clamps the day, and the following withDayOfMonth then
                // sets the picked day.
                dt = new DateTime()
                        .withYear(datePicker.getYear())
                        .withMonthOfYear(datePicker.getMonth() + 1)
                        .withDayOfMonth(datePicker.getDayOfMonth());
                // getHour and getMinute exist only from API 23; older versions use the deprecated
                // getters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dt = dt
                        .withMinuteOfHour(timePicker.getMinute())
                        .withHourOfDay(timePicker.getHour());
                } else {
                    dt = dt
                        .withMinuteOfHour(timePicker.getCurrentMinute())
                        .withHourOfDay(timePicker.getCurrentHour());
                }
                // Проверка на то, что выбранное время больше текущего времени с учетом времени на доставку
                if (dt.isBeforeNow()) {
                    Utils.dateError(getActivity());
                } else if (dt.isBefore(DateTime.now().plusMinutes(Settings.getDeliveryTimeStart()))) {
                    Utils.tooEarlyDelivery(getActivity());
                } else {
                    ((ActivityDelivery_) getActivity()).onTimeChoose(dt);
                    dismiss();
                }
                break;
            case DATE:
                // OK on the date step moves to the time step just as a date change does, and also
                // records the analytics event.
                currentState = STATE.TIME;
                date_la.setVisibility(View.GONE);
                time_la.setVisibility(View.VISIBLE);
                ok.setVisibility(View.VISIBLE);
                as_soon.setVisibility(View.GONE);
                ((ActivityDelivery_) getActivity()).trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.DELIVERY_TIME_CHOSE);
                break;
        }
    }

    @Click(R.id.as_soon)
    void onSoonClick() {
        ((ActivityDelivery_) getActivity()).onTimeChoose(null);
        ((ActivityDelivery_) getActivity()).trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.DELIVERY_TIME_CHOSE);
        dismiss();
    }

    @AfterViews
    void initViews() {
        // Only on API 21 exactly is OK visible from the start, so there the date step can be
        // confirmed with it.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
            ok.setVisibility(View.VISIBLE);

        currentState = STATE.DATE;
        // Opens on today, with -1 converting Joda's 1-based month to the picker's 0-based one. Any
        // date change jumps straight to the time step.
        datePicker.init(DateTime.now().getYear(), DateTime.now().getMonthOfYear() - 1, DateTime.now().getDayOfMonth(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                currentState = STATE.TIME;
                date_la.setVisibility(View.GONE);
                time_la.setVisibility(View.VISIBLE);
                ok.setVisibility(View.VISIBLE);
                as_soon.setVisibility(View.GONE);
            }
        });
        Calendar c = Calendar.getInstance();
        // Midnight today. set leaves the millisecond field untouched, so dividing and multiplying
        // by 1000 drops it.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        datePicker.setMinDate(c.getTimeInMillis() / 1000 * 1000);
        // One month and one day ahead at midnight, minus 1 ms: from 10 March the limit becomes 10
        // April 23:59:59.999. Calendar is lenient, so day or month overflow rolls over.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
        datePicker.setMaxDate(c.getTimeInMillis() / 1000 * 1000 - 1);
        timePicker.setIs24HourView(true);
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Unqualified dismiss() here is the Dialog's own method, since this anonymous
                // class is the innermost scope.
                switch (currentState) {
                    case TIME:
                        date_la.setVisibility(View.VISIBLE);
                        time_la.setVisibility(View.GONE);
                        ok.setVisibility(View.GONE);
                        as_soon.setVisibility(View.VISIBLE);
                        currentState = STATE.DATE;
                        break;
                    case DATE:
                        dismiss();
                        break;
                }
            }
        };
    }
}
