package ru.quarorel.dpsorder.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps the bonus amount field a plain amount of roubles: up to six digits and at most two
 * decimals (kopecks), no sign, no leading point. An edit that would make it anything else is
 * refused, so the text always parses as a double. The cap by balance and order total is applied
 * by the screen's text watcher.
 */
public class BonusPaymentFilter implements InputFilter {

    private static final Pattern AMOUNT = Pattern.compile("\\d{1,6}(\\.\\d{0,2})?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || AMOUNT.matcher(result).matches()) {
            return null;
        }
        // refused: the replaced part stays as it was
        return dest.subSequence(dstart, dend);
    }
}
