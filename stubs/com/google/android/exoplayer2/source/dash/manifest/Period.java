// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a DASH period.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public final class Period {

    /**
     * From the start of the presentation.
     */
    public final long startMs;
    public final List<AdaptationSet> adaptationSets;

    public Period(long startMs, List<AdaptationSet> adaptationSets) {
        this.startMs = startMs;
        this.adaptationSets = adaptationSets;
    }
}
