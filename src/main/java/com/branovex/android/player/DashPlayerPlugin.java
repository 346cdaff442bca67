package com.branovex.android.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;

/**
 * Handles format 0 (DASH). Its renderers are those of Smooth Streaming (video, audio, subtitle),
 * so only the media source differs; the DRM init data comes with the media.
 */
class DashPlayerPlugin extends SmoothStreamingPlayerPlugin {

    @Override
    public boolean isFormatSupported(int format, @Nullable DrmConfiguration drmConfiguration) {
        return format == 0;
    }

    @Nullable
    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        return null;
    }

    @NonNull
    @Override
    public MediaSource createMediaSource(@NonNull String url, @NonNull PlayerController player) {
        // Segments load through modifier factory 1, the manifest through factory 0.
        DashMediaSource.Factory factory = new DashMediaSource.Factory(
                new DefaultDashChunkSource.Factory(player.getModifierDataSourceFactory(1)),
                player.getModifierDataSourceFactory(0));
        factory.setManifestRetryCounter(player.getNetworkConfiguration().manifestRetryConfiguration.toCounter());
        factory.setSegmentsRetryCounter(player.getNetworkConfiguration().segmentsRetryConfiguration.toCounter());
        // Without a latency of the app's own, the manifest's suggested presentation delay applies.
        if (player.isLiveEdgeLatencySet()) {
            factory.setLivePresentationDelayMs(player.getLiveEdgeLatency());
        }
        return factory.createMediaSource(Uri.parse(url), player.getMainHandler(), new ChunkSampleSourceListener(player));
    }
}
