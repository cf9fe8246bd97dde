/*
 * Last registration step: passes the entered promo code, or none, to
 * ActivityBonusCard.registerCard. The apply button and next_la both end in registerCard, but only
 * apply can pass a code.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBonusCard;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.BaseDPSOrderFragment;

@EFragment (R.layout.fragment_new_bonus_card_promocode)
public class FragmentNewBonusCardPromocode extends BaseDPSOrderFragment {


    @ViewById
    EditText code_edit;

    @AfterViews
    void initFragment() {

    }

    @Click (R.id.button_apply)
    void buttonApply() {
        String code = code_edit.getText().toString();
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityBonusCard) {
            // Only an empty string becomes null; the text is not trimmed, so "  " is sent as a
            // code. If the host is not ActivityBonusCard, neither button does anything.
            if (TextUtils.isEmpty(code)) {
                ((ActivityBonusCard) activity).registerCard(null);
            } else {
                ((ActivityBonusCard) activity).registerCard(code);
            }
        }
    }

    // Skipping registers the card without a code, whatever is typed in the field.
    @Click (R.id.next_la)
    void gotoNext() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityBonusCard) {
            ((ActivityBonusCard) activity).registerCard(null);
        }
    }

}
