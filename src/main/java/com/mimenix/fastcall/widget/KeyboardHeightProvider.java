/*
 * start attaches a global layout listener to the window's decor view. On each layout, handleLayout
 * measures the gap between the screen bottom and the visible frame, and tells the observer only
 * when that gap differs from the last value. close detaches the listener and drops the observer,
 * after which start works again.
 */
package com.mimenix.fastcall.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's window layout and reports the soft keyboard height (the part of the
 * screen below the visible frame) to its observer whenever it changes.
 */
public class KeyboardHeightProvider {

    private final Activity activity;
    private KeyboardHeightObserver observer;
    private View rootView;
    /**
     * Starts at -1, which no measured height can equal because heights are never negative, so the
     * first layout always reports.
     */
    private int lastHeight = -1;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    handleLayout();
                }
            };

    public KeyboardHeightProvider(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        if (rootView != null || activity.getWindow() == null) {
            return;
        }
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void close() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            rootView = null;
        }
        observer = null;
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void handleLayout() {
        if (rootView == null) {
            return;
        }
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // On a screen 2000 px tall whose visible frame ends at 1200, the keyboard height is 800; a
        // frame reaching past the screen gives 0, not a negative value.
        int height = Math.max(0, screenSize.y - rect.bottom);
        if (height == lastHeight) {
            return;
        }
        // Stored even when there is no observer, so a height reached before
        // setKeyboardHeightObserver reaches a later observer only after it changes again.
        lastHeight = height;
        if (observer != null) {
            int orientation = activity.getResources().getConfiguration().orientation;
            observer.onKeyboardHeightChanged(height, orientation == Configuration.ORIENTATION_UNDEFINED
                    ? Configuration.ORIENTATION_PORTRAIT : orientation);
        }
    }
}
