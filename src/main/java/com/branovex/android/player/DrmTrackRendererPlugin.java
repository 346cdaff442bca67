/*
 * Supplies renderer builders for the audio and video of content whose configuration names a DRM
 * other than OMA. isTypeSupported guards both getRendererCapabilities and createRenderer, which
 * return null for any other type or configuration. createRenderer picks a PlayReady or a Widevine
 * session manager from the best DRM and turns an unsupported scheme into a player exception. It
 * then wires the renderer to the controller's codec selector, main handler and a track listener
 * that reports failures.
 */
package com.branovex.android.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

/**
 * Builds audio and video renderers for Widevine and PlayReady protected content, each with a
 * BranovexDrmSessionManager of its own. Clear content is left to ClearTrackRendererPlugin, OMA
 * DRM to its plugin.
 */
public class DrmTrackRendererPlugin implements TrackRendererPlugin {

    @NonNull
    @Override
    public TrackRendererBuilder create() {
        // Each call returns a new builder. The builder holds no state, so instances are
        // interchangeable.
        return new Builder();
    }

    private static class Builder implements TrackRendererBuilder {
        @Override
        public boolean isDefault() {
            return true;
        }

        @Override
        public boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            // A null configuration means clear content, which this builder leaves to another
            // builder.
            return (type == Type.Audio || type == Type.Video) && drmConfiguration != null
                    && DrmUtils.selectBestDrm(drmConfiguration.drm) != Drm.Oma;
        }

        /**
         * Format support does not depend on the keys, so the capabilities are those of renderers
         * without a session manager.
         */
        @Nullable
        @Override
        public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            if (!isTypeSupported(type, drmConfiguration)) {
                return null;
            }
            if (type == Type.Audio) {
                // A capability probe: it gets a fresh codec selector and no session manager,
                // handler or listener. Only the audio capabilities match those of createRenderer,
                // because both take them from the shared AudioCapabilitiesManager.
                return new MediaCodecAudioRenderer(new DefaultMediaCodecSelector(), null, false, null, null,
                        AudioCapabilitiesManager.getInstance(context).getAudioCapabilities());
            }
            // The 5000 ms joining time and the limit of 50 dropped frames are the same values
            // createRenderer uses.
            return new ExtendedMediaCodecVideoTrackRenderer(context, new DefaultMediaCodecSelector(), 5000L, null, false, null, null, 50);
        }

        @Nullable
        @Override
        public TrackRendererContainer createRenderer(@NonNull Type type, @NonNull PlayerController player, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException {
            // This check also guarantees that drmConfiguration is non-null in the rest of the
            // method.
            if (!isTypeSupported(type, drmConfiguration)) {
                return null;
            }
            // DRMtoday content may protect its audio with another system than its video.
            Drm drm = type == Type.Audio && drmConfiguration instanceof DrmTodayConfiguration
                    ? ((DrmTodayConfiguration) drmConfiguration).audioDrm : drmConfiguration.drm;
            BranovexDrmSessionManager sessionManager;
            try {
                // Any best DRM other than PlayReady gets a Widevine session. With a DRMtoday
                // configuration, audio is judged by audioDrm, so audio can get a PlayReady session
                // while video gets Widevine.
                sessionManager = DrmUtils.selectBestDrm(drm) == Drm.Playready
                        ? BranovexDrmSessionManager.newPlayreadyInstance(player, drmConfiguration, type)
                        : BranovexDrmSessionManager.newWidevineInstance(player, drmConfiguration, type);
            } catch (UnsupportedDrmException e) {
                // A scheme the device cannot handle becomes a player exception whose message names
                // the DRM that was asked for.
                throw new BranovexPlayerException(2, 9, "DRM " + drm + " is not supported on this device", e);
            }
            if (type == Type.Audio) {
                // With playClearSamplesWithoutKeys set to false, even clear samples wait until the
                // session has keys. Renderer events are delivered through the player's main
                // handler.
                return new TrackRendererContainer(new MediaCodecAudioRenderer(player.getMediaCodecSelector(), sessionManager, false,
                        player.getMainHandler(), new AudioTrackListener(player.getPlayerListeners()),
                        AudioCapabilitiesManager.getInstance(player.getContext()).getAudioCapabilities()), null);
            }
            // Allows 5000 ms to join an ongoing playback and reports dropped frames to the
            // listener once 50 have been dropped.
            return new TrackRendererContainer(new ExtendedMediaCodecVideoTrackRenderer(player.getContext(), player.getMediaCodecSelector(),
                    5000L, sessionManager, false, player.getMainHandler(), new VideoTrackListener(player.getPlayerListeners()), 50), null);
        }
    }
}
