/*
 * Turns a local player's state, or a caller-built Bundle with the same keys, into a Cast load
 * request, then reads back and changes the receiver's active tracks and subtitle style.
 * startCasting(PlayerController, ...) fills the Bundle and passes it to startCasting(Bundle, ...).
 * That method builds a MediaInfo with nested JSON customData through JSonObjectBuilder and loads
 * it on the current session's RemoteMediaClient. getCurrentPlayerState turns the receiver's track
 * list and active ids into a RemotePlayerState. The select methods take such a state, replace one
 * of its three ids and send the result through setTracks. The only shared state is the static
 * castInfoProvider, read by each load request that gets past the URL check.
 */
package com.branovex.sdk.googlecast;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.PlaybackState;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A solution for easy media transformation from local player to CAF and tracks interrogation and selection.
 */
public final class GoogleCastManager {

    private static final String TAG = "GoogleCastManager";

    // Positions of the track ids in the array built by currentIdsFromPlayerState
    private static final int VIDEO_TRACK_IDX = 0;
    private static final int AUDIO_TRACK_IDX = 1;
    /**
     * The select methods write into these same slots, and setTracks drops any slot left at -1.
     */
    private static final int SUBTITLE_TRACK_IDX = 2;

    /**
     * Called from startCasting(Bundle, ...) with the input Bundle and the customData JSON just
     * before the MediaInfo is built. The same JSONObject is then attached to the request and
     * logged, so entries the callback adds or changes reach the receiver.
     */
    public interface CastInfoProvider {
        void onSendCastRequest(@NonNull Bundle bundle, @NonNull JSONObject customData);
    }

    /**
     * Static, so one provider serves all calls in the process, and each setCastInfoProvider call
     * replaces it; null means no callback.
     */
    private static @Nullable
    CastInfoProvider castInfoProvider;

    /**
     * Public so callers building their own Bundle can mark the stream as live or buffered and give
     * its duration. startCasting(Bundle, ...) checks for these keys with containsKey, so an absent
     * key behaves differently from false or zero.
     */
    public static final String INTENT_STREAM_LIVE = "INTENT_STREAM_LIVE";
    public static final String INTENT_STREAM_DURATION = "INTENT_STREAM_DURATION";

    private GoogleCastManager() {
    }

    /**
     * Passing null removes the provider.
     */
    public static void setCastInfoProvider(@Nullable CastInfoProvider castInfoProvider) {
        GoogleCastManager.castInfoProvider = castInfoProvider;
    }

