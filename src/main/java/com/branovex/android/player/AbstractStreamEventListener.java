/*
 * Gives empty bodies for the StreamingEventListener callbacks below, so a subclass overrides only
 * the format-change, load or discard events it needs. Being abstract, it must be subclassed even
 * if no method is overridden.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public abstract class AbstractStreamEventListener implements StreamingEventListener {
    @Override
    public void onVideoFormatChange(@NonNull Format videoFormat, int trackSelectionReason, long positionUs, @Nullable VideoTrackQuality recommendedTrack) {

    }

    @Override
    public void onAudioFormatChange(@NonNull Format audioFormat, int trackSelectionReason, long positionUs) {

    }

    /**
     * The load-started, load-completed and load-canceled callbacks all ignore their data spec,
     * track and timing arguments here; a subclass must override each one it wants to observe.
     */
    @Override
    public void onLoadStarted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs) {

    }

    @Override
    public void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

    @Override
    public void onLoadCanceled(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

    /**
     * Upstream discards are ignored unless overridden.
     */
    @Override
    public void onUpstreamDiscarded(int mediaTrackType, long mediaStartTimeMs, long mediaEndTimeMs) {

    }
}
