/*
 * Chooses which audio, video, text and metadata tracks the ExoPlayer renderers play, and builds a
 * PlayerModel listing every usable track. selectTracks first binds each track group to the
 * renderer that reports the best support for it. It then filters each group's formats by the
 * preselection lists, the HD option, codec support and viewport size, and makes one selection per
 * renderer from overrides, preferred languages, default flags and a video score. Most setters
 * store a setting in a field and call invalidate() so that the player asks for a new selection.
 * The ModelSelection travels as the result's info object; when the player activates it,
 * onSelectionActivated fills in subtitle URLs, DASH thumbnails and descriptors from the
 * ManifestProvider and notifies the EventListener.
 */
package com.branovex.android.player;

import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Descriptor;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Custom {@link TrackSelector} which allows for special representations and track preselection.
 */
public class ExtendedTrackSelector extends TrackSelector {

    private static final String TAG = "ExtendedTrackSelector";
    /**
     * Divisor of the pixel part of getRenditionScore, so a 3840x2160 format scores 1.0 there and a
     * 1920x1080 format scores 2073600 / 8294400 = 0.25.
     */
    private static final int MAX_PIXEL_COUNT = 3840 * 2160;
    /**
     * Track indices allowed in every video group. Null allows all of them; otherwise
     * isIndexBlacklisted drops each index that is not listed and sets filter bit 2. For example,
     * {0, 2} removes track 1 of each video group.
     */
    @Nullable
    private Set<Integer> preselectedVideoQualityIndices;
    /**
     * Audio preselection keyed by track group index, each value holding the allowed track indices
     * of that group. A non-null map removes every group that is missing from it before any track
     * is checked.
     */
    @Nullable
    private Map<Integer, Set<Integer>> preselectedAudioTracks;
    /**
     * Same shape for text groups, but getSupportedTextGroup still lets a group missing from this
     * map through for tracks whose sideloaded URL appears in preselectedSideloadedTracksUrls.
     */
    @Nullable
    private Map<Integer, Set<Integer>> preselectedSubtitleTracks;
    /**
     * Compared against the url of each text format's TextTrackMetadata entry. Null turns this path
     * off completely.
     */
    @Nullable
    private Set<String> preselectedSideloadedTracksUrls;
    /**
     * Positions in the renderer array that findBestRendererCapabilities skips, so no track group
     * is ever bound to them.
     */
    @Nullable
    private Set<Integer> disabledRendererIndices;
    /**
     * Matched against each audio format's language, first against the normalized code and then,
     * lowercased, against the raw code. A match ranks above the default-flagged track but below
     * both overrides.
     */
    @Nullable
    private String preferredAudioLanguage;
    /**
     * Text counterpart of preferredAudioLanguage, matched the same way in addTextGroupsAndSelect.
     */
    @Nullable
    private String preferredTextLanguage;
    /**
     * When false, removeByHdOption drops video formats that are at least 1280 wide or at least 720
     * high.
     */
    private boolean isHdPlaybackEnabled = true;
    /**
     * Viewport bounds used to derive maxVideoPixelsToRetain. If either bound is zero or negative,
     * that limit becomes 0 and every video format with a known pixel count is removed later.
     */
    private int maxViewportWidth = Integer.MAX_VALUE;
    private int maxViewportHeight = Integer.MAX_VALUE;
    /**
     * Explicit video track. When non-null it is selected no matter how the current groups score,
     * and its own group index and qualities are used to build the selection.
     */
    @Nullable
    private VideoTrack videoTrackOverride;
    /**
     * Audio track chosen by object. Setting it clears audioTrackIndexOverride, and setting that
     * one clears this, so at most one of the two is set at a time.
     */
    @Nullable
    private AudioTrack audioTrackOverride;
    @Nullable
    private SubtitleTrack subtitleTrackOverride;
    /**
     * Group and track index to select for audio. It is matched against the tracks built in
     * addAudioGroupsAndSelect; if no track matches, no audio selection is made.
     */
    @Nullable
    private TrackIndexOverride audioTrackIndexOverride;
    /**
     * Subtitle counterpart of audioTrackIndexOverride, matched in addTextGroupsAndSelect; a miss
     * leaves the text renderer without a selection.
     */
    @Nullable
    private TrackIndexOverride subtitleTrackIndexOverride;
    /**
     * Any value other than -2 makes addVideoGroupsAndSelect pick only the group with this index. A
     * negative or non-matching index therefore yields no video selection.
     */
    private int initialVideoTrackGroupIndex = -2; // -2 means no initial group index was set
    /**
     * Written by the video override setter and the initial index setter. When true, no video
     * TrackSelection is created and the renderer stays disabled, but video tracks are still added
     * to the model.
     */
    private boolean disableVideo;
    private boolean disableAudio;
    private boolean disableSubtitle;
    /**
     * When 1, removeByCodecSupport keeps only formats reported as FORMAT_HANDLED. Any other value
     * also keeps formats whose support level is FORMAT_EXCEEDS_CAPABILITIES.
     */
    private int videoCodecFilter = PlayerSDK.VIDEO_CODEC_FILTER;

    /**
     * Source of the current manifest and period. After activation it is used to fill subtitle
     * URLs, thumbnail tracks and DASH descriptors; when it is null all three are skipped.
     */
    @Nullable
    private ManifestProvider manifestProvider;
    @Nullable
    private EventListener eventListener;

    /**
     * Requested at construction. selectTracks can turn tunneling on only when this is true and its
     * further conditions hold.
     */
    private final boolean tunnelingEnabled;

    /**
     * Fixed to true by the constructor and passed to getMaxVideoSizeInViewport, which may then fit
     * the video to the viewport in either orientation.
     */
    private final boolean orientationMayChange;

    /**
     * Builds the video TrackSelection from the track indices of all qualities of the selected
     * video track.
     */
    @NonNull
    private VideoTrackSelection.Factory videoTrackSelectionFactory;

    /**
     * Model from an earlier playback, set through setOldModel. Its current video quality is
     * carried over into the new model once by addVideoGroupsAndSelect, and the field is then
     * cleared.
     */
    @Nullable
    private PlayerModel oldModel;

    /**
     * Creates a new track selector instance.
     *
     * @param videoTrackSelectionFactory The {@link VideoTrackSelection.Factory} instance.
     * @param manifestProvider           The {@link ManifestProvider} instance.
     * @param eventListener              The {@link EventListener} instance.
     * @param tunnelingEnabled           Toggles the tunneling feature to be enabled.
     */
    public ExtendedTrackSelector(
            @NonNull VideoTrackSelection.Factory videoTrackSelectionFactory,
            @Nullable ManifestProvider manifestProvider,
            @Nullable EventListener eventListener,
            boolean tunnelingEnabled) {
        this.orientationMayChange = true;
        this.videoTrackSelectionFactory = videoTrackSelectionFactory;
        this.manifestProvider = manifestProvider;
        this.eventListener = eventListener;
        this.tunnelingEnabled = tunnelingEnabled;
    }

    public ExtendedTrackSelector() {
        // Default setup with no manifest provider and no listener, so subtitle URLs, DASH metadata
        // and all events are skipped, and tunneling stays off.
        this(new VideoTrackSelection.Factory(), null, null, false);
    }

    /**
     * Unlike most setters below, this and the next three do not call invalidate(); the new value
     * is read only when the player next calls selectTracks.
     */
    public void setPreselectedVideoQualities(@Nullable int[] videoQualities) {
        preselectedVideoQualityIndices = createSet(videoQualities);
    }

    /**
     * createMap groups the overrides by track group index; see preselectedAudioTracks for how the
     * map filters.
     */
    public void setPreselectedAudio(@Nullable List<TrackIndexOverride> audioTracks) {
        preselectedAudioTracks = createMap(audioTracks);
    }

    public void setPreselectedSubtitle(@Nullable List<TrackIndexOverride> textTracks) {
        preselectedSubtitleTracks = createMap(textTracks);
    }

    /**
     * Only the URLs are kept. A null list clears the filter. An empty list gives an empty set,
     * which lets a group that is missing from the subtitle map past the early return but then
     * removes every one of its tracks.
     */
    public void setPreselectedSideloadedTracks(@Nullable List<SubtitleTrack> subtitleTracks) {
        if (subtitleTracks != null) {
            List<String> urls = new ArrayList<>();
            for (SubtitleTrack st : subtitleTracks) {
                urls.add(st.getUrl());
            }
            preselectedSideloadedTracksUrls = createSet(urls);
        } else {
            preselectedSideloadedTracksUrls = null;
        }
    }

    /**
     * invalidate() makes the player call selectTracks again, so track groups are bound to
     * renderers again with the new exclusions.
     */
    public void setDisabledRendererIndices(@Nullable List<Integer> disabledRendererIndices) {
        this.disabledRendererIndices = createSet(disabledRendererIndices);
        invalidate();
    }

    public void setPreferredAudioLanguage(@Nullable String language) {
        this.preferredAudioLanguage = language;
        invalidate();
    }

    public void setPreferredSubtitleLanguage(@Nullable String language) {
        this.preferredTextLanguage = language;
        invalidate();
    }

    public void setVideoHdEnabled(boolean enabled) {
        this.isHdPlaybackEnabled = enabled;
        invalidate();
    }

