package com.branovex.android.adverts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Interface to manage Ads on top of a content stream.
 */
public interface AdSession {
    /**
     * Callbacks for an ad break. A pause request comes before an ad and may repeat for the same
     * ad. A resume request ends the break.
     */
    public interface Listener {
        /**
         * Called when Content playback should be paused to start playback of an advertisement.
         */
        void onContentPauseRequested(@NonNull Ad currentAd);

        /**
         * Called when content playback should be resumed if it had been paused.
         */
        void onContentResumeRequested();

        /**
         * Updates with the position of whatever is playing.
         */
        void onAdSetPlaybackPosition(long positionMs);
    }

    /**
     * Requests that the session loads the given ads.
     *
     * @param adRequest Request describing the ads that should get loaded
     *
     * @return True if this session was able to process the given request
     */
    boolean requestAds(@NonNull AdRequest adRequest);

    /**
     * Adds a listener that gets notified about an ad break.
     */
    void addListener(@NonNull Listener listener);

    /**
     * Removes a listener that gets notified about an ad break.
     */
    void removeListener(@NonNull Listener listener);

    /**
     * @return true if this session is currently playing an ad
     */
    boolean isPlaying();

    /**
     * @return true if this session has ads ready for playback.
     */
    boolean isLoaded();

    /**
     * @return A list of all cue point positions in the given playlist that require the ad session
     * to play an ad
     */
    @Nullable
    List<Float> getCuePoints();

    /**
     * AdSessionProxy forwards these lifecycle calls to every session it holds, not only the active
     * one.
     */
    void lifecyclePause();

    void lifecycleResume();

    /**
     * AdController.release calls this to stop the session.
     */
    void lifecycleStop();
}
