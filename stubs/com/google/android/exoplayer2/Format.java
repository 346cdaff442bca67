// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the description of one track.
package com.google.android.exoplayer2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Parcels keep every field except drmInitData and metadata.
 */
public final class Format implements Parcelable {

    public static final int NO_VALUE = -1;

    public final String id;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int maxInputSize;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int sampleRate;
    public final int selectionFlags;
    /**
     * As the manifest gives it; Util.normalizeLanguageCode turns it into an ISO 639-2/T code.
     */
    public final String language;
    /**
     * Long.MAX_VALUE when samples carry no offset.
     */
    public final long subsampleOffsetUs;
    public final List<byte[]> initializationData;
    public final DrmInitData drmInitData;
    public final Metadata metadata;

    public static final Creator<Format> CREATOR = new Creator<Format>() {
        @Override
        public Format createFromParcel(Parcel in) {
            String id = in.readString();
            String containerMimeType = in.readString();
            String sampleMimeType = in.readString();
            String codecs = in.readString();
            int bitrate = in.readInt();
            int maxInputSize = in.readInt();
            int width = in.readInt();
            int height = in.readInt();
            float frameRate = in.readFloat();
            int sampleRate = in.readInt();
            int selectionFlags = in.readInt();
            String language = in.readString();
            long subsampleOffsetUs = in.readLong();
            int count = in.readInt();
            List<byte[]> initializationData = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                initializationData.add(in.createByteArray());
            }
            // ExoPlayer restores drmInitData and metadata from the parcel as well. Here both come
            // back null, so a parcelled copy of a format that has either of them is not equal to
            // its source.
            return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, maxInputSize, width, height,
                    frameRate, sampleRate, selectionFlags, language, subsampleOffsetUs, initializationData, null, null);
        }

        @Override
        public Format[] newArray(int size) {
            return new Format[size];
        }
    };

    private Format(String id, String containerMimeType, String sampleMimeType, String codecs, int bitrate,
                   int maxInputSize, int width, int height, float frameRate, int sampleRate, int selectionFlags,
                   String language, long subsampleOffsetUs, List<byte[]> initializationData,
                   DrmInitData drmInitData, Metadata metadata) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        this.selectionFlags = selectionFlags;
        this.language = language;
        this.subsampleOffsetUs = subsampleOffsetUs;
        this.initializationData = initializationData == null
                ? Collections.<byte[]>emptyList() : initializationData;
        this.drmInitData = drmInitData;
        this.metadata = metadata;
    }

    public static Format createVideoSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                 int maxInputSize, int width, int height, float frameRate,
                                                 List<byte[]> initializationData, DrmInitData drmInitData) {
        return new Format(id, null, sampleMimeType, codecs, bitrate, maxInputSize, width, height, frameRate,
                NO_VALUE, 0, null, Long.MAX_VALUE, initializationData, drmInitData, null);
    }

    /**
     * The accessibility channel (CEA-608/708 only) is not kept.
     */
    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate,
                                                int selectionFlags, String language, int accessibilityChannel,
                                                DrmInitData drmInitData) {
        return new Format(id, null, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE,
                NO_VALUE, selectionFlags, language, Long.MAX_VALUE, null, drmInitData, null);
    }

    /**
     * A track as a manifest lists it (DASH representation, HLS variant or rendition, Smooth Streaming
     * quality level).
     */
    public static Format createContainerFormat(String id, String containerMimeType, String sampleMimeType,
                                               String codecs, int bitrate, int width, int height, float frameRate,
                                               int sampleRate, int selectionFlags, String language) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, NO_VALUE, width, height,
                frameRate, sampleRate, selectionFlags, language, Long.MAX_VALUE, null, null, null);
    }

    public Format copyWithMetadata(Metadata metadata) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, maxInputSize, width, height,
                frameRate, sampleRate, selectionFlags, language, subsampleOffsetUs, initializationData,
                drmInitData, metadata);
    }

    /**
     * NO_VALUE when the width or the height is unknown.
     */
    public int getPixelCount() {
        return width == NO_VALUE || height == NO_VALUE ? NO_VALUE : width * height;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + containerMimeType + ", " + sampleMimeType + ", " + codecs + ", " + bitrate
                + ", " + language + ", [" + width + ", " + height + ", " + frameRate + "], [" + sampleRate + "])";
    }

    @Override
    public int hashCode() {
        // ExoPlayer's hashCode also takes in drmInitData and metadata and caches its result. This
        // one recomputes the hash on each call from these nine values. They are a subset of what
        // equals compares, so equal formats still hash alike.
        return Arrays.hashCode(new Object[] {id, containerMimeType, sampleMimeType, codecs, bitrate, width, height,
                sampleRate, language});
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Format)) {
            return false;
        }
        Format other = (Format) obj;
        if (bitrate != other.bitrate || maxInputSize != other.maxInputSize || width != other.width
                || height != other.height || frameRate != other.frameRate || sampleRate != other.sampleRate
                || selectionFlags != other.selectionFlags || subsampleOffsetUs != other.subsampleOffsetUs
                || !Util.areEqual(id, other.id) || !Util.areEqual(containerMimeType, other.containerMimeType)
                || !Util.areEqual(sampleMimeType, other.sampleMimeType) || !Util.areEqual(codecs, other.codecs)
                || !Util.areEqual(language, other.language) || !Util.areEqual(drmInitData, other.drmInitData)
                || !Util.areEqual(metadata, other.metadata)
                || initializationData.size() != other.initializationData.size()) {
            return false;
        }
        for (int i = 0; i < initializationData.size(); i++) {
            if (!Arrays.equals(initializationData.get(i), other.initializationData.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(containerMimeType);
        dest.writeString(sampleMimeType);
        dest.writeString(codecs);
        dest.writeInt(bitrate);
        dest.writeInt(maxInputSize);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(frameRate);
        dest.writeInt(sampleRate);
        dest.writeInt(selectionFlags);
        dest.writeString(language);
        dest.writeLong(subsampleOffsetUs);
        dest.writeInt(initializationData.size());
        for (byte[] data : initializationData) {
            dest.writeByteArray(data);
        }
    }
}