    public void setVideoMaxResolution(int maxViewportWidth, int maxViewportHeight) {
        this.maxViewportWidth = maxViewportWidth;
        this.maxViewportHeight = maxViewportHeight;
        invalidate();
    }

    public void setVideoCodecFilter(int videoCodecFilter) {
        this.videoCodecFilter = videoCodecFilter;
        invalidate();
    }

    /**
     * A null override also sets disableVideo, so clearing the override turns video selection off
     * instead of going back to the automatic choice. setInitialVideoTrackGroupIndex writes the
     * same flag, so the later of the two calls decides.
     */
    public void setVideoTrackOverride(@Nullable VideoTrack videoTrackOverride) {
        this.videoTrackOverride = videoTrackOverride;
        this.disableVideo = this.videoTrackOverride == null;
        invalidate();
    }

    /**
     * C.INDEX_UNSET disables video. Any other value enables it again and, unless it is -2, ties
     * the selection to the group with that index.
     */
    public void setInitialVideoTrackGroupIndex(int index) {
        this.initialVideoTrackGroupIndex = index;
        this.disableVideo = index == C.INDEX_UNSET;
        invalidate();
    }

    /**
     * Forces a new selectTracks pass without changing any setting.
     */
    void refresh() {
        invalidate();
    }

    /**
     * Clears the index override so that the two audio overrides never coexist. Passing null turns
     * audio selection off.
     */
    public void setAudioTrackOverride(@Nullable AudioTrack audioTrackOverride) {
        this.audioTrackOverride = audioTrackOverride;
        this.audioTrackIndexOverride = null;
        this.disableAudio = audioTrackOverride == null;
        invalidate();
    }

    /**
     * Mirror of setAudioTrackOverride: clears the object override, and null turns audio selection
     * off.
     */
    public void setAudioTrackIndexOverride(@Nullable TrackIndexOverride audioTrackIndexOverride) {
        this.audioTrackIndexOverride = audioTrackIndexOverride;
        this.audioTrackOverride = null;
        this.disableAudio = audioTrackIndexOverride == null;
        invalidate();
    }

    /**
     * Same exclusive pairing as the audio setters: setting one subtitle override clears the other,
     * and null turns subtitle selection off.
     */
    public void setSubtitleTrackOverride(@Nullable SubtitleTrack subtitleTrackOverride) {
        this.subtitleTrackOverride = subtitleTrackOverride;
        this.subtitleTrackIndexOverride = null;
        this.disableSubtitle = subtitleTrackOverride == null;
        invalidate();
    }

    public void setSubtitleTrackIndexOverride(@Nullable TrackIndexOverride subtitleTrackIndexOverride) {
        this.subtitleTrackIndexOverride = subtitleTrackIndexOverride;
        this.subtitleTrackOverride = null;
        this.disableSubtitle = subtitleTrackIndexOverride == null;
        invalidate();
    }

    @Nullable
    public String getPreferredAudioLanguage() {
        return this.preferredAudioLanguage;
    }

    @Nullable
    public String getPreferredSubtitleLanguage() {
        return this.preferredTextLanguage;
    }

    /**
     * Internal methods
     */

    /**
     * Finds the renderer with the best format support for the given track group,
     * skipping disabled renderers.
     */
    @Nullable
    private RendererCapabilities findBestRendererCapabilities(
            @NonNull RendererCapabilities[] rendererCapabilities,
            @NonNull TrackGroup trackGroup) {
        // A renderer is chosen only when its support is above 0, so a renderer reporting the
        // lowest level never receives a group. The comparison is strict, so on a tie the earlier
        // renderer in the array keeps the group.
        RendererCapabilities bestRendererCapability = null;
        int bestSupport = 0;
        for (int i = 0; i < rendererCapabilities.length; i++) {
            // Check if renderer has been explicitly disabled
            if (disabledRendererIndices != null
                    && disabledRendererIndices.contains(i)) {
                continue;
            }
            RendererCapabilities rendererCapability = rendererCapabilities[i];
            try {
                // Only the group's first format decides for the whole group. The mask keeps just
                // the format support level and drops the other capability bits.
                int support = rendererCapability
                        .supportsFormat(trackGroup.getFormat(0)) & RendererCapabilities.FORMAT_SUPPORT_MASK;
                if (support > bestSupport) {
                    bestSupport = support;
                    bestRendererCapability = rendererCapability;
                    // If we've got an exact match, use it.
                    if (bestSupport == RendererCapabilities.FORMAT_HANDLED) {
                        break;
                    }
                }
            } catch (ExoPlaybackException e) {
                // A renderer that throws is skipped, and the loop goes on to the next one.
                Log.e(TAG, "Cannot determine format support: " + e.getMessage());
            }
        }
        return bestRendererCapability;
    }

    /**
     *
     * Filters a track group for the specified renderer.
     *
     * @param rendererCapabilities {@link RendererCapabilities} of the renderer.
     * @param trackGroup           The {@link TrackGroup} from which a track should be selected.
     * @param trackGroupIndex      The index of the track group (for the group index parameter that needs to be set when later creating a TrackSelection)
     * @return A {@link FormatGroup} for the renderer, or null if the renderer type is not supported.
     */
    @Nullable
    private FormatGroup getSupportedFormatGroup(
            @NonNull RendererCapabilities rendererCapabilities,
            @NonNull TrackGroup trackGroup,
            int trackGroupIndex) {
        // The choice depends on the bound renderer's track type, not on the formats' MIME types.
        // Unknown types return null, so bindSupportedGroupsToRenderers drops the group.
        switch (rendererCapabilities.getTrackType()) {
            case C.TRACK_TYPE_AUDIO:
                return getSupportedAudioGroup(rendererCapabilities, trackGroup, trackGroupIndex);
            case C.TRACK_TYPE_VIDEO:
                return getSupportedVideoGroup(rendererCapabilities, trackGroup, trackGroupIndex);
            case C.TRACK_TYPE_TEXT:
                return getSupportedTextGroup(rendererCapabilities, trackGroup, trackGroupIndex);
            case C.TRACK_TYPE_METADATA:
                // addMetadataGroupsAndSelect takes only the group's first track.
                return new FormatGroup(Collections.singletonList(new FormatWrapper(trackGroup.getFormat(0), 0, 0, 1.0f)), trackGroupIndex, 0, 1.0f);
            default:
                Log.w(TAG, "Not supported render type: " + rendererCapabilities.getTrackType() +
                        ", track group index: " + trackGroupIndex +
                        ", track type: " + trackGroup.getFormat(0).sampleMimeType);
                return null;
        }
    }

    private boolean removeByHdOption(@NonNull Format format) {
        // Formats with no known size are kept, with a warning, so neither this check nor the
        // resolution limit can remove them. With HD off, a 1280x540 format is removed because its
        // width reaches 1280, although its height is below 720.
        if (format.width <= 0 || format.height <= 0) {
            Log.w(TAG, "Format resolution is unset, resolution filtering will not work, format = " + format.toString());
        } else {
            if (!isHdPlaybackEnabled && (format.width >= 1280 || format.height >= 720)) {
                return true;
            }
        }
        return false;
    }

    private Pair<Boolean, Boolean> removeByCodecSupport(@NonNull String type,
                                                        @NonNull Format format,
                                                        @NonNull RendererCapabilities rendererCapabilities) {
        // Returns a pair: whether to remove the format, and a hardware flag that getRenditionScore
        // uses. The first compares the masked support level with the threshold that
        // videoCodecFilter picks. The second tests one bit of the raw support value. Audio and
        // text formats go through the same check.
        boolean remove;
        boolean hardwareAccelerated;
        try {
            final int formatSupport = rendererCapabilities.supportsFormat(format);
            if (videoCodecFilter == 1) {
                remove = (formatSupport & RendererCapabilities.FORMAT_SUPPORT_MASK) < RendererCapabilities.FORMAT_HANDLED;
            } else {
                remove = (formatSupport & RendererCapabilities.FORMAT_SUPPORT_MASK) < RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES;
            }
            hardwareAccelerated = (formatSupport & 0x8000) == 0x8000;
        } catch (ExoPlaybackException e) {
            // If support cannot be determined, the format is removed; the hardware flag set here
            // is then never read.
            remove = true;
            hardwareAccelerated = true;
            Log.w(TAG, getRemovalMessage(type, format, "Error: " + e.getMessage()));
        }
        return new Pair<>(remove, hardwareAccelerated);
    }

    private boolean removeByMaxResolution(@NonNull Format format,
                                          int maxPixelsPermitted) {
        int pixels = format.getPixelCount();
        // A format whose pixel count is NO_VALUE is never removed. A 3840x2160 format (8294400
        // pixels) is removed under a limit of 2073600.
        if (pixels != Format.NO_VALUE && pixels > maxPixelsPermitted) {
            return true;
        }
        return false;
    }

