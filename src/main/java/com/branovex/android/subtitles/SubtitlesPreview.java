package com.branovex.android.subtitles;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A view that shows a sample text in a subtitles style, e.g. in a style settings screen.
 */
public interface SubtitlesPreview {

    /**
     * Builds previews; the subtitles plugin sets its builder as PlayerSDK.SUBTITLE_PREVIEW_BUILDER.
     */
    interface Builder {
        @NonNull
        SubtitlesPreview create();
    }

    @NonNull
    View getView(@NonNull Context context);

    void setText(@NonNull String text);

    void onStyleChange(@Nullable SubtitlesStyle style);
}