    /**
     * This is an easy way to start casting video from a local player instance.
     * Video is resumed from the current local position and preferred track languages are selected.
     *
     * @param controller Local player controller instance
     * @param manager    Cast session manager instance
     * @param metadata   MediaMetadata needed to be displayed on the receiver
     */
    @SuppressWarnings("unused")
    public static void startCasting(@NonNull final PlayerController controller, @NonNull final SessionManager manager, @Nullable final MediaMetadata metadata) {
        // The Bundle uses the same keys that startCasting(Bundle, ...) reads, so this method only
        // collects values and all request building happens in that overload.
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_URL", controller.getPath());
        final PlaybackState playbackModel = controller.getPlaybackState();
        // Without a playback state nothing is sent and local playback is not paused.
        if (playbackModel == null) {
            Log.e(TAG, "No playback state found, unable to start session");
            return;
        }
        bundle.putInt("INTENT_CONTENT_TYPE", playbackModel.format);
        // The Parcelable may be any DrmConfiguration; the receiving overload branches on whether
        // it is a DrmTodayConfiguration.
        bundle.putParcelable("INTENT_DRM_CONFIGURATION", playbackModel.drmTodayConfiguration);
        final AudioTrack activeAudioTrack = controller.getAudioTrack();
        // Preferred languages are added only when known; otherwise the keys are absent and no
        // preference fields go into customData.
        if (activeAudioTrack != null && activeAudioTrack.getLanguage() != null) {
            bundle.putString("INTENT_PREFERRED_AUDIO_LANGUAGE", activeAudioTrack.getLanguage());
        }
        final SubtitleTrack subtitleTrack = controller.getSubtitleTrack();
        if (subtitleTrack != null && subtitleTrack.getLanguage() != null) {
            bundle.putString("INTENT_PREFERRED_TEXT_LANGUAGE", subtitleTrack.getLanguage());
        }
        // The other overload divides this by 1000 before passing it to load, so 90,000 becomes 90.
        bundle.putLong("INTENT_POSITION_TO_PLAY", controller.getPosition());
        // This value is later divided by 1000 before being passed to setStreamDuration; for
        // example 90,000,000 becomes 90,000.
        bundle.putLong(INTENT_STREAM_DURATION, controller.getDuration());
        bundle.putBoolean(INTENT_STREAM_LIVE, controller.isLive());
        ArrayList<Bundle> subtitles = new ArrayList<>();
        for (SubtitleTrack track : controller.getSubtitleTracks()) {
            // Only sideloaded subtitles that have a URL are forwarded. Their order here decides
            // the ids they get in the request: 0, 1 and so on.
            if (track.getSideloaded() && track.getUrl() != null) {
                // We have an sideloaded track, let's pass it on to the cast receiver
                Bundle subtitleBundle = new Bundle();
                subtitleBundle.putString("INTENT_SUBTITLE_NAME", track.getLabel());
                subtitleBundle.putString("INTENT_SUBTITLE_LANGUAGE", track.getLanguage());
                subtitleBundle.putString("INTENT_SUBTITLE_MIME_TYPE", track.getMimeType());
                subtitleBundle.putString("INTENT_SUBTITLE_URL", track.getUrl());
                subtitles.add(subtitleBundle);
            }
        }
        bundle.putParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST", subtitles);
        startCasting(bundle, manager, metadata);
        // Local playback is paused only after the load request has been issued.
        controller.pause();
    }

