// Stand-in for ExoPlayer 2.6.1 (not served by any registry): receives timed metadata.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {

    void onMetadata(Metadata metadata);
}
