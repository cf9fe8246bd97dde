/*
 * A list view whose content can be dragged past its first or last item by a fixed distance and
 * then springs back. init converts the limit from dp to pixels once, and each overscroll request
 * uses it as the vertical maximum in place of the framework's value.
 */
package ru.quarorel.dpsorder.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that may be pulled a little past its ends and springs back (the list of brands).
 */
public class OverScrollListView extends ListView {

    private static final int MAX_OVER_SCROLL_DP = 100;

    private int maxOverScroll;

    public OverScrollListView(Context context) {
        super(context);
        init(context);
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 100 dp in pixels, e.g. 300 px at density 3.0.
        maxOverScroll = (int) SizeUtils.dpToPx(context, MAX_OVER_SCROLL_DP);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal one passes through.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScroll, isTouchEvent);
    }
}
