/*
 * One video rendition whose bitrate, width and height come from a Format, or from a bitrate alone
 * when there is no format. Width and height stay settable, while the bitrate is fixed. getLabel
 * prefers the size, then the bitrate, then Track's label.
 */
package com.branovex.android.player.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;

/**
 * One rendition of a video track. Sizes and bitrate are Format.NO_VALUE (-1) when unknown.
 */
public class VideoTrackQuality extends Track {

    private final int bitrate;
    private int width;
    private int height;

    public VideoTrackQuality(@NonNull Format format) {
        super(format);
        this.bitrate = format.bitrate;
        this.width = format.width;
        this.height = format.height;
    }

    public VideoTrackQuality(int bitrate) {
        super(null);
        this.bitrate = bitrate;
        this.width = Format.NO_VALUE;
        this.height = Format.NO_VALUE;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getFrameRate() {
        Format format = getFormat();
        // Without a format this returns Format.NO_VALUE as a float, -1.0.
        return format != null ? format.frameRate : Format.NO_VALUE;
    }

    /**
     * "1280x720", or the bitrate ("2500 kbps") when the size is unknown.
     */
    @Nullable
    @Override
    public String getLabel() {
        if (width > 0 && height > 0) {
            return width + "x" + height;
        }
        // With no size and a bitrate of 2500000 this gives "2500 kbps". Integer division drops the
        // remainder, so 999 bps gives "0 kbps".
        return bitrate > 0 ? bitrate / 1000 + " kbps" : super.getLabel();
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        VideoTrackQuality that = (VideoTrackQuality) o;
        return bitrate == that.bitrate && width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        // The size enters as width * height. For example, 1280x720 adds 921600, and two unknown
        // sizes (-1 each) add 1.
        return 31 * (31 * super.hashCode() + bitrate) + width * height;
    }
}
