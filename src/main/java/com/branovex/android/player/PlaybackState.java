/*
 * Holds an immutable set of playback settings (URL, start position, track preferences, DRM, ABR,
 * buffer, live and network configuration and more) and moves it to and from an Android Bundle.
 * Every public constructor ends up in the widest constructor. That constructor checks the URL and
 * position, trims the URL, guesses the content format when it is given -1, and allows tunneling
 * only on API level 21 and above. save writes each field under a string key, and create reads the
 * same keys back through typeCheck: missing keys get the class defaults and values of the wrong
 * type are rejected. create also reads keys that save never writes: a shared preferred language
 * and an initial video quality, which it turns into an AbrConfiguration.
 */
package com.branovex.android.player;

import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.NetworkConfiguration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Immutable object that specifies the playback state.
 */
public class PlaybackState {
    /**
     * Log tag used for the warnings written by guessFormat and create.
     */
    private static final String TAG = "PlaybackState";

    /**
     * Do not put a preference for the audio track
     */
    static final int DEFAULT_AUDIO_TRACK_GROUP_INDEX = -2;

    /**
     * Default audio track index used by the shorter constructors and by create when
     * INTENT_AUDIO_TRACK_IDX is absent.
     */
    static final int DEFAULT_AUDIO_TRACK_INDEX = 0;

    /**
     * Start position used by create when INTENT_POSITION_TO_PLAY is absent; the constructors take
     * the position from their caller instead.
     */
    static final long DEFAULT_POSITION_US = 0;

    /**
     * Do not put a preference for the subtitles track
     */
    static final int DEFAULT_SUBTITLES_TRACK_GROUP_INDEX = -2;

    /**
     * Disable subtitles
     */
    static final int DEFAULT_SUBTITLES_TRACK_INDEX = -1;

    /**
     * Read only in create, as the fallback for a missing INTENT_START_PLAYING.
     */
    static final boolean DEFAULT_START_PLAYING = true;

    /**
     * Do not set the video track pref by default
     */
    static final int DEFAULT_VIDEO_TRACK_GROUP_INDEX = -2;

    /**
     * A null DRM configuration is the default, so the shorter constructors and create produce a
     * state without DRM unless one is supplied.
     */
    static final DrmConfiguration DEFAULT_DRM_CONFIGURATION = null;

    /**
     * Full volume; none of the constructors checks the range of the volume argument, they store it
     * as given.
     */
    static final float DEFAULT_VOLUME = 1f;

    /**
     * These three defaults are copied from PlayerSDK when this class is initialised and are shared
     * by the convenience constructors and create.
     */
    static final boolean DEFAULT_MERGE_VIDEO_TRACKS = PlayerSDK.MERGE_VIDEO_TRACKS;

    static final int DEFAULT_VIDEO_CODEC_FILTER = PlayerSDK.VIDEO_CODEC_FILTER;

    static final Point DEFAULT_VIDEO_SIZE_FILTER = PlayerSDK.VIDEO_SIZE_FILTER;

    /**
     * No user ID by default; create falls back to this when INTENT_USER_ID is missing.
     */
    static final String DEFAULT_USER_ID = null;

    /**
     * Used only by create when it builds an AbrConfiguration from INTENT_INITIAL_VIDEO_QUALITY and
     * INTENT_INITIAL_VIDEO_QUALITY_KEEP is absent.
     */
    static final boolean DEFAULT_KEEP_INITIAL_VIDEO_QUALITY = false;

    /**
     * Analytics session type used by the convenience constructors and by create when
     * INTENT_ANALYTICS_SESSION_TYPE is absent.
     */
    static final int DEFAULT_ANALYTICS_TYPE = 0;

    /**
     * Sentinel for "no initial quality given" in create. A bundle that explicitly holds
     * Integer.MAX_VALUE is therefore treated as if the key were missing.
     */
    static final int INITIAL_VIDEO_QUALITY_NOT_SPECIFIED = Integer.MAX_VALUE;

    /**
     * Ads are waited for by default in every convenience constructor and in create.
     */
    static final boolean DEFAULT_WAIT_FOR_ADS = true;

    /**
     * Content type not specified, it will be guessed from the URL
     */
    static final int DEFAULT_CONTENT_TYPE = -1;

    /**
     * The URL to play
     */
    @NonNull
    public final String url;
    /**
     * The position to start playback
     */
    public final long positionUs;
    /**
     * Group index that selects the track set in which audioTrackIndex is looked up;
     * DEFAULT_AUDIO_TRACK_GROUP_INDEX (-2) means no preference.
     */
    public final int audioTrackGroupIndex;
    /**
     * The index of the preferred audio track ID
     */
    public final int audioTrackIndex;
    /**
     * Group index paired with subtitlesTrackIndex; with the defaults (-2, -1) there is no group
     * preference and subtitles are disabled.
     */
    public final int subtitlesTrackGroupIndex;
    /**
     * The index of the preferred subtitles track ID
     */
    public final int subtitlesTrackIndex;
    /**
     * Preferred video track group; DEFAULT_VIDEO_TRACK_GROUP_INDEX (-2) leaves it unset.
     */
    public final int videoTrackGroupIndex;
    /**
     * Whether playback should start immediately; it is one of the seven fields that equals and
     * hashCode compare.
     */
    public final boolean playing;
    /**
     * Whether playback waits for ads to load; the convenience constructors set it to
     * DEFAULT_WAIT_FOR_ADS.
     */
    public final boolean waitForAds;

