/*
 * Supplies ExoPlayer audio and video renderers for playback without DRM: isTypeSupported accepts
 * only Audio or Video with a null DrmConfiguration, and both factories return null otherwise.
 * create returns a new Builder each time. The Builder either builds a throwaway renderer to answer
 * capability queries or a real renderer wired to a PlayerController's codec selector, main handler
 * and listeners, wrapped in a TrackRendererContainer.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class ClearTrackRendererPlugin implements TrackRendererPlugin {

    @Override
    @NonNull
    public TrackRendererBuilder create() {
        return new Builder();
    }

    class Builder implements TrackRendererBuilder {
        @Override
        public boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            // A non-null DrmConfiguration makes even audio or video unsupported by this plugin.
            return (type == Type.Audio || type == Type.Video) && drmConfiguration == null;
        }

        @Override
        @Nullable
        public RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull Type type, @Nullable DrmConfiguration drmConfiguration) {
            if (!isTypeSupported(type, drmConfiguration)) {
                return null;
            }
            switch (type) {
                case Audio:
                    // Capability queries build a renderer with a fresh default codec selector and
                    // no handler or listener, since no events are needed.
                    return createAudioRenderer(context, new DefaultMediaCodecSelector(), null, null);
                case Video:
                    return createVideoRenderer(context, new DefaultMediaCodecSelector(), null, null);
            }

            return null;
        }

        @Override
        public boolean isDefault() {
            // this plugin is always a default plugin
            return true;
        }

        @Override
        @Nullable
        public TrackRendererPlugin.TrackRendererContainer createRenderer(@NonNull Type type, @NonNull PlayerController player,
                @Nullable DrmConfiguration drmConfiguration) {
            if (!isTypeSupported(type, drmConfiguration)) {
                return null;
            }

            switch (type) {
                case Audio:
                    // Real renderers use the player's codec selector and deliver events on the
                    // main handler to a listener that feeds the player's listeners; the
                    // container's second value is null.
                    return new TrackRendererContainer(createAudioRenderer(player.getContext(), player.getMediaCodecSelector(),
                            player.getMainHandler(), new AudioTrackListener(player.getPlayerListeners())),
                            null);
                case Video:
                    return new TrackRendererContainer(createVideoRenderer(player.getContext(), player.getMediaCodecSelector(),
                            player.getMainHandler(), new VideoTrackListener(player.getPlayerListeners())),
                            null);
            }

            return null;
        }

        @NonNull
        private BaseRenderer createAudioRenderer(@NonNull Context context, @NonNull MediaCodecSelector selector, @Nullable Handler eventHandler,
                                                 @Nullable AudioRendererEventListener eventListener) {
            // No DRM session manager is passed; audio capabilities come from
            // AudioCapabilitiesManager for the given context.
            return new MediaCodecAudioRenderer(selector, null, true, eventHandler, eventListener,
                    AudioCapabilitiesManager.getInstance(context).getAudioCapabilities());
        }

        @NonNull
        private BaseRenderer createVideoRenderer(@NonNull Context context, @NonNull MediaCodecSelector selector,
                @Nullable Handler eventHandler, @Nullable VideoRendererEventListener eventListener) {
            long maxJoiningTimeMs = 5000L;
            return new ExtendedMediaCodecVideoTrackRenderer(context, selector, maxJoiningTimeMs, null, true, eventHandler, eventListener, 50);
        }

    }
}
