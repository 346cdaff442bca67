// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a DASH representation.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.util.List;

/**
 * A representation without a SegmentTemplate is one file at baseUrl.
 */
public class Representation {

    /**
     * A representation split into segments by a SegmentTemplate with a fixed duration.
     */
    public static final class MultiSegmentRepresentation extends Representation {

        private final int startNumber;
        private final long segmentDuration;
        private final long timescale;

        public MultiSegmentRepresentation(Format format, String baseUrl, List<Descriptor> essentialProperties,
                                          int startNumber, long segmentDuration, long timescale) {
            super(format, baseUrl, essentialProperties);
            this.startNumber = startNumber;
            this.segmentDuration = segmentDuration;
            this.timescale = timescale;
        }

        public int getFirstSegmentNum() {
            return startNumber;
        }

        /**
         * The last segment ends with the period; C.TIME_UNSET when the template gives no duration.
         */
        public long getDurationUs(int segmentNum, long periodDurationUs) {
            if (segmentDuration <= 0) {
                return C.TIME_UNSET;
            }
            long durationUs = segmentDuration * 1000000 / timescale;
            if (periodDurationUs != C.TIME_UNSET) {
                durationUs = Math.min(durationUs, periodDurationUs - (segmentNum - startNumber) * durationUs);
            }
            return durationUs;
        }
    }

    public final Format format;
    /**
     * Resolved against the manifest's URL and the enclosing BaseURL elements.
     */
    public final String baseUrl;
    /**
     * Fork addition.
     */
    public final List<Descriptor> essentialProperties;

    public Representation(Format format, String baseUrl, List<Descriptor> essentialProperties) {
        this.format = format;
        this.baseUrl = baseUrl;
        this.essentialProperties = essentialProperties;
    }
}
