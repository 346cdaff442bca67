/*
 * Registers a TrackRendererPlugin whose builders claim audio and video tracks only when the best
 * DRM in the content's configuration is Oma. For such tracks they return MediaCodec audio and
 * video renderers. getRendererCapabilities builds renderers with no handler or listeners from the
 * context alone. createRenderer builds renderers wired to the controller's codec selector, main
 * handler and player listeners. Both go through the same isTypeSupported gate and share the
 * plugin's isDefault flag.
 */
package com.branovex.sdk.oma;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.player.AudioCapabilitiesManager;
import com.branovex.android.player.AudioTrackListener;
import com.branovex.android.player.DefaultMediaCodecSelector;
import com.branovex.android.player.ExtendedMediaCodecVideoTrackRenderer;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.player.VideoTrackListener;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;

/**
 * Renders the audio and video of content whose DRM configuration names {@link Drm#Oma}; the
 * Widevine and PlayReady renderers of the SDK leave such content to this plugin. OMA content is
 * protected as a whole file by the platform, so the samples go to the decoders without a DRM
 * session.
 */
public class OmaPlugin extends Plugin {

    /**
     * Read by every Builder through isDefault() and fixed for the plugin's lifetime.
     */
    private final boolean isDefault;

    /**
     * @param isDefault whether the OMA renderers win over other renderer plugins that also accept
     *                  the content (see TrackRendererPlugin.TrackRendererBuilder#isDefault)
     */
    public OmaPlugin(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    protected void register() {
        PlayerSDK.register(new TrackRendererPlugin() {
            @NonNull
            @Override
            public TrackRendererBuilder create() {
                // A new Builder on each call; it keeps no state of its own beyond the outer
                // isDefault.
                return new Builder();
            }
        });
    }

    @Override
    public String getId() {
        return "plugin_oma";
    }

    private class Builder implements TrackRendererPlugin.TrackRendererBuilder {

        @Override
        public boolean isDefault() {
            return isDefault;
        }

        @Override
        public boolean isTypeSupported(@NonNull TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
            // Other track types are never claimed, and a null DRM configuration is rejected. Only
            // the DRM that DrmUtils.selectBestDrm picks counts, so a configuration that lists Oma
            // beside a DRM that selectBestDrm prefers is not claimed.
            return (type == TrackRendererPlugin.Type.Audio || type == TrackRendererPlugin.Type.Video)
                    && drmConfiguration != null && DrmUtils.selectBestDrm(drmConfiguration.drm) == Drm.Oma;
        }

        @Nullable
        @Override
        public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull TrackRendererPlugin.Type type,
                                                            @Nullable DrmConfiguration drmConfiguration) {
            // The same gate as createRenderer, so the capability answers and the renderers that
            // play agree on which tracks are claimed.
            if (!isTypeSupported(type, drmConfiguration)) {
                return null;
            }
            if (type == TrackRendererPlugin.Type.Audio) {
                // No controller is at hand here, so a new DefaultMediaCodecSelector stands in for
                // the controller's selector, and no handler or listener is attached.
                return new MediaCodecAudioRenderer(new DefaultMediaCodecSelector(), null, true, null, null,
                        AudioCapabilitiesManager.getInstance(context).getAudioCapabilities());
            }
            // The 5000L and 50 arguments are the same as in createRenderer, so the capability
            // renderer is set up like the one that plays.
            return new ExtendedMediaCodecVideoTrackRenderer(context, new DefaultMediaCodecSelector(), 5000L, null, true, null, null, 50);
        }

        @Nullable
        @Override
        public TrackRendererPlugin.TrackRendererContainer createRenderer(@NonNull TrackRendererPlugin.Type type, @NonNull PlayerController player,
                                                                        @Nullable DrmConfiguration drmConfiguration) {
            if (!isTypeSupported(type, drmConfiguration)) {
                return null;
            }
            if (type == TrackRendererPlugin.Type.Audio) {
                // Audio events reach the controller's player listeners through AudioTrackListener,
                // posted on the controller's main handler.
                return new TrackRendererPlugin.TrackRendererContainer(new MediaCodecAudioRenderer(player.getMediaCodecSelector(), null, true,
                        player.getMainHandler(), new AudioTrackListener(player.getPlayerListeners()),
                        AudioCapabilitiesManager.getInstance(player.getContext()).getAudioCapabilities()), null);
            }
            // Video events reach the controller's player listeners the same way, through
            // VideoTrackListener.
            return new TrackRendererPlugin.TrackRendererContainer(new ExtendedMediaCodecVideoTrackRenderer(player.getContext(),
                    player.getMediaCodecSelector(), 5000L, null, true, player.getMainHandler(),
                    new VideoTrackListener(player.getPlayerListeners()), 50), null);
        }
    }
}