    /**
     * @param rendererCapabilities {@link RendererCapabilities} of the corresponding renderer
     * @param trackGroup           {@link TrackGroup} to be checked for renderer support
     * @param trackGroupIndex      The index of the {@link TrackGroup} for which the support should be checked
     * @return {@link FormatGroup} of the video tracks of the track group,
     * containing all video tracks that are supported according to the configuration.
     */
    @NonNull
    private FormatGroup getSupportedVideoGroup(
            @NonNull RendererCapabilities rendererCapabilities,
            @NonNull TrackGroup trackGroup,
            int trackGroupIndex) {
        // Checks run in order: blacklist, HD option, codec. The first one that fails sets its bit
        // in filterReasons and skips the rest, so each removed format adds exactly one bit.
        List<FormatWrapper> formatWrapperList = new ArrayList<>();
        // for pre selection
        float weightSum = 0.0f;
        int typeSet = 0;
        // Ends up as the smallest pixel count among formats that nearly fill the viewport. Formats
        // above it are removed later in addVideoGroupsAndSelect.
        int maxVideoPixelsToRetain = Integer.MAX_VALUE;

        int filterReasons = 0;
        for (int i = 0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);
            if (isIndexBlacklisted(preselectedVideoQualityIndices, i)) {
                Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), format, "Track blacklisted"));
                filterReasons |= 2;
                continue;
            }
            if (removeByHdOption(format)) {
                Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), format, "HD-Representation not permitted"));
                filterReasons |= 4;
                continue;
            }
            // check codec support
            Pair<Boolean, Boolean> result = removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_VIDEO), format, rendererCapabilities);
            if (result.first) {
                Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), format, "No codec support"));
                filterReasons |= 0x10;
                continue;
            }
            // estimate the max video pixels to retain for the viewport
            if (format.width > 0 && format.height > 0) {
                if (maxViewportWidth > 0 && maxViewportHeight > 0) {
                    Point screenSize = DefaultTrackSelector.getMaxVideoSizeInViewport(orientationMayChange,
                            maxViewportWidth, maxViewportHeight, format.width, format.height);
                    int videoPixels = format.width * format.height;
                    float factor = 0.98f;
                    // The 0.98 factor accepts sizes just under the viewport. Example: a 1920x1080
                    // viewport with formats 1280x720, 1920x1080 and 3840x2160. The 16:9 fit is
                    // 1920x1080, so the threshold is 1881x1058. 720p misses it, and both larger
                    // formats pass, so the smaller count, 2073600, is kept. The 3840x2160 format
                    // is then removed, while 720p stays. If no format reaches the threshold, the
                    // limit stays MAX_VALUE.
                    if (format.width >= (int) (screenSize.x * factor)
                            && format.height >= (int) (screenSize.y * factor)
                            && videoPixels < maxVideoPixelsToRetain) {
                        maxVideoPixelsToRetain = videoPixels;
                    }
                } else {
                    // With no usable viewport the limit drops to 0, so every format with a known
                    // pixel count is removed later, whatever other formats set.
                    maxVideoPixelsToRetain = 0;
                }
            }

            // The SDK's provider assigns a track type. It feeds both the format's score and the
            // group's type set.
            int trackType = PlayerSDK.TRACK_TYPE_PROVIDER.getTrackType(format);
            float score = getRenditionScore(format, trackType, result.second);
            formatWrapperList.add(new FormatWrapper(format, i, trackType, score));

            // getGroupType folds each kept format's type into typeSet. weightSum adds the scores
            // of formats kept here, including formats the resolution limit removes later, and
            // becomes the group score used to pick the best video group.
            typeSet = PlayerSDK.TRACK_TYPE_PROVIDER.getGroupType(typeSet, trackType);
            weightSum += score;
        }
        FormatGroup formatGroup = new FormatGroup(formatWrapperList, trackGroupIndex, typeSet, weightSum);
        formatGroup.maxVideoPixelsToRetain = maxVideoPixelsToRetain;
        formatGroup.filterReason = filterReasons;
        return formatGroup;
    }

    /**
     * @param rendererCapabilities {@link RendererCapabilities} of the corresponding renderer
     * @param trackGroup           {@link TrackGroup} to be checked for renderer support
     * @param trackGroupIndex      The index of the {@link TrackGroup} for which the support should be checked
     * @return {@link FormatGroup} of the audio tracks of the track group,
     * containing all audio tracks that are supported according to the configuration.
     */
    @NonNull
    private FormatGroup getSupportedAudioGroup(@NonNull RendererCapabilities rendererCapabilities,
                                               @NonNull TrackGroup trackGroup, int trackGroupIndex) {
        // When a preselection map exists without this group index, an empty group with bit 2 is
        // returned. bindSupportedGroupsToRenderers still stores it, so the renderer's list is not
        // empty and selectTracks can report unsupported content.
        List<FormatWrapper> formatWrapperList = new ArrayList<>();
        int filterReasons = 0;
        // early exit
        // check that track group is preselected (do not check the individual tracks
        // against the preselected group tracks)
        if (preselectedAudioTracks != null && !preselectedAudioTracks.containsKey(trackGroupIndex)) {
            Log.i(TAG, "Audio track group blacklisted with index: " + trackGroupIndex);
            filterReasons |= 2;

            FormatGroup formatGroup = new FormatGroup(formatWrapperList, trackGroupIndex, 0, 1.0f);
            formatGroup.filterReason = filterReasons;
            return formatGroup;
        }
        for (int i = 0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);
            // After the early return, a non-null map always contains this group, so its index set
            // filters each track below.
            Set<Integer> preselectedIndices = null;
            if (preselectedAudioTracks != null) {
                preselectedIndices = preselectedAudioTracks.get(trackGroupIndex);
            }
            // blacklisting
            if (preselectedIndices != null && !preselectedIndices.contains(i)) {
                Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_AUDIO), format, "Track blacklisted"));
                filterReasons |= 2;
                continue;
            }
            // check codec support
            Pair<Boolean, Boolean> result = removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_AUDIO), format, rendererCapabilities);
            if (result.first) {
                Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_AUDIO), format, "No codec support"));
                filterReasons |= 0x10;
                continue;
            }

            // Audio wrappers carry type 0 and score 1; only video groups use scores.
            formatWrapperList.add(new FormatWrapper(format, i, 0, 1.0f));
        }
        FormatGroup formatGroup = new FormatGroup(formatWrapperList, trackGroupIndex, 0, 1.0f);
        formatGroup.filterReason = filterReasons;
        return formatGroup;
    }

    /**
     * @param rendererCapabilities {@link RendererCapabilities} of the corresponding renderer
     * @param trackGroup           {@link TrackGroup} to be checked for renderer support
     * @param trackGroupIndex      The index of the {@link TrackGroup} for which the support should be checked
     * @return {@link FormatGroup} of the text tracks of the track group,
     * containing all text tracks that are supported according to the configuration.
     */
    @NonNull
    private FormatGroup getSupportedTextGroup(@NonNull RendererCapabilities rendererCapabilities,
                                              @NonNull TrackGroup trackGroup, int trackGroupIndex) {
        List<FormatWrapper> formatWrapperList = new ArrayList<>();
        int filterReasons = 0;
        // early exit
        // check that track group is preselected (do not check the individual tracks
        // against the preselected group tracks)
        boolean configured = false;
        // configured is true when no subtitle map exists or when the map lists this group. The
        // early return below happens only when the group is not configured and no sideloaded URLs
        // are set.
        if (preselectedSubtitleTracks != null && !preselectedSubtitleTracks.containsKey(trackGroupIndex)) {
            configured = false;
        } else {
            configured = true;
        }

        if (!configured && preselectedSideloadedTracksUrls == null) {
            Log.i(TAG, "Subtitle track group blacklisted with index: " + trackGroupIndex);
            filterReasons |= 2;
            FormatGroup formatGroup = new FormatGroup(formatWrapperList, trackGroupIndex, 0, 1.0f);
            formatGroup.filterReason = filterReasons;
            return formatGroup;
        }
        for (int i = 0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);
            boolean innerConfigured = false;
            // A track counts as innerConfigured when one of its TextTrackMetadata entries carries
            // a URL from the sideloaded set. The loop stops at the first match.
            if (preselectedSideloadedTracksUrls != null && format.metadata != null) {
                for (int j = 0; j < format.metadata.length(); j++) {
                    Metadata.Entry entry = format.metadata.get(j);
                    if (entry instanceof TextTrackMetadata) {
                        TextTrackMetadata metadata = (TextTrackMetadata) entry;
                        if (preselectedSideloadedTracksUrls.contains(metadata.url)) {
                            innerConfigured = true;
                            break;
                        }
                    }
                }
            }
            Set<Integer> preselectedIndices = null;
            if (preselectedSubtitleTracks != null) {
                preselectedIndices = preselectedSubtitleTracks.get(trackGroupIndex);
            }

            // && binds tighter than ||. A track is dropped when neither its group nor its URL is
            // configured, or when its group has an index set that omits it. Example: with the map
            // {2: {0}}, track 1 of group 2 is removed even if its URL is in the sideloaded set.
            if (!innerConfigured && !configured || preselectedIndices != null && !preselectedIndices.contains(i)) {
                Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_TEXT), format, "Track blacklisted"));
                filterReasons |= 2;
                continue;
            }
            // check codec support
            Pair<Boolean, Boolean> result = removeByCodecSupport(getRendererTypeString(C.TRACK_TYPE_TEXT), format, rendererCapabilities);
            if (result.first) {
                Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_TEXT), format, "No codec support"));
                filterReasons |= 0x10;
                continue;
            }
            formatWrapperList.add(new FormatWrapper(format, i, 0, 1.0f));
        }
        FormatGroup formatGroup = new FormatGroup(formatWrapperList, trackGroupIndex, 0, 1.0f);
        formatGroup.filterReason = filterReasons;
        return formatGroup;
    }

    /**
     * Binds each non-empty track group to the renderer that supports it best, after the
     * representations were filtered into a FormatGroup.
     *
     * @param rendererCapabilities RendererCapabilities on which the TrackGroups should be bound
     * @param trackGroups          TrackGroupArray from the manifest
     * @return The bound tracks for the renderers, may be removed if no matching track could be found.
     */
    @NonNull
    private Map<RendererCapabilities, List<FormatGroup>> bindSupportedGroupsToRenderers(
            @NonNull RendererCapabilities[] rendererCapabilities,
            @NonNull TrackGroupArray trackGroups) {
        // Keyed by the RendererCapabilities instance. Each renderer's list keeps track group
        // order, and the selection methods use that order to decide first matches.
        Map<RendererCapabilities, List<FormatGroup>> formatGroupListMap = new HashMap<>();
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);
            // Empty TrackGroups can be ignored
            if (trackGroup.length == 0) {
                Log.w(TAG, "Empty track group with index: " + i);
                continue;
            }
            // Get the best RendererCapabilities that suits the given TrackGroup
            RendererCapabilities capabilities = findBestRendererCapabilities(
                    rendererCapabilities, trackGroup);

            // If capability null, then no matching renderer for the TrackGroup can be found.
            if (capabilities == null) {
                // The listener gets the media type derived from the first format's MIME type,
                // since no renderer type is known here.
                String type = trackGroup.getFormat(0).sampleMimeType;
                Log.w(TAG, "Unsupported track group with index: " + i + ", type: " + type);
                if (eventListener != null) {
                    eventListener.onNoRendererFound(getMediaType(MimeTypes.getTrackType(type)));
                }
                continue;
            }
            // pre select tracks by removing non-supported tracks
            FormatGroup formatGroup = getSupportedFormatGroup(capabilities, trackGroup, i);
            // Null comes only from renderer types that getSupportedFormatGroup does not handle.
            // Groups whose formats were all filtered out are still stored.
            if (formatGroup != null) {
                if (!formatGroupListMap.containsKey(capabilities)) {
                    formatGroupListMap.put(capabilities, new ArrayList<FormatGroup>());
                }
                formatGroupListMap.get(capabilities).add(formatGroup);
            }
        }
        return formatGroupListMap;
    }

    /**
     * Selects the corresponding video track for the given renderer capabilities.
     *
     * @param modelSelection Contains the video representations.
     * @param formatGroupList List of preselected formats beforehand.
     * @param groups The {@link TrackGroupArray} on which support is checked.
     */
    @NonNull
    private Pair<TrackSelection, Integer> addVideoGroupsAndSelect(@NonNull ModelSelection modelSelection,
                                                                  @NonNull List<FormatGroup> formatGroupList,
                                                                  @NonNull TrackGroupArray groups) {
        // select track
        VideoTrack bestVideoTrack = null;
        // bestWeightSum starts at 0 and the comparison is strict. The first group with the highest
        // positive score wins, and a group scoring 0 is never picked automatically.
        float bestWeightSum = 0;
        TrackSelection selection = null;
        // remote configuration
        VideoTrack desiredTrack = null;
        // Collects the bits of every group, plus bit 8 for formats removed by the resolution
        // limit. It is returned so that selectTracks can report why no video track is left.
        int filterReason = 0;
        for (FormatGroup formatGroup : formatGroupList) {
            // always create a video track object (as descriptor and to map the track group),
            // even when no qualities are available
            VideoTrack videoTrack = new VideoTrack();
            // The group index is set before any quality is added, so the track can be matched
            // against initialVideoTrackGroupIndex.
            videoTrack.setOriginalGroupIndex(formatGroup.trackGroupIndex);
            // configure quality
            for (FormatWrapper wrapper : formatGroup.formatWrapperList) {
                // remove by maximally permitted pixels
                if (removeByMaxResolution(wrapper.format, formatGroup.maxVideoPixelsToRetain)) {
                    filterReason |= 8;
                    Log.i(TAG, getRemovalMessage(getRendererTypeString(C.TRACK_TYPE_VIDEO), wrapper.format, "Larger than screen size." +
                                    " Video pixels > Max pixels: %d > %d. Max viewport size W x H: %d x %d",
                            wrapper.format.getPixelCount(), formatGroup.maxVideoPixelsToRetain, maxViewportWidth, maxViewportHeight));
                    continue;
                }
                // Each remaining format becomes a quality that records its group and track index;
                // the selection below is built from these indices.
                VideoTrackQuality videoQuality = new VideoTrackQuality(wrapper.format);
                videoQuality.setOriginalGroupIndex(formatGroup.trackGroupIndex);
                videoQuality.setOriginalTrackIndex(wrapper.trackIndex);
                videoTrack.addQuality(videoQuality);
            }
            // only add a track if it contains at least one quality
            if (videoTrack.getQualities().size() > 0) {
                // A group whose qualities were all removed stays out of the model and cannot be
                // chosen, but its filter bits still count.
                modelSelection.playerModel.addVideoTrack(videoTrack);
                if (bestWeightSum < formatGroup.score) {
                    bestWeightSum = formatGroup.score;
                    bestVideoTrack = videoTrack;
                }

                // set initial track if provided
                if (initialVideoTrackGroupIndex >= 0) {
                    if (videoTrack.getOriginalGroupIndex() == initialVideoTrackGroupIndex) {
                        desiredTrack = videoTrack;
                    }
                }
            }
            // collect general filter reasons
            filterReason |= formatGroup.filterReason;
        }

        // Precedence: the override, then the initial group (null when no group matched), then the
        // best-scoring group.
        if (!disableVideo) { // check if we need to disable video
            if (videoTrackOverride != null) {  // check if user set a track
                modelSelection.selectedVideoTrack = videoTrackOverride;
            } else if (initialVideoTrackGroupIndex != -2) {
                modelSelection.selectedVideoTrack = desiredTrack;
            } else {
                modelSelection.selectedVideoTrack = bestVideoTrack;
            }

            if (modelSelection.selectedVideoTrack != null && modelSelection.selectedVideoTrack.getQualities().size() > 0) {
                List<VideoTrackQuality> qualities = modelSelection.selectedVideoTrack.getQualities();
                int[] indices = new int[qualities.size()];
                for (int i = 0; i < qualities.size(); i++) {
                    // The indices keep quality order, and the factory's selection covers all of
                    // them.
                    indices[i] = qualities.get(i).getOriginalTrackIndex();
                    // if a model exists set active selected quality
                    if (oldModel != null) {
                        if (qualities.get(i).equals(oldModel.getCurrentVideoQuality())) {
                            modelSelection.playerModel.setVideoTrackQuality(oldModel.getCurrentVideoQuality());
                        }
                    }
                }
                // The selected track's own group index is looked up in the current groups, and
                // this also applies to an override track.
                selection = videoTrackSelectionFactory.createTrackSelection(groups.get(modelSelection.selectedVideoTrack.getOriginalGroupIndex()), indices);
            }
        }
        // Cleared even when nothing matched, so the earlier quality is applied at most on the
        // first video selection after setOldModel.
        oldModel = null;
        return new Pair<TrackSelection, Integer>(selection, filterReason);
    }

    /**
     * Selects the corresponding audio track for the given renderer capabilities.
     *
     * @param modelSelection Contains the audio representations.
     * @param formatGroupList List of preselected formats beforehand.
     * @param groups The {@link TrackGroupArray} on which support is checked.
     */
    @NonNull
    private Pair<TrackSelection, Integer> addAudioGroupsAndSelect(@NonNull ModelSelection modelSelection,
                                                                  @NonNull List<FormatGroup> formatGroupList,
                                                                  @NonNull TrackGroupArray groups) {
        // configure quality
        TrackSelection selection = null;
        // preselectedLanguage and defaultDisposition each hold the first match in group and track
        // order; later matches are ignored.
        AudioTrack preselectedLanguage = null;
        AudioTrack defaultDisposition = null;
        // remote configuration
        AudioTrack desiredTrack = null;

        int filterReason = 0;
        for (FormatGroup group : formatGroupList) {
            for (FormatWrapper wrapper : group.formatWrapperList) {
                // Each kept format becomes its own AudioTrack in the model, across all groups
                // bound to this renderer. INDEX_UNSET is passed as the AudioTrack's first
                // argument.
                AudioTrack audioTrack = new AudioTrack(C.INDEX_UNSET, wrapper.format);
                audioTrack.setOriginalGroupIndex(group.trackGroupIndex);
                audioTrack.setOriginalTrackIndex(wrapper.trackIndex);
                // audio track can only be enabled by index
                if (audioTrackIndexOverride != null) {
                    if (audioTrackIndexOverride.trackGroupIndex == audioTrack.getOriginalGroupIndex()
                            && audioTrackIndexOverride.trackIndex == audioTrack.getOriginalTrackIndex()) {
                        desiredTrack = audioTrack;
                    }
                }

                boolean isDefault = (wrapper.format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;
                boolean isPreferredLanguage = false;
                // Two checks: the preference equals the normalized format language, or the
                // lowercased preference equals the raw language. For example, the preference "EN"
                // matches a format tagged "en" through the second check.
                if (preferredAudioLanguage != null) {
                    if (preferredAudioLanguage.equals(Util.normalizeLanguageCode(wrapper.format.language))) {
                        isPreferredLanguage = true;
                    }
                    if (!isPreferredLanguage) {
                        isPreferredLanguage = preferredAudioLanguage.toLowerCase().equals(wrapper.format.language);
                    }
                }

                if (defaultDisposition == null && isDefault) {
                    defaultDisposition = audioTrack;
                }

                // set preferred language if provided
                if (preselectedLanguage == null) {
                    if (isPreferredLanguage) {
                        preselectedLanguage = audioTrack;
                    }
                }

                modelSelection.playerModel.addAudioTrack(audioTrack);
            }
            filterReason |= group.filterReason;
        }

        // Precedence: the object override, then the index override (null when no track matched),
        // the preferred language, the default flag, and finally the first track in the model.
        if (!disableAudio) {
            // select only one renderer
            if (audioTrackOverride != null) {
                modelSelection.selectedAudioTrack = audioTrackOverride;
            } else if (audioTrackIndexOverride != null) {
                modelSelection.selectedAudioTrack = desiredTrack;
            } else if (preselectedLanguage != null) {
                modelSelection.selectedAudioTrack = preselectedLanguage;
            } else if (defaultDisposition != null) {
                modelSelection.selectedAudioTrack = defaultDisposition;
            } else if (modelSelection.playerModel.getAudioTracks().size() > 0) {
                modelSelection.selectedAudioTrack = modelSelection.playerModel.getAudioTracks().get(0);
            }

            if (modelSelection.selectedAudioTrack != null) {
                // The group and track come from the chosen track's original indices, so an
                // override object is resolved against the current groups. Exactly one track is
                // fixed, with a manual reason and no extra data.
                selection = new FixedTrackSelection(groups.get(modelSelection.selectedAudioTrack.getOriginalGroupIndex()),
                        modelSelection.selectedAudioTrack.getOriginalTrackIndex(),
                        C.SELECTION_REASON_MANUAL, null);
            }
        }

        return new Pair<TrackSelection, Integer>(selection, filterReason);
    }

    /**
     * Builds a SubtitleTrack for each kept text format, adds sideloaded details from its metadata,
     * and picks one track to select, using the same precedence as audio.
     */
    @NonNull
    private Pair<TrackSelection, Integer> addTextGroupsAndSelect(@NonNull ModelSelection modelSelection,
                                                                 @NonNull List<FormatGroup> formatGroupList,
                                                                 @NonNull TrackGroupArray groups) {
        // configure quality
        TrackSelection selection = null;
        SubtitleTrack preselectedLanguage = null;
        SubtitleTrack defaultDisposition = null;
        // remote configuration
        SubtitleTrack desiredTrack = null;
        int filterReason = 0;
        for (FormatGroup group : formatGroupList) {
            for (FormatWrapper wrapper : group.formatWrapperList) {
                SubtitleTrack subtitleTrack = new SubtitleTrack(wrapper.format);
                subtitleTrack.setOriginalGroupIndex(group.trackGroupIndex);
                subtitleTrack.setOriginalTrackIndex(wrapper.trackIndex);
                // set side loaded info
                Metadata metadata = wrapper.format.metadata;
                // Only the first TextTrackMetadata entry is used. Its url and name replace the
                // track's values only when they are non-null, and the track is marked sideloaded
                // so that onSelectionActivated keeps its URL.
                if (metadata != null) {
                    for (int i = 0; i < wrapper.format.metadata.length(); i++) {
                        Metadata.Entry entry = metadata.get(i);
                        if (entry instanceof TextTrackMetadata) {
                            TextTrackMetadata sideLoadedInfo = (TextTrackMetadata) entry;
                            if (sideLoadedInfo.url != null) {
                                subtitleTrack.setUrl(sideLoadedInfo.url);
                            }
                            if (sideLoadedInfo.name != null) {
                                subtitleTrack.setName(sideLoadedInfo.name);
                            }
                            subtitleTrack.setSideloaded(true);
                            break;
                        }
                    }
                }
                // subtitle track can only be enabled by index
                if (subtitleTrackIndexOverride != null) {
                    if (subtitleTrackIndexOverride.trackGroupIndex == subtitleTrack.getOriginalGroupIndex()
                            && subtitleTrackIndexOverride.trackIndex == subtitleTrack.getOriginalTrackIndex()) {
                        desiredTrack = subtitleTrack;
                    }
                }

                // set default if applicable
                boolean isDefault = (wrapper.format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;

                boolean isPreferredLanguage = false;
                if (preferredTextLanguage != null) {
                    if (preferredTextLanguage.equals(Util.normalizeLanguageCode(wrapper.format.language))) {
                        isPreferredLanguage = true;
                    }
                    if (!isPreferredLanguage) {
                        isPreferredLanguage = preferredTextLanguage.toLowerCase().equals(wrapper.format.language);
                    }
                }

                if (defaultDisposition == null && isDefault) {
                    defaultDisposition = subtitleTrack;
                }

                // set preferred language if provided
                if (preselectedLanguage == null) {
                    if (isPreferredLanguage) {
                        preselectedLanguage = subtitleTrack;
                    }
                }

                modelSelection.playerModel.addSubtitleTrack(subtitleTrack);
            }
            filterReason |= group.filterReason;
        }

        // Unless subtitles are disabled, a track is always selected when any exist. Without an
        // override, a language match or a default flag, the first subtitle track in the model is
        // chosen.
        if (!disableSubtitle) {
            if (subtitleTrackOverride != null) {
                modelSelection.selectedSubtitleTrack = subtitleTrackOverride;
            } else if (subtitleTrackIndexOverride != null) {
                modelSelection.selectedSubtitleTrack = desiredTrack;
            } else if (preselectedLanguage != null) {
                modelSelection.selectedSubtitleTrack = preselectedLanguage;
            } else if (defaultDisposition != null) {
                modelSelection.selectedSubtitleTrack = defaultDisposition;
            } else if (modelSelection.playerModel.getSubtitleTracks().size() > 0) {
                modelSelection.selectedSubtitleTrack = modelSelection.playerModel.getSubtitleTracks().get(0);
            }

            if (modelSelection.selectedSubtitleTrack != null) {
                selection = new FixedTrackSelection(groups.get(modelSelection.selectedSubtitleTrack.getOriginalGroupIndex()),
                        modelSelection.selectedSubtitleTrack.getOriginalTrackIndex(),
                        C.SELECTION_REASON_MANUAL, null);
            }
        }
        return new Pair<TrackSelection, Integer>(selection, filterReason);
    }

    /**
     * Selects only the first format of the first group bound to the metadata renderer and ignores
     * any further groups. getSupportedFormatGroup wraps only each metadata group's first format
     * anyway.
     */
    @NonNull
    private Pair<TrackSelection, Integer> addMetadataGroupsAndSelect(@NonNull ModelSelection modelSelection,
                                                                     @NonNull List<FormatGroup> formatGroupList,
                                                                     @NonNull TrackGroupArray groups) {
        TrackSelection trackSelection = null;
        int filterReason = 0;
        if (formatGroupList.size() > 0) {
            FormatGroup formatGroup = formatGroupList.get(0);
            if (formatGroup.formatWrapperList.size() > 0) {
                FormatWrapper formatWrapper = formatGroup.formatWrapperList.get(0);
                trackSelection = new FixedTrackSelection(groups.get(formatGroup.trackGroupIndex),
                        formatWrapper.trackIndex,
                        C.SELECTION_REASON_MANUAL, null);
            }
            // Filter bits come from the first group only.
            filterReason |= formatGroup.filterReason;
        }
        return new Pair<TrackSelection, Integer>(trackSelection, filterReason);
    }

    /**
     * Fills the ModelSelection with all its data
     * and preselects tracks for each renderer.
     *
     * @param rendererCapabilities Capabilities for each renderer.
     * @param trackGroups          From the manifest.
     * @return A {@link TrackSelectorResult} with references to each renderer, to
     * the tracks that each consumes, and to the configured renderers.
     */
    @NonNull
    @Override
    public TrackSelectorResult selectTracks(final RendererCapabilities[] rendererCapabilities, final TrackGroupArray trackGroups)
            throws ExoPlaybackException {

        // A fresh ModelSelection is made on each call, so the model is rebuilt from scratch and
        // returned as the result's info object.
        ModelSelection modelSelection = new ModelSelection();
        // initialize track selection for each renderer
        TrackSelection[] selections = new TrackSelection[rendererCapabilities.length];

        Map<RendererCapabilities, List<FormatGroup>> formatGroupListMap =
                bindSupportedGroupsToRenderers(rendererCapabilities, trackGroups);

        // TUNNELING Support
        boolean tunnelingActivated = tunnelingEnabled;
        // The flag starts from the constructor setting and is cleared by any audio or video
        // renderer whose selection lacks tunneling support. These two indices record the single
        // audio and video renderers that may tunnel.
        int audioRendererIndex = C.INDEX_UNSET;
        int videoRendererIndex = C.INDEX_UNSET;

        for (int i = 0; i < rendererCapabilities.length; i++) {
            RendererCapabilities capabilities = rendererCapabilities[i];
            Pair<TrackSelection, Integer> result = null;

            //check if none formatGroup for this capability was found
            //create the appropriate model object
            //add it to the ModelSelection instance
            //set the selected track
            //and return the track selector for pre selection

            List<FormatGroup> formatGroupList;
            // A renderer with no bound groups gets a null selection and stays disabled.
            if (!formatGroupListMap.containsKey(capabilities)) {
                Log.i(TAG, "No tracks found for renderer: " + getRendererTypeString(capabilities.getTrackType()));
            } else {
                formatGroupList = formatGroupListMap.get(capabilities);
                switch (capabilities.getTrackType()) {
                    case C.TRACK_TYPE_AUDIO:
                        result = addAudioGroupsAndSelect(modelSelection,
                                formatGroupList,
                                trackGroups);

                        // The selection reason is stored in the model for whoever reads it after
                        // activation.
                        if (result.first != null) {
                            modelSelection.audioSelectionReason = result.first.getSelectionReason();
                        }

                        // TUNNELING
                        if (tunnelingEnabled) {
                            // A null selection counts as no tunneling support, so disabling audio
                            // or video also turns tunneling off.
                            if (rendererSupportsTunneling(result.first, capabilities)) {
                                if (audioRendererIndex != C.INDEX_UNSET) {
                                    // Don't enable tunneling for more than one audio renderer.
                                    tunnelingActivated = false;
                                    // This break leaves the switch, so the unsupported-content
                                    // check below is not reached for this renderer.
                                    break;
                                } else {
                                    audioRendererIndex = i;
                                }
                            } else {
                                tunnelingActivated = false;
                            }
                        }

                        // Fires when groups were bound but every audio format was filtered out.
                        // The mask tells which filters removed them.
                        if (eventListener != null && modelSelection.playerModel.getAudioTracks().size() == 0 && formatGroupList.size() > 0) {
                            eventListener.onUnsupportedContent(getMediaType(C.TRACK_TYPE_AUDIO), result.second);
                        }
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        result = addVideoGroupsAndSelect(modelSelection,
                                formatGroupList,
                                trackGroups);
                        if (result.first != null) {
                            modelSelection.videoSelectionReason = result.first.getSelectionReason();
                        }

                        // TUNNELING
                        if (tunnelingEnabled) {
                            if (rendererSupportsTunneling(result.first, capabilities)) {
                                if (videoRendererIndex != C.INDEX_UNSET) {
                                    // Don't enable tunneling for more than one video renderer.
                                    tunnelingActivated = false;
                                    break;
                                } else {
                                    videoRendererIndex = i;
                                }
                            } else {
                                tunnelingActivated = false;
                            }
                        }

                        // For video, the count includes only tracks that kept at least one quality
                        // after the resolution limit.
                        if (eventListener != null && modelSelection.playerModel.getVideoTracks().size() == 0 && formatGroupList.size() > 0) {
                            eventListener.onUnsupportedContent(getMediaType(C.TRACK_TYPE_VIDEO), result.second);
                        }
                        break;
                    case C.TRACK_TYPE_TEXT:
                        result = addTextGroupsAndSelect(modelSelection,
                                formatGroupList,
                                trackGroups);
                        if (result.first != null) {
                            modelSelection.textSelectionReason = result.first.getSelectionReason();
                        }

                        if (eventListener != null && modelSelection.playerModel.getSubtitleTracks().size() == 0 && formatGroupList.size() > 0) {
                            eventListener.onUnsupportedContent(getMediaType(C.TRACK_TYPE_TEXT), result.second);
                        }
                        break;
                    // Metadata selections take no part in tunneling and raise no events.
                    case C.TRACK_TYPE_METADATA:
                        result = addMetadataGroupsAndSelect(modelSelection,
                                formatGroupList,
                                trackGroups);
                }
            }

            if (result != null) {
                if (result.first == null) {
                    Log.d(TAG, "No track selection created for renderer: " + getRendererTypeString(capabilities.getTrackType()));
                } else if (capabilities.getTrackType() == C.TRACK_TYPE_TEXT) {
                    // A text selection is still made; only a warning is logged.
                    Log.w(TAG, "The playback will not be blocked whilst the subtitles are loading");
                }
            }
            selections[i] = result != null ? result.first : null;
        }

        // TUNNELING
        tunnelingActivated &= audioRendererIndex != C.INDEX_UNSET && videoRendererIndex != C.INDEX_UNSET;


        TrackSelectionArray trackSelections = new TrackSelectionArray(selections);

        // Initialize kept parameters
        RendererConfiguration[] rendererConfigurations
                = new RendererConfiguration[rendererCapabilities.length];
        boolean[] rendererEnabledFlags = new boolean[rendererCapabilities.length];
        // Initialize audio session id to 0
        int tunnelingAudioSessionId = 0;

        // TUNNELING: an audio session id can only be generated on API 21 and above
        if (tunnelingActivated && Build.VERSION.SDK_INT >= 21) {
            // At this point the flag also requires both an audio and a video renderer index. The
            // generated session id is passed to both tunneling renderers.
            tunnelingAudioSessionId = C.generateAudioSessionIdV21(PlayerSDK.getContext());
        } else if (tunnelingActivated) {
            // Below API 21, tunneling is dropped and those renderers get the default
            // configuration.
            Log.w(TAG, "Tunneling is only supported on API >= 21!");
            tunnelingActivated = false;
        }

        if(tunnelingActivated)
        {
            Log.i(TAG, "Enabled Tunneling Support");
        }
        // Configure renderers state based on selected tracks.
        for (int i = 0; i < rendererCapabilities.length; i++) {
            // A renderer is enabled exactly when it received a selection.
            rendererEnabledFlags[i] = selections[i] != null;

            if (!rendererEnabledFlags[i]) {
                // For disabled renderers a null TrackSelection and a null RendererConfiguration
                // are passed, which indicates the renderer should be disabled
                rendererConfigurations[i] = null;
            }
            // TUNNELING
            else if (
                    tunnelingActivated &&
                            (i == audioRendererIndex || i == videoRendererIndex)
                    ) {
                // Enable TUNNELING
                Log.d(TAG, "Enable Tunneling for renderer " + i);
                // Only the chosen audio and video renderers get the tunneling configuration; every
                // other enabled renderer gets DEFAULT.
                rendererConfigurations[i] = new RendererConfiguration(tunnelingAudioSessionId);
            } else {
                // If RendererConfiguration is not null, this means that the currently
                // created renderer shall be enabled
                rendererConfigurations[i] = RendererConfiguration.DEFAULT;
            }
        }
        // Return new TrackSelector result, which tells ExoPlayer which tracks renderers should be enable...
        return new ForceSwitchTrackSelectorResult(trackGroups, rendererEnabledFlags, trackSelections, modelSelection,
                rendererConfigurations);
    }

    /**
     * Each format in the selection has to report TUNNELING_SUPPORTED. A null selection or an
     * exception gives false.
     */
    private static boolean rendererSupportsTunneling(TrackSelection selection, RendererCapabilities rendererCapabilities) {
        if (selection == null) {
            return false;
        }
        for (int i = 0; i < selection.length(); i++) {
            try {
                if ((rendererCapabilities.supportsFormat(selection.getFormat(i))
                        & RendererCapabilities.TUNNELING_SUPPORT_MASK) != RendererCapabilities.TUNNELING_SUPPORTED) {
                    return false;
                }
            } catch (ExoPlaybackException e) {
                Log.e(TAG, "Unable to determine tunneling support: " + e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSelectionActivated(Object selection) {
        // ExoPlayer passes back the info object of the activated result, which selectTracks sets
        // to a ModelSelection; other objects are ignored.
        if (selection instanceof ModelSelection) {
            ModelSelection modelSelection = (ModelSelection) selection;
            // Check for subtitles which do not need to set/re-set the 'side loaded' metadata
            // They should have the URLs from manifest parsing.
            for (SubtitleTrack subtitle : modelSelection.playerModel.getSubtitleTracks()) {
                // Only tracks from the manifest get a URL here; sideloaded tracks keep the URL
                // taken from their metadata. All of this runs before the listener call, so the
                // listener sees the URLs.
                if (!subtitle.getSideloaded()) {
                    if (manifestProvider != null) {
                        subtitle.setUrl(getSubtitlesUrl(manifestProvider,
                                subtitle.getFormat(),
                                subtitle.getOriginalGroupIndex(),
                                subtitle.getOriginalTrackIndex()));
                    }
                }
            }

            extractDashMetadata(modelSelection);

            if (eventListener != null) {
                eventListener.onTrackSelectionChanged(modelSelection);
            }
        }
    }

    /**
     * The next video selection reads the stored model once and then clears it.
     */
    void setOldModel(@Nullable PlayerModel oldModel) {
        this.oldModel = oldModel;
    }

    @Nullable
    public ExtendedTrackSelector.ModelSelection createModel(@NonNull TrackSelectorResult selectorResult) {
        // Returns null for results whose info is not a ModelSelection.
        if (selectorResult.info instanceof ExtendedTrackSelector.ModelSelection) {
            return (ExtendedTrackSelector.ModelSelection) selectorResult.info;
        }
        return null;
    }

    private void extractDashMetadata(ModelSelection modelSelection) {
        // Does nothing unless the provider currently holds a DASH manifest. Thumbnail tracks come
        // from every period, while descriptors come only from the current period.
        if (manifestProvider != null && manifestProvider.getManifest() instanceof DashManifest) {
            DashManifest manifest = (DashManifest) manifestProvider.getManifest();
            int periodCount = manifest.getPeriodCount();
            // Find the Thumbnails tile configuration.
            // We have no information in which adaptation set the thumbnails
            // are provided. We have to loop through all adaptation sets
            // and find images....
            for (int periodIndex = 0; periodIndex < periodCount; periodIndex++) {
                Period period = manifest.getPeriod(periodIndex);
                // check adaptation sets
                for (AdaptationSet adaptationSet : period.adaptationSets) {
                    // We assume that there is always a single representation.
                    Representation representation = adaptationSet.representations.get(0);
                    Format format = representation.format;
                    // only get image adaptation sets
                    if (!MimeTypes.isImage(format.containerMimeType)) {
                        continue;
                    }

                    ThumbnailDataTrack thumbnailsTrack = new ThumbnailDataTrack(format);
                    thumbnailsTrack.setSideloaded(false);
                    thumbnailsTrack.setPeriodStartMs(period.startMs);
                    thumbnailsTrack.setPeriodDurationMs(manifest.getPeriodDurationMs(periodIndex));

                    // Only multi-segment representations produce thumbnail tracks; any other
                    // representation is skipped without a log.
                    if (representation instanceof Representation.MultiSegmentRepresentation) {
                        Representation.MultiSegmentRepresentation multiSegmentRepresentation =
                                (Representation.MultiSegmentRepresentation) representation;

                        thumbnailsTrack.setStartSegmentNumber(multiSegmentRepresentation.getFirstSegmentNum());

                        // Duration of segment 0, truncated to whole seconds: 2500000 µs becomes 2.
                        long durationUs = multiSegmentRepresentation.getDurationUs(0, manifest.getPeriodDurationUs(periodIndex));
                        long durationS = TimeUnit.SECONDS.convert(durationUs, TimeUnit.MICROSECONDS);
                        thumbnailsTrack.setTemplateDuration(durationS);

                        thumbnailsTrack.setRepresentation(multiSegmentRepresentation);
                        // The tile grid size is read from the first 'thumbnail_tile' EssentialProperty
                        boolean valid = false;
                        boolean hasDescriptor = false;
                        for (Descriptor descriptor : representation.essentialProperties) {
                            // The scheme is matched case-insensitively by its ending only.
                            if (!descriptor.schemeIdUri.toLowerCase().endsWith("thumbnail_tile")) {
                                continue;
                            }
                            hasDescriptor = true;
                            // The value is split on lowercase x. "10x20" gives a grid 10 wide and
                            // 20 high. "10" or "10x" gives one part, which leaves valid false, so
                            // the track is not added. Only the first matching descriptor is read.
                            String[] widthHeight = descriptor.value.split("x");
                            if (widthHeight.length == 2) {
                                try {
                                    thumbnailsTrack.setGridWidth(Integer.parseInt(widthHeight[0]));
                                    thumbnailsTrack.setGridHeight(Integer.parseInt(widthHeight[1]));
                                    valid = true;
                                } catch (NumberFormatException e) {
                                    valid = false;
                                }
                            }
                            break;
                        }
                        if (!hasDescriptor) {
                            Log.w(TAG, "Could not find a 'thumbnail_tile' EssentialProperty.");
                        } else if (!valid) {
                            Log.w(TAG, "Invalid number format in Thumbnails EssentialProperty.");
                        } else {
                            modelSelection.playerModel.addThumbnailTrack(thumbnailsTrack);
                        }
                    }
                }
            }

            // Without a current period, no track gets DASH descriptors.
            int currentPeriod = manifestProvider.getCurrentPeriodIndex();
            if (currentPeriod != C.INDEX_UNSET) {
                Period period = manifest.getPeriod(currentPeriod);

                setTrackDescriptors(period, modelSelection.playerModel.getVideoTracks());
                setTrackDescriptors(period, modelSelection.playerModel.getAudioTracks());
                setTrackDescriptors(period, modelSelection.playerModel.getSubtitleTracks());
            }
        }
    }

    private void setTrackDescriptors(Period period, List<? extends Track> tracks) {
        for (Track track : tracks) {
            // The track's group index is used directly as the adaptation set index of the period.
            // Tracks beyond the list are skipped and keep any descriptors they already had.
            int groupIndex = track.getOriginalGroupIndex();

            if (period.adaptationSets.size() <= groupIndex) {
                continue;
            }

            AdaptationSet set = period.adaptationSets.get(groupIndex);
            ArrayList<DashDescriptor> descr = new ArrayList<>();

            // descriptor types: 0 role, 1 essential, 2 supplemental, 3 accessibility,
            // 4 viewpoint, 5 rating, 6 inband event stream
            if (set != null) {
                // Added in the order role, accessibility, essential, supplemental, viewpoint,
                // rating, in-band event stream, so the list order is not the order of the type
                // codes.
                mapDescriptors(descr, set.roleDescriptors, 0);
                mapDescriptors(descr, set.accessibilityDescriptors, 3);
                mapDescriptors(descr, set.essentialProperties, 1);
                mapDescriptors(descr, set.supplementalProperties, 2);
                mapDescriptors(descr, set.viewpointDescriptors, 4);
                mapDescriptors(descr, set.ratingDescriptors, 5);
                mapDescriptors(descr, set.inbandEventStreams, 6);
            }

            track.setDescriptors(descr);
        }
    }

    private void mapDescriptors(@NonNull List<DashDescriptor> group,
                                @NonNull List<Descriptor> rawDescriptors,
                                int type) {
        // Copies each raw descriptor with the given type code, appending to the shared list.
        for (Descriptor descriptor : rawDescriptors) {
            group.add(new DashDescriptor(type, descriptor.schemeIdUri, descriptor.value, descriptor.id));
        }
    }

    @Nullable
    private String getSubtitlesUrl(@NonNull ManifestProvider manifestProvider,
                                   @Nullable Format format,
                                   int trackGroupIndex, int trackIndex) {
        // Returns null when the manifest type is not handled or the indices fall outside the
        // manifest. For DASH, the URL is the baseUrl of the representation at the track index in
        // the adaptation set at the group index.
        String url = null;
        Object manifest = manifestProvider.getManifest();
        if (manifest instanceof DashManifest) {
            DashManifest dashManifest = (DashManifest) manifest;
            int currentPeriod = manifestProvider.getCurrentPeriodIndex();
            if (currentPeriod != C.INDEX_UNSET && trackGroupIndex >= 0 && trackIndex >= 0) {
                List<AdaptationSet> list = dashManifest.getPeriod(currentPeriod).adaptationSets;
                if (trackGroupIndex < list.size()) {
                    AdaptationSet set = list.get(trackGroupIndex);
                    url = set.representations.get(trackIndex).baseUrl;
                }
            }
        } else if (manifest instanceof HlsManifest) {
            HlsManifest hlsManifest = (HlsManifest) manifest;
            // The HLS loop does not stop at a match, so the last subtitle rendition with an equal
            // format wins. A relative URL is joined to the directory of the base URI: base
            // "a/b/master.m3u8" with "sub.m3u8" gives "a/b/sub.m3u8". Parse errors are logged and
            // leave the value unchanged.
            for (HlsMasterPlaylist.HlsUrl hlsUrl : hlsManifest.masterPlaylist.subtitles) {
                if (hlsUrl.format.equals(format)) {
                    try {
                        if (Uri.parse(hlsUrl.url).isAbsolute()) {
                            url = hlsUrl.url;
                        } else {
                            String base = hlsManifest.masterPlaylist.baseUri;
                            base = base.substring(0, base.lastIndexOf("/"));
                            url = base + "/" + hlsUrl.url;
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Error parsing subtitles url: " + e.getMessage());
                    }
                }
            }
        } else if (manifest instanceof SsManifest) {
            SsManifest smoothStreamingManifest = (SsManifest) manifest;
            if (smoothStreamingManifest.streamElements != null && trackGroupIndex >= 0 && trackGroupIndex < smoothStreamingManifest.streamElements.length) {
                // For SmoothStreaming, the URL is the request URI of chunk 0 of that track in the
                // stream element at the group index.
                url = smoothStreamingManifest.streamElements[trackGroupIndex].buildRequestUri(trackIndex, 0).toString();
            }
        }
        return url;
    }


    private float getRenditionScore(@NonNull Format format, int type, boolean hardwareAcceleration) {
        // Weighted sum of four parts: codec implementation, track type, codec MIME type and pixel
        // count, with all weights from PlayerSDK. The pixel part of 1280x720 is 921600 / 8294400,
        // about 0.111, and 0 when the size is unknown.
        float typeScore = PlayerSDK.TRACK_TYPE_PROVIDER.getTrackTypeWeight(type);
        float pixelScore;
        if (format.getPixelCount() != Format.NO_VALUE) {
            pixelScore = format.getPixelCount() * 1.0f / MAX_PIXEL_COUNT;
        } else {
            pixelScore = 0;
        }

        // H.264 and H.265 get a hardware or software weight depending on the hardware flag; every
        // other codec gets the MIME_OTHER weight.
        String codec = MimeTypes.getVideoMediaMimeType(format.codecs);
        float mimeScore = PlayerSDK.CODEC_WEIGHT_MIME_OTHER;
        if (MimeTypes.VIDEO_H264.equals(codec)) {
            mimeScore = hardwareAcceleration ? PlayerSDK.CODEC_WEIGHT_MIME_H264_HW : PlayerSDK.CODEC_WEIGHT_MIME_H264_SW;
        } else if (MimeTypes.VIDEO_H265.equals(codec)) {
            mimeScore = hardwareAcceleration ? PlayerSDK.CODEC_WEIGHT_MIME_H265_HW : PlayerSDK.CODEC_WEIGHT_MIME_H265_SW;
        }
        float codecImplScore = hardwareAcceleration ? PlayerSDK.CODEC_WEIGHT_IMPL_HW : PlayerSDK.CODEC_WEIGHT_IMPL_SW;

        return codecImplScore * PlayerSDK.PREFERENCE_CODEC_IMPL + typeScore * PlayerSDK.PREFERENCE_TRACK_TYPE + mimeScore * PlayerSDK.PREFERENCE_CODEC_MIME + pixelScore * PlayerSDK.PREFERENCE_PIXEL_COUNT;
    }

    @Nullable
    private Set<Integer> createSet(@Nullable int[] array) {
        Set<Integer> set = null;
        // Null stays null, which the filters read as "no filter". Duplicate values collapse.
        if (array != null) {
            set = new HashSet<>();
            for (int index : array) {
                set.add(index);
            }
        }
        return set;
    }

    @Nullable
    private <T> Set<T> createSet(@Nullable List<T> list) {
        Set<T> set = null;
        if (list != null) {
            set = new HashSet<>();
            for (T index : list) {
                set.add(index);
            }
        }
        return set;
    }

    @NonNull
    private int[] toIntArray(@NonNull List<Integer> integerList) {
        int[] ints = new int[integerList.size()];
        for (int i = 0; i < integerList.size(); i++) {
            ints[i] = integerList.get(i);
        }
        return ints;
    }

    @Nullable
    private Map<Integer, Set<Integer>> createMap(@Nullable List<TrackIndexOverride> overrides) {
        // Example: overrides (0,1), (0,2) and (3,0) give {0: {1, 2}, 3: {0}}. Null input gives
        // null, meaning no preselection.
        Map<Integer, Set<Integer>> map = null;
        if (overrides != null) {
            map = new HashMap<>();
            for (TrackIndexOverride override : overrides) {
                if (!map.containsKey(override.trackGroupIndex)) {
                    map.put(override.trackGroupIndex, new HashSet<Integer>());
                }
                map.get(override.trackGroupIndex).add(override.trackIndex);
            }
        }
        return map;
    }

    private boolean isIndexBlacklisted(@Nullable Set<Integer> indexSet, int index) {
        // A null set blacklists nothing; otherwise every index that is absent is blacklisted.
        return indexSet != null && !indexSet.contains(index);
    }

    /**
     * Private convenience methods
     */
    private static String getRemovalMessage(@NonNull String type, @NonNull Format format,
                                            String message, Object... args) {
        // The caller's message is formatted with its args first and then embedded. The bitrate
        // uses integer division: 2500000 becomes 2500 kbps, and NO_VALUE becomes 0.
        message = String.format(message, args);
        return String.format(Locale.ENGLISH, "Removed %s representation: %dx%d@%d kbps Framerate: %.2f [%s]",
                type, format.width, format.height, format.bitrate / 1000, format.frameRate, message);
    }

    @NonNull
    private static String getRendererTypeString(int type) {
        switch (type) {
            case C.TRACK_TYPE_AUDIO:
                return "AUDIO";
            case C.TRACK_TYPE_VIDEO:
                return "VIDEO";
            case C.TRACK_TYPE_TEXT:
                return "TEXT";
            case C.TRACK_TYPE_METADATA:
                return "METADATA";
            default:
                return "TYPE = " + type;
        }
    }

    // Maps a track type to the media type reported to the EventListener.
    private static int getMediaType(int type) {
        // Codes: video 0, audio 1, text 2, anything else 3.
        switch (type) {
            case C.TRACK_TYPE_AUDIO:
                return 1;
            case C.TRACK_TYPE_VIDEO:
                return 0;
            case C.TRACK_TYPE_TEXT:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Helper classes
     */

    public class ModelSelection {
        /**
         * One result of selectTracks. playerModel collects every track that was found, and the
         * three selected fields name the chosen tracks. The instance is passed on as the result's
         * info object.
         */
        @NonNull
        public PlayerModel playerModel = new PlayerModel();
        @Nullable
        public VideoTrack selectedVideoTrack;
        @Nullable
        public AudioTrack selectedAudioTrack;
        @Nullable
        public SubtitleTrack selectedSubtitleTrack;

        /**
         * Selection reason of each created TrackSelection; it stays 0 when that type got no
         * selection.
         */
        int videoSelectionReason = 0;
        int audioSelectionReason = 0;
        int textSelectionReason = 0;
    }

    /**
     * Holds a format together with its track index within the track group.
     * The score is used for auto video rendition selection.
     */
    private class FormatWrapper {
        /**
         * The score matters only for video, where it adds up to the group score; other types use
         * type 0 and score 1.
         */
        final float score;
        final int type;
        @NonNull
        final Format format;
        final int trackIndex;

        FormatWrapper(@NonNull Format format, int track, int type, float score) {
            this.format = format;
            this.trackIndex = track;
            this.type = type;
            this.score = score;
        }
    }

    /**
     * One filtered track group: the kept formats, the index of the group in the TrackGroupArray,
     * and the values used to choose a group and to explain removals.
     */
    private class FormatGroup {
        @NonNull
        final List<FormatWrapper> formatWrapperList;
        // groupIndex -> index of the TrackGroup array, from which a FormatGroup object corresponds
        final int trackGroupIndex;
        /**
         * Sum of the format scores for video, 1.0 for other types.
         */
        float score;
        final int typeSet;
        /**
         * Changed only by getSupportedVideoGroup; MAX_VALUE means no resolution limit.
         */
        int maxVideoPixelsToRetain = Integer.MAX_VALUE;
        /**
         * Bitmask: 2 for blacklisted, 4 for the HD option, 0x10 for codec support;
         * addVideoGroupsAndSelect adds 8 for the resolution limit later.
         */
        int filterReason;

        FormatGroup(@NonNull List<FormatWrapper> formatWrapperList, int trackGroupIndex, int type, float weightSum) {
            this.formatWrapperList = formatWrapperList;
            this.trackGroupIndex = trackGroupIndex;
            this.typeSet = type;
            this.score = weightSum;
        }
    }

    /**
     * Result whose equivalence check also asks a video selection whether a new manual selection
     * needs a track reset.
     */
    private static class ForceSwitchTrackSelectorResult extends TrackSelectorResult {

        public ForceSwitchTrackSelectorResult(TrackGroupArray groups, boolean[] rendererEnabledFlags,
                                              TrackSelectionArray selections, Object info,
                                              RendererConfiguration[] rendererConfigurations) {
            super(groups, rendererEnabledFlags, selections, info, rendererConfigurations);
        }

        @SuppressWarnings("EqualsReplaceableByObjectsCall")
        @Override
        public boolean isEquivalent(@Nullable TrackSelectorResult other, int index) {
            boolean result = super.isEquivalent(other, index);
            if (result && other != null) {
                TrackSelection oldSelection = this.selections.get(index);
                if (oldSelection != null) {
                    if (oldSelection instanceof VideoTrackSelection) {
                        VideoTrackSelection oldVideoTrackSelection = (VideoTrackSelection) oldSelection;
                        TrackSelection newSelection = other.selections.get(index);
                        // When the old video selection reports that the new format and reason need
                        // a reset, the renderer is reported as not equivalent, so the player
                        // applies the new selection. A null new selection is passed as a null
                        // format with reason 0.
                        result = !oldVideoTrackSelection.resetTrackOnManualSelection(
                                newSelection == null ? null : newSelection.getSelectedFormat(),
                                newSelection == null ? 0 : newSelection.getSelectionReason());
                    }
                }
            }
            return result;
        }

    }

    public interface EventListener {
        /**
         * type is a getMediaType code; reasonMask combines the filter bits of the renderer's
         * groups.
         */
        void onUnsupportedContent(int type, int reasonMask);
        /**
         * type is the getMediaType code of a group that no renderer supports.
         */
        void onNoRendererFound(int type);
        void onTrackSelectionChanged(@NonNull ModelSelection modelSelection);
    }

    public interface ManifestProvider {
        /**
         * Checked for DASH, HLS and SmoothStreaming types; any other object leaves subtitle URLs
         * and DASH data unset.
         */
        @Nullable
        Object getManifest();
        /**
         * Index of the period used for DASH subtitle URLs and descriptors; C.INDEX_UNSET skips
         * both.
         */
        int getCurrentPeriodIndex();
    }
}
