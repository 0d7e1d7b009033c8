/*
 * Turns a fling on a view into one of four direction callbacks. onTouch hands each event to a
 * GestureDetector, and the inner listener claims every gesture at its down event. On a fling, the
 * listener picks the axis with the larger travel and calls the matching hook. The hooks do nothing
 * unless a subclass overrides them.
 */
package com.calvovik.irekon;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling on the view it is set on into onSwipeLeft, onSwipeRight, onSwipeTop or
 * onSwipeBottom. Subclasses override the directions they use.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Both limits must be passed strictly: the travel in pixels between the down and up events,
     * and the fling speed, which GestureDetector reports in pixels per second.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    protected final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claims the gesture so that the rest of it reaches onFling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The larger travel wins, and a tie goes to the vertical branch; from (300,5) to
            // (20,5), diffX is -280 and diffY is 0, so with enough speed onSwipeLeft runs.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0)
                        onSwipeRight();
                    else
                        onSwipeLeft();
                    return true;
                }
            }
            else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0)
                    onSwipeBottom();
                else
                    onSwipeTop();
                return true;
            }
            // A fling that is too short or too slow returns false, so it counts as not handled; a
            // mostly horizontal fling that fails its limits is never tried as vertical.
            return false;
        }
    }
}
