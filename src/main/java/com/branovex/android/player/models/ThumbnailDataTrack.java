/*
 * Carries what is needed to locate thumbnail images of a DASH period: the period's start and
 * duration in ms, the first segment number, the per-image duration, the multi-segment
 * representation and the tile grid size. Every value is set after construction through setters.
 * None of them takes part in equality, which stays that of Track.
 */
package com.branovex.android.player.models;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

/**
 * Thumbnail tiles of a DASH image adaptation set: each segment of the representation is an image
 * holding gridWidth x gridHeight thumbnails and covers templateDuration seconds.
 */
public class ThumbnailDataTrack extends Track {

    private boolean sideloaded;
    private long periodStartMs;
    private long periodDurationMs;
    private int startSegmentNumber;
    /**
     * Per the class comment this is in seconds, unlike the millisecond period fields.
     */
    private long templateDuration;
    private Representation.MultiSegmentRepresentation representation;
    /**
     * With gridWidth 5 and gridHeight 4, each image holds 20 thumbnails. With a templateDuration
     * of 100 s, each thumbnail then spans 5 s.
     */
    private int gridWidth;
    private int gridHeight;

    public ThumbnailDataTrack(@NonNull Format format) {
        super(format);
    }

    public boolean isSideloaded() {
        return sideloaded;
    }

    public void setSideloaded(boolean sideloaded) {
        this.sideloaded = sideloaded;
    }

    public void setPeriodStartMs(long periodStartMs) {
        this.periodStartMs = periodStartMs;
    }

    public void setPeriodDurationMs(long periodDurationMs) {
        this.periodDurationMs = periodDurationMs;
    }

    public void setStartSegmentNumber(int startSegmentNumber) {
        this.startSegmentNumber = startSegmentNumber;
    }

    public void setTemplateDuration(long templateDuration) {
        this.templateDuration = templateDuration;
    }

    public void setRepresentation(Representation.MultiSegmentRepresentation representation) {
        this.representation = representation;
    }

    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    public void setGridHeight(int gridHeight) {
        this.gridHeight = gridHeight;
    }
}
