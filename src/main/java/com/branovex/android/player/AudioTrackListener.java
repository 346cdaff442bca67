/*
 * Turns audio decoder failures into BranovexPlayerException errors for the controller's player
 * listeners, one error code for decoder initialization and another for decryption. The enabled,
 * input-format and disabled callbacks do nothing.
 */
package com.branovex.android.player;

import android.media.MediaCodec;
import android.support.annotation.NonNull;

import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

/**
 * The audio twin of VideoTrackListener: decoder initialization and crypto errors reach the player
 * listeners; audio format changes are reported by the media source instead.
 */
public class AudioTrackListener implements AudioRendererEventListener, MediaTrackEventListener {

    @NonNull
    private final PlayerListeners playerListeners;

    public AudioTrackListener(@NonNull PlayerListeners playerListeners) {
        this.playerListeners = playerListeners;
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
    }

    @Override
    public void onDecoderInitializationError(@NonNull MediaCodecRenderer.DecoderInitializationException e) {
        playerListeners.fireError(new BranovexPlayerException(2, 5, "Error while initializing the audio decoder", e));
    }

    @Override
    public void onCryptoError(@NonNull MediaCodec.CryptoException e) {
        // The detail string is the exception message followed by a space and the crypto error
        // code, so a message "no key" with code 2 gives "no key 2". When the message is null, no
        // detail is passed.
        playerListeners.fireError(new BranovexPlayerException(2, 6, "Error decrypting audio data", e,
                e.getMessage() != null ? e.getMessage() + " " + e.getErrorCode() : null));
    }
}
