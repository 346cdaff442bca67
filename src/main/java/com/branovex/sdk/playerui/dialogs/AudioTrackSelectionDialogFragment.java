package com.branovex.sdk.playerui.dialogs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.utils.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the player's audio tracks and selects the chosen one.
 */
public class AudioTrackSelectionDialogFragment extends SelectionDialogFragment<AudioTrack> {

    private boolean supportedCodecsOnly;

    /**
     * @param defaultEntry        {@code true} adds a first entry (the converter gets {@code null})
     *                            that returns to the default track
     * @param supportedCodecsOnly {@code true} leaves out tracks whose codec this device can't play
     */
    public static AudioTrackSelectionDialogFragment newInstance(@NonNull IPlayerView playerView, String title,
                                                                boolean defaultEntry, boolean supportedCodecsOnly,
                                                                @NonNull Converter<AudioTrack, String> converter) {
        AudioTrackSelectionDialogFragment fragment = new AudioTrackSelectionDialogFragment();
        fragment.init(playerView, title, defaultEntry, converter);
        fragment.supportedCodecsOnly = supportedCodecsOnly;
        return fragment;
    }

    @NonNull
    @Override
    List<AudioTrack> choices(@NonNull IPlayerView playerView) {
        List<AudioTrack> tracks = new ArrayList<>();
        for (AudioTrack track : playerView.getPlayerController().getAudioTracks()) {
            if (!supportedCodecsOnly || PlayerController.isSupportedAudioCodec(track.getCodecs())) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    @Nullable
    @Override
    AudioTrack current(@NonNull IPlayerView playerView) {
        return playerView.getPlayerController().getAudioTrack();
    }

    @Override
    void choose(@NonNull IPlayerView playerView, @Nullable AudioTrack choice) {
        playerView.getPlayerController().setAudioTrack(choice);
    }
}
