// Stand-in for ExoPlayer 2.6.1 (not served by any registry): estimates the bandwidth.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {

    long NO_ESTIMATE = -1;

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    /**
     * Bits per second, or NO_ESTIMATE.
     */
    long getBitrateEstimate();
}
