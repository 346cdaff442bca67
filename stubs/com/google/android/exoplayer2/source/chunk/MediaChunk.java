// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a chunk of samples (the plain engine loads none).
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;

public abstract class MediaChunk extends Chunk {

    protected MediaChunk(Format trackFormat, long startTimeUs, long endTimeUs) {
        super(trackFormat, startTimeUs, endTimeUs);
    }
}