    /**
     * Null when the content is played without DRM.
     */
    @Nullable
    public final DrmConfiguration drmTodayConfiguration;

    /**
     * Playback volume, stored unchecked; the default is 1f.
     */
    public final float volume;

    /**
     * Null when no ABR settings were given. create can still fill it in from
     * INTENT_INITIAL_VIDEO_QUALITY.
     */
    @Nullable
    public final AbrConfiguration abrConfiguration;

    /**
     * The convenience constructors and create use SdkConsts.DEFAULT_BUFFER_CONFIGURATION here, but
     * a caller of the widest constructor may pass null.
     */
    @Nullable
    public final BufferConfiguration bufferConfiguration;

    /**
     * If true, the player will merge identical video tracks.
     */
    public final boolean mergeVideoTracks;

    /**
     * The video codec filter.
     */
    public final int videoCodecFilter;

    /**
     * The filter video size.
     */
    public final Point videoSizeFilter;

    /**
     * The content format: 0 for DASH, 1 for HLS, 2 for Smooth Streaming, 3 for a plain media file
     */
    public final int format;

    /**
     * The ISO code of the preferred audio language, can be null
     */
    @Nullable
    public final String prefferedAudioLanguage;

    /**
     * The ISO code of the preferred text language, can be null
     */
    @Nullable
    public final String prefferedTextLanguage;

    /**
     * The download folder, can be null
     */
    @Nullable
    public final String downloadFolder;

    /**
     * True if tunneling is enabled; only possible on API level 21 and above.
     */
    public final boolean enableTunneling;

    /**
     * Analytics session type, passed through unchanged from the constructor's analyticsType
     * argument.
     */
    public final int analyticsSessionType;

    /**
     * Optional user ID; null unless supplied by the caller or by INTENT_USER_ID.
     */
    @Nullable
    public final String userID;
    /**
     * The convenience constructors and create fill this with
     * SdkConsts.DEFAULT_NETWORK_CONFIGURATION when none is given.
     */
    @NonNull
    public final NetworkConfiguration networkConfiguration;

    /**
     * The convenience constructors use SdkConsts.DEFAULT_LIVE_CONFIGURATION here; create does the
     * same when the key is missing.
     */
    @Nullable
    public final LiveConfiguration liveConfiguration;

    /**
     * Creates a new playback state using default values for the tracks and wait for ads
     *
     * @param url      the URL to play
     * @param position the position to play
     * @param playing  set if the video should start playing
     */
    public PlaybackState(@NonNull String url, long position, boolean playing)
            throws IllegalArgumentException, NullPointerException {
        // Passes the default track preferences and no DRM to the eight-argument constructor. That
        // constructor fills in the remaining defaults and reaches the validating constructor, so
        // URL and position checks apply here too.
        this(url,
                position,
                DEFAULT_AUDIO_TRACK_GROUP_INDEX,
                DEFAULT_AUDIO_TRACK_INDEX,
                DEFAULT_SUBTITLES_TRACK_GROUP_INDEX,
                DEFAULT_SUBTITLES_TRACK_INDEX,
                playing,
                DEFAULT_DRM_CONFIGURATION);
    }

    /**
     * Creates a new playback state using default values for the tracks.
     *
     * @param url            the URL to play
     * @param position       the position to play
     * @param playing        set if the video should start playing
     */
    public PlaybackState(@NonNull String url, long position, boolean playing, @Nullable DrmConfiguration drmTodayConfiguration)
            throws IllegalArgumentException, NullPointerException {
        // Same route as the three-argument form, but keeps the caller's DRM configuration.
        this(url, position,
                DEFAULT_AUDIO_TRACK_GROUP_INDEX,
                DEFAULT_AUDIO_TRACK_INDEX,
                DEFAULT_SUBTITLES_TRACK_GROUP_INDEX,
                DEFAULT_SUBTITLES_TRACK_INDEX,
                playing,
                drmTodayConfiguration);
    }

