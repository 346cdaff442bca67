package com.branovex.android.subtitles;

import android.support.annotation.Nullable;

/**
 * Renders subtitles and follows the style the app sets; null restores the default style.
 */
public interface SubtitlesStyleObserver {
    void onStyleChange(@Nullable SubtitlesStyle style);
}
