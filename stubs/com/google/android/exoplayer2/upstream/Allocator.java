// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the memory media is buffered in.
package com.google.android.exoplayer2.upstream;

public interface Allocator {

    int getTotalBytesAllocated();
}
