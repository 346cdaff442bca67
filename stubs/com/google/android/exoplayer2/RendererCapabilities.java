// Stand-in for ExoPlayer 2.6.1 (not served by any registry): what formats a renderer supports.
package com.google.android.exoplayer2;

public interface RendererCapabilities {

    int FORMAT_SUPPORT_MASK = 0b111;
    int FORMAT_HANDLED = 0b100;
    int FORMAT_EXCEEDS_CAPABILITIES = 0b011;
    int FORMAT_UNSUPPORTED_TYPE = 0b000;

    int ADAPTIVE_NOT_SUPPORTED = 0;

    int TUNNELING_SUPPORT_MASK = 0b100000;
    int TUNNELING_SUPPORTED = 0b100000;

    int getTrackType();

    int supportsFormat(Format format) throws ExoPlaybackException;

    int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException;
}
