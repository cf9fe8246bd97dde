/*
 * Checks BonusPaymentFilter on an EditText: keys are inserted one at a time at the end of the
 * text, so each passes the filter against what is already kept, and later replace and delete edits
 * are filtered the same way.
 */
package ru.quarorel.dpsorder.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BonusPaymentFilterTest {

    private static EditText type(String keys) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{new BonusPaymentFilter()});
        for (char key : keys.toCharArray()) {
            field.getText().insert(field.getText().length(), String.valueOf(key));
        }
        return field;
    }

    @Test
    public void keepsAPlainAmountOfAtMostSixDigitsAndTwoDecimals() {
        assertEquals("250.5", type("250.5").getText().toString());
        assertEquals("123456", type("1234567").getText().toString());
        assertEquals("12.34", type("12.345").getText().toString());
        // The dot, the minus and the comma are each expected to be refused here, leaving only the
        // digits.
        assertEquals("12", type(".-12,").getText().toString());

        EditText field = type("12.5");
        field.getText().replace(0, 4, "99.99");
        assertEquals("99.99", field.getText().toString());
        // An edit that would not give a plain amount is refused whole, so the text stays 99.99.
        field.getText().replace(0, 5, "1e5");
        assertEquals("99.99", field.getText().toString());
        field.getText().delete(4, 5);
        assertEquals("99.9", field.getText().toString());
    }
}
