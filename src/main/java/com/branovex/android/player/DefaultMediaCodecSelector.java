package com.branovex.android.player;

import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

/**
 * The codec selector of the SDK's renderers. The video codec filter (SdkConsts
 * VIDEO_CODEC_FILTER_*) tells whether only decoders whose capabilities cover a format count.
 */
public class DefaultMediaCodecSelector implements MediaCodecSelector {

    private int videoCodecFilter;

    public void setVideoCodecFilter(int videoCodecFilter) {
        this.videoCodecFilter = videoCodecFilter;
    }
}
