// Stand-in for ExoPlayer 2.6.1 (not served by any registry): decoder statistics (nothing is decoded).
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
