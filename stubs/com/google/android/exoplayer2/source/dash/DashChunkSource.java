// Stand-in for ExoPlayer 2.6.1 (not served by any registry): loads DASH segments (the plain engine loads none).
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {

    interface Factory {
    }
}
