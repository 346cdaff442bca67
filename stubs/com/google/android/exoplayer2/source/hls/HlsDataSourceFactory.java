// Stand-in for ExoPlayer 2.6.1 (not served by any registry): data sources for HLS, by data type.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.upstream.DataSource;

public interface HlsDataSourceFactory {

    /**
     * @param dataType a C.DATA_TYPE_* constant
     */
    DataSource createDataSource(int dataType);
}
