// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a loaded piece of media.
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;

public abstract class Chunk {

    public final Format trackFormat;
    public final long startTimeUs;
    public final long endTimeUs;

    protected Chunk(Format trackFormat, long startTimeUs, long endTimeUs) {
        this.trackFormat = trackFormat;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
