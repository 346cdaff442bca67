package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

/**
 * Mutable, with public fields that can be changed directly. The Builder validates ranges; the
 * constructors and apply() do not.
 */
public class BufferConfiguration implements Parcelable {
    /**
     * Default target buffer size is set to 16mb.
     */
    public static final int DEFAULT_BUFFER_SIZE = 16777216;
    /**
     * Default 60 seconds
     */
    public static final long DEFAULT_HIGH_MEDIA_TIME = 60_000;
    /**
     * Default 15 seconds
     */
    public static final long DEFAULT_LOW_MEDIA_TIME = 15_000;
    /**
     * Default 2.5 seconds
     */
    public static final int DEFAULT_MIN_PLAYBACK_START_MS = 2500;
    /**
     * Default 5 seconds
     */
    public static final int DEFAULT_MIN_REBUFFER_START_MS = 5000;
    /**
     * 64 * 1024 is 65536 bytes.
     */
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * By default the media time thresholds take precedence over the buffer size.
     */
    public static final boolean DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS = true;
    /**
     * Indicates if the buffers should be drained while charging
     */
    public static final boolean DEFAULT_DRAIN_WHILE_CHARGING = false;
    /**
     * Required by the Parcelable contract to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator<BufferConfiguration> CREATOR = new Parcelable.Creator<BufferConfiguration>() {
        public BufferConfiguration createFromParcel(Parcel in) {
            return new BufferConfiguration(in);
        }

        public BufferConfiguration[] newArray(int size) {
            return new BufferConfiguration[size];
        }
    };
    /**
     * How many bytes are allocated for the player to buffer content.
     */
    public int bufferSizeBytes;
    /**
     * Determines when the player should start to buffer more media
     * in milliseconds given the current buffered content is below
     * this value
     */
    public long lowMediaTimeMs;
    /**
     * Determines when the player should stop to rebuffer media
     * given the buffered media exceeds this value in milliseconds
     */
    public long highMediaTimeMs;
    /**
     * When a segment exceeds this size a new buffer allocation is needed.
     */
    public int bufferSegmentSize = DEFAULT_BUFFER_SEGMENT_SIZE;
    /**
     * Indicates the minimum time in milliseconds the container must contain before triggering playback
     */
    public long minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;
    /**
     * Indicates the minimum time in milliseconds the container must contain before triggering re-playback
     * after a stall.
     */
    public long minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;
    /**
     * Determines if the media time thresholds take precedence over the buffer size.
     */
    public boolean prioritizeTimeOverSizeThresholds = DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;
    /**
     * Indicates if the buffers should get drained while charging.
     * The default is {@link #DEFAULT_DRAIN_WHILE_CHARGING}.
     */
    public boolean drainWhileCharging = DEFAULT_DRAIN_WHILE_CHARGING;

    /**
     * The other five fields keep their field-initializer defaults. No value is validated here.
     */
    public BufferConfiguration(int bufferSizeBytes, long lowMediaTimeMs, long highMediaTimeMs) {
        this.bufferSizeBytes = bufferSizeBytes;
        this.lowMediaTimeMs = lowMediaTimeMs;
        this.highMediaTimeMs = highMediaTimeMs;
    }

    /**
     * The read order must match writeToParcel field for field. The booleans travel as bytes, and
     * any nonzero byte reads as true.
     */
    protected BufferConfiguration(Parcel in) {
        this.bufferSizeBytes = in.readInt();
        this.lowMediaTimeMs = in.readLong();
        this.highMediaTimeMs = in.readLong();
        this.bufferSegmentSize = in.readInt();
        this.minPlaybackStartMs = in.readLong();
        this.minRebufferStartMs = in.readLong();
        this.prioritizeTimeOverSizeThresholds = in.readByte() != 0;
        this.drainWhileCharging = in.readByte() != 0;
    }

