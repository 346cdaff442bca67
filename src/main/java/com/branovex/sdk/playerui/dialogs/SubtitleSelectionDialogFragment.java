/*
 * Backs the subtitle dialog with the player controller. choices gives its subtitle tracks and
 * current gives its selected track. choose passes the picked track, or null for the off entry, to
 * setSubtitleTrack.
 */
package com.branovex.sdk.playerui.dialogs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.utils.Converter;

import java.util.List;

/**
 * Lists the player's subtitle tracks and selects the chosen one.
 */
public class SubtitleSelectionDialogFragment extends SelectionDialogFragment<SubtitleTrack> {

    /**
     * @param offEntry {@code true} adds a first entry (the converter gets {@code null}) that turns
     *                 subtitles off
     */
    public static SubtitleSelectionDialogFragment newInstance(@NonNull IPlayerView playerView, String title,
                                                              boolean offEntry, @NonNull Converter<SubtitleTrack, String> converter) {
        SubtitleSelectionDialogFragment fragment = new SubtitleSelectionDialogFragment();
        // offEntry becomes the base's null entry, so the list starts with a null that choose later
        // passes on.
        fragment.init(playerView, title, offEntry, converter);
        return fragment;
    }

    @NonNull
    @Override
    List<SubtitleTrack> choices(@NonNull IPlayerView playerView) {
        // Returned unfiltered; the base copies it into its own entry list and never changes this
        // list.
        return playerView.getPlayerController().getSubtitleTracks();
    }

    @Nullable
    @Override
    SubtitleTrack current(@NonNull IPlayerView playerView) {
        // A null result checks the off entry when there is one; without one, nothing is checked.
        return playerView.getPlayerController().getSubtitleTrack();
    }

    @Override
    void choose(@NonNull IPlayerView playerView, @Nullable SubtitleTrack choice) {
        // choice is null when the off entry was picked.
        playerView.getPlayerController().setSubtitleTrack(choice);
    }
}