    /**
     * Start casting built from given local player parameters
     *
     * @param bundle   Settings for the local player
     * @param manager  Cast session manager instance
     * @param metadata MediaMetadata needed to be displayed on the receiver
     */
    public static void startCasting(@Nullable final Bundle bundle, @NonNull final SessionManager manager, @Nullable MediaMetadata metadata) {
        // Because the url is read first, a Bundle without INTENT_URL produces no request and never
        // calls the provider.
        final String url = bundle.getString("INTENT_URL", null);
        if (url == null) {
            Log.e(TAG, "Url is null. Cannot start casting.");
            return;
        }
        final MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(url);
        JSONObject customData = null;
        final JSonObjectBuilder jsonBuilder = new JSonObjectBuilder();
        // -1 marks a missing content type, and guessFormat then derives one from the url. If that
        // also yields -1, the switch below falls through to video/mp4.
        int format = bundle.getInt("INTENT_CONTENT_TYPE", -1);
        if (format == -1) {
            format = PlaybackState.guessFormat(url);
        }
        String mimeType;
        switch (format) {
            case 0:
                // DASH
                mimeType = "application/dash+xml";
                break;
            case 1:
                // HLS
                mimeType = "application/x-mpegurl";
                break;
            case 2:
                // Smooth Streaming
                mimeType = "application/vnd.ms-sstr+xml";
                break;
            case -1:
            case 3:
                mimeType = "video/mp4";
                break;
            // Any other value, such as 4, leaves the content type unset on the builder.
            default:
                // Unknown format, the content type is left unset
                mimeType = null;
                break;
        }
        if (mimeType != null) {
            mediaInfoBuilder.setContentType(mimeType);
        }

        boolean addedDrm = false;
        final DrmConfiguration drmConfiguration = bundle.getParcelable("INTENT_DRM_CONFIGURATION");
        if (drmConfiguration != null) {
            // DRM data takes one of two shapes. A generic configuration becomes {"drm": {scheme:
            // url}}. A DrmTodayConfiguration becomes {"drmtoday": {...}} with user, session,
            // merchant, environment and optional ids.
            if (!(drmConfiguration instanceof DrmTodayConfiguration)) {
                Log.d(TAG, "Detected non-DrmToday configuration");
                String drm = null;
                switch (drmConfiguration.drm) {
                    case Widevine:
                        drm = "com.widevine.alpha";
                        break;
                    case Playready:
                        drm = "com.microsoft.playready";
                        break;
                    // Any other DRM kind adds no drm object, so drmProtected is false even though
                    // a configuration was given.
                    default:
                        Log.w(TAG, "Cast only supports Widevine or Playready DRMs");
                }
                if (drm != null) {
                    final JSonObjectBuilder drmTodayObject = jsonBuilder.add("drm");
                    drmTodayObject.put(drm, drmConfiguration.url);
                    addedDrm = true;
                }
            } else {
                Log.d(TAG, "Detected DrmToday configuration");
                final DrmTodayConfiguration drmTodayConfiguration = (DrmTodayConfiguration) drmConfiguration;
                final JSonObjectBuilder drmTodayObject = jsonBuilder.add("drmtoday");
                drmTodayObject.put("userId", drmTodayConfiguration.userId);
                drmTodayObject.put("sessionId", drmTodayConfiguration.sessionId);
                drmTodayObject.put("merchant", drmTodayConfiguration.merchant);
                // The environment is chosen by exact string comparison of the licence url, so any
                // other url, even one with a trailing slash, gives STAGING.
                String env = drmTodayConfiguration.url.equals("https://lic.drmtoday.com") ? "PRODUCTION" : "STAGING";
                drmTodayObject.put("environment", env);
                // Null and empty optional ids are both omitted rather than sent as empty strings.
                if (drmTodayConfiguration.assetId != null && !drmTodayConfiguration.assetId.isEmpty()) {
                    drmTodayObject.put("assetId", drmTodayConfiguration.assetId);
                }
                if (drmTodayConfiguration.variantId != null && !drmTodayConfiguration.variantId.isEmpty()) {
                    drmTodayObject.put("variantId", drmTodayConfiguration.variantId);
                }
                if (drmTodayConfiguration.authToken != null && !drmTodayConfiguration.authToken.isEmpty()) {
                    drmTodayObject.put("authToken", drmTodayConfiguration.authToken);
                }
                addedDrm = true;
            }
        }
        // Written into every request, and true only when one of the two DRM objects above was
        // added.
        jsonBuilder.put("drmProtected", addedDrm);

        final String preferredAudioLanguage = bundle.getString("INTENT_PREFERRED_AUDIO_LANGUAGE", null);
        if (preferredAudioLanguage != null) {
            jsonBuilder.put("preferredAudioLanguage", preferredAudioLanguage);
        }
        final String preferredTextLanguage = bundle.getString("INTENT_PREFERRED_TEXT_LANGUAGE", null);
        if (preferredTextLanguage != null) {
            jsonBuilder.put("preferredTextLanguage", preferredTextLanguage);
        }

        Bundle adsParams = bundle.getBundle("INTENT_ADVERTS_DATA");
        if (adsParams != null) {
            // Check for IMA plugin
            String providerName = adsParams.getString("KEY_PROVIDER_NAME");
            // Ad data is forwarded only for this provider name, compared ignoring case, and only
            // when a tag URL is present. The chained add calls nest it two levels deep:
            // {"chromecast":{"clpp_ima":{"id":"vid","adTagUrl":...}}}.
            if ("IMA".equalsIgnoreCase(providerName)) {
                String tagUrl = adsParams.getString("KEY_TAG_URL");
                if (tagUrl != null) {
                    JSonObjectBuilder imaBuilder = jsonBuilder.add("chromecast").add("clpp_ima");
                    imaBuilder.put("id", "vid");
                    imaBuilder.put("adTagUrl", tagUrl);
                }
            }
        }

        ArrayList<Bundle> subtitleMetadataCollection = bundle.getParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST");
        List<MediaTrack> tracks = new ArrayList<>();
        if (subtitleMetadataCollection != null) {
            for (Bundle subtitleMetadata : subtitleMetadataCollection) {
                // Each sideloaded text track is built with its position in the list as id.
                final MediaTrack.Builder builder = new MediaTrack.Builder(tracks.size(), MediaTrack.TYPE_TEXT);
                builder.setName(subtitleMetadata.getString("INTENT_SUBTITLE_NAME"));
                builder.setLanguage(subtitleMetadata.getString("INTENT_SUBTITLE_LANGUAGE"));
                builder.setContentType(subtitleMetadata.getString("INTENT_SUBTITLE_MIME_TYPE"));
                builder.setContentId(subtitleMetadata.getString("INTENT_SUBTITLE_URL"));
                // With two subtitle bundles, the tracks get ids 0 and 1.
                tracks.add(builder.build());
            }
        }
        // customData is complete here; after this point only the provider callback can change it.
        customData = jsonBuilder.build();

        if (castInfoProvider != null) {
            castInfoProvider.onSendCastRequest(bundle, customData);
        }

        Log.i(TAG, "Receiver config: " + customData.toString());

        if (metadata == null) {
            // We didn't get any metadata, let's build some
            metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        }

        int streamType = MediaInfo.STREAM_TYPE_INVALID;
        // Without INTENT_STREAM_LIVE the stream type stays STREAM_TYPE_INVALID rather than
        // defaulting to buffered.
        if (bundle.containsKey(INTENT_STREAM_LIVE)) {
            boolean live = bundle.getBoolean(INTENT_STREAM_LIVE);
            streamType = live ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED;
        }
        long duration = -1;
        if (bundle.containsKey(INTENT_STREAM_DURATION)) {
            duration = bundle.getLong(INTENT_STREAM_DURATION);
            // For example 90,000,000 becomes 90,000. Without the key the duration stays -1.
            duration /= 1000;
        }

        final MediaInfo mediaInfo = mediaInfoBuilder
                .setStreamType(streamType)
                .setStreamDuration(duration)
                .setMetadata(metadata)
                .setMediaTracks(tracks)
                .setCustomData(customData)
                .build();


        final CastSession currentCastSession = manager.getCurrentCastSession();
        final RemoteMediaClient remoteMediaClient = currentCastSession.getRemoteMediaClient();
        long position = bundle.getLong("INTENT_POSITION_TO_PLAY", 0);
        // Autoplay is true, and the position is divided by 1000 like the duration, so 90,000
        // becomes 90. A Bundle without the key starts at 0.
        remoteMediaClient.load(mediaInfo, true, position / 1000L);
    }

