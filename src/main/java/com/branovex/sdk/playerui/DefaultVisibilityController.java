package com.branovex.sdk.playerui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slides the controls view in from and out to the edge given by {@link #setViewPosition(int)} and
 * hides it after {@link #setAutoHideDelayMs(int)} without interaction. Hidden controls are
 * {@link View#GONE}.
 */
public class DefaultVisibilityController implements VisibilityController {

    @NonNull
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoHideEnabled = true;
    private int autoHideDelayMs = 5000;
    private int animationDurationMs = 200;
    private boolean animationEnabled = true;
    private int viewPosition = Gravity.BOTTOM;
    /**
     * What the last show asked for; the timer runs only while this is set.
     */
    private boolean autoHide;
    /**
     * Interactions started and not yet stopped. The timer waits until none is open.
     */
    private int openInteractions;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(true);
        }
    };

    public DefaultVisibilityController(@NonNull View view) {
        this.view = view;
    }

    public void setAutoHideEnabled(boolean autoHideEnabled) {
        this.autoHideEnabled = autoHideEnabled;
    }

    public void setAutoHideDelayMs(int autoHideDelayMs) {
        this.autoHideDelayMs = autoHideDelayMs;
    }

    public void setAnimationDurationMs(int animationDurationMs) {
        this.animationDurationMs = animationDurationMs;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    /**
     * @param gravity {@link Gravity#TOP} or {@link Gravity#BOTTOM}: the edge the controls slide to
     */
    public void setViewPosition(int gravity) {
        this.viewPosition = gravity;
    }

    /**
     * With {@code enable} set, a tap on {@code root} toggles the controls.
     */
    public void setEnableTouchEvents(@NonNull ViewGroup root, boolean enable) {
        root.setOnClickListener(!enable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVisible()) {
                    hide(true);
                } else {
                    show(true);
                }
            }
        });
    }

    @Override
    public void show(boolean autoHide) {
        this.autoHide = autoHide;
        handler.removeCallbacks(hideRunnable);
        // Cancelling a running slide-out ends it (GONE) before the view is shown again.
        view.animate().cancel();
        if (!isVisible()) {
            view.setVisibility(View.VISIBLE);
            if (animationEnabled) {
                view.setTranslationY(hiddenOffset());
                view.animate().translationY(0).setDuration(animationDurationMs).setListener(null);
            } else {
                view.setTranslationY(0);
            }
        }
        scheduleHide();
    }

    @Override
    public void hide(boolean animate) {
        handler.removeCallbacks(hideRunnable);
        view.animate().cancel();
        if (!isVisible()) {
            return;
        }
        if (animate && animationEnabled) {
            view.animate().translationY(hiddenOffset()).setDuration(animationDurationMs)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.animate().setListener(null);
                            view.setVisibility(View.GONE);
                        }
                    });
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    @Override
    public void interactionStarted() {
        openInteractions++;
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void interactionStopped() {
        if (openInteractions > 0) {
            openInteractions--;
        }
        scheduleHide();
    }

    private void scheduleHide() {
        handler.removeCallbacks(hideRunnable);
        if (autoHide && autoHideEnabled && openInteractions == 0 && isVisible()) {
            handler.postDelayed(hideRunnable, autoHideDelayMs);
        }
    }

    private float hiddenOffset() {
        return viewPosition == Gravity.TOP ? -view.getHeight() : view.getHeight();
    }
}
