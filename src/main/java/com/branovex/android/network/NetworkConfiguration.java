/*
 * Holds two retry settings, one for manifest loads and one for segment loads, each starting from
 * the RetryCounter.DEFAULT_VOD preset and both public and replaceable. Parceling writes the
 * manifest settings and then the segment settings, and CREATOR reads them back in that order. Each
 * RetryConfiguration turns into a fresh RetryCounter through toCounter.
 */
package com.branovex.android.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.upstream.RetryCounter;

/**
 * How often and how patiently manifest and segment loads are retried.
 */
public class NetworkConfiguration implements Parcelable {

    /**
     * Builds through the no-argument constructor, then overwrites both defaults; the reads must
     * stay in the order writeToParcel writes.
     */
    public static final Creator<NetworkConfiguration> CREATOR = new Creator<NetworkConfiguration>() {
        @Override
        public NetworkConfiguration createFromParcel(Parcel in) {
            NetworkConfiguration configuration = new NetworkConfiguration();
            configuration.manifestRetryConfiguration = RetryConfiguration.CREATOR.createFromParcel(in);
            configuration.segmentsRetryConfiguration = RetryConfiguration.CREATOR.createFromParcel(in);
            return configuration;
        }

        @Override
        public NetworkConfiguration[] newArray(int size) {
            return new NetworkConfiguration[size];
        }
    };

    /**
     * Replaceable by callers; the default copies the preset's values instead of referring to the
     * preset itself.
     */
    @NonNull
    public RetryConfiguration manifestRetryConfiguration = new RetryConfiguration(RetryCounter.DEFAULT_VOD);
    @NonNull
    public RetryConfiguration segmentsRetryConfiguration = new RetryConfiguration(RetryCounter.DEFAULT_VOD);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        manifestRetryConfiguration.writeToParcel(dest, flags);
        segmentsRetryConfiguration.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "NetworkConfiguration{manifest=" + manifestRetryConfiguration + ", segments=" + segmentsRetryConfiguration + "}";
    }

    /**
     * The settings of a RetryCounter; every load gets a counter of its own from toCounter().
     */
    public static class RetryConfiguration implements Parcelable {

        public static final Creator<RetryConfiguration> CREATOR = new Creator<RetryConfiguration>() {
            @Override
            public RetryConfiguration createFromParcel(Parcel in) {
                // Arguments are read as int, long, float, float, long, the order writeToParcel
                // writes them; a change on one side must be mirrored on the other.
                return new RetryConfiguration(in.readInt(), in.readLong(), in.readFloat(), in.readFloat(), in.readLong());
            }

            @Override
            public RetryConfiguration[] newArray(int size) {
                return new RetryConfiguration[size];
            }
        };

        public final int maxAttempts;
        public final long baseDelayMs;
        public final float backoffFactor;
        public final float fuzzFactor;
        public final long maxDelayMs;

        public RetryConfiguration(int maxAttempts, long baseDelayMs, float backoffFactor, float fuzzFactor, long maxDelayMs) {
            this.maxAttempts = maxAttempts;
            this.baseDelayMs = baseDelayMs;
            this.backoffFactor = backoffFactor;
            this.fuzzFactor = fuzzFactor;
            this.maxDelayMs = maxDelayMs;
        }

        /**
         * Copies the five values of a preset counter, so later changes to that counter do not
         * reach this configuration.
         */
        RetryConfiguration(@NonNull RetryCounter preset) {
            this(preset.maxAttempts, preset.baseDelayMs, preset.backoffFactor, preset.fuzzFactor, preset.maxDelayMs);
        }

        /**
         * A new counter; its loader resets it before the first attempt.
         */
        @NonNull
        public RetryCounter toCounter() {
            // Each call builds a new counter from the stored values, so loads never share attempt
            // state through it.
            return new RetryCounter(maxAttempts, baseDelayMs, backoffFactor, fuzzFactor, maxDelayMs);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(maxAttempts);
            dest.writeLong(baseDelayMs);
            dest.writeFloat(backoffFactor);
            dest.writeFloat(fuzzFactor);
            dest.writeLong(maxDelayMs);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // Summarises only attempts and the delay range, e.g. 3, 500 and 10000 give "3
            // attempts, 500-10000 ms"; the backoff and fuzz factors are left out.
            return maxAttempts + " attempts, " + baseDelayMs + "-" + maxDelayMs + " ms";
        }
    }
}
