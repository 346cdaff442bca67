package ru.dalviza.sotalcloud.Utility.View;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches of a view into swipes and taps. A swipe is a fling that runs mostly
 * sideways, at least the touch slop far and faster than the minimum fling velocity; swipeLeft
 * means the finger moved to the left.
 */
public class SmartOnTouchListener implements View.OnTouchListener {
    private final GestureDetector detector;

    public SmartOnTouchListener(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) return false;
                float distance = e2.getX() - e1.getX();
                if (Math.abs(distance) < Math.abs(e2.getY() - e1.getY())
                        || Math.abs(distance) < configuration.getScaledTouchSlop()
                        || Math.abs(velocityX) < configuration.getScaledMinimumFlingVelocity()) {
                    return false;
                }
                if (distance < 0) {
                    swipeLeft(e1, e2);
                } else {
                    swipeRight(e1, e2);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void swipeLeft(MotionEvent e1, MotionEvent e2) {
    }

    public void swipeRight(MotionEvent e1, MotionEvent e2) {
    }

    public void tap(MotionEvent e) {
    }
}
