/*
 * Holds a preset of live and buffer settings and writes it into a saved player state.
 * applyTo(Bundle) copies the state bundle and merges the profile's five live fields into the
 * stored LiveConfiguration and its two start thresholds into the stored BufferConfiguration. Every
 * other setting in those two objects is kept, and both objects are put back under their keys.
 * applyTo(PlaybackState) saves a state to a fresh bundle, runs the same merge and rebuilds a
 * PlaybackState from the result. The Builder starts from the defaults or from an existing profile.
 */
package com.branovex.android.player;

import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;

public class LowLatencyProfile {


    /**
     * Unlike LiveConfiguration, whose default timing element is null, this profile supplies a
     * timing element by default.
     */
    public static final CustomUtcTimingElement DEFAULT_UTC_TIMING_ELEMENT = new CustomUtcTimingElement("urn:mpeg:dash:utc:ntp:2018", "time.google.com", true);
    /**
     * Both the latency and the tail index default to 0, against -1 and 2 in LiveConfiguration.
     */
    public static final int DEFAULT_LIVE_EDGE_LATENCY_MS = 0;
    public static final int DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX = 0;
    public static final float DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = .5f;
    public static final boolean DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = false;
    /**
     * Both start thresholds default to 100 ms; applyTo writes them into the buffer configuration.
     */
    public static final int DEFAULT_MIN_PLAYBACK_START_MS = 100;
    public static final int DEFAULT_MIN_REBUFFER_START_MS = 100;

    public CustomUtcTimingElement customUtcTimingElement;
    public int liveEdgeLatencyMs;
    public int hlsLiveTailSegmentIndex;
    public float hlsPlaylistUpdateTargetDurationCoefficient;
    public boolean hlsForcePlaylistUpdateTargetDuration;
    public int minPlaybackStartMs;
    public int minRebufferStartMs;

    public LowLatencyProfile() {
        this(DEFAULT_UTC_TIMING_ELEMENT, DEFAULT_LIVE_EDGE_LATENCY_MS,
                DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX, DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_MIN_PLAYBACK_START_MS, DEFAULT_MIN_REBUFFER_START_MS);
    }

    /**
     * Reads the timing element, the latency and the two start thresholds first, then the three HLS
     * fields. Anything that writes this Parcel must use the same order, which differs from the
     * order the fields are declared in.
     */
    protected LowLatencyProfile(Parcel in) {
        customUtcTimingElement = in.readParcelable(CustomUtcTimingElement.class.getClassLoader());
        liveEdgeLatencyMs = in.readInt();
        minPlaybackStartMs = in.readInt();
        minRebufferStartMs = in.readInt();
        hlsLiveTailSegmentIndex = in.readInt();
        hlsPlaylistUpdateTargetDurationCoefficient = in.readFloat();
        hlsForcePlaylistUpdateTargetDuration = in.readInt() != 0;
    }

    /**
     * The parameters are not in the same order as the Parcel layout: the HLS values come before
     * the start thresholds here.
     */
    public LowLatencyProfile(final CustomUtcTimingElement customUtcTimingElement,
                        final int liveEdgeLatencyMs,
                        final int hlsLiveTailSegmentIndex,
                        final float hlsPlaylistUpdateTargetDurationCoefficient,
                        final boolean hlsForcePlaylistUpdateTargetDuration,
                        final int minPlaybackStartMs,
                        final int minRebufferStartMs) {
        this.customUtcTimingElement = customUtcTimingElement;
        this.liveEdgeLatencyMs = liveEdgeLatencyMs;
        this.hlsLiveTailSegmentIndex = hlsLiveTailSegmentIndex;
        this.hlsPlaylistUpdateTargetDurationCoefficient = hlsPlaylistUpdateTargetDurationCoefficient;
        this.hlsForcePlaylistUpdateTargetDuration = hlsForcePlaylistUpdateTargetDuration;
        this.minPlaybackStartMs = minPlaybackStartMs;
        this.minRebufferStartMs = minRebufferStartMs;
    }

    @Override
    public String toString() {
        return "LowLatencyProfile " +
                "customUtcTimingElement=" + customUtcTimingElement +
                ", liveEdgeLatencyMs=" + liveEdgeLatencyMs +
                ", hlsLiveTailSegmentIndex=" + hlsLiveTailSegmentIndex +
                ", hlsPlaylistUpdateTargetDurationCoefficient=" + hlsPlaylistUpdateTargetDurationCoefficient +
                ", hlsForcePlaylistUpdateTargetDuration=" + hlsForcePlaylistUpdateTargetDuration +
                ", minPlaybackStartMs=" + minPlaybackStartMs +
                ", minRebufferStartMs=" + minRebufferStartMs;
    }

