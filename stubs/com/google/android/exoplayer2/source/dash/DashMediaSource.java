// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a DASH stream (loads the MPD).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ChunkedManifestMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * One track group per adaptation set of the first period, in manifest order, holding its
 * representations' formats in order. A dynamic manifest gives a live window of
 * timeShiftBufferDepth, entered the live presentation delay (else the MPD's
 * suggestedPresentationDelay, else 30 s) before its end.
 */
public final class DashMediaSource extends ChunkedManifestMediaSource<DashManifest> {

    private static final long DEFAULT_LIVE_PRESENTATION_DELAY_MS = 30000;

    /**
     * Without a live presentation delay set, the MPD's suggestedPresentationDelay applies.
     */
    public static final class Factory extends ChunkedManifestMediaSource.Factory {

        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            super(manifestDataSourceFactory, C.TIME_UNSET);
        }

        public DashMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                                                 MediaSourceEventListener eventListener) {
            return new DashMediaSource(manifestUri, this, eventHandler, eventListener);
        }
    }

    private DashMediaSource(Uri manifestUri, Factory factory, Handler eventHandler,
                            MediaSourceEventListener eventListener) {
        super(manifestUri, factory, eventHandler, eventListener);
    }

    @Override
    protected DashManifest loadManifest(Uri uri) throws IOException {
        return load(uri, new DashManifestParser());
    }

    @Override
    protected TrackGroupArray createTrackGroups(DashManifest manifest) {
        if (manifest.getPeriodCount() == 0) {
            return new TrackGroupArray();
        }
        TrackGroup[] groups = new TrackGroup[manifest.getPeriod(0).adaptationSets.size()];
        for (int i = 0; i < groups.length; i++) {
            AdaptationSet adaptationSet = manifest.getPeriod(0).adaptationSets.get(i);
            Format[] formats = new Format[adaptationSet.representations.size()];
            for (int j = 0; j < formats.length; j++) {
                formats[j] = adaptationSet.representations.get(j).format;
            }
            groups[i] = new TrackGroup(formats);
        }
        return new TrackGroupArray(groups);
    }

    @Override
    protected Timeline createTimeline(DashManifest manifest) {
        long durationUs = manifest.durationMs == C.TIME_UNSET ? C.TIME_UNSET : manifest.durationMs * 1000;
        if (!manifest.dynamic) {
            return new Timeline(durationUs, 0, C.TIME_UNSET, false);
        }
        long windowMs = manifest.timeShiftBufferDepthMs != C.TIME_UNSET ? manifest.timeShiftBufferDepthMs
                : manifest.durationMs;
        if (windowMs == C.TIME_UNSET) {
            return new Timeline(C.TIME_UNSET, 0, manifest.availabilityStartTimeMs, true);
        }
        long delayMs = livePresentationDelayMs != C.TIME_UNSET ? livePresentationDelayMs
                : manifest.suggestedPresentationDelayMs != C.TIME_UNSET ? manifest.suggestedPresentationDelayMs
                : DEFAULT_LIVE_PRESENTATION_DELAY_MS;
        return new Timeline(windowMs * 1000, Math.max(0, windowMs - delayMs) * 1000,
                System.currentTimeMillis() - windowMs, true);
    }
}
