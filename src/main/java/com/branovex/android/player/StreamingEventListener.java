/*
 * Callback contract through which the player reports chunk loads, format switches and discarded
 * upstream data to an observer.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public interface StreamingEventListener {
    /**
     * The load callbacks give media start and end times in microseconds, while the format change
     * callbacks give media time in milliseconds. Canceled and completed loads also report elapsed
     * time, load duration and bytes loaded.
     */
    void onLoadStarted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeUs, long mediaEndTimeUs);

    void onLoadCanceled(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeUs, long mediaEndTimeUs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded);

    void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaStartTimeUs, long mediaEndTimeUs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded);

    /**
     * Only video format changes carry a quality description, and it may be null.
     */
    void onVideoFormatChange(@NonNull final Format format, final int trackSelectionReason, long mediaTimeMs, @Nullable VideoTrackQuality videoTrackQuality);

    void onAudioFormatChange(@NonNull final Format format, final int trackSelectionReason, long mediaTimeMs);

    void onUpstreamDiscarded(int mediaTrackType, long mediaStartTimeUs, long mediaEndTimeUs);
}
