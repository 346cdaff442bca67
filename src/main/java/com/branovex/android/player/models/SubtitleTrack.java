/*
 * Subtitle track model adding a URL and a sideloaded flag to Track. Both start unset (null and
 * false) and are set after construction. Equality adds both to Track's checks, and the hash adds
 * the URL.
 */
package com.branovex.android.player.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

/**
 * A subtitle track, either from the manifest or sideloaded from its own URL.
 */
public class SubtitleTrack extends Track {

    @Nullable
    private String url;
    private boolean sideloaded;

    public SubtitleTrack() {
        super(null);
    }

    public SubtitleTrack(@NonNull Format format) {
        super(format);
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    public boolean getSideloaded() {
        return sideloaded;
    }

    public void setSideloaded(boolean sideloaded) {
        this.sideloaded = sideloaded;
    }

    @Override
    public boolean equals(Object o) {
        // The casts hold because Track.equals returns false unless o has exactly this class.
        return super.equals(o) && sideloaded == ((SubtitleTrack) o).sideloaded && Util.areEqual(url, ((SubtitleTrack) o).url);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (url != null ? url.hashCode() : 0);
    }
}
