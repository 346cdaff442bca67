/*
 * Tells ExoPlayer that this text renderer takes only the four listed sample MIME types, and that
 * it cannot switch between types during adaptation.
 */
package com.branovex.sdk.subtitles;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;

/**
 * The text formats SubtitleParserHelper parses: WebVTT, TTML, SRT ("text/plain") and CEA-608.
 */
class SubtitlesRendererCapabilities implements RendererCapabilities {

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_TEXT;
    }

    @Override
    public int supportsFormat(Format format) {
        String mimeType = format.sampleMimeType;
        // Matched by exact equality, so a null MIME type or any other, e.g.
        // "application/x-subrip", gives FORMAT_UNSUPPORTED_TYPE.
        return "text/vtt".equals(mimeType) || "application/ttml+xml".equals(mimeType)
                || "text/plain".equals(mimeType) || "application/cea-608".equals(mimeType)
                ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() {
        return ADAPTIVE_NOT_SUPPORTED;
    }
}
