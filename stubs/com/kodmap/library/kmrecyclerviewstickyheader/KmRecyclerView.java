/*
 * Stand-in for com.kodmap.library.kmrecyclerviewstickyheader.KmRecyclerView of the
 * kmrecyclerviewstickyheader library (not served by any Maven registry): a RecyclerView that, when
 * its adapter is a KmStickyListener, keeps the current section's header drawn on top of the list,
 * pushed up by the next section's header as it scrolls in. setAdapter adds the item decoration
 * that draws it.
 */
package com.kodmap.library.kmrecyclerviewstickyheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class KmRecyclerView extends RecyclerView {

    public KmRecyclerView(@NonNull Context context) {
        super(context);
    }

    public KmRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KmRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof KmStickyListener) {
            addItemDecoration(new StickyHeaderDecoration((KmStickyListener) adapter));
        }
    }

    static class StickyHeaderDecoration extends ItemDecoration {
        private final KmStickyListener listener;
        /** One header view per layout, inflated on first use. */
        private final SparseArray<View> headers = new SparseArray<>();

        StickyHeaderDecoration(KmStickyListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull State state) {
            View top = parent.getChildAt(0);
            if (top == null) {
                return;
            }
            int topPosition = parent.getChildAdapterPosition(top);
            if (topPosition == NO_POSITION) {
                return;
            }
            Integer headerPosition = listener.getHeaderPositionForItem(topPosition);
            if (headerPosition == null || headerPosition < 0) {
                return;
            }
            View header = getHeader(parent, headerPosition);
            listener.bindHeaderData(header, headerPosition);
            fit(parent, header);

            // The next header, once it reaches the sticky one's bottom edge, pushes it up.
            int offset = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child.getTop() > 0 && child.getTop() < header.getHeight()) {
                    int position = parent.getChildAdapterPosition(child);
                    if (position != NO_POSITION && Boolean.TRUE.equals(listener.isHeader(position))) {
                        offset = child.getTop() - header.getHeight();
                        break;
                    }
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), offset);
            header.draw(canvas);
            canvas.restore();
        }

        private View getHeader(RecyclerView parent, int headerPosition) {
            int layout = listener.getHeaderLayout(headerPosition);
            View header = headers.get(layout);
            if (header == null) {
                header = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                headers.put(layout, header);
            }
            return header;
        }

        /** Measures and lays the header out across the list's width, its height as it asks. */
        private static void fit(RecyclerView parent, View header) {
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams params = header.getLayoutParams();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }
}
