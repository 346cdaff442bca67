package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

/**
 * Defines the basic configuration parameters to be used by the Adaptive Bit rate algorithm.
 */
public class AbrConfiguration implements Parcelable {

    /**
     * An adaptive methods based on Exoplayers native {@link com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection}.
     * This is the default algorithm.
     */
    public static final int METHOD_NBA = 1;
    /**
     * A really simple adaptive method which chooses the best quality based on the given bitrate reststrictions.
     * This method chooses the highest quality it can find that is still below the maximum initial bit rate
     * or maximum bitrate.
     */
    public static final int METHOD_ITERATE = 2;
    /**
     * A simple but effective method which tries to optimally utilise the available and detected bandwidth.
     */
    public static final int METHOD_FLIP = 3;

    /**
     * Used when Builder.method() is never called.
     */
    private static final int DEFAULT_METHOD = METHOD_NBA;
    /**
     * In bits per second: 800_000 is 800 kbit/s.
     */
    private static final long DEFAULT_MAX_INITIAL_BITRATE = 800_000;
    /**
     * In microseconds: 10_000_000 us is 10 seconds.
     */
    private static final long DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_US = 10_000_000;
    /**
     * In microseconds: 25_000_000 us is 25 seconds.
     */
    private static final long DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_US = 25_000_000;
    /**
     * The default bandwidth fraction
     */
    private static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;
    /**
     * In microseconds: 25_000_000 us is 25 seconds. The public Builder cannot change this; only
     * the package-private minDurationToRetainAfterDiscard() can.
     */
    private static final long DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_US = 25_000_000;
    /**
     * The initial or max bit rate
     */
    public final long maxInitialBitrate;
    /**
     * This property indicates in which intervals the abr algorithm should try to upgrade the bit rate
     * depending on the buffered content in microseconds
     */
    public final long minDurationForQualityIncreaseUs;
    /**
     * This property indicates the maximum duration in microseconds for which quality will be decreased.
     */
    public final long maxDurationForQualityDecreaseUs;
    /**
     * This property indicates the minimum duration of buffer we want to keep when switching up quality
     * in microseconds.
     */
    final long minDurationToRetainAfterDiscardUs;
    /**
     * How much bandwidth this abr will use for calculating the max bitrate.
     */
    public final float bandwidthFraction;
    /**
     * Indicates the initial track selection. The initial track selection is the quality that a first
     * (e.g. an [AdaptivationSet in DASH) should be set to. Specific for Dash as other streaming types
     * don't have indicators or established ways of signalling the best fit track for initial playback.
     */
    public final int initialTrackSelection;
    /**
     * Indicates if the initial track selection should be kept for all following adaptation sets.
     * You will only in rare circumstances use this.
     */
    public final boolean keepInitialSelection;

    /**
     * A specific format to select, or null for none. It can only be set through the
     * package-private Builder.manualSelection(), so code outside this package cannot set it.
     */
    @Nullable
    final Format manualSelection;
    /**
     * Holds one of the METHOD_* constants when set through Builder.method(). A value read back
     * from a Parcel is not checked again.
     */
    public final int method;

    /**
     * Private, so instances come only from Builder.get() or from a Parcel. All fields are final,
     * so a built configuration never changes.
     */
    private AbrConfiguration(long maxInitialBitrate,
                             long minDurationForQualityIncreaseUs,
                             long maxDurationForQualityDecreaseUs,
                             long minDurationToRetainAfterDiscardUs,
                             float bandwidthFraction,
                             @Nullable Format manualSelection,
                             int initialTrackSelection,
                             boolean keepInitialSelection,
                             @AbrMethod int method) {
        this.maxInitialBitrate = maxInitialBitrate;
        this.minDurationForQualityIncreaseUs = minDurationForQualityIncreaseUs;
        this.maxDurationForQualityDecreaseUs = maxDurationForQualityDecreaseUs;
        this.minDurationToRetainAfterDiscardUs = minDurationToRetainAfterDiscardUs;
        this.bandwidthFraction = bandwidthFraction;
        this.manualSelection = manualSelection;

        this.initialTrackSelection = initialTrackSelection;
        this.keepInitialSelection = keepInitialSelection;
        this.method = method;

    }

