package ru.quarorel.dpsorder.utils;

import android.content.Context;
import android.util.TypedValue;

public final class SizeUtils {

    private SizeUtils() {}

    /**
     * Density-independent pixels to pixels on the given context's screen.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
