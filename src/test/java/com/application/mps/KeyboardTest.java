/*
 * Checks on MainActivity that the content view's layout height follows the visible frame.
 * Robolectric takes the visible frame from the display, so shrinking the display to 60% stands for
 * an open keyboard. Restoring the display restores the full root height.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Display;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    @Test
    public void contentShrinksToTheVisibleFrameAndIsRestored() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // With a root height of 1000, the keyboard case expects 600 and the restored case 1000.
        int height = content.getRootView().getHeight();
        Display display = ShadowDisplay.getDefaultDisplay();

        // Robolectric's visible frame is the display: a keyboard takes 40% of it
        shadowOf(display).setHeight(height * 6 / 10);
        // The global layout pass is dispatched directly, so the new frame is read before the
        // assertion.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(height * 6 / 10, content.getLayoutParams().height);

        shadowOf(display).setHeight(height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(height, content.getLayoutParams().height);
    }
}
