package com.branovex.android.downloader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.TrackIndexOverride;
import com.branovex.android.player.models.Track;

import java.util.List;

/**
 * What was downloaded of a content for offline playback: the video qualities (track indices),
 * the audio and subtitle tracks, and the subtitle files loaded beside the content. Null means no
 * restriction.
 */
public class DownloadInfo {

    @Nullable
    public final int[] videoTracks = null;

    private DownloadInfo() {
    }

    /**
     * This SDK build has no downloader, so no content has downloaded tracks: every URL gives an
     * info without restrictions.
     */
    @NonNull
    public static DownloadInfo load(@NonNull String url) {
        return new DownloadInfo();
    }

    @Nullable
    public List<TrackIndexOverride> getAudioTracks() {
        return null;
    }

    @Nullable
    public List<TrackIndexOverride> getSubtitleTracks() {
        return null;
    }

    @Nullable
    public List<Track> getSideloadedTracks() {
        return null;
    }
}
