/*
 * A PlayerController subclass whose track getters return public fields and whose setters only
 * store their argument, without consulting a prepared stream. Tests fill audioTracks,
 * subtitleTracks and the qualities of videoTrack, let UI code call the setters, and then read
 * audioTrack, subtitleTrack and videoQuality directly.
 */
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds tracks as a controller does once a stream is prepared: the tests fill the lists, and the
 * selections land in the fields.
 */
public class TracksController extends PlayerController {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    /**
     * A single final instance: tests add qualities to it, and getVideoQualities reads them back
     * from it.
     */
    public final VideoTrack videoTrack = new VideoTrack();
    public AudioTrack audioTrack;
    public SubtitleTrack subtitleTrack;
    /**
     * Null means no fixed quality, and the quality dialog's Auto entry sets it back to null.
     */
    public VideoTrackQuality videoQuality;

    public TracksController(Context context) {
        super(context);
    }

    @Override
    public List<AudioTrack> getAudioTracks() {
        // Returns the live list, so tracks added after construction are visible to callers.
        return audioTracks;
    }

    @Override
    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    @Override
    public void setAudioTrack(AudioTrack track) {
        audioTrack = track;
    }

    @Override
    public List<SubtitleTrack> getSubtitleTracks() {
        return subtitleTracks;
    }

    @Override
    public SubtitleTrack getSubtitleTrack() {
        return subtitleTrack;
    }

    @Override
    public void setSubtitleTrack(SubtitleTrack track) {
        subtitleTrack = track;
    }

    @Override
    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    @Override
    public List<VideoTrackQuality> getVideoQualities() {
        return videoTrack.getQualities();
    }

    @Override
    public VideoTrackQuality getVideoQuality() {
        return videoQuality;
    }

    @Override
    public int getVideoQualityMode() {
        // Returns -1 while videoQuality is null and -2 once a quality has been set; these are the
        // only two values.
        return videoQuality == null ? -1 : -2;
    }

    @Override
    public void setVideoQuality(VideoTrackQuality quality) {
        videoQuality = quality;
    }
}