    /**
     * Builds a state with default tracks and settings, but with a caller-supplied DRM
     * configuration and download folder.
     */
    public PlaybackState(@NonNull String url, long position, boolean playing, @Nullable DrmConfiguration drmTodayConfiguration, String downloadFolder)
            throws IllegalArgumentException, NullPointerException {
        // Calls the widest constructor directly. Both language preferences and the ABR
        // configuration are null, tunneling is off, and the format is left to be guessed from the
        // URL.
        this(url, position,
                DEFAULT_AUDIO_TRACK_GROUP_INDEX,
                DEFAULT_AUDIO_TRACK_INDEX,
                DEFAULT_SUBTITLES_TRACK_GROUP_INDEX,
                DEFAULT_SUBTITLES_TRACK_INDEX,
                playing,
                DEFAULT_WAIT_FOR_ADS,
                drmTodayConfiguration,
                DEFAULT_CONTENT_TYPE,
                DEFAULT_VOLUME,
                DEFAULT_VIDEO_TRACK_GROUP_INDEX,
                null,
                DEFAULT_MERGE_VIDEO_TRACKS,
                DEFAULT_VIDEO_CODEC_FILTER,
                DEFAULT_VIDEO_SIZE_FILTER,
                null,
                null,
                downloadFolder,
                false,
                DEFAULT_ANALYTICS_TYPE,
                SdkConsts.DEFAULT_BUFFER_CONFIGURATION,
                DEFAULT_USER_ID,
                SdkConsts.DEFAULT_LIVE_CONFIGURATION,
                SdkConsts.DEFAULT_NETWORK_CONFIGURATION);
    }

    /**
     * Builds a state with explicit audio and subtitle track choices and the default values for
     * everything else.
     */
    public PlaybackState(@NonNull String url, long position,
                         int audioTrackGroupIndex,
                         int audioTrackIndex,
                         int subtitlesTrackGroupIndex,
                         int subtitlesTrackIndex,
                         boolean playing,
                         @Nullable DrmConfiguration drmTodayConfiguration) throws IllegalArgumentException, NullPointerException {
        // Adds the default wait-for-ads flag, format, volume, video group, merge flag and filters,
        // and passes a null ABR configuration, before handing over to the seventeen-argument
        // constructor.
        this(url,
                position,
                audioTrackGroupIndex,
                audioTrackIndex,
                subtitlesTrackGroupIndex,
                subtitlesTrackIndex,
                playing,
                DEFAULT_WAIT_FOR_ADS,
                drmTodayConfiguration,
                DEFAULT_CONTENT_TYPE,
                DEFAULT_VOLUME,
                DEFAULT_VIDEO_TRACK_GROUP_INDEX,
                null,
                DEFAULT_MERGE_VIDEO_TRACKS,
                DEFAULT_VIDEO_CODEC_FILTER,
                DEFAULT_VIDEO_SIZE_FILTER,
                DEFAULT_ANALYTICS_TYPE);
    }

    /**
     * Creates a new playback state.
     *
     * @param url             the URL to play
     * @param position        the position to play
     * @param audioTrackIndex the track index (in the track set specified by the groupIndex) to play
     * @param playing         set if the video should start playing
     */
    public PlaybackState(@NonNull String url,
                         long position,
                         int audioTrackGroupIndex,
                         int audioTrackIndex,
                         int subtitlesTrackGroupIndex,
                         int subtitlesTrackIndex,
                         boolean playing,
                         boolean waitForAds,
                         @Nullable DrmConfiguration drmTodayConfiguration,
                         int format,
                         float volume,
                         int videoTrackGroupIndex,
                         AbrConfiguration abrConfiguration,
                         boolean mergeVideoTracks,
                         int videoCodecFilter,
                         Point videoSizeFilter,
                         int analyticsType) throws IllegalArgumentException, NullPointerException {
        // Fills the language preferences and download folder with null, disables tunneling, and
        // uses the SdkConsts defaults for buffer, live and network configuration, plus the default
        // user ID.
        this(url, position, audioTrackGroupIndex, audioTrackIndex,
                subtitlesTrackGroupIndex, subtitlesTrackIndex, playing,
                waitForAds, drmTodayConfiguration, format, volume,
                videoTrackGroupIndex, abrConfiguration, mergeVideoTracks,
                videoCodecFilter, videoSizeFilter, null,
                null, null, false, analyticsType,
                SdkConsts.DEFAULT_BUFFER_CONFIGURATION, DEFAULT_USER_ID, SdkConsts.DEFAULT_LIVE_CONFIGURATION, SdkConsts.DEFAULT_NETWORK_CONFIGURATION);
    }

