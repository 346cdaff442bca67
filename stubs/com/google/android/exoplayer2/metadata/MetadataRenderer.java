// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the renderer of timed (ID3) metadata.
package com.google.android.exoplayer2.metadata;

import android.os.Looper;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * The plain engine loads no samples, so no metadata ever reaches the output.
 */
public final class MetadataRenderer extends BaseRenderer {

    public MetadataRenderer(MetadataOutput output, Looper outputLooper) {
        super(C.TRACK_TYPE_METADATA);
    }

    @Override
    public int supportsFormat(Format format) {
        return MimeTypes.APPLICATION_ID3.equals(format.sampleMimeType) ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isEnded() {
        return true;
    }
}
