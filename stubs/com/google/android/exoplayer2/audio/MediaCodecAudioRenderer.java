// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the audio renderer (plain: takes the volume, reports its format; decodes nothing).
package com.google.android.exoplayer2.audio;

import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

/**
 * Takes message 2 (the volume, a Float from 0 to 1). Events go to the listener on the event
 * handler.
 */
public class MediaCodecAudioRenderer extends MediaCodecRenderer {

    private static final int MSG_SET_VOLUME = 2;

    private final Handler eventHandler;
    private final AudioRendererEventListener eventListener;
    private final DecoderCounters decoderCounters = new DecoderCounters();
    private float volume = 1;

    public MediaCodecAudioRenderer(MediaCodecSelector mediaCodecSelector,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                   AudioRendererEventListener eventListener, AudioCapabilities audioCapabilities) {
        super(C.TRACK_TYPE_AUDIO, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        // Only the volume is stored. ExoPlayer passes it to its audio sink and hands other message
        // types to MediaCodecRenderer; here they are dropped.
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
        }
    }

    @Override
    protected void onEnabled(boolean joining) throws ExoPlaybackException {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onAudioEnabled(decoderCounters));
        }
    }

    @Override
    protected void onInputFormatChanged(final Format format) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onAudioInputFormatChanged(format));
        }
    }

    @Override
    protected void onDisabled() {
        super.onDisabled();
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onAudioDisabled(decoderCounters));
        }
    }
}
