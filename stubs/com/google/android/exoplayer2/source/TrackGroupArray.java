// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the track groups a media source exposes.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;

public final class TrackGroupArray {

    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }

    /**
     * C.INDEX_UNSET when the group is not in this array.
     */
    public int indexOf(TrackGroup group) {
        for (int i = 0; i < length; i++) {
            if (trackGroups[i] == group) {
                return i;
            }
        }
        return C.INDEX_UNSET;
    }
}
