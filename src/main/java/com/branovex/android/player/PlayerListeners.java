/*
 * Keeps five listener lists for one controller, covering player, DRM, streaming, metadata and
 * controller lifecycle events. Each fire method fans an event out to the matching list. Every fire
 * method wraps its listener call in an Event and passes it to fire. fire runs the loop at once on
 * the handler's looper thread and otherwise posts it, so listeners run only on that thread. The
 * lists are copy-on-write, so listeners may be added or removed during a dispatch, even from
 * inside a callback. Registration ignores duplicates, and clear empties every list.
 */
package com.branovex.android.player;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.drm.DrmEventListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one PlayerController. Events reach them on the handler's thread: at once when
 * fired there, otherwise posted to it.
 */
public class PlayerListeners {

    /**
     * One listener call. Each fire method's lambda captures the event arguments, so a single fire
     * helper serves every event type.
     */
    private interface Event<L> {
        void dispatch(L listener);
    }

    /**
     * Its looper decides the thread that listeners run on.
     */
    @NonNull
    private final Handler handler;
    /**
     * Copy-on-write iteration works on a snapshot. A listener that removes itself or another
     * during a dispatch causes no ConcurrentModificationException, and a removed listener still in
     * the snapshot still gets the current event.
     */
    private final List<PlayerListener> playerListeners = new CopyOnWriteArrayList<>();
    private final List<DrmEventListener> drmEventListeners = new CopyOnWriteArrayList<>();
    private final List<StreamingEventListener> streamingEventListeners = new CopyOnWriteArrayList<>();
    private final List<MetadataListener> metadataListeners = new CopyOnWriteArrayList<>();
    private final List<PlayerControllerListener> playerControllerListeners = new CopyOnWriteArrayList<>();

    public PlayerListeners(@NonNull Handler handler) {
        this.handler = handler;
    }

    //region Registration
    public void addListener(@NonNull PlayerListener listener) {
        add(playerListeners, listener);
    }

    public void removeListener(@NonNull PlayerListener listener) {
        // Removing a listener that was never added does nothing.
        playerListeners.remove(listener);
    }

    public void addListener(@NonNull DrmEventListener listener) {
        add(drmEventListeners, listener);
    }

    public void removeListener(@NonNull DrmEventListener listener) {
        drmEventListeners.remove(listener);
    }

    public void addListener(@NonNull StreamingEventListener listener) {
        add(streamingEventListeners, listener);
    }

    public void removeListener(@NonNull StreamingEventListener listener) {
        streamingEventListeners.remove(listener);
    }

    public void addListener(@NonNull MetadataListener listener) {
        add(metadataListeners, listener);
    }

    public void removeListener(@NonNull MetadataListener listener) {
        metadataListeners.remove(listener);
    }

    public void addListener(@NonNull PlayerControllerListener listener) {
        add(playerControllerListeners, listener);
    }

    public void removeListener(@NonNull PlayerControllerListener listener) {
        playerControllerListeners.remove(listener);
    }

    /**
     * Events already posted but not yet run read the lists when they run, so after clear they
     * reach no listener.
     */
    public void clear() {
        playerListeners.clear();
        drmEventListeners.clear();
        streamingEventListeners.clear();
        metadataListeners.clear();
        playerControllerListeners.clear();
    }
    //endregion

    //region Player events
    public void fireStateChanged(@NonNull final PlayerController.State state) {
        fire(playerListeners, l -> l.onStateChanged(state));
    }

    public void firePlaybackPositionChanged(final long position) {
        fire(playerListeners, l -> l.onPlaybackPositionChanged(position));
    }

    public void fireDurationChanged(final long durationUs) {
        fire(playerListeners, l -> l.onDurationChanged(durationUs));
    }

    public void fireSeekRangeChanged(final long start, final long end) {
        fire(playerListeners, l -> l.onSeekRangeChanged(start, end));
    }

    public void fireSeekTo(final long positionUs) {
        fire(playerListeners, l -> l.onSeekTo(positionUs));
    }

    public void fireError(@NonNull final BranovexPlayerException error) {
        fire(playerListeners, l -> l.onError(error));
    }

    public void firePlayerModelChanged() {
        fire(playerListeners, PlayerListener::onPlayerModelChanged);
    }

    public void fireDisplayChanged(@NonNull final DisplayInfo displayInfo, final boolean allowed) {
        fire(playerListeners, l -> l.onDisplayChanged(displayInfo, allowed));
    }