    /**
     * Variant of the widest constructor without the tunneling argument; it always passes false, so
     * states built through it never request tunneling.
     */
    public PlaybackState(@NonNull String url,
                         long position,
                         int audioTrackGroupIndex,
                         int audioTrackIndex,
                         int subtitlesTrackGroupIndex,
                         int subtitlesTrackIndex,
                         boolean playing,
                         boolean waitForAds,
                         @Nullable DrmConfiguration drmTodayConfiguration,
                         int format,
                         float volume,
                         int videoTrackGroupIndex,
                         AbrConfiguration abrConfiguration,
                         boolean mergeVideoTracks,
                         int videoCodecFilter,
                         Point videoSizeFilter,
                         @Nullable String prefferedAudioLanguage,
                         @Nullable String prefferedTextLanguage,
                         @Nullable String downloadFolder,
                         int analyticsType,
                         BufferConfiguration bufferConfiguration,
                         @Nullable String userID,
                         @Nullable LiveConfiguration liveConfiguration,
                         @NonNull NetworkConfiguration networkConfiguration)
            throws IllegalArgumentException, NullPointerException {
        // All settings are passed on unchanged except tunneling, which is fixed to false.
        this(url, position, audioTrackGroupIndex, audioTrackIndex,
                subtitlesTrackGroupIndex, subtitlesTrackIndex, playing,
                waitForAds, drmTodayConfiguration, format, volume,
                videoTrackGroupIndex, abrConfiguration, mergeVideoTracks,
                videoCodecFilter, videoSizeFilter, prefferedAudioLanguage,
                prefferedTextLanguage, downloadFolder, false, analyticsType,
                bufferConfiguration, userID, liveConfiguration, networkConfiguration);
    }

    /**
     * Creates a new playback state.
     *
     * @param url             the URL to play
     * @param position        the position to play
     * @param audioTrackIndex the track index (in the track set specified by the groupIndex) to play
     * @param playing         set if the video should start playing
     */
    public PlaybackState(@NonNull String url,
                         long position,
                         int audioTrackGroupIndex,
                         int audioTrackIndex,
                         int subtitlesTrackGroupIndex,
                         int subtitlesTrackIndex,
                         boolean playing,
                         boolean waitForAds,
                         @Nullable DrmConfiguration drmTodayConfiguration,
                         int format,
                         float volume,
                         int videoTrackGroupIndex,
                         AbrConfiguration abrConfiguration,
                         boolean mergeVideoTracks,
                         int videoCodecFilter,
                         Point videoSizeFilter,
                         @Nullable String prefferedAudioLanguage,
                         @Nullable String prefferedTextLanguage,
                         @Nullable String downloadFolder,
                         boolean enableTunneling,
                         int analyticsType, @Nullable BufferConfiguration bufferConfiguration,
                         @Nullable String userID,
                         @Nullable LiveConfiguration liveConfiguration,
                         @NonNull NetworkConfiguration networkConfiguration) throws IllegalArgumentException, NullPointerException {
        // Checks run in this order: a null URL throws NullPointerException before trim() could be
        // called on it, then a blank URL and a negative position throw IllegalArgumentException.
        if (url == null) {
            throw new NullPointerException("NULL url is not permitted");
        }
        // A URL made only of whitespace, such as "   ", is rejected here because it is empty after
        // trimming.
        if (url.trim().isEmpty()) {
            throw new IllegalArgumentException("empty url is not permitted");
        }
        if (position < 0) {
            throw new IllegalArgumentException("Position " + position + " must be >= 0");
        }
        this.url = url.trim();
        this.positionUs = position;

        this.audioTrackGroupIndex = audioTrackGroupIndex;
        this.audioTrackIndex = audioTrackIndex;
        this.subtitlesTrackGroupIndex = subtitlesTrackGroupIndex;
        this.subtitlesTrackIndex = subtitlesTrackIndex;

        this.playing = playing;
        this.waitForAds = waitForAds;

        this.volume = volume;

        this.videoTrackGroupIndex = videoTrackGroupIndex;
        this.abrConfiguration = abrConfiguration;

        this.bufferConfiguration = bufferConfiguration;

        this.mergeVideoTracks = mergeVideoTracks;
        this.videoCodecFilter = videoCodecFilter;
        this.videoSizeFilter = videoSizeFilter;

        // Try to guess the format from the URL
        if (format == -1) {
            // Guessing uses this.url, so it runs on the trimmed value; that is why this step comes
            // after the URL is assigned.
            format = guessFormat(this.url);
        }
        // Check if we guessed anything
        if (format == -1) {
            throw new IllegalArgumentException("Unable to determine the content format from '" + this.url + "'. Please specify the format explicitly");
        }
        this.format = format;
        this.drmTodayConfiguration = drmTodayConfiguration;

        this.prefferedAudioLanguage = prefferedAudioLanguage;
        this.prefferedTextLanguage = prefferedTextLanguage;

        this.downloadFolder = downloadFolder;

        // Tunneling is kept only when it was requested and the device runs API level 21 (LOLLIPOP)
        // or above. On API 19 a request for tunneling is stored as false.
        this.enableTunneling = enableTunneling && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        this.analyticsSessionType = analyticsType;
        this.userID = userID;

        this.liveConfiguration = liveConfiguration;
        this.networkConfiguration = networkConfiguration;
    }


