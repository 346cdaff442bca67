/*
 * Chooses a track renderer builder for a track type and optional DRM configuration, then uses it
 * to build a renderer container or to report renderer capabilities. The candidate builders come
 * from the SDK's track renderer plugins: one builder is created per plugin on first use and cached
 * in this object. Both createRenderer and getRendererCapabilities go through the same selection,
 * which prefers a builder marked default over any other builder that supports the request.
 */
package com.branovex.android.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.RendererCapabilities;

import java.util.ArrayList;
import java.util.List;

public class BasePlayerModelBuilder {
    private static final String TAG = "BasePlayerModelBuilder";

    @Nullable
    private List<TrackRendererPlugin.TrackRendererBuilder> trackRendererBuilders;


    /**
     * Creates a track renderer container according to the given {@link DrmConfiguration} and {@link com.branovex.android.player.TrackRendererPlugin.Type}.
     *
     * @param player           the player controller
     * @param drmConfiguration the drm configuration, might me null
     * @param type             the type of track for which the renderer is being built
     * @return a valid renderer container
     * @throws BranovexPlayerException if no renderer container could be created
     */
    @NonNull
    protected TrackRendererPlugin.TrackRendererContainer createRenderer(@NonNull PlayerController player, @Nullable final DrmConfiguration drmConfiguration, TrackRendererPlugin.Type type) throws BranovexPlayerException {
        // Staying null covers two cases: no supporting builder was found, or the builder threw.
        // Both end in the single exception below.
        TrackRendererPlugin.TrackRendererContainer trackRendererContainer = null;
        TrackRendererPlugin.TrackRendererBuilder trackRendererBuilder = getTrackRendererBuilder(type, drmConfiguration);
        if (trackRendererBuilder != null) {
            try {
                trackRendererContainer = trackRendererBuilder.createRenderer(type, player, drmConfiguration);
            } catch (BranovexPlayerException branovexPlayerException) {
                // The builder's exception is logged and swallowed here, so callers always see the
                // uniform exception thrown below instead.
                Log.w(TAG, "Unable to create track renderer for builder " + trackRendererBuilder + " with drm configuration " + drmConfiguration + ": " + branovexPlayerException.getMessage(), branovexPlayerException);
            }
        }

        if (trackRendererContainer == null) {
            // The DRM configuration appears in the message only when one was given.
            String message = (drmConfiguration == null ? "No builder to playback type " + type : "No builder to playback type " + type + " with DRM configuration " + drmConfiguration) + " was found!";
            throw new BranovexPlayerException(2, 9, message, null);
        }

        return trackRendererContainer;
    }

    @Nullable
    public RendererCapabilities getRendererCapabilities(@NonNull Context context, TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
        TrackRendererPlugin.TrackRendererBuilder trackRendererBuilder = getTrackRendererBuilder(type, drmConfiguration);
        if (trackRendererBuilder != null) {
            return trackRendererBuilder.getRendererCapabilities(context, type, drmConfiguration);
        } else {
            // Unlike createRenderer, a missing builder yields null here rather than an exception.
            return null;
        }
    }

    @Nullable
    protected TrackRendererPlugin.TrackRendererBuilder getTrackRendererBuilder(TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
        TrackRendererPlugin.TrackRendererBuilder defaultBuilder = null;
        TrackRendererPlugin.TrackRendererBuilder supportedBuilder = null;
        // The loop never breaks, so later matches overwrite earlier ones. For example, with
        // builders [A default, B, C default] all supporting the request, C is returned. With [A
        // default, B], A is returned, because a default wins over the later non-default B.
        for (TrackRendererPlugin.TrackRendererBuilder builder : getTrackRendererBuilders()) {
            if (builder.isTypeSupported(type, drmConfiguration)) {
                if (builder.isDefault()) {
                    defaultBuilder = builder;
                    supportedBuilder = builder;
                } else {
                    supportedBuilder = builder;
                }
            }
        }
        if (defaultBuilder != null) {
            return defaultBuilder;
        } else {
            return supportedBuilder;
        }
    }

    @NonNull
    protected List<TrackRendererPlugin.TrackRendererBuilder> getTrackRendererBuilders() {
        // The list is built once, on the first call, and then reused. Plugins registered with the
        // SDK after that call are not included for this instance.
        if (trackRendererBuilders == null) {
            trackRendererBuilders = new ArrayList<>();
            for (final TrackRendererPlugin plugin : PlayerSDK.getTrackRendererPlugins()) {
                // Each plugin's create() is called once per instance of this class.
                final TrackRendererPlugin.TrackRendererBuilder builder = plugin.create();
                trackRendererBuilders.add(builder);
            }
        }
        return trackRendererBuilders;
    }
}
