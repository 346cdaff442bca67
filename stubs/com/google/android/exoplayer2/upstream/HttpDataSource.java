// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a data source over HTTP and its failure.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface HttpDataSource extends DataSource {

    final class InvalidResponseCodeException extends IOException {

        public final int responseCode;
        public final Map<String, List<String>> headerFields;
        public final DataSpec dataSpec;

        public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields,
                                            DataSpec dataSpec) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
            this.headerFields = headerFields;
            this.dataSpec = dataSpec;
        }
    }
}
