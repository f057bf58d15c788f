/*
 * WebView that takes part in nested scrolling as a child. Each touch event is copied and shifted
 * by the distance the parent has already moved the view. Vertical drags are offered to the nested
 * scrolling parent before and after the WebView scrolls itself. mLastY and mNestedOffsetY carry
 * gesture state between events and are reset on each down event. All NestedScrollingChild calls
 * delegate to one NestedScrollingChildHelper, which must exist before the constructor calls
 * setNestedScrollingEnabled.
 */
package com.mimenix.fastcall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class NestedWebView extends WebView implements NestedScrollingChild {
    //region Variables
    private final int[] mScrollOffset = new int[2];
    /**
     * Reused output arrays that the helper fills. Index 1 holds the vertical value, the only axis
     * this view uses.
     */
    private final int[] mScrollConsumed = new int[2];
    /**
     * Y of the previous event, corrected for how far the parent has shifted the view.
     */
    private int mLastY;
    /**
     * Total vertical shift the parent has applied during the current gesture. It is added to each
     * copied event so the WebView sees steady coordinates.
     */
    private int mNestedOffsetY;
    private NestedScrollingChildHelper mChildHelper;
    //endregion

    public NestedWebView(final Context context) {
        this(context, null);
    }

    public NestedWebView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Created before setNestedScrollingEnabled, because that override forwards to the helper
        // and would fail on a null field.
        mChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean res = false;

        // Works on a copy so offsetLocation does not change the event the caller passed in.
        final MotionEvent trackedEvent = MotionEvent.obtain(event);
        final int action = MotionEventCompat.getActionMasked(trackedEvent);

        if (action == MotionEvent.ACTION_DOWN) {
            mNestedOffsetY = 0;
        }

        // y is read before the offset is applied, so it stays in the view's own coordinates.
        final int y = (int) trackedEvent.getY();
        trackedEvent.offsetLocation(0, mNestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moved up. For example, mLastY 300 and y 280 give
                // dy 20; if the parent consumes 15 and reports an offset of -15, dy becomes 5 and
                // mLastY becomes 280 - (-15) = 295.
                int dy = mLastY - y;
                if (dispatchNestedPreScroll(0, dy, mScrollConsumed, mScrollOffset)) {
                    dy -= mScrollConsumed[1];
                    mLastY = y - mScrollOffset[1];
                    trackedEvent.offsetLocation(0, -mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                }
                res = super.onTouchEvent(trackedEvent);

                // Offers the leftover dy to the parent after the WebView has handled the event.
                // Any shift the parent makes is folded into the gesture state the same way as
                // after the pre-scroll.
                if (dispatchNestedScroll(0, mScrollOffset[1], 0, dy, mScrollOffset)) {
                    trackedEvent.offsetLocation(0, mScrollOffset[1]);
                    mNestedOffsetY += mScrollOffset[1];
                    mLastY -= mScrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                res = super.onTouchEvent(trackedEvent);
                mLastY = y;
                // Starts the vertical nested scroll only after the WebView has handled the down
                // event, so later move events have a parent to dispatch to.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                res = super.onTouchEvent(trackedEvent);
                // Ends the nested scroll. Actions not listed, such as extra pointers, never reach
                // the WebView and return false.
                stopNestedScroll();
                break;
        }
        return res;
    }

    //region NestedScrollingChild implementation
    @Override
    public void setNestedScrollingEnabled(final boolean enabled) {
        // The helper stores this flag. Every other NestedScrollingChild method below forwards to
        // the same helper, which also tracks the current parent.
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(final int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed, final int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed, final int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(final float velocityX, final float velocityY, final boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(final float velocityX, final float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
    //endregion
}
