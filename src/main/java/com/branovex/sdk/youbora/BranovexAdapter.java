/*
 * Feeds Youbora's player adapter from a PlayerController: the getters read position, duration,
 * speed, live flag, path and track quality from the controller while one is attached, and fall
 * back to the base defaults when it is null. Three listeners registered in the constructor gather
 * what the getters cannot read directly, namely video and audio bitrate from format changes,
 * throughput from completed loads, and a running total of dropped frames. Player state changes are
 * turned into Youbora start, join, buffer, pause, resume and stop events, and Finished resets the
 * gathered values. Fatal errors, minus two excluded types, are forwarded.
 */
package com.branovex.sdk.youbora;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Surface;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.AbstractStreamingEventListener;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListeners;
import com.branovex.android.player.VideoTrackListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.npaw.youbora.lib6.YouboraUtil;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

import java.util.concurrent.TimeUnit;

class BranovexAdapter extends PlayerAdapter<PlayerController> {

    private final static String TAG = "BranovexAdapter";

    private StreamListener streamListener;
    private PlayerListener playerListener;
    private VideoTrackListener videoTrackListener;

    /**
     * Null means not known yet; every getter also treats a value of zero or below as absent and
     * falls back to the base adapter.
     */
    private Long currentVideoBitrate = null;
    private Long currentAudioBitrate = null;
    private Long currentThroughputBps = null;
    /**
     * Running total of dropped frames across the view, cleared only by reset on Finished.
     */
    private int droppedFrames = 0;

    public BranovexAdapter(PlayerController branovexPlayer) {
        super(branovexPlayer);
        // Seeds the tracked values before any listener can write to them.
        reset();
        registerListeners();
    }

    @Override
    public void registerListeners() {
        super.registerListeners();
        // The null checks stop a repeated call from adding the same kind of listener to the
        // controller twice.
        if (streamListener == null) {
            streamListener = new StreamListener();
            player.addStreamingEventListener(streamListener);
        }
        if (playerListener == null) {
            playerListener = new PlayerListener();
            player.addPlayerListener(playerListener);
        }
        // Unlike the other two listeners, a new VideoListener is built on every call, handed the
        // controller's PlayerListeners.
        videoTrackListener = new VideoListener(player.getPlayerListeners());
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        // With no player there is nothing to remove from; clearing the fields lets a later
        // registerListeners add fresh listeners.
        if (player != null) {
            if (streamListener != null) {
                player.removeStreamingEventListener(streamListener);
                streamListener = null;
            }
            if (playerListener != null) {
                player.removePlayerListener(playerListener);
                playerListener = null;
            }
            videoTrackListener = null;
        }
    }

    @Override
    public Long getBitrate() {
        // Prefer the tracked video bitrate, then the audio bitrate
        if (this.currentVideoBitrate != null && this.currentVideoBitrate > 0) {
            return this.currentVideoBitrate;
        }
        // The audio bitrate is used only when no positive video bitrate is known, as with
        // audio-only streams.
        if (this.currentAudioBitrate != null && this.currentAudioBitrate > 0) {
            return this.currentAudioBitrate;
        }
        return super.getBitrate();
    }

    @Override
    public Double getDuration() {
        if (player != null) {
            if (getIsLive()) {
                // Live content always reports -1, whatever duration the controller gives.
                return -1.0;
            }
            long duration = player.getDuration();
            if (duration >= 0) {
                // Converts microseconds to whole seconds, truncating: 90,500,000 µs becomes 90.0;
                // a negative duration falls through to the base default.
                return (double) TimeUnit.SECONDS.convert(duration, TimeUnit.MICROSECONDS);
            }
        }
        return super.getDuration();
    }

    @Override
    public String getResource() {
        if (player != null) {
            String resource = player.getPath();
            if (resource != null) {
                return resource;
            }
        }
        return super.getResource();
    }

    @Override
    public Double getPlayhead() {
        if (player != null) {
            // convert microseconds to seconds
            final long position = player.getPosition();
            // Same truncation as the duration, so the playhead moves in whole-second steps.
            return (double) TimeUnit.SECONDS.convert(position, TimeUnit.MICROSECONDS);
        }
        return super.getPlayhead();
    }

    @Override
    public Boolean getIsLive() {
        if (player != null) {
            return player.isLive();
        }
        return super.getIsLive();
    }

    @Override
    public Long getThroughput() {
        if (this.currentThroughputBps != null && this.currentThroughputBps > 0) {
            return this.currentThroughputBps;
        }
        return super.getThroughput();
    }

    @Override
    public String getRendition() {
        if (player != null) {
            VideoTrackQuality quality = player.getVideoQuality();
            if (quality != null) {
                return YouboraUtil.buildRenditionString(quality.getWidth(), quality.getHeight(), quality.getBitrate());
            }
        }
        return super.getRendition();
    }

