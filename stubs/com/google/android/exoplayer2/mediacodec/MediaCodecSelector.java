// Stand-in for ExoPlayer 2.6.1 (not served by any registry): picks decoders (the plain renderers decode nothing, so they ask it nothing).
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
}
