// Stand-in for ExoPlayer 2.6.1 (not served by any registry): plays several sources side by side.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The timeline and manifest are the first source's; the track groups are all sources' in order.
 */
public final class MergingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;
    private final Timeline[] timelines;
    private final Object[] manifests;
    private int pendingSources;
    private boolean failed;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
        timelines = new Timeline[mediaSources.length];
        manifests = new Object[mediaSources.length];
    }

    @Override
    public void prepareSource(final Listener listener) {
        pendingSources = mediaSources.length;
        for (int i = 0; i < mediaSources.length; i++) {
            final int index = i;
            mediaSources[i].prepareSource(new Listener() {
                @Override
                public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest) {
                    synchronized (MergingMediaSource.this) {
                        timelines[index] = timeline;
                        manifests[index] = manifest;
                        if (--pendingSources != 0 || failed) {
                            return;
                        }
                    }
                    listener.onSourceInfoRefreshed(MergingMediaSource.this, timelines[0], manifests[0]);
                }

                @Override
                public void onSourceError(MediaSource source, IOException error) {
                    synchronized (MergingMediaSource.this) {
                        if (failed) {
                            return;
                        }
                        failed = true;
                    }
                    listener.onSourceError(MergingMediaSource.this, error);
                }
            });
        }
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        List<TrackGroup> groups = new ArrayList<>();
        for (MediaSource mediaSource : mediaSources) {
            TrackGroupArray sourceGroups = mediaSource.getTrackGroups();
            for (int i = 0; i < sourceGroups.length; i++) {
                groups.add(sourceGroups.get(i));
            }
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[groups.size()]));
    }

    @Override
    public void selectTracks(TrackSelectionArray selections, long positionUs) {
        for (MediaSource mediaSource : mediaSources) {
            mediaSource.selectTracks(selections, positionUs);
        }
    }

    @Override
    public void releaseSource() {
        for (MediaSource mediaSource : mediaSources) {
            mediaSource.releaseSource();
        }
    }
}
