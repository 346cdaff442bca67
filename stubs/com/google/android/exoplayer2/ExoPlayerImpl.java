// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the plain engine (loads the manifest, selects tracks, runs a clock; decodes nothing).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

/**
 * Runs on the handler of the thread that built it; only the media source loads its manifest on a
 * thread of its own. Listener calls are posted to that handler, so each arrives after the call
 * that caused it has returned. Renderers must extend BaseRenderer.
 */
final class ExoPlayerImpl implements ExoPlayer, TrackSelector.InvalidationListener {

    private static final long RENDER_INTERVAL_MS = 10;
    /**
     * How far ahead of the position a window without a known end counts as buffered.
     */
    private static final long OPEN_END_BUFFER_US = 30_000_000;

    private interface ListenerCall {
        void call(EventListener listener);
    }

    private final BaseRenderer[] renderers;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Timeline.Window window = new Timeline.Window();
    private final Runnable doSomeWork = this::doSomeWork;

    private MediaSource mediaSource;
    private Timeline timeline = Timeline.EMPTY;
    private Object manifest;
    private TrackGroupArray trackGroups;
    private TrackSelectorResult selectorResult;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1, 1);
    private boolean isLoading;
    private boolean seekPending;
    private boolean reselectPending;
    private boolean released;
    /**
     * The position at anchorRealtimeMs; while playing it moves on from there at the set speed.
     */
    private long anchorPositionUs;
    private long anchorRealtimeMs;

    ExoPlayerImpl(Renderer[] renderers, TrackSelector trackSelector, LoadControl loadControl) {
        this.renderers = new BaseRenderer[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            this.renderers[i] = (BaseRenderer) renderers[i];
        }
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    // region ExoPlayer

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        if (this.mediaSource != null) {
            disableRenderers();
            this.mediaSource.releaseSource();
            timeline = Timeline.EMPTY;
            manifest = null;
            trackGroups = null;
            selectorResult = null;
        }
        this.mediaSource = mediaSource;
        trackSelector.init(this);
        loadControl.onPrepared();
        setState(STATE_BUFFERING);
        mediaSource.prepareSource(new MediaSource.Listener() {
            @Override
            public void onSourceInfoRefreshed(final MediaSource source, final Timeline timeline, final Object manifest) {
                handler.post(() -> {
                    if (source == ExoPlayerImpl.this.mediaSource && !released) {
                        handleSourceInfo(timeline, manifest);
                    }
                });
            }

            @Override
            public void onSourceError(final MediaSource source, final IOException error) {
                handler.post(() -> {
                    if (source == ExoPlayerImpl.this.mediaSource && !released) {
                        onError(ExoPlaybackException.createForSource(error));
                    }
                });
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        anchor();
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            setRenderersStarted(playWhenReady);
        }
        final int state = playbackState;
        notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, state));
        scheduleWork();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Before the timeline is known the position is kept and applied once it is; afterwards it is
     * clamped to the window, and a ready or ended player buffers again.
     */
    @Override
    public void seekTo(long positionMs) {
        notifyListeners(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        if (timeline.isEmpty()) {
            seekPending = true;
            anchorPositionUs = Math.max(0, positionMs * 1000);
        } else {
            anchorPositionUs = clampToWindow(positionMs * 1000);
            for (BaseRenderer renderer : renderers) {
                if (renderer.getState() != Renderer.STATE_DISABLED) {
                    try {
                        renderer.resetPosition(anchorPositionUs);
                    } catch (ExoPlaybackException e) {
                        onError(e);
                        return;
                    }
                }
            }
            if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
                setRenderersStarted(false);
                setState(STATE_BUFFERING);
            }
            scheduleWork();
        }
        notifyListeners(EventListener::onSeekProcessed);
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        final PlaybackParameters parameters = playbackParameters != null ? playbackParameters : new PlaybackParameters(1, 1);
        if (parameters.equals(this.playbackParameters)) {
            return;
        }
        anchor();
        this.playbackParameters = parameters;
        notifyListeners(listener -> listener.onPlaybackParametersChanged(parameters));
    }

    /**
     * Drops listener calls not yet delivered.
     */
    @Override
    public void release() {
        if (released) {
            return;
        }
        anchor();
        released = true;
        handler.removeCallbacksAndMessages(null);
        disableRenderers();
        if (mediaSource != null) {
            mediaSource.releaseSource();
        }
        loadControl.onReleased();
        playbackState = STATE_IDLE;
    }

    @Override
    public void sendMessages(final ExoPlayerMessage... messages) {
        handler.post(() -> deliver(messages));
    }

    @Override
    public void blockingSendMessages(final ExoPlayerMessage... messages) {
        if (Looper.myLooper() == handler.getLooper()) {
            deliver(messages);
            return;
        }
        final CountDownLatch delivered = new CountDownLatch(1);
        handler.post(() -> {
            deliver(messages);
            delivered.countDown();
        });
        try {
            delivered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public Object getCurrentManifest() {
        return manifest;
    }

    @Override
    public int getCurrentPeriodIndex() {
        // Always 0 here, as is the window index below, unlike the library, which reports the index
        // of the period being played and moves it on as playback crosses period boundaries.
        return 0;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        return timeline.isEmpty() ? C.TIME_UNSET : window.getDurationMs();
    }

    @Override
    public long getCurrentPosition() {
        return currentPositionUs() / 1000;
    }

    @Override
    public long getBufferedPosition() {
        long positionUs = currentPositionUs();
        return (timeline.isEmpty() ? positionUs : bufferedPositionUs(positionUs)) / 1000;
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        return !timeline.isEmpty() && window.isDynamic;
    }

    // endregion

    @Override
    public void onTrackSelectionsInvalidated() {
        if (reselectPending) {
            return;
        }
        reselectPending = true;
        handler.post(() -> {
            reselectPending = false;
            if (trackGroups != null && playbackState != STATE_IDLE) {
                selectTracks();
            }
        });
    }

    private void handleSourceInfo(final Timeline timeline, final Object manifest) {
        this.timeline = timeline;
        this.manifest = manifest;
        // Only window 0 of the timeline is read, so any later windows are never played, unlike the
        // library, which plays on through each window of a multi-window timeline.
        timeline.getWindow(0, window);
        anchorPositionUs = seekPending ? clampToWindow(anchorPositionUs) : window.defaultPositionUs;
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        seekPending = false;
        trackGroups = mediaSource.getTrackGroups();
        notifyListeners(listener -> listener.onTimelineChanged(timeline, manifest));
        selectTracks();
        scheduleWork();
    }

    /**
     * Asks the track selector, then re-enables each renderer whose selection is not equivalent to
     * the one in use (the old result judges the new one).
     */
    private void selectTracks() {
        final TrackSelectorResult result;
        try {
            result = trackSelector.selectTracks(renderers, trackGroups);
        } catch (ExoPlaybackException e) {
            onError(e);
            return;
        }
        TrackSelectorResult previous = selectorResult;
        long positionUs = currentPositionUs();
        boolean changed = previous == null;
        for (int i = 0; i < renderers.length; i++) {
            if (previous != null && previous.isEquivalent(result, i)) {
                continue;
            }
            changed = true;
            BaseRenderer renderer = renderers[i];
            if (renderer.getState() != Renderer.STATE_DISABLED) {
                renderer.disable();
            }
            TrackSelection selection = result.selections.get(i);
            if (selection == null || result.rendererConfigurations[i] == null) {
                continue;
            }
            Format[] formats = new Format[selection.length()];
            for (int j = 0; j < formats.length; j++) {
                formats[j] = selection.getFormat(j);
            }
            try {
                renderer.enable(formats, selection.getSelectedFormat(), positionUs);
            } catch (ExoPlaybackException e) {
                onError(e);
                return;
            }
            if (playbackState == STATE_READY && playWhenReady) {
                renderer.start();
            }
        }
        if (!changed) {
            return;
        }
        selectorResult = result;
        loadControl.onTracksSelected(renderers, trackGroups, result.selections);
        trackSelector.onSelectionActivated(result.info);
        mediaSource.selectTracks(result.selections, positionUs);
        final TrackGroupArray groups = trackGroups;
        final TrackSelectionArray selections = result.selections;
        notifyListeners(listener -> listener.onTracksChanged(groups, selections));
        scheduleWork();
    }

    /**
     * Every RENDER_INTERVAL_MS while buffering or playing: renders, asks the load control, and
     * moves between BUFFERING, READY and ENDED.
     */
    private void doSomeWork() {
        handler.removeCallbacks(doSomeWork);
        if (selectorResult == null || (playbackState != STATE_BUFFERING && playbackState != STATE_READY)) {
            return;
        }
        long positionUs = currentPositionUs();
        long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
        boolean renderersReady = true;
        try {
            for (BaseRenderer renderer : renderers) {
                if (renderer.getState() != Renderer.STATE_DISABLED) {
                    renderer.render(positionUs, elapsedRealtimeUs);
                    renderersReady &= renderer.isReady();
                }
            }
        } catch (ExoPlaybackException e) {
            onError(e);
            return;
        }
        boolean windowEnds = !window.isDynamic && window.durationUs != C.TIME_UNSET;
        long bufferedDurationUs = bufferedPositionUs(positionUs) - positionUs;
        // Loading is decided from a made-up buffered duration: a window with a known end never
        // loads, an open-ended one always has OPEN_END_BUFFER_US ahead, unlike the library, which
        // asks the load control about media actually buffered.
        final boolean loading = !windowEnds && loadControl.shouldContinueLoading(bufferedDurationUs);
        if (loading != isLoading) {
            isLoading = loading;
            notifyListeners(listener -> listener.onLoadingChanged(loading));
        }
        if (playbackState == STATE_READY) {
            // Playback ends by the clock alone, once the position reaches the window's duration;
            // the renderers' isEnded is never asked, unlike the library, where the player ends
            // only after every enabled renderer reports it has ended.
            if (windowEnds && positionUs >= window.durationUs) {
                setRenderersStarted(false);
                setState(STATE_ENDED);
                return;
            }
            if (!renderersReady) {
                setRenderersStarted(false);
                setState(STATE_BUFFERING);
            }
        } else if (renderersReady && (windowEnds || loadControl.shouldStartPlayback(bufferedDurationUs, false))) {
            setState(STATE_READY);
            setRenderersStarted(playWhenReady);
        }
        if (playbackState == STATE_BUFFERING || playWhenReady) {
            handler.postDelayed(doSomeWork, RENDER_INTERVAL_MS);
        }
    }

    private void scheduleWork() {
        handler.removeCallbacks(doSomeWork);
        handler.post(doSomeWork);
    }

    private void onError(final ExoPlaybackException error) {
        notifyListeners(listener -> listener.onPlayerError(error));
        disableRenderers();
        setState(STATE_IDLE);
    }

    private void deliver(ExoPlayerMessage[] messages) {
        for (ExoPlayerMessage message : messages) {
            try {
                message.target.handleMessage(message.messageType, message.message);
            } catch (ExoPlaybackException e) {
                onError(e);
            }
        }
    }

    private void setState(final int state) {
        anchor();
        playbackState = state;
        final boolean playWhenReady = this.playWhenReady;
        notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, state));
    }

    private void setRenderersStarted(boolean started) {
        for (BaseRenderer renderer : renderers) {
            if (renderer.getState() != Renderer.STATE_DISABLED) {
                if (started) {
                    renderer.start();
                } else {
                    renderer.stop();
                }
            }
        }
    }

    private void disableRenderers() {
        for (BaseRenderer renderer : renderers) {
            if (renderer.getState() != Renderer.STATE_DISABLED) {
                renderer.disable();
            }
        }
    }

    private long currentPositionUs() {
        if (playbackState != STATE_READY || !playWhenReady) {
            return anchorPositionUs;
        }
        // The position comes from the wall clock scaled by the set speed; no renderer's media
        // clock is consulted, unlike the library, which follows a renderer's own clock, such as
        // the audio renderer's, when one is supplied.
        long playedUs = (long) ((SystemClock.elapsedRealtime() - anchorRealtimeMs) * 1000 * playbackParameters.speed);
        return clampToWindow(anchorPositionUs + playedUs);
    }

    private void anchor() {
        anchorPositionUs = currentPositionUs();
        anchorRealtimeMs = SystemClock.elapsedRealtime();
    }

    private long clampToWindow(long positionUs) {
        positionUs = Math.max(0, positionUs);
        if (!timeline.isEmpty() && !window.isDynamic && window.durationUs != C.TIME_UNSET) {
            positionUs = Math.min(positionUs, window.durationUs);
        }
        return positionUs;
    }

    /**
     * Nothing is really loaded: a window with a known end counts as loaded to its end, any other
     * as loaded OPEN_END_BUFFER_US ahead of the position.
     */
    private long bufferedPositionUs(long positionUs) {
        if (!window.isDynamic && window.durationUs != C.TIME_UNSET) {
            return window.durationUs;
        }
        return positionUs + OPEN_END_BUFFER_US;
    }

    private void notifyListeners(final ListenerCall call) {
        handler.post(() -> {
            for (EventListener listener : listeners) {
                call.call(listener);
            }
        });
    }
}
