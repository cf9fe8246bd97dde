/*
 * Shows one text, passed in as the message extra, under an action bar titled with the card-info
 * string, and closes when Up is pressed.
 */
package ru.quarorel.dpsorder;

import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * The bonus programme's rules; the text comes from the server settings through the message extra.
 */
@EActivity(R.layout.activity_bonus_card_info)
public class ActivityBonusCardInfo extends BaseDPSOrderActivity {

    @Extra
    String message;

    @ViewById
    TextView message_text;

    /**
     * Runs once the subclass has bound message_text; when there is no message extra, message is
     * still null when it is set on the view.
     */
    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_card_info);
        }
        message_text.setText(message);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
