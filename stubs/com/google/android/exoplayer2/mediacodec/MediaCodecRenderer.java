// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the base of the audio and video renderers (plain: nothing is decoded).
package com.google.android.exoplayer2.mediacodec;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Handles every format of its track type; ready once it has read its stream's format. Nothing is
 * decoded, so no decoder is selected and no DRM session is acquired.
 */
public abstract class MediaCodecRenderer extends BaseRenderer {

    public static class DecoderInitializationException extends Exception {
    }

    private final FormatHolder formatHolder = new FormatHolder();
    private Format inputFormat;

    public MediaCodecRenderer(int trackType, MediaCodecSelector mediaCodecSelector,
                              DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                              boolean playClearSamplesWithoutKeys) {
        super(trackType);
    }

    @Override
    public int supportsFormat(Format format) throws ExoPlaybackException {
        return MimeTypes.getTrackType(format.sampleMimeType) == getTrackType() ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        if (readSource(formatHolder, null, inputFormat == null) == C.RESULT_FORMAT_READ) {
            inputFormat = formatHolder.format;
            onInputFormatChanged(inputFormat);
        }
    }

    protected void onInputFormatChanged(Format format) {
    }

    @Override
    public boolean isReady() {
        return inputFormat != null;
    }

    /**
     * The player decides when playback ends.
     */
    @Override
    public boolean isEnded() {
        return false;
    }

    @Override
    protected void onDisabled() {
        inputFormat = null;
    }
}
