/*
 * Holds a requested track group index and track index, and checks the pair against the tracks
 * actually available.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Class to override the selection of a specific track index in a specific track group.
 */
public class TrackIndexOverride {

    public final int trackGroupIndex;
    public final int trackIndex;

    public TrackIndexOverride(int trackGroupIndex, int trackIndex) {
        this.trackGroupIndex = trackGroupIndex;
        this.trackIndex = trackIndex;
    }

    /**
     * Valid only when the group index lies within the array, that group exists, and the track
     * index lies within it. With two groups of three tracks, (1, 2) passes while (2, 0) and (1, 3)
     * fail.
     */
    public boolean isValid(@NonNull TrackGroupArray groups) {
        boolean hasTrackGroup = trackGroupIndex >= 0 && trackGroupIndex < groups.length;

        boolean hasTrackIndex = false;
        if (hasTrackGroup) {
            TrackGroup group = groups.get(trackGroupIndex);
            if (group != null) {
                hasTrackIndex = trackIndex >= 0 && trackIndex < group.length;
            }
        }

        // We need both
        return hasTrackGroup && hasTrackIndex;
    }
}
