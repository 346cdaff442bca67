// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the buffer memory pool.
package com.google.android.exoplayer2.upstream;

/**
 * Holds no memory: the plain engine buffers no media, so the total allocated stays 0.
 */
public final class DefaultAllocator implements Allocator {

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }

    public void reset() {
    }

    public void setTargetBufferSize(int targetBufferSize) {
    }

    @Override
    public int getTotalBytesAllocated() {
        return 0;
    }
}
