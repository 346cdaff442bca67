/*
 * Draws one text fragment on a canvas at a fixed position: first an edge effect (outline, drop
 * shadow, raised or depressed) picked by the font context, then the fill text with the context's
 * own paint. Each renderer holds a single fragment's position, text, canvas and style, and
 * drawText is the only entry point. The edge pass must run before the fill so the fill covers the
 * inner half of the outline stroke and the overlapping parts of the offset copies. Outline
 * thickness is rounded up to whole device pixels using the horizontal video-to-device scale.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;

import com.branovex.android.subtitles.SubtitlesStyle;

class TextRenderer {

    static final int UNIFORM_OUTLINE_THICKNESS_PX = 1;
    static final int UNIFORM_OUTLINE_COLOR = 0xFF000000;

    private final float x;
    private final float y;
    private final String text;
    private final FontContext fontContext;
    private final Canvas canvas;
    @Nullable
    private final SubtitlesStyle overrideStyle;
    /**
     * Factor from video coordinates to device pixels on the x axis; zero turns off the whole-pixel
     * rounding of the outline thickness.
     */
    private final float videoToDeviceScaleX;

    TextRenderer(float x, float y, @Nullable String text, @NonNull FontContext fontContext,
                 @NonNull Canvas canvas, @Nullable SubtitlesStyle overrideStyle,
                 float videoToDeviceScaleX) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.fontContext = fontContext;
        this.canvas = canvas;
        this.overrideStyle = overrideStyle;
        this.videoToDeviceScaleX = videoToDeviceScaleX;
    }

    /**
     * Draws the edge effect for the given edge type using the given color.
     */
    private void drawTextFragmentEdge(int edgeType, int outlineColor) {
        // A copy of the shared paint is edited, so the shadow layer and colors set below never
        // leak into fontContext.textPaint, which drawText uses afterwards for the fill.
        final TextPaint edgeTextPaint = new TextPaint(fontContext.textPaint);
        switch (edgeType) {
            case SubtitleParserHelper.EDGE_TYPE_OUTLINE:
                drawTextOutline(
                        outlineColor,
                        fontContext.outlineThicknessPx,
                        fontContext.outlineBlurRadiusPx);
                break;
            case SubtitleParserHelper.EDGE_TYPE_DROP_SHADOW:
                // Shadow blur radius 5 with a 3 px offset right and down; the copy is drawn in the
                // paint's own color, and the later fill draws over it.
                edgeTextPaint.setShadowLayer(5f, 3f, 3f, outlineColor);
                canvas.drawText(text, x, y, edgeTextPaint);
                break;
            case SubtitleParserHelper.EDGE_TYPE_RAISED:
                // Raised text gets two copies below it: the darker one (3 steps, 48 off each
                // channel) 2 px down, then a lighter one (2 steps, 32 off) 1 px down on top of it,
                // giving a stepped lower edge.
                edgeTextPaint.setColor(darkenColor(outlineColor, 3));
                canvas.drawText(text, x, y + 2, edgeTextPaint);
                edgeTextPaint.setColor(darkenColor(outlineColor, 2));
                canvas.drawText(text, x, y + 1, edgeTextPaint);
                break;
            case SubtitleParserHelper.EDGE_TYPE_DEPRESSED:
                // Depressed text gets a single darkened copy 2 px above, so the dark edge shows
                // along the top.
                edgeTextPaint.setColor(darkenColor(outlineColor, 3));
                canvas.drawText(text, x, y - 2, edgeTextPaint);
                break;
            default:
                break;
        }
    }

    private void drawTextOutline(int outlineColor, int outlineThicknessPx, int blurRadiusPx) {
        // Nothing is drawn for a transparent color, zero thickness, or null or empty text.
        if (outlineColor == Color.TRANSPARENT || outlineThicknessPx == 0 || text == null || text.isEmpty()) {
            return;
        }
        float outlineThicknessPxF = outlineThicknessPx;
        if (videoToDeviceScaleX != 0) {
            // Rounds the thickness up to whole device pixels and converts back to video units:
            // thickness 1 at scale 1.5 gives ceil(1.5) = 2 device pixels, stored as 2 / 1.5 ≈
            // 1.33, so the outline is never thinner than asked.
            final double scaledThickness = Math.ceil(outlineThicknessPx * videoToDeviceScaleX);
            outlineThicknessPxF = (float)(scaledThickness / videoToDeviceScaleX);
        }

        float strokeWidth = outlineThicknessPxF * 2; // as we draw the stroke in the center of the text we need to draw the double amount
        final TextPaint outlinePaint = new TextPaint(fontContext.textPaint);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setColor(outlineColor);
        canvas.drawText(text, x, y, outlinePaint);
    }


    /**
     * Darkens an ARGB color by a given amount
     *
     * @param color  the ARGB color
     * @param amount the darkening steps, each step subtracts 16 from every color channel
     * @return the darkened color with the original alpha
     */
    static int darkenColor(int color, int amount) {
        // Each step removes 16 from red, green and blue, clamped at 0: amount 3 takes 48 off, so a
        // red of 32 becomes 0 and a red of 200 becomes 152; alpha is kept.
        final int subtractedColor = amount * 16;
        return Color.argb(Color.alpha(color),
                Math.max(0, Color.red(color) - subtractedColor),
                Math.max(0, Color.green(color) - subtractedColor),
                Math.max(0, Color.blue(color) - subtractedColor));
    }

    /**
     * Draw text on canvas with its edge effect, making sure to use a uniform outline thickness.
     */
    void drawText() {
        // Null or empty text draws nothing at all, not even the edge effect.
        if (text == null || text.isEmpty()) {
            return;
        }

        drawTextFragmentEdge(fontContext.edgeType, fontContext.outlineColorARGB);
        canvas.drawText(text, x, y, fontContext.textPaint);
    }


}