    /**
     * Returns a new Bundle and leaves the caller's bundle unchanged. For example, if the stored
     * LiveConfiguration has tail index 2 and some catchup configuration, the result has tail index
     * 0 and the same catchup configuration.
     */
    public Bundle applyTo(@NonNull Bundle controllerState) {
        Bundle result = new Bundle(controllerState);
        // The stored object is not edited in place. Its fields are copied into a fresh
        // LiveConfiguration, so the instance still referenced by the original bundle is untouched.
        // If the key is missing, apply receives null and the fresh instance keeps the
        // LiveConfiguration defaults.
        LiveConfiguration liveConfiguration = new LiveConfiguration();
        liveConfiguration.apply((LiveConfiguration) result.getParcelable("INTENT_LIVE_CONFIGURATION"));
        liveConfiguration.customUtcTimingElement = customUtcTimingElement;
        liveConfiguration.liveEdgeLatencyMs = liveEdgeLatencyMs;
        liveConfiguration.hlsLiveTailSegmentIndex = hlsLiveTailSegmentIndex;
        liveConfiguration.hlsPlaylistUpdateTargetDurationCoefficient = hlsPlaylistUpdateTargetDurationCoefficient;
        liveConfiguration.hlsForcePlaylistUpdateTargetDuration = hlsForcePlaylistUpdateTargetDuration;

        // set
        result.putParcelable("INTENT_LIVE_CONFIGURATION", liveConfiguration);

        // default initialize with current BufferConfiguration
        BufferConfiguration bufferConfiguration = new BufferConfiguration();
        // The buffer settings are merged the same way: only the two start thresholds are
        // overwritten on a copy built from the stored configuration.
        bufferConfiguration.apply((BufferConfiguration) result.getParcelable("INTENT_BUFFER_CONFIGURATION"));
        bufferConfiguration.minPlaybackStartMs = minPlaybackStartMs;
        bufferConfiguration.minRebufferStartMs = minRebufferStartMs;
        // set
        result.putParcelable("INTENT_BUFFER_CONFIGURATION", bufferConfiguration);
        return result;
    }

    /**
     * Round-trips the state through a Bundle, so only what PlaybackState.save writes survives into
     * the returned state.
     */
    @SuppressWarnings("unused")
    public PlaybackState applyTo(@NonNull PlaybackState playbackState) {
        Bundle bundle = new Bundle();
        playbackState.save(bundle);
        return PlaybackState.create(applyTo(bundle));
    }

    /**
     * get builds a new profile on each call; the copy constructor takes its starting values from
     * an existing profile.
     */
    public final static class Builder {

        private CustomUtcTimingElement customUtcTimingElement;
        private int liveEdgeLatencyMs;
        private int hlsLiveTailSegmentIndex;
        private float hlsPlaylistUpdateTargetDurationCoefficient;
        private boolean hlsForcePlaylistUpdateTargetDuration;
        private int minPlaybackStartMs;
        private int minRebufferStartMs;

        public Builder() {
            this.customUtcTimingElement = DEFAULT_UTC_TIMING_ELEMENT;
            this.liveEdgeLatencyMs = DEFAULT_LIVE_EDGE_LATENCY_MS;
            this.hlsLiveTailSegmentIndex = DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX;
            this.hlsPlaylistUpdateTargetDurationCoefficient = DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
            this.hlsForcePlaylistUpdateTargetDuration = DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
            this.minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;
            this.minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;
        }

        /**
         * Copies every field from an existing profile, so the argument must be non-null; the
         * timing element is shared by reference.
         */
        public Builder(LowLatencyProfile lowLatencyProfile) {
            this.customUtcTimingElement = lowLatencyProfile.customUtcTimingElement;
            this.liveEdgeLatencyMs = lowLatencyProfile.liveEdgeLatencyMs;
            this.hlsLiveTailSegmentIndex = lowLatencyProfile.hlsLiveTailSegmentIndex;
            this.hlsPlaylistUpdateTargetDurationCoefficient = lowLatencyProfile.hlsPlaylistUpdateTargetDurationCoefficient;
            this.hlsForcePlaylistUpdateTargetDuration = lowLatencyProfile.hlsForcePlaylistUpdateTargetDuration;
            this.minPlaybackStartMs = lowLatencyProfile.minPlaybackStartMs;
            this.minRebufferStartMs = lowLatencyProfile.minRebufferStartMs;
        }

        public Builder customUtcTimingElement(CustomUtcTimingElement customUtcTimingElement) {
            this.customUtcTimingElement = customUtcTimingElement;
            return this;
        }

        public Builder liveEdgeLatencyMs(final int liveEdgeLatencyMs) {
            this.liveEdgeLatencyMs = liveEdgeLatencyMs;
            return this;
        }

        public Builder hlsLiveTailSegmentIndex(final int hlsLiveTailSegmentIndex) {
            this.hlsLiveTailSegmentIndex = hlsLiveTailSegmentIndex;
            return this;
        }

        /**
         * Sets the refresh coefficient and the flag together; the boolean argument is stored in
         * hlsForcePlaylistUpdateTargetDuration.
         */
        public Builder hlsPlaylistUpdateTargetDurationCoefficient(final float value, final boolean onlyBackward) {
            this.hlsPlaylistUpdateTargetDurationCoefficient = value;
            this.hlsForcePlaylistUpdateTargetDuration = onlyBackward;
            return this;
        }

        public Builder minPlaybackStartMs(final int minPlaybackStartMs) {
            this.minPlaybackStartMs = minPlaybackStartMs;
            return this;
        }

        public Builder minRebufferStartMs(final int minRebufferStartMs) {
            this.minRebufferStartMs = minRebufferStartMs;
            return this;
        }

        /**
         * Values are passed in the full constructor's order, with the HLS values before the start
         * thresholds.
         */
        public LowLatencyProfile get() {
            return new LowLatencyProfile(customUtcTimingElement, liveEdgeLatencyMs, hlsLiveTailSegmentIndex, hlsPlaylistUpdateTargetDurationCoefficient, hlsForcePlaylistUpdateTargetDuration, minPlaybackStartMs, minRebufferStartMs);
        }
    }
}
