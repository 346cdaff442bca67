package com.branovex.android.player;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.Util;

/**
 * Travels in the format of a sideloaded subtitle track, so that the track selector can rebuild
 * the track (its URL and name) from the format.
 */
public class TextTrackMetadata implements Metadata.Entry {

    @Nullable
    public final String url;
    @Nullable
    public final String name;

    public TextTrackMetadata(@Nullable String url, @Nullable String name) {
        this.url = url;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TextTrackMetadata)) {
            return false;
        }
        TextTrackMetadata that = (TextTrackMetadata) o;
        return Util.areEqual(url, that.url) && Util.areEqual(name, that.name);
    }

    @Override
    public int hashCode() {
        return 31 * (url != null ? url.hashCode() : 0) + (name != null ? name.hashCode() : 0);
    }
}
