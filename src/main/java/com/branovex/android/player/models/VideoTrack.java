/*
 * Video track group model holding its qualities in insertion order, added through addQuality and
 * exposed read-only. Equality and hash include the whole quality list, so two groups holding the
 * same qualities in another order are unequal.
 */
package com.branovex.android.player.models;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A video track group; its qualities are the renditions the player switches between.
 */
public class VideoTrack extends Track {

    @NonNull
    private final List<VideoTrackQuality> qualities = new ArrayList<>();

    public VideoTrack() {
        super(null);
    }

    public void addQuality(@NonNull VideoTrackQuality quality) {
        qualities.add(quality);
    }

    @NonNull
    public List<VideoTrackQuality> getQualities() {
        return Collections.unmodifiableList(qualities);
    }

    @Override
    public boolean equals(Object o) {
        // The cast holds because Track.equals returns false unless o has exactly this class.
        // List.equals compares the qualities pairwise in order.
        return super.equals(o) && qualities.equals(((VideoTrack) o).qualities);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + qualities.hashCode();
    }
}
