/*
 * Adds Smooth Streaming support to the player. It accepts a single format value, reports what the
 * video, audio and subtitle renderers can handle, and builds the media source and renderers for
 * playback. createMediaSource connects an SsMediaSource to the player controller's data source
 * factories, retry settings, live delay and main handler. Renderer work goes to a new
 * BasePlayerModelBuilder on each call, so the plugin keeps no state between calls.
 */
package com.branovex.android.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import java.util.ArrayList;
import java.util.List;

class SmoothStreamingPlayerPlugin implements PlayerPlugin {
    private static final String TAG = "SsPlayerPlugin";

    @Override
    public boolean isFormatSupported(int format, @Nullable DrmConfiguration drmConfiguration) {
        // Smooth Streaming content type
        return format == 2;
    }

    /**
     * Asks for video, audio and subtitle capabilities in that order, logging and skipping any type
     * with none. The array keeps that order minus the gaps, so without audio support it holds
     * video then subtitle.
     */
    @Nullable
    @Override
    public RendererCapabilities[] getRendererCapabilities(@NonNull final Context context, @Nullable final DrmConfiguration drmConfiguration) {
        final BasePlayerModelBuilder builder = new BasePlayerModelBuilder();
        final List<RendererCapabilities> capabilities = new ArrayList<>();

        final RendererCapabilities video = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Video, drmConfiguration);
        if (video != null) {
            capabilities.add(video);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Video);
        }


        final RendererCapabilities audio = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Audio, drmConfiguration);
        if (audio != null) {
            capabilities.add(audio);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Audio);
        }

        final RendererCapabilities text = builder.getRendererCapabilities(context, TrackRendererPlugin.Type.Subtitle, drmConfiguration);
        if (text != null) {
            capabilities.add(text);
        } else {
            Log.w(TAG, "No renderer capabilities for type " + TrackRendererPlugin.Type.Subtitle);
        }

        // An empty list is reported as null rather than an empty array, so callers must read null
        // as no renderer support at all.
        if (!capabilities.isEmpty()) {
            return capabilities.toArray(new RendererCapabilities[capabilities.size()]);
        }
        return null;
    }

    @Nullable
    @Override
    public DrmInitDataProvider createDrmInitDataProvider() {
        return new SmoothStreamingDrmInitDataProvider();
    }

    @NonNull
    @Override
    public MediaSource createMediaSource(@NonNull String url, @NonNull PlayerController player) {
        // The chunk source and the manifest loader each get their own data source factory from the
        // player, picked by the argument passed.
        final SsMediaSource.Factory
                factory = new SsMediaSource.Factory(
                new DefaultSsChunkSource.Factory(player.getModifierDataSourceFactory(1)),
                player.getModifierDataSourceFactory(0));

        // Manifest loads and segment loads get separate retry counters, both built from the
        // player's network configuration.
        factory.setManifestRetryCounter(player.getNetworkConfiguration().manifestRetryConfiguration.toCounter());
        factory.setSegmentsRetryCounter(player.getNetworkConfiguration().segmentsRetryConfiguration.toCounter());

        factory.setLivePresentationDelayMs(player.getLiveEdgeLatency());

        // Load events from the source arrive on the player's main handler, at a listener bound to
        // this player.
        return factory.createMediaSource(
                Uri.parse(url),
                player.getMainHandler(),
                new ChunkSampleSourceListener(player));
    }

    @NonNull
    @Override
    public List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(@NonNull final PlayerController player, @Nullable final DrmConfiguration drmConfiguration) throws BranovexPlayerException {
        final BasePlayerModelBuilder builder = new BasePlayerModelBuilder();

        final List<TrackRendererPlugin.TrackRendererContainer> rendererContainers = new ArrayList<>();

        // One container per type is added, in the fixed order video, audio, subtitle. Each result
        // of createRenderer is added as it is, and an exception from it ends the call.
        rendererContainers.add(builder.createRenderer(player, drmConfiguration, TrackRendererPlugin.Type.Video));
        rendererContainers.add(builder.createRenderer(player, drmConfiguration, TrackRendererPlugin.Type.Audio));
        rendererContainers.add(builder.createRenderer(player, drmConfiguration, TrackRendererPlugin.Type.Subtitle));

        return rendererContainers;
    }
}
