/*
 * Wraps an ExoPlayer DefaultBandwidthMeter and, while a transfer runs, ends and restarts the inner
 * meter's transfer each time a byte or time threshold is crossed. This makes the inner meter close
 * a sample and refresh its bitrate estimate during long transfers, not only when they finish. All
 * methods are synchronized because they share the counters and the current DataSpec.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Clock;

/**
 * Helps with measurements of the bandwidth. The threshold settings defines when the event will be
 * fired again.
 */
final class BranovexBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    private static final int DEFAULT_THRESHOLD_BYTES = 512 * 1024;
    private static final int DEFAULT_THRESHOLD_TIME_MS = 1_000;

    @NonNull
    private final DefaultBandwidthMeter bandwidthMeter;
    private int bytesThreshold;
    private int timeThresholdMs;

    /**
     * Bytes counted since the transfer started or since the last restart; both set it back to
     * zero.
     */
    private int pendingBytes;
    /**
     * Clock.elapsedRealtime() value at the last start or restart, measured against
     * timeThresholdMs.
     */
    private long lastReportedTimeMs;
    @NonNull
    private final Clock clock;
    /**
     * DataSpec of the open transfer, reused to reopen the inner meter's transfer on each restart;
     * null after onTransferEnd.
     */
    @Nullable
    private DataSpec currentDataSpec;

    BranovexBandwidthMeter() {
        this(DEFAULT_THRESHOLD_BYTES, DEFAULT_THRESHOLD_TIME_MS);
    }

    BranovexBandwidthMeter(int bytesThreshold, int timeThresholdMs) {
        this.bytesThreshold = bytesThreshold;
        this.timeThresholdMs = timeThresholdMs;
        this.clock = Clock.DEFAULT;
        bandwidthMeter = new DefaultBandwidthMeter(null, null, 2000, clock);
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bandwidthMeter.getBitrateEstimate();
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        currentDataSpec = dataSpec;
        lastReportedTimeMs = clock.elapsedRealtime();
        pendingBytes = 0;
        bandwidthMeter.onTransferStart(source, dataSpec);
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytes) {
        long currentTimeMs = clock.elapsedRealtime();
        pendingBytes += bytes;
        bandwidthMeter.onBytesTransferred(source, bytes);

        // Example with the defaults: 64 KiB arriving every 100 ms reaches 524,288 pending bytes on
        // the eighth call, at about 800 ms, so the byte threshold fires before the one-second time
        // threshold.
        boolean shouldTriggerEvent = currentTimeMs - lastReportedTimeMs >= timeThresholdMs ||
            pendingBytes >= bytesThreshold;
        if (!shouldTriggerEvent) return;

        lastReportedTimeMs = currentTimeMs;
        pendingBytes = 0;

        // We trigger a new event. Remove the old one and add a new one.
        bandwidthMeter.onTransferEnd(source);
        // Reopening right after closing keeps the inner meter in an open transfer, so the bytes
        // that follow are still counted.
        bandwidthMeter.onTransferStart(source, currentDataSpec);
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        bandwidthMeter.onTransferEnd(source);
        currentDataSpec = null;
    }

}
