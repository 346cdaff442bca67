/*
 * Defines how renderers are supplied for each track type. A plugin creates a builder that says
 * whether it is the default, which types and DRM setups it supports, what a renderer could handle
 * and how to build one.
 */
package com.branovex.android.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;

public interface TrackRendererPlugin {

    enum Type {
        Video,
        Audio,
        Subtitle,
        DtsAudio,
        Other
    }

    /**
     * Both capability lookup and renderer creation may return null, so callers must handle a type
     * the builder cannot serve.
     */
    interface TrackRendererBuilder {
        boolean isDefault();

        boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration);

        @Nullable
        RendererCapabilities getRendererCapabilities(@NonNull final Context context, @NonNull final Type type, @Nullable DrmConfiguration drmConfiguration);

        @Nullable
        TrackRendererContainer createRenderer(@NonNull final Type type, @NonNull final PlayerController player, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException;
    }

    @NonNull
    TrackRendererBuilder create();

    /**
     * Immutable pairing of a renderer with an optional view.
     */
    final class TrackRendererContainer {
        @NonNull
        public final BaseRenderer renderer;
        @Nullable
        public final View view;

        public TrackRendererContainer(@NonNull BaseRenderer renderer, @Nullable View view) {
            this.renderer = renderer;
            this.view = view;
        }
    }
}
