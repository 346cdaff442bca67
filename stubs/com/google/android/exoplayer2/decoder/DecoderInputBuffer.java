// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a buffer a sample is read into.
package com.google.android.exoplayer2.decoder;

import java.nio.ByteBuffer;

public class DecoderInputBuffer extends Buffer {

    /**
     * Null until a sample is read into it.
     */
    public ByteBuffer data;
    public long timeUs;

    @Override
    public void clear() {
        super.clear();
        if (data != null) {
            data.clear();
        }
    }

    public final void flip() {
        data.flip();
    }
}
