// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a parsed Smooth Streaming manifest.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.UriUtil;

/**
 * Durations are C.TIME_UNSET when the manifest does not give them.
 */
public final class SsManifest {

    public static final class StreamElement {

        /**
         * One per QualityLevel.
         */
        public final Format[] formats;
        private final String baseUri;
        private final String chunkTemplate;
        /**
         * In the element's timescale.
         */
        private final long[] chunkStartTimes;

        public StreamElement(String baseUri, String chunkTemplate, Format[] formats, long[] chunkStartTimes) {
            this.baseUri = baseUri;
            this.chunkTemplate = chunkTemplate;
            this.formats = formats;
            this.chunkStartTimes = chunkStartTimes;
        }

        /**
         * The URL template filled in with the track's bitrate and the chunk's start time.
         */
        public Uri buildRequestUri(int track, int chunkIndex) {
            String bitrate = Integer.toString(formats[track].bitrate);
            String startTime = Long.toString(chunkStartTimes.length == 0 ? 0 : chunkStartTimes[chunkIndex]);
            String chunkUrl = chunkTemplate.replace("{bitrate}", bitrate).replace("{Bitrate}", bitrate)
                    .replace("{start time}", startTime).replace("{start_time}", startTime);
            return Uri.parse(UriUtil.resolve(baseUri, chunkUrl));
        }
    }

    public final boolean isLive;
    public final long durationUs;
    public final long dvrWindowLengthUs;
    public final StreamElement[] streamElements;

    public SsManifest(boolean isLive, long durationUs, long dvrWindowLengthUs, StreamElement[] streamElements) {
        this.isLive = isLive;
        this.durationUs = durationUs;
        this.dvrWindowLengthUs = dvrWindowLengthUs;
        this.streamElements = streamElements;
    }
}
