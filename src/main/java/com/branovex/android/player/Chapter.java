/*
 * Holds one chapter marker: a start position, an optional end, a title, an image and a mutable
 * highlighted flag; isShown tests whether a playback time falls inside it.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.support.annotation.Nullable;

public class Chapter {
    public final long positionMs;
    private long endPositionMs;
    @Nullable
    public final String title;
    @Nullable
    public final Uri imageUrl;

    private boolean highlighted;

    public Chapter(long positionMs) {
        this(positionMs, null);
    }

    public Chapter(long positionMs, String title) {
        this(positionMs, title, null);
    }

    public Chapter(long positionMs, String title, Uri imageUrl) {
        // -1 marks an unknown end; such a chapter is never shown until setEndPositionMs gives it a
        // non-negative end.
        this(positionMs, -1L, title, imageUrl);
    }


    public Chapter(long positionMs, long endPositionMs, String title, Uri imageUrl) {
        this.positionMs = positionMs;
        this.endPositionMs = endPositionMs;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public long getEndPositionMs() {
        return endPositionMs;
    }

    public void setEndPositionMs(long endPositionMs) {
        this.endPositionMs = endPositionMs;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isShown(long elapsedTimeMs) {
        if (endPositionMs < 0L) return false;
        // Both ends are inclusive: with 10,000 to 20,000 ms, 20,000 is shown and 20,001 is not.
        return elapsedTimeMs >= positionMs && elapsedTimeMs <= endPositionMs;
    }
}
