// Stand-in for ExoPlayer 2.6.1 (not served by any registry): MIME types and codec strings.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

public final class MimeTypes {

    public static final String VIDEO_H264 = "video/avc";
    public static final String VIDEO_H265 = "video/hevc";
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String TEXT_VTT = "text/vtt";
    public static final String APPLICATION_M3U8 = "application/x-mpegURL";
    public static final String APPLICATION_TTML = "application/ttml+xml";
    public static final String APPLICATION_CEA608 = "application/cea-608";
    public static final String APPLICATION_ID3 = "application/id3";

    private MimeTypes() {
    }

    /**
     * For one codec string, e.g. "avc1.4d401f" gives "video/avc"; null when unknown.
     */
    public static String getMediaMimeType(String codec) {
        // Unlike ExoPlayer, this stub maps no DTS codec strings such as "dtsc", so those give
        // null.
        if (codec == null) {
            return null;
        }
        codec = codec.trim();
        if (codec.startsWith("avc1") || codec.startsWith("avc3")) {
            return VIDEO_H264;
        } else if (codec.startsWith("hev1") || codec.startsWith("hvc1")) {
            return VIDEO_H265;
        } else if (codec.startsWith("vp9") || codec.startsWith("vp09")) {
            return "video/x-vnd.on2.vp9";
        } else if (codec.startsWith("vp8") || codec.startsWith("vp08")) {
            return "video/x-vnd.on2.vp8";
        } else if (codec.startsWith("mp4a")) {
            return AUDIO_AAC;
        } else if (codec.startsWith("ac-3") || codec.startsWith("dac3")) {
            return "audio/ac3";
        } else if (codec.startsWith("ec-3") || codec.startsWith("dec3")) {
            return "audio/eac3";
        } else if (codec.startsWith("opus")) {
            return "audio/opus";
        } else if (codec.startsWith("wvtt")) {
            return TEXT_VTT;
        } else if (codec.startsWith("stpp")) {
            return APPLICATION_TTML;
        }
        return null;
    }

    /**
     * The media type of the first video codec in a comma-separated list, or null.
     */
    public static String getVideoMediaMimeType(String codecs) {
        if (codecs == null) {
            return null;
        }
        for (String codec : codecs.split(",")) {
            String mimeType = getMediaMimeType(codec);
            if (getTrackType(mimeType) == C.TRACK_TYPE_VIDEO) {
                return mimeType;
            }
        }
        return null;
    }

    public static int getTrackType(String mimeType) {
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        } else if (mimeType.startsWith("audio/")) {
            return C.TRACK_TYPE_AUDIO;
        } else if (mimeType.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (mimeType.startsWith("text/") || APPLICATION_TTML.equals(mimeType)
                || APPLICATION_CEA608.equals(mimeType) || "application/x-subrip".equals(mimeType)) {
            return C.TRACK_TYPE_TEXT;
        } else if (APPLICATION_ID3.equals(mimeType)) {
            return C.TRACK_TYPE_METADATA;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }

    public static int getTrackTypeOfCodec(String codec) {
        return getTrackType(getMediaMimeType(codec));
    }

    /**
     * Fork addition: thumbnail tiles come as image adaptation sets.
     */
    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }
}
