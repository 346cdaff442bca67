package com.branovex.android.adverts;

import android.support.annotation.NonNull;
import android.view.View;

import com.branovex.android.player.IPlayerView;

/**
 * Gives the app access to ad playback state, the ad player and overlay views, and ad event
 * listeners. Listeners registered here are told when an ad starts, when it completes and where ad
 * playback is.
 */
public interface AdInterface {
    /**
     * Service interface that clients can implement to listen to ad events.
     */
    public interface Listener {
        /**
         * This function gets called when an ad starts playing.
         *
         * @param ad The Ad's metadata.
         */
        void onAdStarted(@NonNull Ad ad);

        /**
         * This function gets called when the ad is complete.
         */
        void onAdCompleted();

        /**
         * This function gets called when the ad player position changes.
         *
         * @param positionMs the playback position in milliseconds.
         */
        void onAdPlaybackPositionChanged(long positionMs);
    }

    /**
     * Indicates whether the ad controller ad loader is playing its ad.
     *
     * @return true if the ad controller is currently playing an ad, false otherwise.
     */
    boolean isPlaying();

    /**
     * Returns the view used for views that should appear on the ad overlay
     * (on top of the video surface).
     */
    @NonNull
    View getOsdView();

    /**
     * Returns the player view that is used for playing back this Ad.
     *
     * @see Ad
     */
    @NonNull
    IPlayerView getPlayerView();

    /**
     * @param listener The listener to add. The listener won't be added if it was added previously.
     */
    void addListener(@NonNull Listener listener);

    /**
     * Remove a listener
     *
     * @param listener the listener
     */
    void removeListener(@NonNull Listener listener);
}
