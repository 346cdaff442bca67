/*
 * Passes a SubtitlesStyle to an ExoPlayer SubtitleView, turning its colours, edge and typeface
 * into a CaptionStyleCompat and its font scale into a text size fraction.
 */
package com.branovex.android.subtitles;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;

/**
 * Applies the subtitles style to an ExoPlayer SubtitleView; null restores the user's system
 * caption style.
 */
public class ExoSubtitlesStyleObserver implements SubtitlesStyleObserver {

    @NonNull
    private final SubtitleView subtitleView;

    public ExoSubtitlesStyleObserver(@NonNull SubtitleView subtitleView) {
        this.subtitleView = subtitleView;
    }

    @Override
    public void onStyleChange(@Nullable SubtitlesStyle style) {
        if (style == null) {
            // A null style is rebuilt from the system caption settings, or from the class defaults
            // when captions are off there or the platform is older than KitKat.
            style = SubtitlesStyle.Builder.create(subtitleView.getContext(), true).get();
        }
        subtitleView.setStyle(new CaptionStyleCompat(style.foregroundColor, style.backgroundColor, style.windowColor,
                style.edgeType, style.edgeColor, style.typeface));
        // A fontScale of 1.5 gives 1.5 times the view's default fraction.
        subtitleView.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * style.fontScale);
    }
}
