/*
 * Offers the three PlayerView scaling modes as a single-choice dialog through the base selection
 * fragment. choices gives the fixed list, current reads the view's mode so the base can check the
 * matching entry, and choose sets the picked mode back on the view.
 */
package com.branovex.sdk.playerui.dialogs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerView;
import com.branovex.utils.Converter;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the scaling modes of {@link PlayerView} and sets the chosen one on the player view.
 */
public class ScalingModeSelectionDialogFragment extends SelectionDialogFragment<Integer> {

    public static ScalingModeSelectionDialogFragment newInstance(@NonNull IPlayerView playerView, String title,
                                                                 @NonNull Converter<Integer, String> converter) {
        ScalingModeSelectionDialogFragment fragment = new ScalingModeSelectionDialogFragment();
        // No null entry is requested, so the dialog lists only the three modes.
        fragment.init(playerView, title, false, converter);
        return fragment;
    }

    @NonNull
    @Override
    List<Integer> choices(@NonNull IPlayerView playerView) {
        // This order is the order shown. The base finds the checked entry with indexOf on this
        // list, so a mode outside these three leaves nothing checked (indexOf gives -1).
        return Arrays.asList(PlayerView.SCALING_MODE_FIT, PlayerView.SCALING_MODE_CROP, PlayerView.SCALING_MODE_STRETCH);
    }

    @Nullable
    @Override
    Integer current(@NonNull IPlayerView playerView) {
        // The value is compared with the choices by equals to pick the checked entry.
        return playerView.getScalingMode();
    }

    @Override
    void choose(@NonNull IPlayerView playerView, @Nullable Integer choice) {
        playerView.setScalingMode(choice);
    }

    /**
     * Names the {@link PlayerView} scaling modes.
     */
    public static class ScalingModeConverter implements Converter<Integer, String> {
        @Override
        public String convert(Integer mode) {
            switch (mode) {
                case PlayerView.SCALING_MODE_FIT:
                    return "Fit";
                case PlayerView.SCALING_MODE_CROP:
                    return "Crop";
                case PlayerView.SCALING_MODE_STRETCH:
                    return "Stretch";
                default:
                    // Any other value is shown as its number, e.g. 7 gives "7".
                    return String.valueOf(mode);
            }
        }
    }
}
