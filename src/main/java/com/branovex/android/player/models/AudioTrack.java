package com.branovex.android.player.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

/**
 * An audio track. The renderer is the PlayerController renderer id the track plays on
 * (AUDIO_RENDERER, DTS_RENDERER), or -1 while not known.
 */
public class AudioTrack extends Track {

    private final int renderer;
    @Nullable
    private final String codecs;
    private final int bitrate;

    public AudioTrack(int renderer) {
        super(null);
        this.renderer = renderer;
        this.codecs = null;
        this.bitrate = Format.NO_VALUE;
    }

    public AudioTrack(int renderer, @NonNull Format format) {
        super(format);
        this.renderer = renderer;
        this.codecs = format.codecs;
        this.bitrate = format.bitrate;
    }

    @Nullable
    public String getCodecs() {
        return codecs;
    }

    /**
     * In bits per second, Format.NO_VALUE (-1) when unknown.
     */
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && renderer == ((AudioTrack) o).renderer
                && bitrate == ((AudioTrack) o).bitrate && Util.areEqual(codecs, ((AudioTrack) o).codecs);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + bitrate;
    }
}
