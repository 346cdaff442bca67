// Stand-in for ExoPlayer 2.6.1 (not served by any registry): reads one resource at a time.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /**
     * @return the number of bytes that can be read, or C.LENGTH_UNSET
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * @return the number of bytes read, or C.RESULT_END_OF_INPUT
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /**
     * The opened resource's URI (after redirects), or null when not open.
     */
    Uri getUri();

    void close() throws IOException;
}
