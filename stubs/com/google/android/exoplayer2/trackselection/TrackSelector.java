// Stand-in for ExoPlayer 2.6.1 (not served by any registry): chooses the tracks each renderer plays.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    /**
     * Called by the player that uses this selector.
     */
    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    public abstract TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities,
                                                     TrackGroupArray trackGroups) throws ExoPlaybackException;

    /**
     * Called with the info of the result the player has started to use.
     */
    public abstract void onSelectionActivated(Object info);

    /**
     * Makes the player select again. Does nothing before a player uses this selector.
     */
    protected final void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }
}
