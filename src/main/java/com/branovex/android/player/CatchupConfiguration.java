/*
 * Immutable catch-up settings for live playback that can travel in a Parcel. writeToParcel and
 * CREATOR must keep the same field order: the type's ordinal as an int, the upper threshold, the
 * lower threshold, then the speed coefficient.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * How a live stream that fell behind its target latency gets back to it: by playing faster
 * (SPEED) above upperTimeThresholdMs until below lowerTimeThresholdMs, by seeking (SEEK) above
 * upperTimeThresholdMs, or not at all (NONE, the default).
 */
public class CatchupConfiguration implements Parcelable {

    public enum Type {
        NONE,
        SPEED,
        SEEK
    }

    /**
     * Catch-up is off, with thresholds of 10000 ms and 2000 ms and a speed coefficient of 1.1
     * recorded alongside.
     */
    public static final CatchupConfiguration DEFAULT = new CatchupConfiguration(Type.NONE, 10000, 2000, 1.1f);

    public static final Creator<CatchupConfiguration> CREATOR = new Creator<CatchupConfiguration>() {
        @Override
        public CatchupConfiguration createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow the order of
            // writeToParcel. The type is restored by ordinal, so reordering or removing Type
            // constants changes the meaning of parcels already written, and an ordinal outside the
            // range throws ArrayIndexOutOfBoundsException.
            return new CatchupConfiguration(Type.values()[in.readInt()], in.readLong(), in.readLong(), in.readFloat());
        }

        @Override
        public CatchupConfiguration[] newArray(int size) {
            return new CatchupConfiguration[size];
        }
    };

    @NonNull
    public final Type type;
    public final long upperTimeThresholdMs;
    public final long lowerTimeThresholdMs;
    /**
     * Playback rate factor for SPEED: 1.1 plays 10% faster than normal.
     */
    public final float speedCoefficient;

    public CatchupConfiguration(@NonNull Type type, long upperTimeThresholdMs, long lowerTimeThresholdMs, float speedCoefficient) {
        this.type = type;
        this.upperTimeThresholdMs = upperTimeThresholdMs;
        this.lowerTimeThresholdMs = lowerTimeThresholdMs;
        this.speedCoefficient = speedCoefficient;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeLong(upperTimeThresholdMs);
        dest.writeLong(lowerTimeThresholdMs);
        dest.writeFloat(speedCoefficient);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CatchupConfiguration{" + type + ", upper=" + upperTimeThresholdMs + "ms, lower="
                + lowerTimeThresholdMs + "ms, speed=" + speedCoefficient + "}";
    }
}
