package com.branovex.android.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;

/**
 * Plays one or more content formats (0 DASH, 1 HLS, 2 Smooth Streaming, 3 plain file). The
 * controller uses the first registered plugin that supports the format.
 */
public interface PlayerPlugin {

    boolean isFormatSupported(int format, @Nullable DrmConfiguration drmConfiguration);

    @Nullable
    RendererCapabilities[] getRendererCapabilities(@NonNull Context context, @Nullable DrmConfiguration drmConfiguration);

    @NonNull
    MediaSource createMediaSource(@NonNull String url, @NonNull PlayerController playerController);

    @NonNull
    List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(@NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException;

    @Nullable
    DrmInitDataProvider createDrmInitDataProvider();
}
