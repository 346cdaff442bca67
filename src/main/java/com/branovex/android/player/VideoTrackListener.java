/*
 * Receives video renderer events and forwards the relevant ones to the shared player listeners.
 * Size changes become a size notification, and decoder initialization and decryption failures
 * become player errors. The other renderer callbacks are accepted and ignored.
 */
package com.branovex.android.player;

import android.media.MediaCodec;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class VideoTrackListener implements VideoRendererEventListener, MediaTrackEventListener {

    static final String MSG_VIDEO_CRYPTO_ERROR = "Error decrypting video data";

    @NonNull
    private final PlayerListeners playerListeners;

    public VideoTrackListener(@NonNull PlayerListeners playerListeners) {
        this.playerListeners = playerListeners;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The unapplied rotation is dropped; only width, height and pixel aspect ratio are passed
        // on.
        playerListeners.fireVideoSizeChanged(width, height, pixelWidthHeightRatio);
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onDecoderInitializationError(@NonNull MediaCodecRenderer.DecoderInitializationException e) {
        BranovexPlayerException exception = new BranovexPlayerException(2, 5, "Error while initializing the video decoder", e);
        playerListeners.fireError(exception);
    }

    @Override
    public void onCryptoError(@NonNull MediaCodec.CryptoException e) {
        // The detail text joins the exception message and its error code with a space, so a
        // message of decrypt failed with code 2 gives decrypt failed 2. When there is no message
        // the detail text stays null.
        BranovexPlayerException exception = new BranovexPlayerException(2, 6, MSG_VIDEO_CRYPTO_ERROR, e, (e.getMessage() != null? e.getMessage() + " " + e.getErrorCode() : null));
        playerListeners.fireError(exception);
    }
}
