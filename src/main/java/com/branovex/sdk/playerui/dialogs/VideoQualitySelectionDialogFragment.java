package com.branovex.sdk.playerui.dialogs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.utils.Converter;

import java.util.List;

/**
 * Lists the qualities of the current video track and fixes the chosen one.
 */
public class VideoQualitySelectionDialogFragment extends SelectionDialogFragment<VideoTrackQuality> {

    /**
     * @param autoEntry {@code true} adds a first entry (the converter gets {@code null}) that
     *                  returns to adaptive selection
     */
    public static VideoQualitySelectionDialogFragment newInstance(@NonNull IPlayerView playerView, String title,
                                                                  boolean autoEntry, @NonNull Converter<VideoTrackQuality, String> converter) {
        VideoQualitySelectionDialogFragment fragment = new VideoQualitySelectionDialogFragment();
        fragment.init(playerView, title, autoEntry, converter);
        return fragment;
    }

    @NonNull
    @Override
    List<VideoTrackQuality> choices(@NonNull IPlayerView playerView) {
        return playerView.getPlayerController().getVideoQualities();
    }

    /**
     * {@code null} (the automatic entry) unless a quality is fixed (mode -2).
     */
    @Nullable
    @Override
    VideoTrackQuality current(@NonNull IPlayerView playerView) {
        PlayerController controller = playerView.getPlayerController();
        return controller.getVideoQualityMode() == -2 ? controller.getVideoQuality() : null;
    }

    @Override
    void choose(@NonNull IPlayerView playerView, @Nullable VideoTrackQuality choice) {
        playerView.getPlayerController().setVideoQuality(choice);
    }
}