    /**
     * Stores the state
     */
    public void save(@NonNull Bundle outBundle) {
        // The keys written below are the same keys create reads, so a saved state can be rebuilt
        // with create(outBundle).
        if (outBundle == null) {
            throw new NullPointerException("NULL bundle not permitted");
        }
        outBundle.putString("INTENT_URL", url);
        outBundle.putLong("INTENT_POSITION_TO_PLAY", positionUs);
        outBundle.putInt("INTENT_AUDIO_TRACK_GROUP_IDX", audioTrackGroupIndex);
        outBundle.putInt("INTENT_AUDIO_TRACK_IDX", audioTrackIndex);
        outBundle.putInt("INTENT_SUBTITLE_TRACK_GROUP_IDX", subtitlesTrackGroupIndex);
        outBundle.putInt("INTENT_SUBTITLE_TRACK_IDX", subtitlesTrackIndex);

        outBundle.putBoolean("INTENT_START_PLAYING", playing);
        outBundle.putBoolean("INTENT_WAIT_FOR_ADS_TO_LOAD", waitForAds);
        // The stored format is the resolved value rather than -1, so create does not need to guess
        // it again when the bundle is read back.
        outBundle.putInt("INTENT_CONTENT_TYPE", format);

        outBundle.putFloat("INTENT_AUDIO_VOLUME", volume);

        // Null configurations are stored as null. On the way back, create replaces a null buffer,
        // live or network configuration with its SdkConsts default, so a null bufferConfiguration
        // does not come back as null.
        outBundle.putParcelable("INTENT_DRM_CONFIGURATION", drmTodayConfiguration);

        outBundle.putInt("INTENT_VIDEO_TRACK_GROUP_IDX", videoTrackGroupIndex);
        outBundle.putParcelable("INTENT_ABR_CONFIGURATION", abrConfiguration);

        outBundle.putString("INTENT_PREFERRED_AUDIO_LANGUAGE", prefferedAudioLanguage);
        outBundle.putString("INTENT_PREFERRED_TEXT_LANGUAGE", prefferedTextLanguage);
        outBundle.putString("INTENT_DOWNLOAD_FOLDER", downloadFolder);

        outBundle.putBoolean("INTENT_TUNNELING_ENABLED", enableTunneling);

        outBundle.putBoolean("INTENT_MERGE_VIDEO_TRACKS", mergeVideoTracks);
        outBundle.putInt("INTENT_VIDEO_CODEC_FILTER", videoCodecFilter);
        // Point is Parcelable, so the size filter is stored whole rather than as separate width
        // and height values.
        outBundle.putParcelable("INTENT_VIDEO_SIZE_FILTER", videoSizeFilter);

        outBundle.putInt("INTENT_ANALYTICS_SESSION_TYPE", analyticsSessionType);

        outBundle.putParcelable("INTENT_BUFFER_CONFIGURATION", bufferConfiguration);
        outBundle.putString("INTENT_USER_ID", userID);

        outBundle.putParcelable("INTENT_LIVE_CONFIGURATION", liveConfiguration);
        outBundle.putParcelable("INTENT_NETWORK_CONFIGURATION", networkConfiguration);
    }

    @Override
    public String toString() {
        // Lists only the URL, position, track indices and playing flag, which are the fields
        // equals compares.
        return "PlaybackState{" +
                "url='" + url + '\'' +
                ", position=" + positionUs +
                ", subtitlesTrackGroupIndex=" + subtitlesTrackGroupIndex +
                ", subtitlesTrackIndex=" + subtitlesTrackIndex +
                ", audioTrackGroupIndex=" + audioTrackGroupIndex +
                ", audioTrackIndex=" + audioTrackIndex +
                ", playing=" + playing +
                '}';
    }

    /**
     * Two states are equal when the URL, position, audio and subtitle track indices and the
     * playing flag match.
     * Format, DRM, volume and the other settings are not compared.
     */
    @Override
    public boolean equals(Object o) {
        // A null argument or a subclass instance returns false, because the classes must match
        // exactly.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaybackState that = (PlaybackState) o;

        if (audioTrackGroupIndex != that.audioTrackGroupIndex) return false;
        if (audioTrackIndex != that.audioTrackIndex) return false;
        if (positionUs != that.positionUs) return false;
        if (subtitlesTrackGroupIndex != that.subtitlesTrackGroupIndex) return false;
        if (subtitlesTrackIndex != that.subtitlesTrackIndex) return false;
        if (playing != that.playing) return false;
        // The URL is compared last. It is never null because the constructor rejects null, so no
        // null check is needed here.
        return url.equals(that.url);

    }

    @Override
    public int hashCode() {
        // Combines the same seven fields that equals compares, so equal states always produce
        // equal hash codes.
        int result = url.hashCode();
        // Folds the 64-bit position into an int by XOR-ing its high and low halves. For positionUs
        // = 5000000 the high half is zero, so the term is 5000000.
        result = 31 * result + (int) (positionUs ^ (positionUs >>> 32));
        result = 31 * result + subtitlesTrackGroupIndex;
        result = 31 * result + subtitlesTrackIndex;
        result = 31 * result + audioTrackGroupIndex;
        result = 31 * result + audioTrackIndex;
        result = 31 * result + (playing ? 1 : 0);
        return result;
    }

