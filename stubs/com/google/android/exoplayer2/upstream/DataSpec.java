// Stand-in for ExoPlayer 2.6.1 (not served by any registry): which bytes of which resource to load.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

/**
 * The plain engine loads resources whole: from position 0, length C.LENGTH_UNSET.
 */
public final class DataSpec {

    public final Uri uri;
    public final long position;
    /**
     * C.LENGTH_UNSET for everything from position on.
     */
    public final long length;

    public DataSpec(Uri uri) {
        this.uri = uri;
        this.position = 0;
        this.length = C.LENGTH_UNSET;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + "]";
    }
}
