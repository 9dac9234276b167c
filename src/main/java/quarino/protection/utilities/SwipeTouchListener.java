/*
 * Turns touch events on a view into four swipe callbacks that a subclass overrides. onTouch passes
 * each event to a GestureDetector. Its listener claims every down event, and on a fling it picks
 * the axis with the larger movement and calls the callback for that direction.
 */
package quarino.protection.utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    @SuppressWarnings("SameParameterValue")
    public SwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true makes onTouch return true for the down event, so the view keeps receiving
         * the moves and the up that a fling is detected from.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * A swipe needs more than 100 px of travel and more than 100 px/s of velocity on the
         * dominant axis; ties go to the vertical axis. Example: dx = -150, dy = 40, vx = -900
         * calls onSwipeLeft. Returns true whenever the checks run without throwing.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

}
