// Stand-in for ExoPlayer 2.6.1 (not served by any registry): an HLS media playlist (its segments' durations).
package com.google.android.exoplayer2.source.hls.playlist;

import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {

    public final List<Long> segmentDurationsUs;
    public final long durationUs;
    /**
     * True when no segments will be added (#EXT-X-ENDLIST or a VOD playlist type).
     */
    public final boolean hasEndTag;

    public HlsMediaPlaylist(String baseUri, List<Long> segmentDurationsUs, boolean hasEndTag) {
        super(baseUri);
        this.segmentDurationsUs = segmentDurationsUs;
        this.hasEndTag = hasEndTag;
        long durationUs = 0;
        for (long segmentDurationUs : segmentDurationsUs) {
            durationUs += segmentDurationUs;
        }
        this.durationUs = durationUs;
    }
}
