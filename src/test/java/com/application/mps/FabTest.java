/*
 * Tests the movable floating button on a started MainActivity under Robolectric. A drag snaps the
 * button to the nearest edge and places the sub-button one size plus margin away. The button then
 * fades back to half opacity after the delay. A tap opens the menu, and no drag moves the button
 * while the menu shows. resetPosition returns the button to the bottom-right corner and closes the
 * menu.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.application.mps.util.MovableFloatingActionButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FabTest {
    private MainActivity activity;
    private MovableFloatingActionButton fab;
    private View subFab;
    private View parent;
    private float size;
    private float margin;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fab = activity.findViewById(R.id.fab);
        subFab = activity.findViewById(R.id.sub_fab);
        parent = (View) fab.getParent();
        size = fab.getCustomSize();
        margin = activity.getResources().getDimension(R.dimen.fab_margin);
    }

    private void touch(int action, float x, float y) {
        // Down time 0 and meta state 0; the main looper then runs 400 ms, so work the button posts
        // in that time has run before the next event or assertion.
        fab.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void drag(float toX, float toY) {
        // The press lands one pixel inside the button's top-left corner, so the button itself
        // receives the gesture.
        touch(MotionEvent.ACTION_DOWN, fab.getX() + 1, fab.getY() + 1);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void dragSnapsToTheNearestEdgeWithTheSubFabFollowing() {
        int height = parent.getHeight();
        // Dropping the button at x=5 makes the left edge nearest. With height 800 and size 56, the
        // button's y becomes 400 - 28 = 372, and the sub-button sits above it.
        drag(5, height / 2f);
        assertEquals(0, fab.getX(), 0.5);
        assertEquals(height / 2f - size / 2, fab.getY(), 0.5);
        assertEquals(fab.getY() - (size + margin), subFab.getY(), 0.5);
        // The drag leaves the button fully opaque.
        assertEquals(1f, fab.getAlpha(), 0);

        // At the top edge there is no room above, so the sub-button goes below, at y = size +
        // margin.
        drag(parent.getWidth() / 2f, 5);
        assertEquals(0, fab.getY(), 0.5);
        assertEquals(size + margin, subFab.getY(), 0.5);

        // Five seconds is past the three-second fade delay, so the alpha returns to 0.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0.5f, fab.getAlpha(), 0);
    }

    @Test
    public void aTapOpensTheMenuAndNoDragWhileItShows() {
        float x = fab.getX();
        float y = fab.getY();
        touch(MotionEvent.ACTION_DOWN, x + 1, y + 1);
        // Down and up at the same point with no move counts as a click, which opens the menu
        // through MainActivity's listener.
        touch(MotionEvent.ACTION_UP, x + 1, y + 1);
        assertTrue(activity.mFabLayout.isShown());
        assertTrue(subFab.isShown());

        drag(5, 5);
        assertEquals(x, fab.getX(), 0.5);
        assertEquals(y, fab.getY(), 0.5);
    }

    @Test
    public void resetPositionGoesBottomRight() {
        drag(5, 5);
        // The menu is opened directly, so the test can check that resetPosition closes it.
        activity.findViewById(R.id.fab_layout).setVisibility(View.VISIBLE);
        fab.resetPosition();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(parent.getWidth() - size, fab.getX(), 0.5);
        assertEquals(parent.getHeight() - size, fab.getY(), 0.5);
        assertFalse(activity.mFabLayout.isShown());
    }
}
