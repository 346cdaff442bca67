package com.branovex.android.views;

import android.support.annotation.NonNull;

import com.branovex.android.player.PlayerViewPlugin;

/**
 * The PlayerView component that shows the subtitles.
 */
public interface SubtitlesViewComponent extends PlayerViewPlugin.PlayerViewComponent {

    @NonNull
    android.view.View getView();

    /**
     * Margins in pixels between the subtitles and the edges of the video.
     */
    void setSubtitlesMargins(int top, int bottom, int left, int right);
}