    public void fireVideoSizeChanged(final int width, final int height, final float pixelWidthHeightRatio) {
        fire(playerListeners, l -> l.onVideoSizeChanged(width, height, pixelWidthHeightRatio));
    }
    //endregion

    //region Streaming events
    public void fireVideoFormatChanged(@NonNull final Format format, final int reason, final long mediaTimeMs, @Nullable final VideoTrackQuality quality) {
        fire(streamingEventListeners, l -> l.onVideoFormatChange(format, reason, mediaTimeMs, quality));
    }

    public void fireAudioFormatChanged(@NonNull final Format format, final int reason, final long mediaTimeMs) {
        fire(streamingEventListeners, l -> l.onAudioFormatChange(format, reason, mediaTimeMs));
    }

    /**
     * The source id (PlayerController track id) is passed on as the listeners' track type.
     */
    public void fireDownloadStarted(@NonNull final DataSpec dataSpec, final int sourceId, final int dataType, final int trackSelectionReason,
                                    @Nullable final Format format, final long mediaStartTimeMs, final long mediaEndTimeMs) {
        // The argument order differs from the parameter order: dataType is passed before sourceId.
        fire(streamingEventListeners, l -> l.onLoadStarted(dataSpec, dataType, sourceId, trackSelectionReason, format, mediaStartTimeMs, mediaEndTimeMs));
    }

    public void fireDownloadCompleted(@NonNull final DataSpec dataSpec, final int sourceId, final int dataType, final long bytesLoaded, final int trackSelectionReason,
                                      @Nullable final Format format, final long mediaStartTimeMs, final long mediaEndTimeMs, final long elapsedRealtimeMs, final long loadDurationMs) {
        // bytesLoaded moves from fourth parameter to last argument, and dataType and sourceId swap
        // places as in fireDownloadStarted.
        fire(streamingEventListeners, l -> l.onLoadCompleted(dataSpec, dataType, sourceId, trackSelectionReason, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded));
    }

    public void fireDownloadCanceled(@NonNull final DataSpec dataSpec, final int sourceId, final int dataType, final long bytesLoaded, final int trackSelectionReason,
                                     @Nullable final Format format, final long mediaStartTimeMs, final long mediaEndTimeMs, final long elapsedRealtimeMs, final long loadDurationMs) {
        // Same reordering as fireDownloadCompleted.
        fire(streamingEventListeners, l -> l.onLoadCanceled(dataSpec, dataType, sourceId, trackSelectionReason, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded));
    }

    public void fireUpstreamDiscarded(final int sourceId, final long mediaStartTimeMs, final long mediaEndTimeMs) {
        fire(streamingEventListeners, l -> l.onUpstreamDiscarded(sourceId, mediaStartTimeMs, mediaEndTimeMs));
    }
    //endregion

    //region Other events
    public void fireLicenseKeysLoaded() {
        fire(drmEventListeners, DrmEventListener::onLicenseKeysLoaded);
    }

    public void fireMetadata(@NonNull final Metadata metadata) {
        fire(metadataListeners, l -> l.onMetadata(metadata));
    }

    public void fireOnRelease(@NonNull final PlayerController controller) {
        fire(playerControllerListeners, l -> l.onRelease(controller));
    }

    public void fireOnDestroy(@NonNull final PlayerController controller) {
        fire(playerControllerListeners, l -> l.onDestroy(controller));
    }
    //endregion

    private static <L> void add(@NonNull List<L> listeners, @NonNull L listener) {
        // contains compares with equals, so a listener equal to one already registered is not
        // added a second time and is therefore called only once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private <L> void fire(@NonNull final List<L> listeners, @NonNull final Event<L> event) {
        // The runnable reads the list when it runs, not when the event is fired. A posted event
        // therefore reaches listeners added before it runs and skips those removed in between.
        Runnable dispatch = () -> {
            for (L listener : listeners) {
                event.dispatch(listener);
            }
        };
        // Fired on the handler's thread, listeners run before fire returns, in registration order,
        // and an event fired from inside a listener is dispatched nested. Fired from another
        // thread, they run in a later message, in the order those events were posted.
        if (Looper.myLooper() == handler.getLooper()) {
            dispatch.run();
        } else {
            // If the handler's looper has quit, post returns false and the event is not delivered.
            handler.post(dispatch);
        }
    }
}
