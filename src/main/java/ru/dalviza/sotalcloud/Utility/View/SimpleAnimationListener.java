package ru.dalviza.sotalcloud.Utility.View;

import android.animation.Animator;
import android.view.animation.Animation;

/**
 * One listener for view animations and animators: subclasses override only onAnimationEnd(),
 * which both kinds call when they end. A cancelled animator ends too.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener, Animator.AnimatorListener {

    public abstract void onAnimationEnd();

    @Override
    public void onAnimationEnd(Animation animation) {
        onAnimationEnd();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimationEnd();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