    /**
     * Equivalent to new Builder().get().
     */
    public BufferConfiguration() {
        this(DEFAULT_BUFFER_SIZE, DEFAULT_LOW_MEDIA_TIME, DEFAULT_HIGH_MEDIA_TIME);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bufferSizeBytes);
        dest.writeLong(this.lowMediaTimeMs);
        dest.writeLong(this.highMediaTimeMs);
        dest.writeInt(this.bufferSegmentSize);
        dest.writeLong(this.minPlaybackStartMs);
        dest.writeLong(this.minRebufferStartMs);
        dest.writeByte((byte) (this.prioritizeTimeOverSizeThresholds ? 1 : 0));
        dest.writeByte((byte) (this.drainWhileCharging ? 1 : 0));
    }

    /**
     * Copies all eight fields from the given configuration into this one; a null argument leaves
     * this instance unchanged. The synchronized keyword serialises concurrent apply() calls on the
     * same target.
     */
    public synchronized void apply(BufferConfiguration bufferConfiguration) {
        if (bufferConfiguration != null) {
            bufferSizeBytes = bufferConfiguration.bufferSizeBytes;
            lowMediaTimeMs = bufferConfiguration.lowMediaTimeMs;
            highMediaTimeMs = bufferConfiguration.highMediaTimeMs;

            bufferSegmentSize = bufferConfiguration.bufferSegmentSize;
            minPlaybackStartMs = bufferConfiguration.minPlaybackStartMs;
            minRebufferStartMs = bufferConfiguration.minRebufferStartMs;
            prioritizeTimeOverSizeThresholds = bufferConfiguration.prioritizeTimeOverSizeThresholds;
            drainWhileCharging = bufferConfiguration.drainWhileCharging;
        }
    }

    @Override
    public String toString() {
        return
                "BufferConfiguration " +
                        "bufferSizeBytes=" + bufferSizeBytes +
                        ", lowMediaTimeMs=" + lowMediaTimeMs +
                        ", highMediaTimeMs=" + highMediaTimeMs +
                        ", bufferSegmentSize=" + bufferSegmentSize +
                        ", minPlaybackStartMs=" + minPlaybackStartMs +
                        ", minRebufferStartMs=" + minRebufferStartMs +
                        ", prioritizeTimeOverSizeThresholds=" + prioritizeTimeOverSizeThresholds +
                        ", drainWhileCharging=" + drainWhileCharging;
    }

    public static class Builder {
        private int bufferSizeBytes = DEFAULT_BUFFER_SIZE;
        private long lowMediaTimeMs = DEFAULT_LOW_MEDIA_TIME;
        private long highMediaTimeMs = DEFAULT_HIGH_MEDIA_TIME;
        private int bufferSegmentSize = DEFAULT_BUFFER_SEGMENT_SIZE;
        private long minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;
        private long minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;
        private boolean prioritizeTimeOverSizeThresholds = DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;
        private boolean drainWhileCharging = DEFAULT_DRAIN_WHILE_CHARGING;

        public Builder() {
        }

        /**
         * Copies all eight fields, so new Builder(conf).get() gives an equal but separate
         * instance. A null argument throws NullPointerException.
         */
        public Builder(BufferConfiguration bufferConfiguration) {

            this.bufferSizeBytes = bufferConfiguration.bufferSizeBytes;
            this.lowMediaTimeMs = bufferConfiguration.lowMediaTimeMs;
            this.highMediaTimeMs = bufferConfiguration.highMediaTimeMs;

            this.bufferSegmentSize = bufferConfiguration.bufferSegmentSize;
            this.minPlaybackStartMs = bufferConfiguration.minPlaybackStartMs;
            this.minRebufferStartMs = bufferConfiguration.minRebufferStartMs;
            this.prioritizeTimeOverSizeThresholds = bufferConfiguration.prioritizeTimeOverSizeThresholds;
            this.drainWhileCharging = bufferConfiguration.drainWhileCharging;
        }

        /**
         * Default target buffer size is set to {@link #DEFAULT_BUFFER_SIZE}.
         *
         * @param bytes the size in bytes used for buffering
         * @return this builder
         */
        public Builder bufferSizeBytes(int bytes) {
            if (bytes <= 0) {
                throw new IllegalArgumentException("Buffer size must be > 0");
            }
            this.bufferSizeBytes = bytes;
            return this;
        }

        /**
         * Indicates when playback should start to buffer more content (within the limits of the bufferSize).
         * The default values is {@link #DEFAULT_LOW_MEDIA_TIME} = 15 seconds.
         *
         * @param value the time value
         * @param unit  the time units
         * @return this builder
         */
        public Builder lowMediaTime(int value, TimeUnit unit) {
            // Converts to milliseconds with truncation, e.g. 1500 MICROSECONDS becomes 1 ms. Zero
            // is allowed.
            this.lowMediaTimeMs = TimeUnit.MILLISECONDS.convert(value, unit);

            if (this.lowMediaTimeMs < 0) {
                throw new IllegalArgumentException("Low Media Time must be >= 0");
            }
            return this;
        }

        /**
         * Indicates when buffering of content should stop
         * given that the buffer is >= the given value (within the limits of the bufferSize).
         * The default value is {@link #DEFAULT_HIGH_MEDIA_TIME} = 60 seconds.
         *
         * @param value the time value
         * @param unit  the time unit
         * @return this builder
         */
        public Builder highMediaTime(int value, TimeUnit unit) {
            // Converts the same way as lowMediaTime(). This setter checks only its own value.
            this.highMediaTimeMs = TimeUnit.MILLISECONDS.convert(value, unit);

            if (this.highMediaTimeMs < 0) {
                throw new IllegalArgumentException("High Media Time must be >= 0");
            }
            return this;
        }

        /**
         * When a segment exceeds this size a new buffer allocation is needed.
         * Default is {@link #DEFAULT_BUFFER_SEGMENT_SIZE} = 64k
         *
         * @param size the size in bytes of a segment
         * @return this builder
         */
        public Builder bufferSegmentSize(int size) {
            if (size <= 0) {
                throw new IllegalArgumentException("Buffer Segment Size size must be > 0");
            }
            this.bufferSegmentSize = size;
            return this;
        }

        /**
         * Indicates the minimal time the container must contain before playback is triggered first.
         * The default value is {@link #DEFAULT_MIN_PLAYBACK_START_MS} = 2.5 seconds
         *
         * @param value the duration
         * @param unit  the units for the duration
         * @return this builder
         */
        public Builder minPlaybackStart(int value, TimeUnit unit) {
            // The int value is widened to a long before conversion, so a large value in SECONDS
            // does not overflow.
            this.minPlaybackStartMs = TimeUnit.MILLISECONDS.convert(value, unit);

            if (this.minPlaybackStartMs < 0) {
                throw new IllegalArgumentException("Min Playback Start Time must be >= 0");
            }
            return this;
        }

        /**
         * Indicates the minimal time the container must contain before triggering playback after a
         * stall.
         * The default value is {@link #DEFAULT_MIN_REBUFFER_START_MS} = 5 seconds
         *
         * @param value the duration
         * @param unit  the units for the duration
         * @return this builder
         */
        public Builder minRebufferStart(int value, TimeUnit unit) {
            this.minRebufferStartMs = TimeUnit.MILLISECONDS.convert(value, unit);

            if (this.minRebufferStartMs < 0) {
                throw new IllegalArgumentException("Min Rebuffer Start Time must be >= 0");
            }
            return this;
        }

        /**
         * Determines if the time limits or the bufferSize is more important when <code>true</code>
         * the player prioritizes the time limits and <code>false</code> prioritizes the bufferSize.
         * The default {@link #DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS} is <code>true</code>.
         *
         * @param prioritizeTimeOverSizeThresholds true to prioritize the time limits over the bufferSize
         * @return this builder
         */
        public Builder prioritizeTimeOverSizeThresholds(boolean prioritizeTimeOverSizeThresholds) {
            this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
            return this;
        }

        /**
         * Indicates if the buffers should be drained while the device is charging.
         * The default is {@link #DEFAULT_DRAIN_WHILE_CHARGING} = false.
         *
         * @param drain should the buffers be drained while charging
         * @return this builder
         */
        public Builder drainWhileCharging(boolean drain) {
            this.drainWhileCharging = drain;
            return this;
        }

        /**
         * The three-argument constructor sets the other fields to their defaults, so each one is
         * overwritten here. Each call returns a new instance.
         */
        public BufferConfiguration get() {
            BufferConfiguration conf = new BufferConfiguration(bufferSizeBytes, lowMediaTimeMs, highMediaTimeMs);
            conf.minPlaybackStartMs = minPlaybackStartMs;
            conf.minRebufferStartMs = minRebufferStartMs;
            conf.bufferSegmentSize = bufferSegmentSize;
            conf.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
            conf.drainWhileCharging = drainWhileCharging;
            return conf;
        }
    }
}
