/*
 * Lets the user choose a count from 1 to 99 on a NumberPicker and passes the chosen text to the
 * host ActivityDelivery_. initViews fills the picker and preselects the entry that matches the
 * "text" argument. onOkClick hands over the displayed string, logs an event and closes the dialog.
 */
package ru.quarorel.dpsorder.dialogs;

import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityDelivery_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.dialog_tools)
public class DialogTools extends BaseDPSOrderDialog {

    @ViewById
    NumberPicker day_picker_right;

    /**
     * Replaced in initViews. toArray gets 99 items for a 98-slot array, so it returns a new
     * 99-element array.
     */
    String[] tools = new String[98];

    @Click({R.id.ok})
    void onOkClick() {
        ((ActivityDelivery_) getActivity()).onToolsChoose(tools[day_picker_right.getValue()]);
        ((ActivityDelivery_) getActivity()).trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.TOOLS_NUMBER_CHOSE);
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_TOOLS);
    }

    @AfterViews
    void initViews() {
        List<String> dates = new ArrayList<>();
        // Index i holds the text of i + 1, so the picker shows "1" to "99".
        for (int i = 0; i < 99; i++ ) {
            dates.add(String.valueOf(i + 1));
        }
        tools = dates.toArray(tools);
        int curDate = 0;
        day_picker_right.setDisplayedValues(tools);
        // The picker range becomes 0..98, one position per displayed string.
        day_picker_right.setMaxValue(tools.length - 1);
        for (int i = 0; i < tools.length; i++) {
            // If no entry equals the "text" argument, the picker starts at index 0, which shows
            // "1".
            if (tools[i].equals(getArguments().getString("text"))) {
                curDate = i;
            }
        }
        day_picker_right.setValue(curDate);
    }
}
