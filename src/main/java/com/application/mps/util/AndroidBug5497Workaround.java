/*
 * Shrinks the activity's content view to the part of the window still visible, so an open soft
 * keyboard does not cover it. assistActivity attaches a global-layout listener to the first child
 * of the content frame. On each layout pass the listener compares the visible height with the last
 * value seen; when it has changed, it sets the child's layout height and requests a new layout.
 * The listener keeps the instance alive.
 */
package com.application.mps.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes the content view to the visible area when the soft keyboard opens or closes
 */
public class AndroidBug5497Workaround {

    /**
     * Starts at 0, so the first layout pass always resizes.
     */
    private int usableHeightPrevious;

    private View mChildOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Call after setContentView: the content frame must already have a child, and that child's
     * layout params must be FrameLayout.LayoutParams.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: a root height of 2000 and a visible height of 1200 give a difference of
            // 800, which is above 500, so the height becomes 1200; a visible height of 1900 gives
            // 100, so the height returns to 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
