// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the manifest loading that the HLS, DASH and Smooth Streaming sources share.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.RetryCounter;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

/**
 * Loads the manifest once, on a thread of its own, and reports each load and each newly played
 * format to the event listener on the event handler.
 */
public abstract class ManifestMediaSource<M> implements MediaSource {

    private interface EventCall {
        void call(MediaSourceEventListener listener);
    }

    private final Uri uri;
    private final RetryCounter manifestRetryCounter;
    private final Handler eventHandler;
    private final MediaSourceEventListener eventListener;
    /**
     * The format last reported per track type (C.TRACK_TYPE_DEFAULT to C.TRACK_TYPE_METADATA).
     */
    private final Format[] downstreamFormats = new Format[C.TRACK_TYPE_METADATA + 1];
    private volatile TrackGroupArray trackGroups;
    private volatile boolean released;

    /**
     * @param manifestRetryCounter null for a single attempt per load
     */
    protected ManifestMediaSource(Uri uri, RetryCounter manifestRetryCounter, Handler eventHandler,
                                  MediaSourceEventListener eventListener) {
        this.uri = uri;
        this.manifestRetryCounter = manifestRetryCounter;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    protected abstract DataSource createManifestDataSource();

    /**
     * Runs on the loading thread.
     */
    protected abstract M loadManifest(Uri uri) throws IOException;

    protected abstract TrackGroupArray createTrackGroups(M manifest);

    protected abstract Timeline createTimeline(M manifest);

    @Override
    public final void prepareSource(final Listener listener) {
        new Thread(() -> {
            try {
                M manifest = loadManifest(uri);
                trackGroups = createTrackGroups(manifest);
                Timeline timeline = createTimeline(manifest);
                if (!released) {
                    listener.onSourceInfoRefreshed(this, timeline, manifest);
                }
            } catch (IOException e) {
                if (!released) {
                    listener.onSourceError(this, e);
                }
            }
        }, "ManifestLoader").start();
    }

    @Override
    public final TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    /**
     * A format change is reported as soon as a track of a new format is selected, whereas the
     * library reports downstream format changes when samples of that format are read, which never
     * happens here.
     */
    @Override
    public final void selectTracks(TrackSelectionArray selections, final long positionUs) {
        for (int i = 0; i < selections.length; i++) {
            final TrackSelection selection = selections.get(i);
            if (selection == null || trackGroups.indexOf(selection.getTrackGroup()) < 0) {
                continue;
            }
            final Format format = selection.getSelectedFormat();
            final int trackType = MimeTypes.getTrackType(format.sampleMimeType);
            if (trackType < 0 || format.equals(downstreamFormats[trackType])) {
                continue;
            }
            downstreamFormats[trackType] = format;
            dispatch(listener -> listener.onDownstreamFormatChanged(trackType, format,
                    selection.getSelectionReason(), selection.getSelectionData(), positionUs / 1000));
        }
    }

    @Override
    public final void releaseSource() {
        // This only sets a flag, so a manifest load in progress runs on until it succeeds, fails
        // or reaches its next retry check, and its result is then dropped; the library's sources
        // cancel their loads on release.
        released = true;
    }

    /**
     * Loads and parses one manifest file, retrying after the counter's delays.
     */
    protected final <T> T load(Uri uri, ParsingLoadable.Parser<? extends T> parser) throws IOException {
        if (manifestRetryCounter != null) {
            manifestRetryCounter.reset();
        }
        while (true) {
            final ParsingLoadable<T> loadable = new ParsingLoadable<>(createManifestDataSource(), uri, parser);
            final long startMs = SystemClock.elapsedRealtime();
            dispatch(listener -> listener.onLoadStarted(loadable.dataSpec, C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN,
                    null, C.SELECTION_REASON_UNKNOWN, null, C.TIME_UNSET, C.TIME_UNSET, startMs));
            try {
                loadable.load();
                final long endMs = SystemClock.elapsedRealtime();
                dispatch(listener -> listener.onLoadCompleted(loadable.dataSpec, C.DATA_TYPE_MANIFEST,
                        C.TRACK_TYPE_UNKNOWN, null, C.SELECTION_REASON_UNKNOWN, null, C.TIME_UNSET, C.TIME_UNSET,
                        endMs, endMs - startMs, loadable.bytesLoaded()));
                return loadable.getResult();
            } catch (final IOException e) {
                final long endMs = SystemClock.elapsedRealtime();
                dispatch(listener -> listener.onLoadError(loadable.dataSpec, C.DATA_TYPE_MANIFEST,
                        C.TRACK_TYPE_UNKNOWN, null, C.SELECTION_REASON_UNKNOWN, null, C.TIME_UNSET, C.TIME_UNSET,
                        endMs, endMs - startMs, loadable.bytesLoaded(), e, false));
                long delayMs = manifestRetryCounter == null ? RetryCounter.NO_MORE_TRIES : manifestRetryCounter.attempt();
                if (delayMs == RetryCounter.NO_MORE_TRIES || released) {
                    throw e;
                }
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    private void dispatch(final EventCall call) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> call.call(eventListener));
        }
    }
}