    /**
     * Get player state for media client
     *
     * @param manager Cast session manager instance
     * @return Remote player state instance
     */
    public static RemotePlayerState getCurrentPlayerState(SessionManager manager) {

        // Without a session the caller gets null instead of a state.
        if (manager.getCurrentCastSession() == null) {
            Log.e(TAG, "No ongoing cast session!");
            return null;
        }

        RemoteMediaClient mediaClient = manager.getCurrentCastSession().getRemoteMediaClient();
        MediaInfo mediaInfo = mediaClient.getMediaInfo();
        PlayerModel model = new PlayerModel();
        // Tracks are rebuilt from the receiver's MediaInfo on every call. Ids are kept as strings
        // of the Cast track ids so they can be matched against the active ids below.
        if (mediaInfo != null && mediaInfo.getMediaTracks() != null) {
            Log.d(TAG, "Number of remote tracks: " + mediaInfo.getMediaTracks().size());
            // Every video track the receiver reports becomes a quality of this one VideoTrack. It
            // is added to the model even when no quality could be read.
            VideoTrack videoTrack = new VideoTrack();
            for (MediaTrack track : mediaInfo.getMediaTracks()) {
                if (track.getType() == MediaTrack.TYPE_AUDIO) {
                    AudioTrack audio = new AudioTrack(1);
                    audio.setLanguage(track.getLanguage());
                    audio.setName(track.getName());
                    audio.setMimeType(track.getContentType());
                    audio.setId(Long.toString(track.getId()));
                    model.addAudioTrack(audio);
                } else if (track.getType() == MediaTrack.TYPE_TEXT) {
                    SubtitleTrack subtitleTrack = new SubtitleTrack();
                    subtitleTrack.setLanguage(track.getLanguage());
                    subtitleTrack.setName(track.getName());
                    subtitleTrack.setMimeType(track.getContentType());
                    subtitleTrack.setId(Long.toString(track.getId()));
                    model.addSubtitleTrack(subtitleTrack);
                } else if (track.getType() == MediaTrack.TYPE_VIDEO) {
                    // Each quality is read from the track's custom JSON fields bandwidth, width
                    // and height. A track missing any of them, or with null custom data, throws
                    // inside the try and only that quality is skipped.
                    final JSONObject customData = track.getCustomData();
                    Log.v(TAG, "Custom video track: " + customData);
                    try {
                        int bitrate = customData.getInt("bandwidth");
                        VideoTrackQuality videoQuality = new VideoTrackQuality(bitrate);
                        videoQuality.setWidth(customData.getInt("width"));
                        videoQuality.setHeight(customData.getInt("height"));
                        // The only way to know the actual selected video quality is to match
                        // index from this track which we put in here as a dummy video element
                        videoQuality.setOriginalTrackIndex((int) track.getId());
                        videoTrack.addQuality(videoQuality);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while reading custom video track: " + e.getMessage(), e);
                    }
                }
            }
            model.addVideoTrack(videoTrack);
        }


        final MediaStatus mediaStatus = mediaClient.getMediaStatus();
        AudioTrack activeAudioTrack = null;
        SubtitleTrack activeSubtitleTrack = null;
        VideoTrack activeVideoTrack = null;
        if (mediaStatus != null) {
            long[] activeTrackIds = mediaStatus.getActiveTrackIds();
            if (activeTrackIds != null) {
                // The default active video track is the model's first one, replaced only if an
                // active id matches a quality. The quality is cleared first so an old selection
                // does not survive when no active id matches.
                activeVideoTrack = model.getVideoTrack(0);
                model.setVideoTrackQuality(null);
                // Each active id is compared against all three kinds of track, so when several
                // tracks share a value the last match wins.
                for (long l : activeTrackIds) {
                    String idStr = Long.toString(l);
                    for (AudioTrack audioTrack : model.getAudioTracks()) {
                        if (audioTrack.getId() != null && audioTrack.getId().equals(idStr)) {
                            activeAudioTrack = audioTrack;
                        }
                    }

                    for (SubtitleTrack subtitleTrack : model.getSubtitleTracks()) {
                        if (subtitleTrack.getId() != null && subtitleTrack.getId().equals(idStr)) {
                            activeSubtitleTrack = subtitleTrack;
                        }
                    }

                    for (VideoTrack videoTrack : model.getVideoTracks()) {
                        for (VideoTrackQuality videoQuality : videoTrack.getQualities()) {
                            // Matched against the Cast track id stored through
                            // setOriginalTrackIndex, so active id 3 selects the quality built from
                            // track 3.
                            if (videoQuality.getOriginalTrackIndex() == l) {
                                model.setVideoTrackQuality(videoQuality);
                                activeVideoTrack = videoTrack;
                            }
                        }
                    }
                }
            }
        }

        // When mediaStatus or its active ids are null, the tracks are still listed but none is
        // marked active.
        return new RemotePlayerState(model, activeAudioTrack, activeSubtitleTrack, activeVideoTrack, model.getCurrentVideoQuality());
    }

