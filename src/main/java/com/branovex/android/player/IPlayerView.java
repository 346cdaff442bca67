package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

/**
 * A view that shows the video of a PlayerController. PlayerView is the implementation.
 */
public interface IPlayerView {

    /**
     * Creates a controller on first use, so the result is never null.
     */
    @NonNull
    PlayerController getPlayerController();

    void setPlayerController(@Nullable PlayerController playerController);

    /**
     * The attached controller, without creating one.
     */
    @Nullable
    PlayerController tryPlayerController();

    @NonNull
    PlayerViewLifecycleDelegate getLifecycleDelegate();

    int getScalingMode();

    void setScalingMode(int scalingMode);

    /**
     * Creates the video surface if there is none.
     */
    void prepareSurface();

    void removeSurface();

    void setVisible(boolean visible);

    /**
     * The container of the video surface and of the renderer views.
     */
    @NonNull
    ViewGroup getVideoView();

    /**
     * The view that holds the subtitle views, on top of the video container.
     */
    @NonNull
    ViewGroup getRootView();
}
