// Stand-in for ExoPlayer 2.6.1 (not served by any registry): makes segment extractors (the plain engine loads no segments).
package com.google.android.exoplayer2.source.hls;

public interface HlsExtractorFactory {

    HlsExtractorFactory DEFAULT = new HlsExtractorFactory() {
    };
}
