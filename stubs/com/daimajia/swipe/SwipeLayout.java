/*
 * Stand-in for com.daimajia.swipe.SwipeLayout of daimajia's AndroidSwipeLayout library (not served
 * by any Maven registry): a swipe-to-reveal row. The last child is the surface; dragging it
 * towards the left reveals the bottom view at the right edge (the view given to addDrag, else the
 * first child). A release past half the bottom view's width, or a fling left, leaves the row open;
 * otherwise it springs back closed. In ShowMode.LayDown the bottom view lies still under the
 * surface; in ShowMode.PullOut it is pulled in beside the surface.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown,
        PullOut
    }

    /**
     * Only Right is defined in this stub, unlike the library, whose DragEdge also has Left, Top
     * and Bottom.
     */
    public enum DragEdge {
        Right
    }

    private final ViewDragHelper dragHelper;
    private final int minFlingVelocity;
    private ShowMode showMode = ShowMode.PullOut;
    private View bottomView;
    /** The surface's horizontal offset from its closed place: 0 closed, -bottom width open. */
    private int surfaceOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    /** The child to reveal when the surface is dragged away from the given edge. */
    public void addDrag(DragEdge edge, View child) {
        if (child.getParent() != this) {
            throw new IllegalArgumentException("The bottom view must be a child of the SwipeLayout");
        }
        bottomView = child;
        requestLayout();
    }

    public void close(boolean smooth) {
        slideTo(0, smooth);
    }

    private void slideTo(int offset, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth && dragHelper.smoothSlideViewTo(surface, getPaddingLeft() + offset, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            surfaceOffset = offset;
            requestLayout();
        }
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        if (bottomView != null && bottomView.getParent() == this) {
            return bottomView;
        }
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        View bottomView = getBottomView();
        if (surface == null || bottomView == null) {
            return;
        }
        surfaceOffset = Math.max(-bottomView.getMeasuredWidth(), Math.min(0, surfaceOffset));
        surface.offsetLeftAndRight(surfaceOffset);
        placeBottom(surface, bottomView);
    }

    private void placeBottom(View surface, View bottomView) {
        int width = bottomView.getMeasuredWidth();
        int x = showMode == ShowMode.PullOut ? surface.getRight() : getWidth() - getPaddingRight() - width;
        bottomView.layout(x, bottomView.getTop(), x + width, bottomView.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getBottomView() == null) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getBottomView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == getSurfaceView() && getBottomView() != null;
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            View bottom = getBottomView();
            return bottom == null ? 0 : bottom.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            int closed = getPaddingLeft();
            return Math.max(closed - getViewHorizontalDragRange(child), Math.min(closed, left));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            surfaceOffset = left - getPaddingLeft();
            View bottom = getBottomView();
            if (bottom != null) {
                placeBottom(changedView, bottom);
            }
            invalidate();
        }

        /**
         * No listener hears of the row opening or closing in this stub, unlike the library, which
         * reports these changes to listeners added with addSwipeListener.
         */
        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int range = getViewHorizontalDragRange(releasedChild);
            boolean open;
            if (xvel < -minFlingVelocity) {
                open = true;
            } else if (xvel > minFlingVelocity) {
                open = false;
            } else {
                open = -surfaceOffset > range / 2;
            }
            int target = getPaddingLeft() - (open ? range : 0);
            if (dragHelper.settleCapturedViewAt(target, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        }
    }
}
