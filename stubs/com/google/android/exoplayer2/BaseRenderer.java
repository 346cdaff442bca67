// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the renderer base the engine drives.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

/**
 * The engine loads no media, so a renderer's stream holds just its format: the first readSource
 * after enabling returns C.RESULT_FORMAT_READ, later ones C.RESULT_NOTHING_READ.
 */
public abstract class BaseRenderer implements Renderer, RendererCapabilities {

    private final int trackType;
    private int state;
    private Format streamFormat;
    private boolean streamFormatRead;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public final int getTrackType() {
        return trackType;
    }

    public final int getState() {
        return state;
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException {
        return ADAPTIVE_NOT_SUPPORTED;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        // Renderers that take messages override this.
    }

    // region engine calls

    /**
     * @param formats      the selected tracks, best first
     * @param streamFormat the track being played
     */
    final void enable(Format[] formats, Format streamFormat, long positionUs) throws ExoPlaybackException {
        state = STATE_ENABLED;
        this.streamFormat = streamFormat;
        streamFormatRead = false;
        onEnabled(false);
        onStreamChanged(formats, 0);
        onPositionReset(positionUs, false);
    }

    final void start() {
        state = STATE_STARTED;
    }

    final void stop() {
        state = STATE_ENABLED;
    }

    final void resetPosition(long positionUs) throws ExoPlaybackException {
        onPositionReset(positionUs, false);
    }

    final void disable() {
        state = STATE_DISABLED;
        streamFormat = null;
        onDisabled();
    }

    // endregion

    protected void onEnabled(boolean joining) throws ExoPlaybackException {
    }

    protected void onStreamChanged(Format[] formats, long offsetUs) throws ExoPlaybackException {
    }

    protected void onPositionReset(long positionUs, boolean joining) throws ExoPlaybackException {
    }

    protected void onDisabled() {
    }

    /**
     * @return C.RESULT_FORMAT_READ (the format is put into formatHolder) or C.RESULT_NOTHING_READ
     */
    protected final int readSource(FormatHolder formatHolder, DecoderInputBuffer buffer, boolean formatRequired) {
        if (streamFormat != null && (formatRequired || !streamFormatRead)) {
            formatHolder.format = streamFormat;
            streamFormatRead = true;
            return C.RESULT_FORMAT_READ;
        }
        return C.RESULT_NOTHING_READ;
    }
}
