// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the video renderer (plain: takes a surface, reports format, size and first frame; decodes nothing).
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

/**
 * Takes message 1 (the output Surface, or null). Events go to the listener on the event handler.
 */
public class MediaCodecVideoRenderer extends MediaCodecRenderer {

    private static final int MSG_SET_SURFACE = 1;

    private final Handler eventHandler;
    private final VideoRendererEventListener eventListener;
    private final DecoderCounters decoderCounters = new DecoderCounters();
    private Surface surface;
    private boolean renderedFirstFrame;

    /**
     * Context, allowedJoiningTimeMs and maxDroppedFramesToNotify are ignored. Unlike ExoPlayer, no
     * decoder-initialized or dropped-frame event is ever posted.
     */
    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                   VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        super(C.TRACK_TYPE_VIDEO, mediaCodecSelector, drmSessionManager, playClearSamplesWithoutKeys);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        // Any other message type is dropped here instead of being handed to the superclass as
        // ExoPlayer does.
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
            renderedFirstFrame = false;
        }
    }

    @Override
    protected void onEnabled(boolean joining) throws ExoPlaybackException {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onVideoEnabled(decoderCounters));
        }
    }

    @Override
    protected void onInputFormatChanged(final Format format) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> {
                eventListener.onVideoInputFormatChanged(format);
                if (format.width > 0 && format.height > 0) {
                    // Rotation and pixel ratio are fixed at 0 and 1 in this stub, where ExoPlayer
                    // takes them from the format.
                    eventListener.onVideoSizeChanged(format.width, format.height, 0, 1f);
                }
            });
        }
    }

    /**
     * The first frame counts as rendered once the renderer is started with a format and a surface.
     */
    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        super.render(positionUs, elapsedRealtimeUs);
        final Surface surface = this.surface;
        if (!renderedFirstFrame && surface != null && isReady() && getState() == STATE_STARTED) {
            renderedFirstFrame = true;
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(() -> eventListener.onRenderedFirstFrame(surface));
            }
        }
    }

    @Override
    protected void onDisabled() {
        super.onDisabled();
        renderedFirstFrame = false;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onVideoDisabled(decoderCounters));
        }
    }
}