    public static void selectVideoQuality(@NonNull final SessionManager manager, @NonNull final RemotePlayerState playerState, @Nullable VideoTrackQuality quality) {
        long[] currentIds = currentIdsFromPlayerState(playerState);
        // A null quality writes -1, which setTracks drops, so no video id is sent.
        currentIds[VIDEO_TRACK_IDX] = quality != null ? quality.getOriginalTrackIndex() : -1;
        setTracks(manager, currentIds);
    }

    public static void selectAudioTrack(@NonNull final SessionManager manager, @NonNull final RemotePlayerState playerState, @NonNull final AudioTrack audioTrack) {
        long[] currentIds = currentIdsFromPlayerState(playerState);
        // The id is parsed back from the string id set in getCurrentPlayerState.
        currentIds[AUDIO_TRACK_IDX] = Long.parseLong(audioTrack.getId());
        setTracks(manager, currentIds);
    }

    public static void selectSubtitleTrack(@NonNull final SessionManager manager, @NonNull final RemotePlayerState playerState, @Nullable final SubtitleTrack subtitleTrack) {
        long[] currentIds = currentIdsFromPlayerState(playerState);
        // A null subtitle writes -1, which turns subtitles off. For example, current ids {5, 2, 7}
        // become {5, 2, -1} and setTracks sends [5, 2].
        currentIds[SUBTITLE_TRACK_IDX] = subtitleTrack != null ? Long.parseLong(subtitleTrack.getId()) : -1;
        setTracks(manager, currentIds);
    }