    /**
     * The read order must match writeToParcel exactly: four longs, a float, the Format, then three
     * ints. Reordering one side without the other shifts every later field. keepInitialSelection
     * travels as an int, and any value other than 1 reads as false.
     */
    AbrConfiguration(Parcel in) {
        this(in.readLong(), in.readLong(), in.readLong(), in.readLong(), in.readFloat(), in.<Format>readParcelable(AbrConfiguration.class.getClassLoader()), in.readInt(), in.readInt() == 1, in.readInt());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.maxInitialBitrate);
        out.writeLong(this.minDurationForQualityIncreaseUs);
        out.writeLong(this.maxDurationForQualityDecreaseUs);
        out.writeLong(this.minDurationToRetainAfterDiscardUs);
        out.writeFloat(this.bandwidthFraction);
        // A null manualSelection is written as a null marker and comes back as null from
        // readParcelable.
        out.writeParcelable(this.manualSelection, 0);
        out.writeInt(this.initialTrackSelection);
        // Stored as 1 or 0 because the constructor reads it back with an int comparison.
        out.writeInt(this.keepInitialSelection ? 1 : 0);
        out.writeInt(this.method);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AbrConfiguration> CREATOR = new Parcelable.Creator<AbrConfiguration>() {
        @Override
        public AbrConfiguration createFromParcel(Parcel in) {
            return new AbrConfiguration(in);
        }

        @Override
        public AbrConfiguration[] newArray(int size) {
            return new AbrConfiguration[size];
        }
    };

