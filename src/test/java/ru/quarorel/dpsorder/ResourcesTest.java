/*
 * Checks, under Robolectric with the app's resources, that each format string the app fills
 * accepts the argument types its callers pass and shows every one of them. Each row of the table
 * is formatted through Context.getString and the result is searched for each argument as text. Two
 * checks follow for strings filled in other ways: order_number, formatted with String.format, and
 * bonus_payment_title, whose balance must sit inside brackets.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Every string the code formats takes the arguments, of the types, that its callers pass
     * (a %d given a String throws at run time) and shows each of them.
     */
    @Test
    public void formatStringsTakeTheArgumentsTheCodePasses() {
        Context context = RuntimeEnvironment.getApplication();
        // Each row is a string resource id followed by its arguments. count_price_format appears
        // twice, once with an int and once with a boxed Integer and a CharSequence. distance is
        // given a Float.
        Object[][] uses = {
                {R.string.name_ingredient_check, "Сыр"},
                {R.string.count_price_format, 2, "150"},
                {R.string.count_price_format, Integer.valueOf(2), (CharSequence) "150"},
                {R.string.brackets, "тонкое"},
                {R.string.by_bonus, "120"},
                {R.string.bonus_payment_title, "120"},
                {R.string.dialog_order_wrong_time, "10:00", "22:00"},
                {R.string.dialog_order_chosen, "10:00", "22:00"},
                {R.string.text_balance_with_number, "120"},
                {R.string.bonus_card_number, Integer.valueOf(123456)},
                {R.string.feedback_order_chosen, 77, "01.02.2024"},
                {R.string.basket_discount, "10%"},
                {R.string.one_turn, "1"},
                {R.string.some_turns, "3"},
                {R.string.many_turns, "5"},
                {R.string.hello_profile_name, "Анна"},
                {R.string.delivery_error, "700"},
                {R.string.delivery_time, "90"},
                {R.string.actions_before, "1 марта"},
                {R.string.actions_start, "1 марта", "8 марта"},
                {R.string.version, "1.0"},
                {R.string.version_time, "20 августа 2020"},
                {R.string.error_half_m, 3},
                {R.string.error_half_l, 1},
                {R.string.into_basket_dialog_sum, "450"},
                {R.string.feedback_service_body, "Центр"},
                {R.string.piece, 4},
                {R.string.calorie_per_gramm, "30 см", "800"},
                {R.string.action_products_left, "300"},
                {R.string.code_wait_timer, "01:35"},
                {R.string.distance, 3f},
                {R.string.feedback_all_restaurants, context.getString(R.string.app_name)},
        };
        for (Object[] use : uses) {
            // Dropping index 0 leaves only the arguments; a row holding just an id would give an
            // empty array, and its inner loop would check nothing.
            Object[] args = java.util.Arrays.copyOfRange(use, 1, use.length);
            // A conversion that does not fit its argument, such as %d given a String, throws
            // IllegalFormatConversionException here and fails the test.
            String text = context.getString((Integer) use[0], args);
            for (Object arg : args) {
                // A Float is looked for by its truncated integer digits: 3f is searched for as
                // "3", which "3", "3.0" and "3,0" all contain.
                String shown = arg instanceof Float ? String.valueOf(((Float) arg).intValue()) : String.valueOf(arg);
                // The failure message names the resource entry and shows the text it produced.
                assertTrue(context.getResources().getResourceEntryName((Integer) use[0]) + ": " + text,
                        text.contains(shown));
            }
        }
        // HistoryAdapter / FeedbackOrderHistoryAdapter: String.format(getString(order_number), id)
        assertTrue(String.format(context.getString(R.string.order_number), 42).contains("42"));
        // ActivityCheck colours the bracketed part of the title, which holds the balance
        String title = context.getString(R.string.bonus_payment_title, "120");
        // Passes when "120" comes after the first '(' and before the first ')'.
        assertTrue(title, title.indexOf('(') < title.indexOf("120") && title.indexOf("120") < title.indexOf(')'));
    }
}
