/*
 * Builds the HLS playback pipeline for a player controller. It asks a shared builder for video,
 * audio and subtitle renderer capabilities and renderers, and adds a metadata renderer of its own.
 * It also creates an HlsMediaSource whose manifest loads and segment loads go through two separate
 * data source factories taken from the controller. Retry settings and live playlist tuning are
 * copied from the controller's network and live configurations onto the source factory before the
 * source is built.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.List;

final class HlsPlayerPlugin implements PlayerPlugin {

    private static final String TAG = "ExtractorPlayerPlugin";

    HlsPlayerPlugin() {
    }

    /**
     * Queries capabilities in the order video, audio, subtitle, and skips with a warning each type
     * for which the builder returns null. The array can therefore hold fewer than three entries;
     * for example, if only audio is available it holds one. When all three are missing, null is
     * returned rather than an empty array.
     */
    @Nullable
    @Override
    public RendererCapabilities[] getRendererCapabilities(@NonNull Context context, @Nullable DrmConfiguration drmConfiguration) {
        BasePlayerModelBuilder basePlayerModelBuilder = new BasePlayerModelBuilder();
        List<RendererCapabilities> capabilities = new ArrayList<>();
        RendererCapabilities rendererCapabilities = basePlayerModelBuilder.getRendererCapabilities(context, TrackRendererPlugin.Type.Video, drmConfiguration);
        if (rendererCapabilities != null) {
            capabilities.add(rendererCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Video);
        }
        rendererCapabilities = basePlayerModelBuilder.getRendererCapabilities(context, TrackRendererPlugin.Type.Audio, drmConfiguration);
        if (rendererCapabilities != null) {
            capabilities.add(rendererCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Audio);
        }
        rendererCapabilities = basePlayerModelBuilder.getRendererCapabilities(context, TrackRendererPlugin.Type.Subtitle, drmConfiguration);
        if (rendererCapabilities != null) {
            capabilities.add(rendererCapabilities);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Subtitle);
        }
        return capabilities.isEmpty() ? null : capabilities.toArray(new RendererCapabilities[capabilities.size()]);
    }

    /**
     * The content id is parsed as the playlist URI. Source events are posted on the controller's
     * main handler to a listener that wraps the controller.
     */
    @NonNull
    @Override
    public MediaSource createMediaSource(@NonNull String contentId,
                                         @NonNull PlayerController playerController) {
        // 0: manifest data source factory, 1: segment data source factory
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(
                new CustomHlsDataSourceFactory(playerController.getModifierDataSourceFactory(0),
                        playerController.getModifierDataSourceFactory(1)));
        factory.setExtractorFactory(HlsExtractorFactory.DEFAULT);
        // Manifest and segment loads get separate retry counters, so each kind of request follows
        // its own retry configuration.
        factory.setManifestRetryCounter(playerController.getNetworkConfiguration().manifestRetryConfiguration.toCounter());
        factory.setSegmentsRetryCounter(playerController.getNetworkConfiguration().segmentsRetryConfiguration.toCounter());
        // These live values come from LiveConfiguration; its defaults are tail index 2,
        // coefficient 0.5 and a false force flag.
        factory.setLiveTailSegmentIndex(playerController.getLiveConfiguration().hlsLiveTailSegmentIndex);
        factory.setPlaylistUpdateTargetDurationCoefficient(playerController.getLiveConfiguration().hlsPlaylistUpdateTargetDurationCoefficient,
                playerController.getLiveConfiguration().hlsForcePlaylistUpdateTargetDuration);
        factory.setPlaylistParser(new HlsPlaylistParser());
        return factory.createMediaSource(Uri.parse(contentId), playerController.getMainHandler(),
                new ChunkSampleSourceListener(playerController));
    }

    /**
     * Returns four containers in a fixed order: video, audio, subtitle, then metadata. Any
     * exception thrown by the builder while creating a renderer propagates to the caller.
     */
    @NonNull
    @Override
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(@NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        BasePlayerModelBuilder basePlayerModelBuilder = new BasePlayerModelBuilder();
        List<TrackRendererPlugin.TrackRendererContainer> containers = new ArrayList<>();
        containers.add(basePlayerModelBuilder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Video));
        containers.add(basePlayerModelBuilder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Audio));
        containers.add(basePlayerModelBuilder.createRenderer(playerController, drmConfiguration, TrackRendererPlugin.Type.Subtitle));
        // The metadata renderer is given the main handler's looper, so its output callbacks run on
        // that thread.
        MetadataRenderer metadataRenderer = new MetadataRenderer(new MetadataRendererOutput(playerController), playerController.getMainHandler().getLooper());
        // The metadata container is created with null as its second argument, unlike the three
        // renderers returned by the builder.
        containers.add(new TrackRendererPlugin.TrackRendererContainer(metadataRenderer, null));
        return containers;
    }

    @Nullable
    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        return null;
    }

    @Override
    public boolean isFormatSupported(int format, @Nullable DrmConfiguration drmConfiguration) {
        return format == 1;
    }

    /**
     * Routes each HLS load to one of two factories by data type, and creates a new DataSource on
     * every call.
     */
    private static class CustomHlsDataSourceFactory implements HlsDataSourceFactory {
        private final DataSourceFactory manifestDataSourceFactory;
        private final DataSourceFactory segmentDataSourceFactory;

        CustomHlsDataSourceFactory(final DataSourceFactory manifestDataSourceFactory, final DataSourceFactory segmentDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
            this.segmentDataSourceFactory = segmentDataSourceFactory;
        }


        @Override
        public DataSource createDataSource(int dataType) {
            // Only the manifest data type uses the manifest factory; every other data type falls
            // through to the segment factory.
            if (dataType == C.DATA_TYPE_MANIFEST) {
                return this.manifestDataSourceFactory.createDataSource();
            } else {
                return this.segmentDataSourceFactory.createDataSource();
            }
        }
    }
}
