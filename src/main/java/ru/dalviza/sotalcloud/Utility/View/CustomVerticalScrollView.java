/*
 * Vertical scroll view whose finger scrolling can be turned off and on, which can animate to a
 * target offset over a given time, and which passes offset changes to an optional delegate. One
 * flag set by enableTouch and disableTouch gates onTouchEvent. Timed scrollTo calls end any
 * running AnimatorSet before starting another, so only one runs at a time.
 */
package ru.dalviza.sotalcloud.Utility.View;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll-view with ability to disable/enable of touch events.
 */

public class CustomVerticalScrollView extends ScrollView {

    public interface Delegate {
        void didScroll(int y);
    }

    /**
     * When false, touch events are refused before reaching ScrollView, so dragging does nothing
     * while programmatic scrolls still work.
     */
    private boolean isEnable = true;
    @Nullable
    public Delegate delegate;

    public CustomVerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Touches that arrive while another window covers this one are dropped.
        setFilterTouchesWhenObscured(true);
    }

    public CustomVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilterTouchesWhenObscured(true);
    }

    public CustomVerticalScrollView(Context context) {
        super(context);
        setFilterTouchesWhenObscured(true);
    }

    public void enableTouch() {
        isEnable = true;
        setHorizontalScrollBarEnabled(isEnable);
    }

    public void disableTouch() {
        isEnable = false;
        setHorizontalScrollBarEnabled(isEnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnable && super.onTouchEvent(event);
    }

    /**
     * Animate scroll to position (x,y) in duration.
     */
    private AnimatorSet scrollAnimation;

    public void scrollTo(int finalX, int finalY, long durationMS) {

        // end() moves an unfinished animation to its final offsets immediately, so the new call
        // starts from a settled position.
        if(scrollAnimation != null) {
            scrollAnimation.end();
        }

        if(durationMS <= 0) {
            // A duration of zero or less applies the target offset immediately.
            scrollTo(finalX, finalY);
            return;
        }

        ObjectAnimator animX = ObjectAnimator.ofInt(this, "scrollX", finalX);
        ObjectAnimator animY = ObjectAnimator.ofInt(this, "scrollY", finalY);
        scrollAnimation = new AnimatorSet();
        scrollAnimation.setDuration(durationMS);
        scrollAnimation.playTogether(animX, animY);
        scrollAnimation.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(delegate != null) {
            // Called for every scroll source, including each animation frame; only the vertical
            // offset t is handed on.
            delegate.didScroll(t);
        }
    }


    @Override
    protected boolean onRequestFocusInDescendants(int direction,
                                                  Rect previouslyFocusedRect) {
        // Claims focus as handled without passing it to any descendant.
        return true;
    }
}
