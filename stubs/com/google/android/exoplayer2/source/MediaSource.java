// Stand-in for ExoPlayer 2.6.1 (not served by any registry): media the player prepares (here: a manifest and the track groups it lists).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

public interface MediaSource {

    /**
     * May be called on any thread.
     */
    interface Listener {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest);

        void onSourceError(MediaSource source, IOException error);
    }

    void prepareSource(Listener listener);

    /**
     * Valid once the listener heard of the timeline.
     */
    TrackGroupArray getTrackGroups();

    /**
     * The selections the player now plays, one per renderer (null for a disabled renderer).
     */
    void selectTracks(TrackSelectionArray selections, long positionUs);

    void releaseSource();
}
