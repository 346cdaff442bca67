// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a bandwidth meter fed by data source transfers.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

import com.google.android.exoplayer2.util.Clock;

/**
 * Each sample spans the time at least one transfer was open. The estimate is the average of the
 * samples' bitrates, each weighted by the square root of its byte count, with the weight of the
 * history capped at maxWeight.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    private static final int DEFAULT_MAX_WEIGHT = 2000;

    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int maxWeight;
    private final Clock clock;

    private int openTransfers;
    private long sampleStartTimeMs;
    private long sampleBytes;
    private double historyWeight;
    private long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter() {
        this(null, null);
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this(eventHandler, eventListener, DEFAULT_MAX_WEIGHT, Clock.DEFAULT);
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener, int maxWeight, Clock clock) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.maxWeight = maxWeight;
        this.clock = clock;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        if (openTransfers == 0) {
            sampleStartTimeMs = clock.elapsedRealtime();
        }
        openTransfers++;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        sampleBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        if (openTransfers == 0) {
            return;
        }
        long nowMs = clock.elapsedRealtime();
        final int elapsedMs = (int) (nowMs - sampleStartTimeMs);
        if (elapsedMs > 0 && sampleBytes > 0) {
            long bitrate = sampleBytes * 8000 / elapsedMs;
            double weight = Math.sqrt(sampleBytes);
            double history = Math.min(historyWeight, maxWeight);
            bitrateEstimate = bitrateEstimate == NO_ESTIMATE ? bitrate
                    : (long) ((bitrateEstimate * history + bitrate * weight) / (history + weight));
            historyWeight = history + weight;
            final long bytes = sampleBytes;
            final long estimate = bitrateEstimate;
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(() -> eventListener.onBandwidthSample(elapsedMs, bytes, estimate));
            }
        }
        openTransfers--;
        sampleStartTimeMs = nowMs;
        sampleBytes = 0;
    }
}
