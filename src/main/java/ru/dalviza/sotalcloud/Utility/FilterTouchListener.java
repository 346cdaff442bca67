package ru.dalviza.sotalcloud.Utility;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

/**
 * Passes the touches of a view on to the target view, and drops those made while another window
 * covers this one.
 */
public class FilterTouchListener implements View.OnTouchListener {
    @NonNull private final View target;

    public FilterTouchListener(@NonNull View target) {
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            return true;
        }
        return target.dispatchTouchEvent(event);
    }
}
