/*
 * Adapts the drawing calls of the renderer interface to an Android Canvas that is bound later
 * through setCanvas. Every drawing and transform method returns without effect while no canvas is
 * bound. SubtitlesView binds its offscreen canvas before each render pass, and it also supplies
 * the style override and the measured video size. Text drawing gets a scale ratio of canvas width
 * to video width, so cue sizes follow the surface. Two Paint objects are reused across calls: one
 * for lines and one for rectangles.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.subtitles.SubtitlesStyle;

class SubtitlesRenderContext implements RendererContext {

    /**
     * Null means no override. Kept package-visible because SubtitlesView reads it back to reapply
     * the style when it installs a new helper.
     */
    @Nullable
    SubtitlesStyle overrideStyle;
    @Nullable
    private Canvas subtitlesCanvas;
    @NonNull
    final Context context;
    @NonNull
    private final Paint linePaint;
    @NonNull
    private final Paint rectPaint;
    /**
     * Stays 0 until the video view has been laid out. A zero width makes drawTextFragment fall
     * back to a ratio of 1.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    SubtitlesRenderContext(@NonNull Context context) {
        this.context = context;
        linePaint = new Paint();
        // The stroke style is set once here because drawLine only changes colour and alpha
        // afterwards.
        linePaint.setStyle(Paint.Style.STROKE);
        // The style is left unset here because every rectangle draw sets it from its fill flag.
        rectPaint = new Paint();
    }

    void setCanvas(@NonNull Canvas subtitlesCanvas) {
        this.subtitlesCanvas = subtitlesCanvas;
    }

    void onStyleChange(@Nullable SubtitlesStyle overrideStyle) {
        this.overrideStyle = overrideStyle;
    }

    void setMeasuredVideoDimensions(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    public int getCanvasWidth() {
        // Reports 0 while no canvas is bound.
        return subtitlesCanvas != null ? subtitlesCanvas.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        return subtitlesCanvas != null ? subtitlesCanvas.getHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void save() {
        if (subtitlesCanvas == null) {
            return;
        }
        subtitlesCanvas.save();
    }

    @Override
    public void restore() {
        if (subtitlesCanvas == null) {
            return;
        }
        subtitlesCanvas.restore();
    }

    @Override
    public void translate(int dx, int dy) {
        if (subtitlesCanvas == null) {
            return;
        }
        subtitlesCanvas.translate(dx, dy);
    }

    @Override
    public void scale(float sx, float sy) {
        if (subtitlesCanvas == null) {
            return;
        }
        subtitlesCanvas.scale(sx, sy);
    }

    @Override
    public void clipRect(int left, int top, int right, int bottom) {
        if (subtitlesCanvas == null) {
            return;
        }
        subtitlesCanvas.clipRect(left, top, right, bottom);
    }

    @Override
    public void drawTextFragment(float x, float y, @Nullable String text, @NonNull FontContext context) {
        if (subtitlesCanvas == null) {
            return;
        }
        // This is the factor between the canvas and the video, passed on to TextRenderer. For
        // example, a 1920-wide canvas over a 1280-wide video gives 1920 / 1280 = 1.5.
        final float videoCanvasRatio;
        if (videoWidth == 0) {
            videoCanvasRatio = 1;
        } else {
            videoCanvasRatio = (float) getCanvasWidth() / (float) videoWidth;
        }
        TextRenderer renderer = new TextRenderer(x, y, text, context, subtitlesCanvas, overrideStyle, videoCanvasRatio);
        renderer.drawText();
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, int color, float alpha) {
        if (subtitlesCanvas == null) {
            return;
        }
        // A colour of 0 is fully transparent ARGB, so the draw is skipped. A non-positive alpha is
        // skipped for the same reason.
        if (color == 0) {
            return;
        }
        if (alpha <= 0) {
            return;
        }
        linePaint.setColor(color);
        // setAlpha must follow setColor, because setColor also sets alpha from the colour's top
        // byte. The 0..1 alpha maps to 0..255; for example, 0.5 gives Math.round(127.5) = 128.
        linePaint.setAlpha(Math.round(alpha * 255));
        subtitlesCanvas.drawLine(x1, y1, x2, y2, linePaint);
    }

    private void drawRectImpl(int left, int top, int right, int bottom, int color, float alpha, boolean fill) {
        if (subtitlesCanvas == null) {
            return;
        }
        if (color == 0) {
            return;
        }
        if (alpha <= 0) {
            return;
        }
        rectPaint.setColor(color);
        rectPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        rectPaint.setAlpha(Math.round(alpha * 255));
        subtitlesCanvas.drawRect(left, top, right, bottom, rectPaint);
    }

    @Override
    public void drawRect(int left, int top, int right, int bottom, int color, float alpha, boolean fill) {
        if (subtitlesCanvas == null) {
            return;
        }
        if (color == 0) {
            return;
        }
        if (alpha <= 0) {
            return;
        }
        rectPaint.setColor(color);
        // rectPaint is shared, so its style must be reset on every call; otherwise an outline
        // would inherit fill from the previous rectangle.
        rectPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        rectPaint.setAlpha(Math.round(alpha * 255));
        subtitlesCanvas.drawRect(left, top, right, bottom, rectPaint);
    }

    @Override
    public void eraseRect(int left, int top, int right, int bottom) {
        if (subtitlesCanvas == null) {
            return;
        }
        // Clipping to the rectangle and drawing with CLEAR makes only those pixels transparent.
        // The save/restore pair keeps the clip from limiting later drawing.
        Rect rect = new Rect(left, top, right, bottom);
        subtitlesCanvas.save();
        subtitlesCanvas.clipRect(rect);
        subtitlesCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        subtitlesCanvas.restore();
    }
}