    /**
     * Set the style of rendering for subtitles
     * @param manager Cast session manager instance
     * @param subtitlesStyle Style to set
     */
    public static void setSubtitleStyle(@NonNull final SessionManager manager, @NonNull final SubtitlesStyle subtitlesStyle) {
        // Delegates with no font family, so none is set on the style.
        setSubtitleStyle(manager, subtitlesStyle, null);
    }

    /**
     * Set the style of rendering for subtitles
     * @param manager Cast session manager instance
     * @param subtitlesStyle Style to set
     * @param fontFamily Optional custom family of font to use
     */
    public static void setSubtitleStyle(@NonNull final SessionManager manager, @NonNull final SubtitlesStyle subtitlesStyle, @Nullable String fontFamily) {
        final CastSession currentCastSession = manager.getCurrentCastSession();
        if (currentCastSession == null) {
            Log.w(TAG, "No current cast session.");
            return;
        }
        RemoteMediaClient rmc = currentCastSession.getRemoteMediaClient();
        if (rmc == null) {
            Log.w(TAG, "RemoteMediaClient is null.");
            return;
        }

        // Each style field is copied one to one; from the typeface only its style value is used,
        // not the face itself.
        TextTrackStyle castStyle = new TextTrackStyle();
        castStyle.setBackgroundColor(subtitlesStyle.backgroundColor);
        castStyle.setEdgeColor(subtitlesStyle.edgeColor);
        castStyle.setEdgeType(subtitlesStyle.edgeType);
        castStyle.setFontScale(subtitlesStyle.fontScale);
        castStyle.setFontStyle(subtitlesStyle.typeface.getStyle());
        castStyle.setForegroundColor(subtitlesStyle.foregroundColor);
        castStyle.setWindowColor(subtitlesStyle.windowColor);
        // A null or empty family leaves the family unset.
        if (fontFamily != null && fontFamily.length() > 0) {
            castStyle.setFontFamily(fontFamily);
        }
        rmc.setTextTrackStyle(castStyle);
    }

