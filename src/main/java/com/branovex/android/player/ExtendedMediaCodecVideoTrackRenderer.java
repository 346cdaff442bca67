/*
 * A MediaCodecVideoRenderer that adds no behaviour of its own and passes every constructor
 * argument unchanged to ExoPlayer's renderer. The SDK builds it both for playback and, with a null
 * session manager, handler and listener, as a capability probe.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * The video renderer the SDK's track renderer plugins build.
 */
public class ExtendedMediaCodecVideoTrackRenderer extends MediaCodecVideoRenderer {

    public ExtendedMediaCodecVideoTrackRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
                                                @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                                boolean playClearSamplesWithoutKeys, @Nullable Handler eventHandler,
                                                @Nullable VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        // allowedJoiningTimeMs bounds how long the renderer may keep rendering when it joins an
        // ongoing playback. maxDroppedFramesToNotify sets how many dropped frames lead to a
        // listener report. The listener is called only when eventHandler is also non-null.
        super(context, mediaCodecSelector, allowedJoiningTimeMs, drmSessionManager, playClearSamplesWithoutKeys,
                eventHandler, eventListener, maxDroppedFramesToNotify);
    }
}
