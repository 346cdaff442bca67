package com.branovex.android;

import android.graphics.Point;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.player.BufferConfiguration;
import com.branovex.android.player.LiveConfiguration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

public class SdkConsts {
    /**
     * Each UUID is built from its most significant 64 bits first, then its least significant 64
     * bits, so the hex reads in the usual UUID order.
     */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    public static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);

    public static final String PLAYER_NAME = "BranovexPlayer";
    public static final String PLAYER_TYPE = "BranoVex-SDK";

    public static final String INTENT_CONTENT_TYPE = "INTENT_CONTENT_TYPE";
    @Deprecated
    public static final String INTENT_INITIAL_VIDEO_QUALITY = "INTENT_INITIAL_VIDEO_QUALITY";
    @Deprecated
    public static final String INTENT_INITIAL_VIDEO_QUALITY_KEEP = "INTENT_INITIAL_VIDEO_QUALITY_KEEP";
    public static final String INTENT_URL = "INTENT_URL";
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_DRM_CONFIGURATION = "INTENT_DRM_CONFIGURATION";
    public static final String INTENT_START_PLAYING = "INTENT_START_PLAYING";
    public static final String INTENT_ADVERTS_DATA = "INTENT_ADVERTS_DATA";
    public static final String INTENT_ANALYTICS_DATA = "INTENT_ANALYTICS_DATA";
    public static final String INTENT_VIISIGHTS_DATA = "INTENT_VIISIGHTS_DATA";
    public static final String INTENT_TUNNELING_ENABLED = "INTENT_TUNNELING_ENABLED";
    public static final String INTENT_SUBTITLE_URL = "INTENT_SUBTITLE_URL";
    public static final String INTENT_SUBTITLE_LANGUAGE = "INTENT_SUBTITLE_LANGUAGE";
    public static final String INTENT_SUBTITLE_NAME = "INTENT_SUBTITLE_NAME";
    public static final String INTENT_SUBTITLE_MIME_TYPE = "INTENT_SUBTITLE_MIME_TYPE";
    public static final String INTENT_WAIT_FOR_ADS_TO_LOAD = "INTENT_WAIT_FOR_ADS_TO_LOAD";
    public static final String INTENT_DOWNLOAD_ID = "INTENT_DOWNLOAD_ID";

    @Deprecated
    public static final String INTENT_PROGRESSIVE_DOWNLOAD_ID = "INTENT_PROGRESSIVE_DOWNLOAD_ID";
    public static final String INTENT_DOWNLOAD_FOLDER = "INTENT_DOWNLOAD_FOLDER";
    public static final String INTENT_POSITION_TO_PLAY = "INTENT_POSITION_TO_PLAY";
    public static final String INTENT_MERGE_VIDEO_TRACKS = "INTENT_MERGE_VIDEO_TRACKS";
    public static final String INTENT_ENABLE_LOOPING = "INTENT_ENABLE_LOOPING";
    public static final String INTENT_USER_ID = "INTENT_USER_ID";
    public static final String INTENT_QUERY_PARAMS_BUNDLE = "INTENT_QUERY_PARAMS_BUNDLE";
    public static final String INTENT_HEADER_PARAMS_BUNDLE = "INTENT_HEADER_PARAMS_BUNDLE";
    public static final String INTENT_VIDEO_CODEC_FILTER = "INTENT_VIDEO_CODEC_FILTER";
    public static final String INTENT_VIDEO_SIZE_FILTER = "INTENT_VIDEO_SIZE_FILTER";
    public static final String INTENT_AUDIO_VOLUME = "INTENT_AUDIO_VOLUME";
    public static final String INTENT_HD_CONTENT_FILTER = "INTENT_HD_CONTENT_FILTER";
    public static final String INTENT_PREFERRED_LANGUAGE = "INTENT_PREFERRED_LANGUAGE";
    public static final String INTENT_PREFERRED_TEXT_LANGUAGE = "INTENT_PREFERRED_TEXT_LANGUAGE";
    public static final String INTENT_PREFERRED_AUDIO_LANGUAGE = "INTENT_PREFERRED_AUDIO_LANGUAGE";

    public static final String INTENT_AUDIO_TRACK_IDX = "INTENT_AUDIO_TRACK_IDX";
    public static final String INTENT_AUDIO_TRACK_GROUP_IDX = "INTENT_AUDIO_TRACK_GROUP_IDX";
    public static final String INTENT_SUBTITLE_TRACK_IDX = "INTENT_SUBTITLE_TRACK_IDX";
    public static final String INTENT_SUBTITLE_TRACK_GROUP_IDX = "INTENT_SUBTITLE_TRACK_GROUP_IDX";
    public static final String INTENT_VIDEO_TRACK_GROUP_IDX = "INTENT_VIDEO_TRACK_GROUP_IDX";
    public static final String INTENT_SECONDARY_DISPLAY = "INTENT_SECONDARY_DISPLAY";
    @Deprecated
    public static final String INTENT_LIVE_EDGE_LATENCY_MS = "INTENT_LIVE_EDGE_LATENCY_MS";

    public static final String INTENT_SUBTITLE_BUNDLE_ARRAYLIST = "INTENT_SUBTITLE_BUNDLE_ARRAYLIST";
    public static final String INTENT_ANALYTICS_SESSION_TYPE = "INTENT_ANALYTICS_SESSION_TYPE";
    public static final String INTENT_NETWORK_CONFIGURATION = "INTENT_NETWORK_CONFIGURATION";
    public static final String INTENT_BUFFER_CONFIGURATION = "INTENT_BUFFER_CONFIGURATION";
    public static final String INTENT_ABR_CONFIGURATION = "INTENT_ABR_CONFIGURATION";
    public static final String INTENT_LIVE_CONFIGURATION = "INTENT_LIVE_CONFIGURATION";

    /**
     * Numeric values are not in declaration order: HLS is 1 and SmoothStreaming is 2. Only the
     * value counts, so an existing value must not be renumbered.
     */
    public static final int CONTENT_TYPE_UNKNOWN = -1;
    public static final int CONTENT_TYPE_DASH = 0;
    public static final int CONTENT_TYPE_SMOOTHSTREAMING = 2;
    public static final int CONTENT_TYPE_HLS = 1;
    public static final int CONTENT_TYPE_MP4 = 3;

    /** @hide */
    @IntDef({CONTENT_TYPE_UNKNOWN, CONTENT_TYPE_DASH, CONTENT_TYPE_SMOOTHSTREAMING, CONTENT_TYPE_HLS, CONTENT_TYPE_MP4})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
    }

    public static final String MIME_TYPE_VTT = "text/vtt";
    public static final String MIME_TYPE_SRT = "text/plain";
    public static final String MIME_TYPE_TTML = "application/ttml+xml";
    public static final String MIME_TYPE_CEA608 = "application/cea-608";

    public static final int VIDEO_CODEC_FILTER_NONE = 0;
    /**
     * Only these two values are declared, so other ints have no name here.
     */
    public static final int VIDEO_CODEC_FILTER_CAPS = 1;

    /**
     * These annotations have SOURCE retention. Only lint checks them, and any int still compiles
     * and reaches run time.
     */
    @IntDef({VIDEO_CODEC_FILTER_NONE, VIDEO_CODEC_FILTER_CAPS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoCodecFilter {
    }

    /**
     * Value specifying that no track should be enabled.
     */
    public static final int DISABLED_TRACK = -1;

    public static final int VIDEO_QUALITY_LOWEST = -1000;
    public static final int VIDEO_QUALITY_HIGHEST = -2000;
    public static final int VIDEO_QUALITY_ADAPTIVE = -1;
    public static final int VIDEO_QUALITY_MANUAL = -2;
    /**
     * This has the same value as VIDEO_QUALITY_MANUAL, so -2 alone does not show which of the two
     * was meant.
     */
    public static final int PREFFERED_TRACK = -2;

    public static final int ANALYTICS_SESSION_TYPE_OPEN = 0;
    public static final int ANALYTICS_SESSION_TYPE_PLAY = 1;

    public static final String SCHEME_ID_UTC_TIMING_ELEMENT_NTP = "urn:mpeg:dash:utc:ntp:2018";

    @IntDef({ANALYTICS_SESSION_TYPE_OPEN, ANALYTICS_SESSION_TYPE_PLAY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnalyticsSessionType {
    }


    /**
     * Unknown time constant.
     */
    public static final long UNKNOWN_TIME_US = -1;

    /**
     * Constant requesting that the longest of the available durations is matched.
     */
    public static final long MATCH_LONGEST_US = -2;

    /**
     * Unbounded length constant.
     */
    public static final int LENGTH_UNBOUNDED = -1;

    /**
     * Indicates whether an ad is embedded in the content or separate from it.
     */
    public static final int AD_EMBEDDED = 0;
    public static final int AD_SEPARATE = 1;

    @IntDef({AD_EMBEDDED, AD_SEPARATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdType {
    }

    /**
     * Indicates the position of the ad within the content.
     */
    public static final int AD_POSITION_PREROLL = 0;
    public static final int AD_POSITION_MIDROLL = 1;
    public static final int AD_POSITION_POSTROLL = 2;

    @IntDef({AD_POSITION_PREROLL, AD_POSITION_MIDROLL, AD_POSITION_POSTROLL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdPosition {
    }

    /**
     * A dummy surface mode indicating that the player should determine whether to
     * use the dummy surface.
     */
    public static final int DUMMY_SURFACE_AUTO = 0;

    /**
     * A dummy surface mode indicating that the dummy surface should always be
     * enabled.
     */
    public static final int DUMMY_SURFACE_ENABLED = 1;

    /**
     * A dummy surface mode indicating that the dummy surface should always be
     * disabled.
     */
    public static final int DUMMY_SURFACE_DISABLED = 2;

    @IntDef({DUMMY_SURFACE_AUTO, DUMMY_SURFACE_ENABLED, DUMMY_SURFACE_DISABLED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DummySurfaceMode {
    }

    /**
     * A value indicating that the player should determine whether to
     * enable fast bitrate switching.
     */
    public static final int FAST_BITRATE_SWITCHING_AUTO = 0;

    /**
     * A value indicating that the fast bitrate switching should always be
     * enabled.
     */
    public static final int FAST_BITRATE_SWITCHING_ENABLED = 1;

    /**
     * A value indicating that the fast bitrate switching should always be
     * disabled.
     */
    public static final int FAST_BITRATE_SWITCHING_DISABLED = 2;

    @IntDef({FAST_BITRATE_SWITCHING_AUTO, FAST_BITRATE_SWITCHING_ENABLED, FAST_BITRATE_SWITCHING_DISABLED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FastBitrateSwitching {
    }

    /**
     * A value indicating that HD is never allowed.
     */
    public static final int ALLOW_HD_NEVER = 1 << 5;

    /**
     * A value indicating that HD is allowed with software DRM.
     */
    public static final int ALLOW_HD_DRM_SOFTWARE = 1 << 4;

    /**
     * A value indicating that HD is allowed with root of trust DRM.
     */
    public static final int ALLOW_HD_DRM_ROOT_OF_TRUST = 1 << 3;

    /**
     * A value indicating that HD is allowed with a DRM secure media path.
     */
    public static final int ALLOW_HD_DRM_SECURE_MEDIA_PATH = 1 << 2;

    /**
     * A value indicating that HD clear content is allowed.
     */
    public static final int ALLOW_HD_CLEAR_CONTENT = 1 << 1;

    /**
     * A value indicating that compatible secondary displays are never used.
     */
    public static final int SECONDARY_DISPLAY_NEVER = 1 << 0;

    /**
     * A value indicating that only unprotected content is shown on compatible secondary displays.
     */
    public static final int SECONDARY_DISPLAY_ALLOW_UNPROTECTED_CONTENT = 1 << 1;

    /**
     * A value indicating that protected content is shown on secure displays.
     */
    public static final int SECONDARY_DISPLAY_ALLOW_SECURE_DISPLAY = 1 << 2;

    /**
     * A value indicating that protected content is shown on compatible secondary displays
     * regardless of their security.
     */
    public static final int SECONDARY_DISPLAY_ALLOW_ALWAYS = 1 << 3;

    /**
     * 30000 ms is 30 seconds.
     */
    public static final int DEFAULT_LIVE_EDGE_LATENCY_MS = 30000;
    /**
     * Default {@link LiveConfiguration}
     */
    public static final LiveConfiguration DEFAULT_LIVE_CONFIGURATION = new LiveConfiguration();
    /**
     * Default {@link NetworkConfiguration}
     */
    public static final NetworkConfiguration DEFAULT_NETWORK_CONFIGURATION = new NetworkConfiguration();

    /**
     * -1 is a sentinel and cannot be a real latency in milliseconds.
     */
    public static final int LIVE_EDGE_LATENCY_MS_UNINFORMED = -1;

    //Default buffer configuration
    public static BufferConfiguration DEFAULT_BUFFER_CONFIGURATION = new BufferConfiguration();

    public final static String UNKNOWN_CUSTOMER_ID = "UNKNOWN";

    public static final int AUDIO = 1;
    /**
     * VIDEO is 0 and AUDIO is 1, although AUDIO is declared first.
     */
    public static final int VIDEO = 0;
    public static final int TEXT = 2;
    public static final int OTHER = 3;
    public static final int THUMBNAIL = 4;

    @IntDef({VIDEO, AUDIO, TEXT, THUMBNAIL, OTHER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {
    }

    /**
     * Automatic video size filter.
     */
    public static final Point VIDEO_SIZE_FILTER_AUTO = new Point();

    /**
     * Video size filter without any size limit.
     */
    public static final Point VIDEO_SIZE_FILTER_NONE = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);

    /**
     * This has the same value set as DataType, so a value valid for one is valid for the other.
     */
    @IntDef({VIDEO, AUDIO, TEXT, THUMBNAIL, OTHER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {
    }

    // Unspecified, initial, manual, adaptive and capped adaptive selection
    @IntDef({0, 1, 2, 3, 4})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectionReason {
    }

    /**
     * The filter reason used in case the track is blacklisted.
     */
    public static final int FILTER_REASON_BLACKLISTED = 1 << 1;

    /**
     * The filter reason used in case the track exceeds the maximum number of pixels.
     */
    public static final int FILTER_REASON_EXCEED_MAX_PIXELS = 1 << 3;

    /**
     * The filter reason used in case HD is not permitted for the track.
     */
    public static final int FILTER_REASON_HD_NOT_PERMITTED = 1 << 2;

    /**
     * The filter reason used in case there was no codec available for the track.
     */
    public static final int FILTER_REASON_NO_CODEC = 1 << 4;

    /**
     * Verifies that the given content type is one of the known content types, including
     * CONTENT_TYPE_UNKNOWN.
     *
     * @param contentType a content type to verify
     * @throws IllegalArgumentException in case the given content type is not known
     *
     */
    public static void assertValidContentType(@ContentType int contentType) {
        // The IntDef on the parameter is source-only and is not checked at run time, so any int
        // can arrive here. The accepted set is exactly -1 through 3.
        if (contentType != CONTENT_TYPE_UNKNOWN
                && contentType != CONTENT_TYPE_DASH
                && contentType != CONTENT_TYPE_SMOOTHSTREAMING
                && contentType != CONTENT_TYPE_MP4
                && contentType != CONTENT_TYPE_HLS) {
            // The message lists every accepted constant. Keep it in step with the checks above
            // when a content type is added.
            throw new IllegalArgumentException("Unknown content type: '" + contentType + "'. " +
                    "Please use one of SdkConsts.CONTENT_TYPE_UNKNOWN, " +
                    "SdkConsts.CONTENT_TYPE_DASH, " +
                    "SdkConsts.CONTENT_TYPE_HLS, " +
                    "SdkConsts.CONTENT_TYPE_SMOOTHSTREAMING, " +
                    "or SdkConsts.CONTENT_TYPE_MP4");
        }
    }

    @NonNull
    public static String selectionReasonToString(@SelectionReason int reason) {
        // Values outside 0 through 4 are not rejected. They are shown with their number, for
        // example 7 gives "Custom[7]". The result is never null.
        switch (reason) {
            case 0:
                return "Unspecified";
            case 1:
                return "Initial";
            case 2:
                return "Manual";
            case 3:
                return "Adaptive";
            case 4:
                return "Adaptive";
            default:
                return "Custom[" + reason + "]";
        }
    }

    /**
     * Returns a formatted display name for the {@code filterReason}, such as "Reason [2]
     * [Blacklisted]".
     *
     * @param filterReason the filter reason flags
     * @return the formatted display name of the given {@code filterReason}.
     */
    @NonNull
    public static String filterReasonToString(int filterReason) {
        // Each flag is a single bit, so the tests below match whenever that bit is set, whatever
        // other bits are set. For example, 10 (2 | 8) gives "Reason [10] [Blacklisted] [Exceed max
        // pixels]". 0 gives only "Reason [0]". Bits with no tag, such as bit 0, show only in the
        // number.
        String formattedReason = "Reason [" + filterReason +"]";
        // Tags are appended in the order of these checks, not in bit order.
        if ((filterReason & FILTER_REASON_BLACKLISTED) == FILTER_REASON_BLACKLISTED) {
            formattedReason += " [Blacklisted]";
        }
        if ((filterReason & FILTER_REASON_EXCEED_MAX_PIXELS) == FILTER_REASON_EXCEED_MAX_PIXELS) {
            formattedReason += " [Exceed max pixels]";
        }
        if ((filterReason & FILTER_REASON_HD_NOT_PERMITTED) == FILTER_REASON_HD_NOT_PERMITTED) {
            formattedReason += " [HD not permitted]";
        }
        if ((filterReason & FILTER_REASON_NO_CODEC) == FILTER_REASON_NO_CODEC) {
            formattedReason += " [No codec]";
        }
        return formattedReason;
    }


    /**
     * This labels both MediaType and DataType values, since they share the same constants.
     */
    @NonNull
    public static String mediaTypeToString(@MediaType int trackType) {
        // Any other value is shown with its number, for example 9 gives "Custom[9]". The result is
        // never null.
        switch (trackType) {
            case VIDEO:
                return "Video";
            case AUDIO:
                return "Audio";
            case TEXT:
                return "Text";
            case THUMBNAIL:
                return "Thumbnail";
            case OTHER:
                return "Other";
            default:
                return "Custom[" + trackType + "]";
        }
    }

}
