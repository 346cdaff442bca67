// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a sample buffer and its flags.
package com.google.android.exoplayer2.decoder;

/**
 * The plain engine reads no samples into buffers, so no buffer ever carries a flag.
 */
public abstract class Buffer {

    public void clear() {
    }

    public final boolean isDecodeOnly() {
        return false;
    }

    public final boolean isEndOfStream() {
        return false;
    }
}
