/*
 * Registration step that takes remarks from the old_card field before the promo code step. Either
 * button stores the remarks into the RegisterCardRequestModel kept in Settings, using null when
 * skipped or empty. It then saves the model and asks ActivityBonusCard to show
 * FragmentNewBonusCardPromocode.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBonusCard;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.BaseDPSOrderFragment;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.utils.Settings;

@EFragment (R.layout.fragment_new_bonus_card_remarks)
public class FragmentNewBonusCardRemarks extends BaseDPSOrderFragment {

    @ViewById
    EditText old_card;

    @AfterViews
    void initFragment() {

    }

    @Click (R.id.button_apply)
    void buttonApply() {
        String remarks = old_card.getText().toString();
        registerCard(remarks);
    }

    @Click (R.id.next_la)
    void gotoNext() {
        // Skipping stores null remarks and still moves on to the promo code step.
        registerCard(null);
    }

    private void registerCard(@Nullable String remarks) {
        // Empty and null are stored alike, as null; whitespace is kept as entered.
        if (TextUtils.isEmpty(remarks)) {
            remarks = null;
        }
        RegisterCardRequestModel model = Settings.getRegisterCardRequestModel();
        // With no pending model in Settings, neither button does anything and the screen stays as
        // it is.
        if (model != null) {
            model.setRemarks(remarks);
            Settings.updateRegisterCardRequestModel(model);
            // Built through the subclass builder, so the promo code screen gets its view binding
            // and click wiring.
            FragmentNewBonusCardPromocode fragment = FragmentNewBonusCardPromocode_
                    .builder()
                    .build();
            ((ActivityBonusCard)getActivity()).switchFragment(fragment, true);
        }
    }

}
