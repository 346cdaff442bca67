package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.branovex.android.player.exceptions.BranovexPlayerException;

/**
 * Callbacks for player events. Implementations must provide every method, since the interface
 * declares no default bodies.
 */
public interface PlayerListener {
    /**
     * Fired whenever the player starts/stops playback.
     */
    void onStateChanged(@NonNull PlayerController.State state);

    /**
     * Reports playback updates.
     */
    void onPlaybackPositionChanged(long newPositionUs);

    /**
     * Called when the player has found the media duration.
     *
     * @param durationUs the duration in microseconds.
     */
    void onDurationChanged(long durationUs);

    /**
     * Receives the target position of a seek.
     */
    void onSeekTo(long newPositionUs);

    /**
     * Called when the player has encountered an error
     *
     * @param e The error
     */
    void onError(@NonNull BranovexPlayerException e);

    /**
     * Called whenever the player changes its view model.
     */
    void onPlayerModelChanged();

    /**
     * Called when the window/display changes
     *
     * @param displayInfo the new display
     * @param fullscreen  true if the window is in fullscreen mode
     */
    void onDisplayChanged(DisplayInfo displayInfo, boolean fullscreen);

    /**
     * Called when the video size changes.
     *
     * @param width           video width
     * @param height          video height
     * @param pixelWidthHeightRatio ratio of pixel's width scaling to height scaling
     */
    void onVideoSizeChanged(int width, int height, final float pixelWidthHeightRatio);

    /**
     * Called with the new start and end values whenever the seek range changes.
     */
    void onSeekRangeChanged(long start, long end);
}
