/*
 * Holds the snapshot of receiver tracks that GoogleCastManager.getCurrentPlayerState produces.
 * List getters read from the rebuilt PlayerModel, while the active audio track, subtitle track,
 * video track and quality are stored as captured. The select methods read the active ones back so
 * the other two slots stay unchanged.
 */
package com.branovex.sdk.googlecast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
public final class RemotePlayerState {

    private final com.branovex.android.player.models.PlayerModel playerModel;
    private final AudioTrack audioTrack;
    private final SubtitleTrack subtitleTrack;
    private final VideoTrack videoTrack;
    private final VideoTrackQuality quality;

    /**
     * Package-private, so only code in this package builds states. Any of the active fields may be
     * null when nothing matched.
     */
    RemotePlayerState(PlayerModel playerModel, AudioTrack audioTrack, SubtitleTrack subtitleTrack, VideoTrack videoTrack, VideoTrackQuality videoTrackQuality) {
        this.playerModel = playerModel;
        this.audioTrack = audioTrack;
        this.subtitleTrack = subtitleTrack;
        this.videoTrack = videoTrack;
        this.quality = videoTrackQuality;
    }

    @NonNull
    public List<AudioTrack> getAudioTracks() {
        return playerModel.getAudioTracks();
    }

    @Nullable
    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    @NonNull
    public List<VideoTrack> getVideoTracks() {
        return playerModel.getVideoTracks();
    }

    @Nullable
    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    @NonNull
    public List<VideoTrackQuality> getVideoQualities() {
        // Qualities come only from the first video track, which is where getCurrentPlayerState
        // puts all of them. An empty list is returned when the model has no video track.
        com.branovex.android.player.models.VideoTrack track = playerModel.getVideoTrack(0);
        if (track == null) {
            return Collections.emptyList();
        }
        return track.getQualities();
    }

    @Nullable
    public VideoTrackQuality getVideoQuality() {
        return quality;
    }

    @NonNull
    public List<SubtitleTrack> getSubtitleTracks() {
        return playerModel.getSubtitleTracks();
    }

    @Nullable
    public SubtitleTrack getSubtitleTrack() {
        return subtitleTrack;
    }
}
