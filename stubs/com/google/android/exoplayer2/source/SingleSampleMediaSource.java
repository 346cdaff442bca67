// Stand-in for ExoPlayer 2.6.1 (not served by any registry): one file played as a single sample (sideloaded subtitles).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Exposes one group holding the format; the plain engine never reads the sample itself.
 */
public final class SingleSampleMediaSource implements MediaSource {

    private final TrackGroupArray trackGroups;
    private final long durationUs;

    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        this.trackGroups = new TrackGroupArray(new TrackGroup(format));
        this.durationUs = durationUs;
    }

    @Override
    public void prepareSource(Listener listener) {
        listener.onSourceInfoRefreshed(this, new Timeline(durationUs, 0, C.TIME_UNSET, false), null);
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    @Override
    public void selectTracks(TrackSelectionArray selections, long positionUs) {
        // Nothing is loaded, so there is nothing to report.
    }

    @Override
    public void releaseSource() {
        // Holds nothing.
    }
}
