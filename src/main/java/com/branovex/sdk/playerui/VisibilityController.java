package com.branovex.sdk.playerui;

/**
 * Shows and hides the player controls. {@link PlayerControllerView} brackets every user
 * interaction with {@link #interactionStarted()} and {@link #interactionStopped()}, so the controls
 * are not hidden while the user works with them.
 */
public interface VisibilityController {

    /**
     * @param autoHide {@code true} to hide the controls again after a while without interaction
     */
    void show(boolean autoHide);

    /**
     * @param animate {@code false} hides the controls at once
     */
    void hide(boolean animate);

    boolean isVisible();

    void interactionStarted();

    void interactionStopped();
}
