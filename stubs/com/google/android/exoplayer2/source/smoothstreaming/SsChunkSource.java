// Stand-in for ExoPlayer 2.6.1 (not served by any registry): loads Smooth Streaming chunks (the plain engine loads none).
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {

    interface Factory {
    }
}
