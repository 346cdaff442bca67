package com.branovex.sdk.subtitles;

import android.support.annotation.NonNull;

import com.branovex.android.subtitles.SubtitlesPreview;

/**
 * Makes the previews of this plugin, drawn by the same native renderer as the subtitles.
 */
class BranovexSubtitlesPreviewBuilder implements SubtitlesPreview.Builder {

    @NonNull
    @Override
    public SubtitlesPreview create() {
        return new BranovexSubtitlesPreview();
    }
}
