// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a Smooth Streaming presentation (loads the manifest).
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ChunkedManifestMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * One track group per stream element, holding its quality levels. A live presentation gives a
 * window of DVRWindowLength, entered the live presentation delay before its end.
 */
public final class SsMediaSource extends ChunkedManifestMediaSource<SsManifest> {

    public static final class Factory extends ChunkedManifestMediaSource.Factory {

        public Factory(SsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            super(manifestDataSourceFactory, 30000);
        }

        public SsMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                                               MediaSourceEventListener eventListener) {
            return new SsMediaSource(manifestUri, this, eventHandler, eventListener);
        }
    }

    private SsMediaSource(Uri manifestUri, Factory factory, Handler eventHandler,
                          MediaSourceEventListener eventListener) {
        super(manifestUri, factory, eventHandler, eventListener);
    }

    @Override
    protected SsManifest loadManifest(Uri uri) throws IOException {
        return load(uri, new SsManifestParser());
    }

    @Override
    protected TrackGroupArray createTrackGroups(SsManifest manifest) {
        TrackGroup[] groups = new TrackGroup[manifest.streamElements.length];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new TrackGroup(manifest.streamElements[i].formats);
        }
        return new TrackGroupArray(groups);
    }

    @Override
    protected Timeline createTimeline(SsManifest manifest) {
        if (!manifest.isLive) {
            return new Timeline(manifest.durationUs, 0, C.TIME_UNSET, false);
        }
        // ExoPlayer works out a live window from the chunk times of the stream elements; this stub
        // takes DVRWindowLength, or else the manifest duration.
        long windowUs = manifest.dvrWindowLengthUs != C.TIME_UNSET ? manifest.dvrWindowLengthUs : manifest.durationUs;
        if (windowUs == C.TIME_UNSET) {
            return new Timeline(C.TIME_UNSET, 0, C.TIME_UNSET, true);
        }
        return new Timeline(windowUs, Math.max(0, windowUs - livePresentationDelayMs * 1000),
                System.currentTimeMillis() - windowUs / 1000, true);
    }
}
