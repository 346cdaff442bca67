package com.branovex.sdk.subtitles;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * What the native subtitle renderer draws through (SubtitleParserHelper.render). Coordinates
 * are canvas pixels; colours are ARGB with a separate alpha of 0..1.
 */
interface RendererContext {

    int getCanvasWidth();

    int getCanvasHeight();

    int getVideoWidth();

    int getVideoHeight();

    void save();

    void restore();

    void translate(int dx, int dy);

    void scale(float sx, float sy);

    void clipRect(int left, int top, int right, int bottom);

    /**
     * Draws {@code text} with its baseline starting at (x, y).
     */
    void drawTextFragment(float x, float y, @Nullable String text, @NonNull FontContext context);

    void drawLine(int x1, int y1, int x2, int y2, int color, float alpha);

    void drawRect(int left, int top, int right, int bottom, int color, float alpha, boolean fill);

    void eraseRect(int left, int top, int right, int bottom);
}
