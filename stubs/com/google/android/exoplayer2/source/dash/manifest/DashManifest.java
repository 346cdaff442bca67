// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a parsed DASH MPD.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.C;

import java.util.List;

/**
 * Times are C.TIME_UNSET when the MPD does not give them.
 */
public final class DashManifest {

    public final long availabilityStartTimeMs;
    public final long durationMs;
    public final boolean dynamic;
    public final long timeShiftBufferDepthMs;
    public final long suggestedPresentationDelayMs;
    /**
     * Fork addition: a dynamic presentation that is played as on demand. Nothing the parser reads
     * sets it.
     */
    public final boolean joined;
    private final List<Period> periods;

    public DashManifest(long availabilityStartTimeMs, long durationMs, boolean dynamic, long timeShiftBufferDepthMs,
                        long suggestedPresentationDelayMs, boolean joined, List<Period> periods) {
        this.availabilityStartTimeMs = availabilityStartTimeMs;
        this.durationMs = durationMs;
        this.dynamic = dynamic;
        this.timeShiftBufferDepthMs = timeShiftBufferDepthMs;
        this.suggestedPresentationDelayMs = suggestedPresentationDelayMs;
        this.joined = joined;
        this.periods = periods;
    }

    public int getPeriodCount() {
        return periods.size();
    }

    public Period getPeriod(int index) {
        return periods.get(index);
    }

    public long getPeriodDurationMs(int index) {
        if (index + 1 < periods.size()) {
            return periods.get(index + 1).startMs - periods.get(index).startMs;
        }
        return durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs - periods.get(index).startMs;
    }

    public long getPeriodDurationUs(int index) {
        long durationMs = getPeriodDurationMs(index);
        return durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs * 1000;
    }
}
