/*
 * Drives the enter and exit animations of a module's view. Each animator holds an appear/disappear
 * pair for the forward direction and a second pair that only invert() uses to build the
 * reverse-direction animator. show and hide start the matching animation on the module's view.
 * When show's animation ends, the registered complete handlers run; hide's end is ignored. When
 * either the module or the animation is null, nothing is started and the listener's end callback
 * is invoked directly with a null animation.
 */
package ru.dalviza.sotalcloud.Menu.Controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Module.Module;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.View.SimpleAnimationListener;

public class ModuleAnimator {
    /**
     * Null in an animator from createNone; runAnimation treats a null animation as "skip the
     * animation".
     */
    private Animation appearAnimation;
    private Animation disappearAnimation;
    private Animation invertAppearAnimation;
    private Animation invertDisappearAnimation;

    /**
     * Runs in insertion order each time show's animation ends. It is never cleared, and invert()
     * does not carry it over, so the inverted animator starts with no handlers.
     */
    private final List<Runnable> completeHandlerList = new ArrayList<>();

    /**
     * Leaves all four animations null, so show and hide always take the no-animation path; the
     * context is not used.
     */
    public static ModuleAnimator createNone(Context context) {
        return new ModuleAnimator();
    }

    /**
     * The new view slides in from the left and the old one slides out to the right; the inverse
     * pair mirrors both moves.
     */
    public static ModuleAnimator createLeft(Context context) {
        ModuleAnimator animator = new ModuleAnimator();
        animator.appearAnimation = loadAnimation(context, R.anim.move_from_left);
        animator.disappearAnimation = loadAnimation(context, R.anim.move_to_right);
        animator.invertAppearAnimation = loadAnimation(context, R.anim.move_from_right);
        animator.invertDisappearAnimation = loadAnimation(context, R.anim.move_to_left);
        return animator;
    }

    /**
     * Mirror of createLeft: createRight().invert() gets the same four animation resources as
     * createLeft, but as freshly loaded Animation objects.
     */
    public static ModuleAnimator createRight(Context context) {
        ModuleAnimator animator = new ModuleAnimator();
        animator.appearAnimation = loadAnimation(context, R.anim.move_from_right);
        animator.disappearAnimation = loadAnimation(context, R.anim.move_to_left);
        animator.invertAppearAnimation = loadAnimation(context, R.anim.move_from_left);
        animator.invertDisappearAnimation = loadAnimation(context, R.anim.move_to_right);
        return animator;
    }

    /**
     * Both directions use fade_in and fade_out, so invert() produces the same visual effect.
     */
    public static ModuleAnimator createFadeIn(Context context) {
        ModuleAnimator animator = new ModuleAnimator();
        animator.appearAnimation = loadAnimation(context, R.anim.fade_in);
        animator.disappearAnimation = loadAnimation(context, R.anim.fade_out);
        animator.invertAppearAnimation = loadAnimation(context, R.anim.fade_in);
        animator.invertDisappearAnimation = loadAnimation(context, R.anim.fade_out);
        return animator;
    }

    @Nullable
    private static Animation loadAnimation(@NonNull Context context, @Nullable Integer animId) {
        // A null id yields a null animation; a non-null id that is not a valid animation resource
        // makes AnimationUtils throw.
        return animId == null ? null : AnimationUtils.loadAnimation(context, animId);
    }

    /**
     * Handlers are triggered only by show, never by hide.
     */
    public void addCompleteHandler(@NonNull Runnable handler) {
        completeHandlerList.add(handler);
    }

    public void show(@Nullable Module module) {
        final SimpleAnimationListener listener = new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd() {
                runCompleteHandlers();
            }
        };

        runAnimation(appearAnimation, module, listener);
    }

    public void hide(@Nullable Module module) {
        final SimpleAnimationListener listener = new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd() {

            }
        };

        runAnimation(disappearAnimation, module, listener);
    }

    /**
     * setAnimationListener replaces whatever listener the Animation had. An animator and its
     * invert() share Animation objects, so the most recent call decides which listener fires.
     */
    private void runAnimation(@Nullable Animation animation, @Nullable Module module,
                              @NonNull Animation.AnimationListener listener)
    {
        if (module == null || animation == null) {
            listener.onAnimationEnd(null);
            return;
        }
        animation.setAnimationListener(listener);
        module.view.startAnimation(animation);
    }

    private void runCompleteHandlers()
    {
        for (Runnable handler: completeHandlerList) {
            handler.run();
        }
    }

    /**
     * Swaps the pairs without reloading them. For example, createLeft().invert() appears with
     * move_from_right and disappears with move_to_left, the same resources as createRight's
     * forward pair.
     */
    @NonNull
    public ModuleAnimator invert() {
        ModuleAnimator animator = new ModuleAnimator();
        animator.appearAnimation = invertAppearAnimation;
        animator.disappearAnimation = invertDisappearAnimation;
        animator.invertAppearAnimation = appearAnimation;
        animator.invertDisappearAnimation = disappearAnimation;
        return animator;
    }
}