    /**
     * Returns a Builder pre-filled with this configuration's values. The configuration itself
     * stays unchanged; the Format reference is shared, not copied.
     */
    public Builder update() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "AbrConfiguration{" +
                "maxInitialBitrate=" + maxInitialBitrate +
                ", minDurationForQualityIncreaseUs=" + minDurationForQualityIncreaseUs +
                ", maxDurationForQualityDecreaseUs=" + maxDurationForQualityDecreaseUs +
                ", bandwidthFraction=" + bandwidthFraction +
                ", initialTrackSelection=" + initialTrackSelection +
                ", keepInitialSelection=" + keepInitialSelection +
                ", method=" + method +
                ", minDurationToRetainAfterDiscardUs=" + minDurationToRetainAfterDiscardUs +
                ", manualSelection=" + manualSelection +
                '}';
    }

    /**
     * Source retention means this is checked only by lint at compile time. Builder.method()
     * repeats the check at runtime.
     */
    @IntDef(value = {METHOD_NBA, METHOD_ITERATE, METHOD_FLIP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AbrMethod {
    }

    /**
     * Each field starts at its default, so get() on a fresh Builder gives the default
     * configuration.
     */
    public static class Builder {
        private long maxInitialBitrate = DEFAULT_MAX_INITIAL_BITRATE;
        private long minDurationForQualityIncreaseUs = DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_US;
        private long maxDurationForQualityDecreaseUs = DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_US;
        private long minDurationToRetainAfterDiscardUs = DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_US;
        private float bandwidthFraction = DEFAULT_BANDWIDTH_FRACTION;
        /**
         * -1 is the default and is not validated anywhere in this class.
         */
        private int initialTrackSelection = -1;
        private Format manualSelection;
        private boolean keepInitialSelection = false;
        private int method = DEFAULT_METHOD;

        public Builder() {
        }

        /**
         * Copies every field, including the package-private ones, so update().get() gives an equal
         * configuration. A null conf throws NullPointerException.
         */
        public Builder(AbrConfiguration conf) {
            this.maxInitialBitrate = conf.maxInitialBitrate;
            this.minDurationForQualityIncreaseUs = conf.minDurationForQualityIncreaseUs;
            this.maxDurationForQualityDecreaseUs = conf.maxDurationForQualityDecreaseUs;
            this.minDurationToRetainAfterDiscardUs = conf.minDurationToRetainAfterDiscardUs;
            this.bandwidthFraction = conf.bandwidthFraction;
            this.manualSelection = conf.manualSelection;
            this.initialTrackSelection = conf.initialTrackSelection;
            this.keepInitialSelection = conf.keepInitialSelection;
            this.method = conf.method;
        }

        /**
         * Sets the maximum bit rate for initial playback (used for the initial stream selection) or
         * the maximum bit rate if you use the {@link #METHOD_ITERATE} method.
         * The default value is {@link #DEFAULT_MAX_INITIAL_BITRATE}="800000" (800kbits/s)
         *
         * @param maxInitialBitrate the initial max bitrate
         * @return the builder
         */
        public Builder maxInitialBitrate(long maxInitialBitrate) {
            // Zero and negative rates are rejected; any positive value is accepted.
            if (maxInitialBitrate <= 0) {
                throw new IllegalArgumentException("Max initial bitrate must be > 0");
            }
            this.maxInitialBitrate = maxInitialBitrate;
            return this;
        }

        /**
         * Sets the minimum duration necessary before the player is allowed to increase the quality.
         * Quality will not be increased when the buffer is below this duration.
         * The default value is {@link #DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_US} = 10 seconds
         *
         * @param duration the duration
         * @param unit     the units for the duration
         * @return the builder
         */
        public Builder minDurationForQualityIncrease(long duration, TimeUnit unit) {
            // TimeUnit.convert truncates toward zero. For example, 500 NANOSECONDS becomes 0 us
            // and is rejected, while a huge value saturates at Long.MAX_VALUE.
            this.minDurationForQualityIncreaseUs = TimeUnit.MICROSECONDS.convert(duration, unit);
            if (this.minDurationForQualityIncreaseUs <= 0) {
                throw new IllegalArgumentException("Min Duration For Quality Increase must be > 0");
            }
            return this;
        }

        /**
         * Sets the maximum duration for decreasing quality.
         * Quality will not be decreased if the buffer already exceeds this duration.
         * The default value is {@link #DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_US} = 25 seconds
         *
         * @param duration the duration
         * @param unit     the units for the duration
         * @return the builder
         */
        public Builder maxDurationForQualityDecrease(long duration, TimeUnit unit) {
            // Unlike the quality increase duration, zero is allowed here; only negatives are
            // rejected.
            this.maxDurationForQualityDecreaseUs = TimeUnit.MICROSECONDS.convert(duration, unit);
            if (this.maxDurationForQualityDecreaseUs < 0) {
                throw new IllegalArgumentException("Max Duration For Quality Decrease must be >= 0");
            }
            return this;
        }

        /**
         * Sets the fraction of measured bandwidth which can be used to select a bit rate.
         * A lower value will bias the selector towards lower quality streams; a higher value will
         * allow the selection of higher quality streams but also make it more likely to avoid rebuffering
         * due to the selection of a stream that is too high.
         * The default value is {@link #DEFAULT_BANDWIDTH_FRACTION}=0.75f.
         *
         * @param bandwidthFraction the percentage of bandwidth going from 0 to 1
         * @return the builder
         */
        public Builder bandwidthFraction(float bandwidthFraction) {
            // Only the lower bound is enforced; zero and negative fractions are rejected.
            if (bandwidthFraction <= 0) {
                throw new IllegalArgumentException("Bandwidth Fraction must be > 0");
            }
            this.bandwidthFraction = bandwidthFraction;
            return this;
        }

        /**
         * Sets the initial track selection. The initial track selection will be used for all the track
         * renderers during the entire playback session if <code>keepInitialBitrate</code> is
         * <code>true</code>. If <code>keepInitialBitrate</code> is <code>false</code> the initial selection
         * will only be used for the initial setting of the track bitrate. Note that initial selection
         * only works for dash playback. Default will be -1.
         * <p>
         * The ideal value would be some index corresponding to a group within an Dash Adaptation Set
         *
         * @param trackSelection    the initial index of the group or adaption set that should be selected
         * @param keepInitialBitrate if true the rate will not be changed
         * @return the builder
         */
        public Builder initialTrackSelection(int trackSelection, boolean keepInitialBitrate) {
            // Neither value is range-checked. The flag is stored as keepInitialSelection.
            this.initialTrackSelection = trackSelection;
            this.keepInitialSelection = keepInitialBitrate;
            return this;
        }

        /**
         * Sets the ABR method to be used. The default method is {@link #METHOD_NBA}
         *
         * @param method the method to be used. Must be one of {@link #METHOD_FLIP}, {@link #METHOD_ITERATE} or {@link #METHOD_NBA}
         * @return the builder
         */
        public Builder method(@AbrMethod int method) {
            // A runtime check is needed because @AbrMethod is not enforced for callers that bypass
            // lint.
            if (method != METHOD_FLIP && method != METHOD_ITERATE && method != METHOD_NBA) {
                throw new IllegalArgumentException("Unknown ABR method " + method);
            }
            this.method = method;
            return this;
        }

        /**
         * Package-private and without a range check. The conversion truncates toward zero, as in
         * the other duration setters.
         */
        Builder minDurationToRetainAfterDiscard(long duration, TimeUnit unit) {
            this.minDurationToRetainAfterDiscardUs = TimeUnit.MICROSECONDS.convert(duration, unit);
            return this;
        }

        /**
         * Passing null clears a previous manual selection.
         */
        Builder manualSelection(@Nullable Format manualSelection) {
            this.manualSelection = manualSelection;
            return this;
        }

        /**
         * Each call builds a new instance from the current values. The builder is not reset, so it
         * can be reused for further variants.
         */
        public AbrConfiguration get() {
            return new AbrConfiguration(maxInitialBitrate, minDurationForQualityIncreaseUs, maxDurationForQualityDecreaseUs, minDurationToRetainAfterDiscardUs, bandwidthFraction, manualSelection, initialTrackSelection, keepInitialSelection, method);
        }
    }
}