    /**
     * Attempt to extract the content type from the given url.
     *
     * @return the content type: 0 for DASH, 1 for HLS, 2 for Smooth Streaming and
     * 3 for a plain media file.
     * Returns -1 if it cannot determine the content type.
     */
    public static int guessFormat(@NonNull String url) {
        // A null URL throws NullPointerException before Uri.parse is called.
        if (url == null) {
            throw new NullPointerException("NULL url not permitted!");
        }
        String path = Uri.parse(url).getLastPathSegment();
        if (path != null) {
            url = path;
        } else {
            Log.w(TAG, "Unable to extract last path segment from " + url);
        }
        // Matching is case-insensitive, so "INDEX.MPD" also gives 0.
        String lowerCaseUrl = url.toLowerCase();
        // The first three suffixes are checked without a leading dot, and m3u8 is tested before
        // mpd and manifest. The first match decides the result.
        if (lowerCaseUrl.endsWith("m3u8")) {
            return 1;
        } else if (lowerCaseUrl.endsWith("mpd")) {
            return 0;
        } else if (lowerCaseUrl.endsWith("manifest")) {
            return 2;
        } else if (lowerCaseUrl.endsWith(".mp4")
                || lowerCaseUrl.endsWith(".mp3")
                || lowerCaseUrl.endsWith(".ismv")
                || lowerCaseUrl.endsWith(".piff")
                || lowerCaseUrl.endsWith(".webm")) {
            // Plain media files are recognised only by these five extensions, each with its dot.
            return 3;
        } else {
            // Azure URLs carry the format in the path, e.g. ".../manifest(format=mpd-time-csf)"
            Matcher matcher = AZURE_URL_PATTERN.matcher(lowerCaseUrl);
            if (matcher.matches()) {
                // group(0) is the whole matched segment, not the captured format token, so the
                // contains checks scan the entire lowercased segment.
                String match = matcher.group(0);
                if (match.contains("mpd")) {
                    return 0;
                } else if (match.contains("m3u8")) {
                    return 1;
                }
            }

            // The -1 result makes the constructor throw, unless a caller of guessFormat handles it
            // itself.
            Log.w(TAG, "Unable to guess format for URL: " + lowerCaseUrl);
            return -1;
        }
    }

    /**
     * The regex must match the whole segment, and the segment has to end with
     * "manifest(format=...)"; the part in parentheses is captured as group 1.
     */
    private static final Pattern AZURE_URL_PATTERN = Pattern.compile(".*manifest\\(format=([a-zA-z0-9-]+)\\)");

