/*
 * Acts as an ExoPlayer text renderer that feeds subtitle samples to a SubtitleParserHelper running
 * on its own HandlerThread and drives a SubtitlesView. onEnabled creates the thread and the
 * helper, then hands both the helper and its image pool to the view. onDisabled detaches them from
 * the view and then shuts them down. While the renderer is started, each render call updates the
 * view with the playback position. It also takes a free input buffer from the helper, reads one
 * sample into it, attaches a base URI taken from the current subtitle track URL, enqueues the
 * buffer and reports the position. Style changes are passed straight to the view.
 */
package com.branovex.sdk.subtitles;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.subtitles.SubtitlesStyleObserver;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;

class SubtitlesTrackRenderer extends BaseRenderer implements Handler.Callback, SubtitlesStyleObserver {
    private static final String TAG = "SubtitlesTrackRenderer";
    /**
     * Non-null only between onEnabled and onDisabled. render relies on the STATE_STARTED check to
     * imply that it is set; the other callbacks check for null.
     */
    private SubtitleParserHelper parserHelper;
    @NonNull
    private final SubtitlesView view;
    @NonNull
    private final Handler textRendererHandler;
    private HandlerThread parserThread;
    @NonNull
    private final PlayerController playerController;
    /**
     * One shared capabilities object answers both support queries for every instance.
     */
    @NonNull
    public static RendererCapabilities RENDERER_CAPABILITIES = new SubtitlesRendererCapabilities();
    /**
     * Set once an end-of-stream buffer is read, and cleared on a position reset. While it is true,
     * render stops reading samples and stops reporting positions to the helper.
     */
    private boolean inputStreamEnded;
    private final FormatHolder formatHolder;

    public SubtitlesTrackRenderer(@NonNull SubtitlesView view, @NonNull Looper looper, @NonNull PlayerController playerController) {
        super(C.TRACK_TYPE_TEXT);
        this.view = view;
        // This handler is passed to each parser helper in onEnabled. handleMessage here consumes
        // nothing.
        this.textRendererHandler = new Handler(looper, this);
        this.playerController = playerController;
        formatHolder = new FormatHolder();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public final int supportsFormat(Format format) throws ExoPlaybackException {
        return RENDERER_CAPABILITIES.supportsFormat(format);
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException {
        return RENDERER_CAPABILITIES.supportsMixedMimeTypeAdaptation();
    }

    @Override
    protected void onStreamChanged(Format[] formats, long offsetUs) throws ExoPlaybackException {
        if (parserHelper != null) {
            // Only the first format of the new stream is passed on.
            parserHelper.setFormat(formats[0]);
        }
    }

    @Override
    protected void onEnabled(boolean joining) throws ExoPlaybackException {
        super.onEnabled(joining);
        parserThread = new HandlerThread("textParser");
        parserThread.start();
        parserHelper = new SubtitleParserHelper(parserThread.getLooper(), textRendererHandler);
        view.setJNIHelper(parserHelper);
        view.setImagePool(parserHelper.imagePool());
    }

    @Override
    protected void onDisabled() {
        // The view is detached and redrawn first. onDraw then finds no helper and draws nothing,
        // so the old cues disappear before the helper is disposed.
        view.setJNIHelper(null);
        view.setImagePool(null);
        view.postInvalidate();
        parserHelper.disposeWhenReady();
        parserHelper = null;
        // quitSafely is only available from API 18. It still delivers messages that are already
        // due, while quit drops every pending message.
        if (Build.VERSION.SDK_INT >= 18) {
            parserThread.quitSafely();
        } else {
            parserThread.quit();
        }
        parserThread = null;
        super.onDisabled();
    }

    @Override
    public boolean isEnded() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining) throws ExoPlaybackException {
        // After a seek, reading restarts and the helper is flushed.
        inputStreamEnded = false;
        if(parserHelper != null) {
            parserHelper.flush();
        }
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        // Do nothing unless the renderer is started.
        if (getState() != Renderer.STATE_STARTED) {
            return;
        }

        view.update(positionUs);
        if (!inputStreamEnded) {
            // The result is null when the helper has no free buffer. Nothing is read in that call,
            // but the position is still reported.
            SubtitleInputBuffer sample = parserHelper.dequeueInputBuffer();
            if (sample != null) {
                String baseUri = "";
                // The buffer is cleared before reading so no data from its previous use carries
                // into the new sample.
                sample.clear();
                int result = readSource(formatHolder, sample, false);
                if (result == C.RESULT_BUFFER_READ) {
                    if (sample.isEndOfStream()) {
                        inputStreamEnded = true;
                    } else {
                        // Only a real sample gets the format's subsample offset and is flipped for
                        // reading; an end-of-stream buffer is left as read.
                        sample.subsampleOffsetUs = formatHolder.format.subsampleOffsetUs;
                        sample.flip();
                    }
                    SubtitleTrack subtitleTrack = playerController.getSubtitleTrack();
                    if (subtitleTrack != null) {
                        baseUri = subtitleTrack.getUrl();
                        if (baseUri != null) {
                            // The base URI keeps everything before the last slash; for example,
                            // "a/b/c.vtt" becomes "a/b". With no slash, lastIndexOf gives -1, max
                            // clamps it to 0, and the result is "".
                            baseUri = baseUri.substring(0, Math.max(0, baseUri.lastIndexOf("/")));
                        }
                    }
                    if (baseUri == null) {
                        baseUri = "";
                    }
                }

                // The buffer goes back to the helper even when nothing was read. The last argument
                // tells the helper whether it holds a sample, and baseUri stays "" unless one was
                // read.
                parserHelper.enqueueInputBuffer(sample, baseUri, result == C.RESULT_BUFFER_READ);
            }
            parserHelper.updatePlayerPosition(positionUs);
        }
    }


    @Override
    public void onStyleChange(SubtitlesStyle style) {
        view.onStyleChange(style);
    }
}
