/*
 * Holds live playback settings as mutable public fields that can travel through a Parcel or a
 * Bundle: a UTC timing element, live edge latency, the HLS tail segment index, the playlist
 * refresh coefficient and its flag, and catchup settings. An instance comes from the defaults, the
 * full constructor, a Parcel through CREATOR, or the Builder, which starts from the defaults or
 * from a copy of an existing configuration. apply overwrites every field from another instance.
 * HlsPlayerPlugin reads the HLS fields when it builds a media source, and LowLatencyProfile
 * overrides a subset of the fields.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveConfiguration implements Parcelable {

    /**
     * Android rebuilds instances from a Parcel through this creator. It delegates to the Parcel
     * constructor, which must read fields in the same order that writeToParcel writes them.
     */
    public static final Creator<LiveConfiguration> CREATOR = new Creator<LiveConfiguration>() {
        @Override
        public LiveConfiguration createFromParcel(Parcel in) {
            return new LiveConfiguration(in);
        }

        @Override
        public LiveConfiguration[] newArray(int size) {
            return new LiveConfiguration[size];
        }
    };
    /**
     * A null default means no custom UTC timing element is set unless the caller provides one.
     */
    private static final CustomUtcTimingElement DEFAULT_UTC_TIMING_ELEMENT = null;
    /**
     * The default latency is -1, while LowLatencyProfile uses 0.
     */
    private static final int DEFAULT_LIVE_EDGE_LATENCY_MS = -1;
    /**
     * Default tail index is 2, where LowLatencyProfile uses 0; the coefficient and flag defaults,
     * 0.5 and false, match that profile.
     */
    private static final int DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX = 2;
    private static final float DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = .5f;
    private static final boolean DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT = false;
    private static final CatchupConfiguration DEFAULT_CATCHUP_CONFIGURATION = CatchupConfiguration.DEFAULT;

    public CustomUtcTimingElement customUtcTimingElement;
    public int liveEdgeLatencyMs;
    public int hlsLiveTailSegmentIndex;
    public float hlsPlaylistUpdateTargetDurationCoefficient;
    public boolean hlsForcePlaylistUpdateTargetDuration;
    public CatchupConfiguration catchupConfiguration;

    /**
     * Reads fields in exactly the order writeToParcel writes them: timing element, latency, tail
     * index, coefficient, flag, catchup. Changing the order on one side only would misread the
     * data.
     */
    protected LiveConfiguration(Parcel in) {
        customUtcTimingElement = in.readParcelable(CustomUtcTimingElement.class.getClassLoader());
        liveEdgeLatencyMs = in.readInt();
        hlsLiveTailSegmentIndex = in.readInt();
        hlsPlaylistUpdateTargetDurationCoefficient = in.readFloat();
        // The boolean is carried as an int: any nonzero value reads as true, and writeToParcel
        // writes 1 or 0.
        hlsForcePlaylistUpdateTargetDuration = in.readInt() != 0;
        catchupConfiguration = in.readParcelable(CatchupConfiguration.class.getClassLoader());
    }

    public LiveConfiguration(final CustomUtcTimingElement customUtcTimingElement,
                             final int liveEdgeLatencyMs,
                             final int hlsLiveTailSegmentIndex,
                             final float hlsPlaylistUpdateTargetDurationCoefficient,
                             final boolean hlsForcePlaylistUpdateTargetDuration,
                             final CatchupConfiguration catchupConfiguration) {
        this.customUtcTimingElement = customUtcTimingElement;
        this.liveEdgeLatencyMs = liveEdgeLatencyMs;
        this.hlsLiveTailSegmentIndex = hlsLiveTailSegmentIndex;
        this.hlsPlaylistUpdateTargetDurationCoefficient = hlsPlaylistUpdateTargetDurationCoefficient;
        this.hlsForcePlaylistUpdateTargetDuration = hlsForcePlaylistUpdateTargetDuration;
        this.catchupConfiguration = catchupConfiguration;
    }

    /**
     * Every field is set from the class defaults.
     */
    public LiveConfiguration() {
        this(DEFAULT_UTC_TIMING_ELEMENT, DEFAULT_LIVE_EDGE_LATENCY_MS, DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX, DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT, DEFAULT_CATCHUP_CONFIGURATION);
    }

    @Override
    public String toString() {
        return "LiveConfiguration " +
                "customUtcTimingElement=" + customUtcTimingElement +
                ", liveEdgeLatencyMs=" + liveEdgeLatencyMs +
                ", hlsLiveTailSegmentIndex=" + hlsLiveTailSegmentIndex +
                ", hlsPlaylistUpdateTargetDurationCoefficient=" + hlsPlaylistUpdateTargetDurationCoefficient +
                ", hlsForcePlaylistUpdateTargetDuration=" + hlsForcePlaylistUpdateTargetDuration +
                ", catchup configuration=" + catchupConfiguration.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(customUtcTimingElement, flags);
        dest.writeInt(liveEdgeLatencyMs);
        dest.writeInt(hlsLiveTailSegmentIndex);
        dest.writeFloat(hlsPlaylistUpdateTargetDurationCoefficient);
        dest.writeInt(hlsForcePlaylistUpdateTargetDuration ? 1 : 0);
        dest.writeParcelable(catchupConfiguration, flags);
    }

    /**
     * A null argument leaves this instance unchanged. The timing element and catchup configuration
     * are copied by reference, so afterwards they are shared with the source instance. Only calls
     * to apply itself are serialized by the lock.
     */
    public synchronized void apply(final LiveConfiguration configuration) {
        if (configuration != null) {
            this.customUtcTimingElement = configuration.customUtcTimingElement;
            this.liveEdgeLatencyMs = configuration.liveEdgeLatencyMs;
            this.hlsLiveTailSegmentIndex = configuration.hlsLiveTailSegmentIndex;
            this.hlsPlaylistUpdateTargetDurationCoefficient = configuration.hlsPlaylistUpdateTargetDurationCoefficient;
            this.hlsForcePlaylistUpdateTargetDuration = configuration.hlsForcePlaylistUpdateTargetDuration;
            this.catchupConfiguration = configuration.catchupConfiguration;
        }
    }

    /**
     * get builds a new LiveConfiguration on each call, so one builder can produce several
     * independent instances.
     */
    public static class Builder {
        private CustomUtcTimingElement customUtcTimingElement;
        private int liveEdgeLatencyMs;
        private int hlsLiveTailSegmentIndex;
        private float hlsPlaylistUpdateTargetDurationCoefficient;
        private boolean hlsForcePlaylistUpdateTargetDuration;
        private CatchupConfiguration catchupConfiguration;

        public Builder() {
            customUtcTimingElement = DEFAULT_UTC_TIMING_ELEMENT;
            liveEdgeLatencyMs = DEFAULT_LIVE_EDGE_LATENCY_MS;
            hlsLiveTailSegmentIndex = LiveConfiguration.DEFAULT_HLS_LIVE_TAIL_SEGMENT_INDEX;
            hlsPlaylistUpdateTargetDurationCoefficient = LiveConfiguration.DEFAULT_HLS_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
            hlsForcePlaylistUpdateTargetDuration = LiveConfiguration.DEFAULT_HLS_FORCE_PLAYLIST_UPDATE_TARGET_DURATION_COEFFICIENT;
            catchupConfiguration = LiveConfiguration.DEFAULT_CATCHUP_CONFIGURATION;
        }

        /**
         * Copies every field from an existing configuration, so the argument must be non-null;
         * nested objects are shared by reference.
         */
        public Builder(final LiveConfiguration configuration) {
            this.customUtcTimingElement = configuration.customUtcTimingElement;
            this.liveEdgeLatencyMs = configuration.liveEdgeLatencyMs;
            this.hlsLiveTailSegmentIndex = configuration.hlsLiveTailSegmentIndex;
            this.hlsPlaylistUpdateTargetDurationCoefficient = configuration.hlsPlaylistUpdateTargetDurationCoefficient;
            this.hlsForcePlaylistUpdateTargetDuration = configuration.hlsForcePlaylistUpdateTargetDuration;
            this.catchupConfiguration = configuration.catchupConfiguration;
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

        public Builder catchupConfiguration(final CatchupConfiguration catchupConfiguration) {
            this.catchupConfiguration = catchupConfiguration;
            return this;
        }

        /**
         * Passes the six values to the full constructor in its parameter order.
         */
        public LiveConfiguration get() {
            return new LiveConfiguration(customUtcTimingElement,
                    liveEdgeLatencyMs,
                    hlsLiveTailSegmentIndex,
                    hlsPlaylistUpdateTargetDurationCoefficient,
                    hlsForcePlaylistUpdateTargetDuration,
                    catchupConfiguration);
        }
    }
}