    /**
     * Builds a state from a bundle written by save or by the caller. Every key is optional except
     * INTENT_URL, and each missing key falls back to the same default the convenience constructors
     * use.
     */
    @NonNull
    public static PlaybackState create(@NonNull Bundle intent) throws IllegalArgumentException, NullPointerException {
        // Fails on a null bundle before reading any key.
        if (intent == null) {
            throw new NullPointerException("NULL bundle not permitted!");
        }
        // The URL is read first, so a missing URL is reported with NullPointerException before any
        // type errors in the other keys.
        String urlString = (String) typeCheck(intent.get("INTENT_URL"), String.class, null,
                "Expected a String for the value of INTENT_URL");
        if (urlString == null) {
            throw new NullPointerException("No URL specified. Use SdkConsts.INTENT_URL to inject the playback URL");
        }
        boolean playing = (Boolean) typeCheck(intent.get("INTENT_START_PLAYING"), Boolean.class, DEFAULT_START_PLAYING,
                "Expected a Boolean for the value of INTENT_START_PLAYING");
        boolean waitForAds = (Boolean) typeCheck(intent.get("INTENT_WAIT_FOR_ADS_TO_LOAD"), Boolean.class, DEFAULT_WAIT_FOR_ADS,
                "Expected a Boolean for the value of INTENT_WAIT_FOR_ADS_TO_LOAD");
        DrmConfiguration drmTodayConfiguration = (DrmConfiguration) typeCheck(intent.get("INTENT_DRM_CONFIGURATION"), DrmConfiguration.class,
                DEFAULT_DRM_CONFIGURATION, "Expected a DrmConfiguration for the value of INTENT_DRM_CONFIGURATION");
        // The value must be boxed as a Long. A position put with putInt is an Integer, which is
        // not assignable to Long, so typeCheck throws IllegalArgumentException.
        long position = (Long) typeCheck(intent.get("INTENT_POSITION_TO_PLAY"), Long.class, DEFAULT_POSITION_US,
                "Expected a Long for the value of INTENT_POSITION_TO_PLAY");
        int audioTrackGroupIndex = (Integer) typeCheck(intent.get("INTENT_AUDIO_TRACK_GROUP_IDX"), Integer.class, DEFAULT_AUDIO_TRACK_GROUP_INDEX,
                "Expected a int for the value of INTENT_AUDIO_TRACK_GROUP_IDX");
        int audioTrackIndex = (Integer) typeCheck(intent.get("INTENT_AUDIO_TRACK_IDX"), Integer.class, DEFAULT_AUDIO_TRACK_INDEX,
                "Expected a int for the value of INTENT_AUDIO_TRACK_IDX");
        int subtitlesTrackGroupIndex = (Integer) typeCheck(intent.get("INTENT_SUBTITLE_TRACK_GROUP_IDX"), Integer.class, DEFAULT_SUBTITLES_TRACK_GROUP_INDEX,
                "Expected a int for the value of INTENT_SUBTITLE_TRACK_GROUP_IDX");
        int subtitlesTrackIndex = (Integer) typeCheck(intent.get("INTENT_SUBTITLE_TRACK_IDX"), Integer.class, DEFAULT_SUBTITLES_TRACK_INDEX,
                "Expected a int for the value of INTENT_SUBTITLE_TRACK_IDX");
        float volume = (Float) typeCheck(intent.get("INTENT_AUDIO_VOLUME"), Float.class, DEFAULT_VOLUME,
                "Expected a float for the value of INTENT_AUDIO_VOLUME");
        int videoTrackGroupIndex = (Integer) typeCheck(intent.get("INTENT_VIDEO_TRACK_GROUP_IDX"), Integer.class, DEFAULT_VIDEO_TRACK_GROUP_INDEX,
                "Expected a int for the value of INTENT_VIDEO_TRACK_GROUP_IDX");
        AbrConfiguration abrConfiguration = (AbrConfiguration) typeCheck(intent.get("INTENT_ABR_CONFIGURATION"), AbrConfiguration.class, null,
                "Expected an AbrConfiguration for the value of INTENT_ABR_CONFIGURATION");
        boolean mergeVideoTracks = (Boolean) typeCheck(intent.get("INTENT_MERGE_VIDEO_TRACKS"), Boolean.class, DEFAULT_MERGE_VIDEO_TRACKS,
                "Expected a boolean for the value of INTENT_MERGE_VIDEO_TRACKS");
        int videoCodecFilter = (Integer) typeCheck(intent.get("INTENT_VIDEO_CODEC_FILTER"), Integer.class, DEFAULT_VIDEO_CODEC_FILTER,
                "Expected a int for the value of INTENT_VIDEO_CODEC_FILTER");
        Point videoSizeFilter = (Point) typeCheck(intent.get("INTENT_VIDEO_SIZE_FILTER"), Point.class, DEFAULT_VIDEO_SIZE_FILTER,
                "Expected a Point for the value of INTENT_VIDEO_SIZE_FILTER");
        // Requesting tunneling here is still subject to the API level check in the constructor.
        boolean tunnelingAllowed = (Boolean) typeCheck(intent.get("INTENT_TUNNELING_ENABLED"), Boolean.class, false,
                "Expected a boolean for the value of INTENT_TUNNELING_ENABLED");
        // A missing INTENT_CONTENT_TYPE gives -1, which lets the constructor guess the format from
        // the URL.
        int contentType = (Integer) typeCheck(intent.get("INTENT_CONTENT_TYPE"), Integer.class, DEFAULT_CONTENT_TYPE,
                "Expected a int for the value of INTENT_CONTENT_TYPE");
        // Checks the content type read from the bundle with SdkConsts before any later keys are
        // read.
        SdkConsts.assertValidContentType(contentType);
        // Shared language key that is used only as a fallback for the two specific language keys
        // below; save never writes it.
        String prefferedLanguage = (String) typeCheck(intent.get("INTENT_PREFERRED_LANGUAGE"), String.class, null,
                "Expected a String for the value of INTENT_PREFERRED_LANGUAGE");
        String prefferedAudioLanguage = (String) typeCheck(intent.get("INTENT_PREFERRED_AUDIO_LANGUAGE"), String.class, null,
                "Expected a String for the value of INTENT_PREFERRED_AUDIO_LANGUAGE");
        String prefferedTextLanguage = (String) typeCheck(intent.get("INTENT_PREFERRED_TEXT_LANGUAGE"), String.class, null,
                "Expected a String for the value of INTENT_PREFERRED_TEXT_LANGUAGE");
        BufferConfiguration bufferConfiguration = (BufferConfiguration) typeCheck(intent.get("INTENT_BUFFER_CONFIGURATION"), BufferConfiguration.class, SdkConsts.DEFAULT_BUFFER_CONFIGURATION,
                "Expected a BufferConfiguration for the value of INTENT_BUFFER_CONFIGURATION");
        String userID = (String) typeCheck(intent.get("INTENT_USER_ID"), String.class, DEFAULT_USER_ID,
                "Expected a String for the value of INTENT_USER_ID");
        LiveConfiguration liveConfiguration = (LiveConfiguration) typeCheck(intent.get("INTENT_LIVE_CONFIGURATION"),
                LiveConfiguration.class, SdkConsts.DEFAULT_LIVE_CONFIGURATION, "Expected a LiveConfiguration for the value of INTENT_LIVE_CONFIGURATION");
        NetworkConfiguration networkConfiguration = (NetworkConfiguration) typeCheck(intent.get("INTENT_NETWORK_CONFIGURATION"),
                NetworkConfiguration.class, SdkConsts.DEFAULT_NETWORK_CONFIGURATION, "Expected a NetworkConfiguration for the value of INTENT_NETWORK_CONFIGURATION");

        // Handle the case where we have nothing but just the preferred language
        if (prefferedLanguage != null) {
            // A specific key takes precedence. For example, with INTENT_PREFERRED_LANGUAGE "en"
            // and INTENT_PREFERRED_AUDIO_LANGUAGE "de", audio becomes "de" and text becomes "en".
            if (prefferedTextLanguage == null) {
                prefferedTextLanguage = prefferedLanguage;
            }
            if (prefferedAudioLanguage == null) {
                prefferedAudioLanguage = prefferedLanguage;
            }
        }

        String downloadFolder = (String) typeCheck(intent.get("INTENT_DOWNLOAD_FOLDER"), String.class, null,
                "Expected a String for the value of INTENT_DOWNLOAD_FOLDER");

        int analyticsType = (Integer) typeCheck(intent.get("INTENT_ANALYTICS_SESSION_TYPE"), Integer.class, DEFAULT_ANALYTICS_TYPE,
                "Expected a int for the value of INTENT_ANALYTICS_SESSION_TYPE");

        // Parse the set video quality
        int videoQuality = (Integer) typeCheck(intent.get("INTENT_INITIAL_VIDEO_QUALITY"), Integer.class, INITIAL_VIDEO_QUALITY_NOT_SPECIFIED,
                "Expected a int for the value of INTENT_INITIAL_VIDEO_QUALITY");
        // Only an explicit quality other than Integer.MAX_VALUE leads to an ABR configuration
        // being built.
        if (videoQuality != INITIAL_VIDEO_QUALITY_NOT_SPECIFIED) {
            if (abrConfiguration == null) {
                // The keep flag is read only on this path, so a value of the wrong type in
                // INTENT_INITIAL_VIDEO_QUALITY_KEEP throws only when a quality is given and no
                // AbrConfiguration is present.
                boolean keepInitialVideoQuality = (Boolean) typeCheck(intent.get("INTENT_INITIAL_VIDEO_QUALITY_KEEP"), Boolean.class, DEFAULT_KEEP_INITIAL_VIDEO_QUALITY,
                        "Expected a Boolean for the value of INTENT_INITIAL_VIDEO_QUALITY_KEEP");
                abrConfiguration = new AbrConfiguration.Builder()
                        .initialTrackSelection(videoQuality, keepInitialVideoQuality)
                        .get();
            } else {
                // An explicit AbrConfiguration wins, and the initial quality key is dropped with a
                // warning.
                Log.w(TAG, "Both AbrConfiguration and INTENT_INITIAL_VIDEO_QUALITY were specified in the intent bundle. INTENT_INITIAL_VIDEO_QUALITY will be ignored and the value in in the AbrConfiguration will be used.");
            }
        }

        // Passes every value read from the bundle to the widest constructor, including the
        // tunneling flag, which the other paths do not pass through.
        return new PlaybackState(urlString, position, audioTrackGroupIndex, audioTrackIndex,
                subtitlesTrackGroupIndex, subtitlesTrackIndex, playing, waitForAds,
                drmTodayConfiguration, contentType, volume, videoTrackGroupIndex,
                abrConfiguration, mergeVideoTracks, videoCodecFilter, videoSizeFilter, prefferedAudioLanguage,
                prefferedTextLanguage, downloadFolder, tunnelingAllowed, analyticsType, bufferConfiguration, userID, liveConfiguration, networkConfiguration);
    }

    /**
     * Returns the default for a missing (null) value and throws IllegalArgumentException with msg
     * for a value of another type. Subclasses of requiredClass pass, because the check uses
     * isAssignableFrom.
     */
    private static Object typeCheck(@Nullable Object value, @NonNull Class<?> requiredClass, @Nullable Object defaultValue, @NonNull String msg) throws IllegalArgumentException {
        if (value == null) {
            return defaultValue;
        }
        // The check happens before the caller's cast, so a wrong type shows up as
        // IllegalArgumentException with a key-specific message rather than as ClassCastException.
        if (!requiredClass.isAssignableFrom(value.getClass())) {
            throw new IllegalArgumentException(msg);
        }
        return value;
    }
}