    /**
     * This a helper method, that will enable us to 'index'
     * track by array index.
     *
     * @param playerState The player state
     * @return ordered array for track ids
     */
    private static long[] currentIdsFromPlayerState(@NonNull RemotePlayerState playerState) {
        // The slot order {video, audio, text} matches the *_IDX constants, and -1 means nothing is
        // selected in that slot.
        long audioId = -1;
        if (playerState.getAudioTrack() != null) {
            audioId = Integer.parseInt(playerState.getAudioTrack().getId());
        }
        long videoId = -1;
        if (playerState.getVideoQuality() != null) {
            // The video id comes from the selected quality's stored Cast track id, not from the
            // VideoTrack.
            videoId = playerState.getVideoQuality().getOriginalTrackIndex();
        }

        long textId = -1;
        if (playerState.getSubtitleTrack() != null) {
            textId = Integer.parseInt(playerState.getSubtitleTrack().getId());
        }
        return new long[]{videoId, audioId, textId};
    }

    /**
     * Set the active tracks for the current media on receiver.
     * @param manager Cast session manager instance
     * @param activeTrackIds Tracks to set as "active"
     */
    private static void setTracks(@NonNull final SessionManager manager, long[] activeTrackIds) {
        final RemoteMediaClient remoteMediaClient = manager.getCurrentCastSession().getRemoteMediaClient();
        if (remoteMediaClient != null) {
            final List<Long> ids = new ArrayList<>();
            for (long id : activeTrackIds) {
                // Negative slots mean none, so the array sent holds zero to three ids; an empty
                // array is still sent.
                if (id >= 0) {
                    ids.add(id);
                }
            }
            // Copied into a primitive array because setActiveMediaTracks takes long[].
            final long[] trackIds = new long[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                trackIds[i] = ids.get(i);
            }
            remoteMediaClient.setActiveMediaTracks(trackIds);
        } else {
            Log.e(TAG, "Cannot set tracks, RemoteMediaClient is null");
        }
    }


    /**
     * A hlper class to build the JSON for the CAF receiver app CustomData object.
     * You use it by creating a Builder with null parent. Then you add obvious fields by calling put(key, value) and add
     * children via add(key)
     */
    private static class JSonObjectBuilder {
        /**
         * Holds this level's JSON. add places this same object into the parent, so later puts on a
         * child are visible from the root.
         */
        JSONObject root;
        /**
         * Set only for children; get() returns it, and it is null at the root.
         */
        private final JSonObjectBuilder parent;

        public JSonObjectBuilder() {
            this.root = new JSONObject();
            this.parent = null;


        }

        public JSonObjectBuilder(JSonObjectBuilder parent) {
            this.root = new JSONObject();
            this.parent = parent;


        }

        /**
         * Null keys or values are skipped without error, so optional fields can be passed
         * unchecked. JSON errors are logged and the chain continues.
         */
        JSonObjectBuilder put(String key, String value) {
            if (key != null && value != null) {
                try {
                    root.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to add json value " + key + ": " + value);
                }
            }
            return this;

        }

        /**
         * Unlike the other put overloads, this one lets JSONException reach the caller.
         */
        JSonObjectBuilder put(String key, long value) throws JSONException {
            if (key != null) {
                root.put(key, value);
            }
            return this;

        }

        JSonObjectBuilder put(String key, boolean value) {
            if (key != null) {
                try {
                    root.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to add json value " + key + ": " + value);
                }
            }
            return this;

        }

        /**
         * The child is inserted before it has any content. Since the parent holds the child's
         * JSONObject itself, puts on the returned builder still appear in the tree. Returning the
         * child lets calls chain downward, as in add("a").add("b").
         */
        JSonObjectBuilder add(String key) {
            JSonObjectBuilder builder = new JSonObjectBuilder(this);
            try {
                root.put(key, builder.build());
            } catch (JSONException e) {
                Log.e(TAG, "Unable to add JSON child " + key);
            }
            return builder;

        }

        /**
         * Moves back up one level; returns null at the root.
         */
        JSonObjectBuilder get() {
            return parent;
        }

        /**
         * Returns the live object, not a copy, so later puts change an object that was already
         * returned.
         */
        JSONObject build() {
            return root;
        }
    }


}
