/*
 * Holds the tracks of the current content in four lists, filled through the add methods and
 * exposed as read-only views, plus the video quality now in use. The current quality is either set
 * directly or found by videoTrackChanged. That method maps a format reported by the player back to
 * the matching VideoTrackQuality of any video track. Equality compares all four lists, in order,
 * and the current quality.
 */
package com.branovex.android.player.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of the current content as the track selector found them, and the video quality in
 * use.
 */
public class PlayerModel {

    private final List<VideoTrack> videoTracks = new ArrayList<>();
    private final List<AudioTrack> audioTracks = new ArrayList<>();
    private final List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    private final List<ThumbnailDataTrack> thumbnailDataTracks = new ArrayList<>();
    @Nullable
    private VideoTrackQuality currentVideoQuality;

    public void addVideoTrack(@NonNull VideoTrack track) {
        videoTracks.add(track);
    }

    public void addAudioTrack(@NonNull AudioTrack track) {
        audioTracks.add(track);
    }

    public void addSubtitleTrack(@NonNull SubtitleTrack track) {
        subtitleTracks.add(track);
    }

    public void addThumbnailTrack(@NonNull ThumbnailDataTrack track) {
        thumbnailDataTracks.add(track);
    }

    @NonNull
    public List<VideoTrack> getVideoTracks() {
        // The unmodifiable view still shows later additions, but callers cannot add or remove
        // through it.
        return Collections.unmodifiableList(videoTracks);
    }

    /**
     * Null when there is no track at that index.
     */
    @Nullable
    public VideoTrack getVideoTrack(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }

    @NonNull
    public List<AudioTrack> getAudioTracks() {
        return Collections.unmodifiableList(audioTracks);
    }

    @NonNull
    public List<SubtitleTrack> getSubtitleTracks() {
        return Collections.unmodifiableList(subtitleTracks);
    }

    @NonNull
    public List<SubtitleTrack> getSideloadedSubtitleTracks() {
        // A new list is built on each call by keeping only the tracks whose sideloaded flag is
        // set. Changing it does not touch the model.
        List<SubtitleTrack> result = new ArrayList<>();
        for (SubtitleTrack track : subtitleTracks) {
            if (track.getSideloaded()) {
                result.add(track);
            }
        }
        return result;
    }

    @NonNull
    public List<ThumbnailDataTrack> getThumbnailDataTracks() {
        return Collections.unmodifiableList(thumbnailDataTracks);
    }

    @Nullable
    public VideoTrackQuality getCurrentVideoQuality() {
        return currentVideoQuality;
    }

    public void setVideoTrackQuality(@Nullable VideoTrackQuality quality) {
        this.currentVideoQuality = quality;
    }

    /**
     * Makes the quality playing the given format the current one and returns it; null, and no
     * change, when no quality of the model has that format.
     */
    @Nullable
    public VideoTrackQuality videoTrackChanged(@NonNull Format format) {
        for (VideoTrack track : videoTracks) {
            for (VideoTrackQuality quality : track.getQualities()) {
                Format f = quality.getFormat();
                // A match needs equal id, bitrate, width and height rather than Format.equals. For
                // example, a format "v2" at 2500000 bps and 1280x720 matches a quality with those
                // four values. Tracks and then qualities are searched in insertion order, and the
                // first match wins. Qualities without a format never match.
                if (f != null && Util.areEqual(f.id, format.id) && f.bitrate == format.bitrate
                        && f.width == format.width && f.height == format.height) {
                    currentVideoQuality = quality;
                    return quality;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayerModel)) {
            return false;
        }
        PlayerModel that = (PlayerModel) o;
        return videoTracks.equals(that.videoTracks) && audioTracks.equals(that.audioTracks)
                && subtitleTracks.equals(that.subtitleTracks)
                && thumbnailDataTracks.equals(that.thumbnailDataTracks)
                && Util.areEqual(currentVideoQuality, that.currentVideoQuality);
    }

    @Override
    public int hashCode() {
        // Thumbnail tracks and the current quality are left out of the hash. This still agrees
        // with equals, since equal models give equal hashes.
        return 31 * (31 * videoTracks.hashCode() + audioTracks.hashCode()) + subtitleTracks.hashCode();
    }
}