    @Override
    public Double getFramesPerSecond() {
        if (player != null) {
            VideoTrackQuality quality = player.getVideoQuality();
            // Format.NO_VALUE means the frame rate is not known, so the base default is used.
            if (quality != null && quality.getFrameRate() != Format.NO_VALUE) {
                return (double) quality.getFrameRate();
            }
        }
        return super.getFramesPerSecond();
    }

    @Override
    public Double getPlayrate() {
        if (player != null) {
            return (double) player.getSpeed();
        }
        return super.getPlayrate();
    }

    @Override
    public Integer getDroppedFrames() {
        // Zero dropped frames defers to the base value.
        if (droppedFrames > 0) {
            return droppedFrames;
        }
        return super.getDroppedFrames();
    }

    @Override
    public String getVersion() {
        // Yields "6.1.5-4.1.11-branoVex-Android".
        return "6.1.5-" + getPlayerVersion() + "-branoVex-Android";
    }

    private void reset() {
        // Seeding from the base defaults means that until a format change or load arrives, each
        // getter returns what the base adapter would.
        this.currentVideoBitrate = super.getBitrate();
        this.currentAudioBitrate = super.getBitrate();
        this.currentThroughputBps = super.getThroughput();
        this.droppedFrames = 0;
    }

    @Override
    public String getPlayerName() {
        return "BranovexPlayer";
    }

    @Override
    public String getPlayerVersion() {
        return "4.1.11";
    }

    class PlayerListener extends AbstractPlayerListener {

        @Override
        public void onError(@NonNull BranovexPlayerException error) {
            Log.d(TAG, "onError: " + error);
            // only fatal errors are reported
            if (error.getSeverity() != 2) {
                return;
            }
            // Errors of types 21 and 20 are skipped even when fatal.
            if (error.getType() == 21
                    || error.getType() == 20) {
                return;
            }
            String errorString = BranovexPlayerException.typeString(error.getType());
            // Reported with the type's name as the message, the numeric type as the code and the
            // cause message as extra detail.
            fireError(errorString, Integer.toString(error.getType()), error.getCauseMessage());
        }

        @Override
        public void onSeekTo(long timeMicroseconds) {
        }

        @Override
        public void onStateChanged(@NonNull PlayerController.State newState) {
            Log.d(TAG, "onStateChanged: " + newState);
            // fireStart is repeated in each active state so a view opens whichever state arrives
            // first; Playing and Pausing also fire join and end any buffering before resume or
            // pause.
            switch (newState) {
                case Preparing:
                    fireStart();
                    break;
                case Buffering:
                    fireStart();
                    fireBufferBegin();
                    break;
                case Playing:
                    fireStart();
                    fireJoin();
                    fireBufferEnd();
                    fireResume();
                    break;
                case Pausing:
                    fireStart();
                    fireJoin();
                    fireBufferEnd();
                    firePause();
                    break;
                case Finished:
                    fireStop();
                    // Clears bitrates, throughput and dropped frames so the next view starts from
                    // the base defaults.
                    reset();
                    break;
                default:
                    break;
            }
        }
    }

    class StreamListener extends AbstractStreamingEventListener {

        @Override
        public void onVideoFormatChange(@NonNull Format format, int reason, long positionMs, @Nullable VideoTrackQuality newQuality) {
            Log.d(TAG, "onVideoFormatChange");
            if (format.width == 0 && format.height == 0) {
                // no video dimensions, fall back to the default bitrate of the base adapter
                currentVideoBitrate = BranovexAdapter.super.getBitrate();
            } else {
                // Format.bitrate is an int and may be Format.NO_VALUE (-1); such a value is stored
                // but getBitrate treats it as absent.
                currentVideoBitrate = (long) format.bitrate;
            }
        }

        @Override
        public void onAudioFormatChange(@NonNull Format format, int reason, long positionMs) {
            Log.d(TAG, "onAudioFormatChange");
            // Replaces the previous audio bitrate with the new format's, with the same NO_VALUE
            // handling as video.
            currentAudioBitrate = (long) format.bitrate;
        }

        @Override
        public void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType,
                                    int trackSelectionReason, @Nullable Format trackFormat,
                                    long mediaStartTimeMs, long mediaEndTimeMs,
                                    long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
            // only calculate for media loads of the default track type
            if (trackType == 0 && dataType == 1 && loadDurationMs > 0) {
                double loadDurationS = loadDurationMs;
                // Division in double keeps fractional seconds: 500,000 bytes in 2,000 ms gives
                // 4,000,000 bits per second. Each qualifying load replaces the previous figure; no
                // averaging.
                loadDurationS /= 1000;
                currentThroughputBps = (long) (bytesLoaded * 8 / loadDurationS);
            }
        }
    }

    class VideoListener extends VideoTrackListener {

        public VideoListener(@NonNull PlayerListeners listeners) {
            super(listeners);
        }

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            Log.d(TAG, "onRenderedFirstFrame");
        }

        @Override
        public void onDroppedFrames(int count, long elapsedMs) {
            Log.d(TAG, "onDroppedFrames: " + count);
            // Counts from every callback are summed into the shared total that getDroppedFrames
            // reads.
            droppedFrames += count;
        }
    }
}
