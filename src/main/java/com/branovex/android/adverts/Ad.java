package com.branovex.android.adverts;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.util.Util;

/**
 * This class provides metadata about the client side Ad that is played back.
 */
public class Ad {
    /**
     * The ad duration in seconds.
     */
    public double durationSeconds;

    /**
     * The ID of the creative.
     */
    public @Nullable
    String id;

    /**
     * The player type currently used.
     */
    public int playerType;

    /**
     * The position of the ad.
     */
    public int position;

    /**
     * The streaming protocol currently used.
     */
    public int streamType;

    /**
     * The title of the creative.
     */
    public @Nullable
    String title;

    /**
     * Mixes the same six fields that equals compares, so equal ads always get the same hash. A
     * null id or title adds 0.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Integer.valueOf(position).hashCode();
        result = 31 * result + Double.valueOf(durationSeconds).hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + Integer.valueOf(streamType).hashCode();
        result = 31 * result + Integer.valueOf(playerType).hashCode();

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Compares exact classes, so an instance of a subclass never equals a plain Ad, even with
        // identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Ad ad = (Ad) o;

        return position == ad.position &&
                durationSeconds == ad.durationSeconds &&
                Util.areEqual(id, ad.id) &&
                Util.areEqual(title, ad.title) &&
                streamType == ad.streamType &&
                playerType == ad.playerType;
    }
}
