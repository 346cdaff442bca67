// Stand-in for Google Cast framework for the support library (not served by any registry): the stand-in receiver's media player: keeps the loaded media, tracks, text style, position and status and tells its listeners.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.TextTrackStyle;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private TextTrackStyle textTrackStyle;
    /** Stream position in ms at {@link #positionTime} (elapsed realtime). */
    private long position;
    private long positionTime;

    /** Made with each CastSession. */
    public RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo info, boolean autoplay, long playPosition) {
        sendingRequest();
        mediaInfo = info;
        position = playPosition;
        positionTime = SystemClock.elapsedRealtime();
        mediaStatus = new MediaStatus(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, new long[0]);
        for (Listener l : new ArrayList<>(listeners)) {
            l.onMetadataUpdated();
        }
        statusUpdated();
    }

    public void setActiveMediaTracks(long[] trackIds) {
        if (mediaStatus == null) {
            return;
        }
        sendingRequest();
        mediaStatus = new MediaStatus(mediaStatus.getPlayerState(), trackIds.clone());
        statusUpdated();
    }

    public void setTextTrackStyle(TextTrackStyle style) {
        if (mediaStatus == null) {
            return;
        }
        sendingRequest();
        textTrackStyle = style;
        statusUpdated();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public int getPlayerState() {
        return mediaStatus != null ? mediaStatus.getPlayerState() : MediaStatus.PLAYER_STATE_IDLE;
    }

    public boolean hasMediaSession() {
        return mediaStatus != null;
    }

    /** The loaded position, advanced by the time spent playing since. */
    public long getApproximateStreamPosition() {
        long ret = position;
        if (getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            ret += SystemClock.elapsedRealtime() - positionTime;
        }
        return ret;
    }

    private void sendingRequest() {
        for (Listener l : new ArrayList<>(listeners)) {
            l.onSendingRemoteMediaRequest();
        }
    }

    private void statusUpdated() {
        for (Listener l : new ArrayList<>(listeners)) {
            l.onStatusUpdated();
        }
    }
}
