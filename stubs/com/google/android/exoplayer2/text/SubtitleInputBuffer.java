// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a subtitle sample buffer.
package com.google.android.exoplayer2.text;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

/**
 * Orders by sample time, earliest first.
 */
public final class SubtitleInputBuffer extends DecoderInputBuffer implements Comparable<SubtitleInputBuffer> {

    /**
     * Long.MAX_VALUE when the sample times are absolute.
     */
    public long subsampleOffsetUs;

    @Override
    public int compareTo(SubtitleInputBuffer other) {
        return Long.compare(timeUs, other.timeUs);
    }
}
