/*
 * Makes a floating action button draggable inside its parent view and lets it lead a chain of sub
 * buttons that follow it. onTouch records the finger-to-button offset on ACTION_DOWN and moves the
 * button, clamped to the parent, on ACTION_MOVE. On ACTION_UP it either performs a click, if the
 * finger moved less than the tolerance on both axes, or snaps the button to the nearest parent
 * edge through backToSide. Every placement of the main button is passed to its sub button through
 * moveFab, which positions it and forwards to the next one. The context must be a MainActivity,
 * whose sub button hiding, alpha and menu layout are used.
 */
package com.application.mps.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.application.mps.MainActivity;
import com.application.mps.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener{

    /**
     * Offset from the raw screen touch point to the button's position, set on ACTION_DOWN so a
     * drag keeps the grab point under the finger.
     */
    private float dX;
    private float dY;
    private Context mContext;
    /**
     * Read once at construction; all edge, snap and chain positions treat the button as a square
     * of this many pixels.
     */
    private int mFabSize = 0;
    private float downRawX;
    private float downRawY;
    /**
     * Per-axis limit in raw pixels below which a press and release count as a click.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10f;
    private MovableFloatingActionButton mFab;
    private static final int DURATION = 300;
    /**
     * Set on the child by addSubFab; a sub button never drags itself and is placed only through
     * moveFab.
     */
    private boolean isSubFab;
    private MovableFloatingActionButton mSubFab;
    /**
     * True from the first ACTION_MOVE of a drag until ACTION_UP.
     */
    private boolean isActionMoving;

    public MovableFloatingActionButton(Context context) {
        super(context);
        init(context);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors route here, so touch handling is installed however the view is
     * created.
     */
    private void init(Context context) {
        mContext = context;
        mFabSize = getCustomSize();
        setOnTouchListener(this);
    }

    /**
     * Only one direct sub button is kept and a second call replaces it; a longer chain is built by
     * calling this on the sub button itself.
     */
    public void addSubFab(MovableFloatingActionButton fab){
        mSubFab = fab;
        mSubFab.setIsSubFab(true);
    }

    /**
     * Puts the button in the parent's bottom-right corner with no animation; the parent must
     * already be laid out for its size to be known.
     */
    public void resetPosition() {
        ((MainActivity)mContext).hideSubFab();
        View parentView = (View) getParent();
        int layoutWidth = parentView.getWidth();
        int layoutHeight = parentView.getHeight();
        float newX = layoutWidth - mFabSize;
        float newY = layoutHeight - mFabSize;
        animate().x(newX).y(newY).setDuration(0).start();
        // below is false here, so the chain stacks upward from the corner.
        if(mSubFab != null)
            mSubFab.moveFab(newX, newY, false, mFabSize, mFabSize);
    }

    /**
     * Chooses the parent edge closest to the lift point, ties going to left, then top, then right.
     * Example with parent 1000x2000, size 100, lift at (900,300): distances L900 T300 R100 B1700
     * pick right, giving (900, 300 - 50) = (900,250).
     */
    private void backToSide(View view, MotionEvent event) {
        float newX;
        float newY;
        View parentView = (View) view.getParent();
        int layoutWidth = parentView.getWidth();
        int layoutHeight = parentView.getHeight();
        // the touch point in the parent's coordinates
        int[] parentLocation = new int[2];
        // Raw event coordinates are screen based, so the parent's screen location is subtracted to
        // work in the parent's own coordinates.
        parentView.getLocationOnScreen(parentLocation);
        float rawX = event.getRawX() - parentLocation[0];
        float rawY = event.getRawY() - parentLocation[1];
        float distanceL = rawX;
        float distanceT = rawY;
        float distanceR = layoutWidth - rawX;
        float distanceB = layoutHeight - rawY;
        if(distanceL <= distanceT && distanceL <= distanceR && distanceL <= distanceB){
            // left
            newX = 0;
            // Centers the button on the touch along the edge (mFabSize / 2 is integer division),
            // then clamps it so the whole button stays inside.
            newY = rawY - mFabSize / 2;
            if (newY < 0) {
                newY = 0;
            } else if ((newY + mFabSize) > layoutHeight) {
                newY = layoutHeight - mFabSize;
            }
        }else if(distanceT <= distanceR && distanceT <= distanceB){
            // top
            newX = rawX - mFabSize / 2;
            newY = 0;
            if (newX < 0) {
                newX = 0;
            } else if ((newX + mFabSize) > layoutWidth) {
                newX = layoutWidth - mFabSize;
            }
        }else if(distanceR <= distanceB){
            // right
            newX = layoutWidth - mFabSize;
            newY = rawY - mFabSize / 2;
            if (newY < 0) {
                newY = 0;
            } else if ((newY + mFabSize) > layoutHeight) {
                newY = layoutHeight - mFabSize;
            }
        }else{
            // bottom
            newX = rawX - mFabSize / 2;
            newY = layoutHeight - mFabSize;
            if (newX < 0) {
                newX = 0;
            } else if ((newX + mFabSize) > layoutWidth) {
                newX = layoutWidth - mFabSize;
            }
        }
        // Only this snap is animated; every other placement uses duration 0.
        view.animate().x(newX).y(newY).setDuration(DURATION).start();
        if(mSubFab != null)
            // place the sub fabs below the main fab when it is near the top, otherwise above it
            mSubFab.moveFab(newX, newY, (newY < mFabSize * 3), mFabSize, mFabSize);
    }

    /**
     * On a sub button, x, y, width and height describe the button above it in the chain; on the
     * main button it does nothing. Example with main at (900,1800), both sizes 100, margin 16,
     * above: newX = 100 - 100 + 900 = 900, newY = 1800 - 116 = 1684. The original x and width are
     * forwarded, so the whole chain stays right-aligned with the main button.
     */
    private void moveFab(float x, float y, boolean below, int width, int height){
        if(isSubFab) {
            float margin = getResources().getDimension(R.dimen.fab_margin);
            float newX = width - mFabSize + x;
            float newY;
            if (below) {
                newY = y + (height + margin);
            } else {
                newY = y - (mFabSize + margin);
            }
            animate().x(newX).y(newY).setDuration(0).start();
            if (mSubFab != null)
                mSubFab.moveFab(x, newY, below, width, mFabSize);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // do not move fab if fab menu is showing
        if(((MainActivity)mContext).mFabLayout.isShown()){
            // While the menu layout is shown, the button falls back to plain touch handling
            // without dragging.
            return super.onTouchEvent(event);
        }
        // do not move fab if it is sub fab
        if(isSubFab){
            return super.onTouchEvent(event);
        }

        mFab = (MovableFloatingActionButton) view;
        // Icon and alpha are reset on every touch event the main button handles.
        mFab.setImageResource(R.mipmap.icon_menu_fab);
        ((MainActivity) mContext).setFabAlpha();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Stored as position minus raw point so ACTION_MOVE only needs raw point plus
                // offset.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;

            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();
                // Adding the offset keeps the grab point fixed; each axis is then clamped between
                // 0 and parent size minus button size.
                float newX = event.getRawX() + dX;
                newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
                newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent
                float newY;
                newY = event.getRawY() + dY;
                newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent
                view.animate().x(newX).y(newY).setDuration(0).start();
                if(mSubFab != null) {
                    // The chain goes below the button while it is within three button sizes of the
                    // top, e.g. newY under 300 for size 100, so it does not leave the parent.
                    mSubFab.moveFab(newX, newY, (newY < mFabSize * 3), mFabSize, mFabSize);
                    // isActionMoving is still false on the first move event, so the sub buttons
                    // are hidden once per drag.
                    if(!isActionMoving)
                        ((MainActivity)mContext).hideSubFab();
                }
                // hide the sub fab only once at the start of a drag
                isActionMoving = true;
                return true;

            case MotionEvent.ACTION_UP:
                isActionMoving = false;
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();
                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;
                // For example, a total movement of (6,9) is a click, while (12,0) is a drag that
                // snaps to an edge.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) { // A click
                    return performClick();
                } else { // A drag
                    backToSide(view, event);
                    return true;
                }

            default:
                // Any other action goes to the default button handling.
                return super.onTouchEvent(event);
        }
    }

    private void setIsSubFab(boolean isSubFab) {
        this.isSubFab = isSubFab;
    }
}
