/*
 * Translates ExoPlayer media source events into events on the PlayerController's listeners. Track
 * types become source ids: video 0, audio 1, text 2, metadata 3, and -1 for anything else. Format
 * changes go to the controller's audio or video handlers, with formats of the default muxed track
 * reduced to their video codecs. Load errors are wrapped in a BranovexPlayerException before being
 * fired.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.branovex.android.network.ConnectivityRegainedException;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.exceptions.DownloadException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

/**
 * Adapter and converter for chunk source events to player events.
 */
class ChunkSampleSourceListener implements MediaSourceEventListener {

    @NonNull
    private final PlayerController playerController;

    ChunkSampleSourceListener(@NonNull PlayerController playerController) {
        this.playerController = playerController;
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        // Download events forward the id even when it is -1 for an unmapped track type.
        int sourceId = convertTrackTypeToSourceId(trackType);
        playerController.getPlayerListeners()
            .fireDownloadStarted(
                dataSpec,
                sourceId,
                dataType,
                trackSelectionReason,
                trackFormat,
                mediaStartTimeMs,
                mediaEndTimeMs
            );
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        playerController.getPlayerListeners()
            .fireDownloadCompleted(
                dataSpec,
                convertTrackTypeToSourceId(trackType),
                dataType,
                bytesLoaded,
                trackSelectionReason,
                trackFormat,
                mediaStartTimeMs,
                mediaEndTimeMs,
                elapsedRealtimeMs,
                loadDurationMs
            );
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        playerController.getPlayerListeners()
            .fireDownloadCanceled(
                dataSpec,
                convertTrackTypeToSourceId(trackType),
                dataType,
                bytesLoaded,
                trackSelectionReason,
                trackFormat,
                mediaStartTimeMs, mediaEndTimeMs,
                elapsedRealtimeMs,
                loadDurationMs
            );
    }

    @Override
    public void onUpstreamDiscarded(int primaryTrackType, long mediaStartTimeMs, long mediaEndTimeMs) {
        playerController.getPlayerListeners().fireUpstreamDiscarded(convertTrackTypeToSourceId(primaryTrackType), mediaStartTimeMs, mediaEndTimeMs);
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        // Text, metadata and other track types produce no format event.
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                playerController.audioFormatChange(trackFormat, trackSelectionReason, mediaTimeMs);
                break;
            case C.TRACK_TYPE_VIDEO:
                playerController.videoFormatChange(trackFormat, trackSelectionReason, mediaTimeMs);
                break;
            case C.TRACK_TYPE_DEFAULT:
                // Null is skipped here because deriveVideoFormat reads the format's fields.
                if (trackFormat != null) {
                    playerController.videoFormatChange(deriveVideoFormat(trackFormat), trackSelectionReason, mediaTimeMs);
                }
                break;
        }
    }

    @NonNull
    private Format deriveVideoFormat(@NonNull Format trackFormat) {
        String videoOnlyCodecs = null;
        if (trackFormat.codecs != null) {
            // Splits on commas with optional surrounding whitespace or on trailing whitespace, so
            // "avc1.4d401f, mp4a.40.2" gives "avc1.4d401f" and "mp4a.40.2".
            String[] codecs = trackFormat.codecs.split("(\\s*,\\s*)|(\\s*$)");
            StringBuilder sb = new StringBuilder();
            for (String codec : codecs) {
                // Only codecs classified as video are kept, so the example yields "avc1.4d401f".
                // With no video codec the result is an empty string, and with null codecs it stays
                // null.
                if (MimeTypes.getTrackTypeOfCodec(codec) == C.TRACK_TYPE_VIDEO) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(codec);
                }
            }
            videoOnlyCodecs = sb.toString();
        }
        // Keeps the id, bitrate, input size, dimensions, frame rate, initialization data and DRM
        // data of the combined format, replacing only the MIME type and codecs.
        return Format.createVideoSampleFormat(
                trackFormat.id,
                MimeTypes.getMediaMimeType(videoOnlyCodecs),
                videoOnlyCodecs,
                trackFormat.bitrate,
                trackFormat.maxInputSize,
                trackFormat.width,
                trackFormat.height,
                trackFormat.frameRate,
                trackFormat.initializationData,
                trackFormat.drmInitData);
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
        // Errors of this type are dropped without firing any event.
        if (error instanceof ConnectivityRegainedException ) {
            return;
        }
        int player = convertTrackTypeToSourceId(trackType);
        // Errors for unmapped track types (-1) are not reported.
        if (player >= 0) {
            DownloadException errorException = new DownloadException(player, error);
            BranovexPlayerException e = new BranovexPlayerException(1, 16,
                    PlayerController.trackTypeToString(player) + " download error: ", errorException);
            playerController.getPlayerListeners().fireError(e);
        }


    }

    private int convertTrackTypeToSourceId(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                return 1;
            case C.TRACK_TYPE_VIDEO:
                return 0;
            case C.TRACK_TYPE_TEXT:
                return 2;
            case C.TRACK_TYPE_METADATA:
                return 3;
        }
        return -1;
    }
}
