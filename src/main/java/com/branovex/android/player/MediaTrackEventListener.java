/*
 * Decoder initialization and decryption failure callbacks of a media codec renderer.
 * AudioTrackListener implements them and turns each failure into an error for the player
 * listeners.
 */
package com.branovex.android.player;

import android.media.MediaCodec;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

/**
 * Decoder failures of a media codec renderer.
 */
public interface MediaTrackEventListener {
    void onDecoderInitializationError(@NonNull MediaCodecRenderer.DecoderInitializationException e);

    void onCryptoError(@NonNull MediaCodec.CryptoException e);
}
