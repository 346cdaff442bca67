package com.branovex.android.adverts;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Interface used to communicate ad playback events back to the ad controller.
 */
public interface AdClientInterface {
    /**
     * Lets the app attach extra metadata to tracking events for a given ad. The returned bundle
     * may be null.
     */
    interface Listener {
        /**
         * Allows any ad tracker to add metadata information to all tracking events.
         */
        @Nullable
        Bundle onGetMetadata(@NonNull Ad ad);
    }

    /**
     * A single listener slot: setting one replaces the previous, and null is accepted and handed
     * back by getClientListener.
     */
    void setClientListener(@Nullable Listener listener);

    @Nullable
    Listener getClientListener();

    /**
     * Should be called when an Ad starts playing.
     *
     * @param ad the current ad metadata.
     */
    void onAdStarted(@NonNull Ad ad);

    /**
     * Should be called when the Ad has finished playing or gets aborted.
     */
    void onAdCompleted();

    /**
     * Should be called on Engine position updates to communicate the current Ad playback position
     *
     * @param adPositionMs Ad position in milliseconds
     */
    void adSetPlaybackPosition(long adPositionMs);
}
