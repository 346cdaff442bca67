/*
 * Draws subtitle cues produced by a SubtitleParserHelper into an offscreen ARGB bitmap, then
 * copies that bitmap onto the view's canvas. The helper is held in an AtomicReference so it can be
 * replaced while draw and update code read it. update asks the helper to advance its model to a
 * playback position and requests a redraw when it reports a change. onDraw clears the bitmap,
 * binds its canvas to the render context and the image pool, and lets the helper render. Style
 * changes are translated into helper settings, with library defaults when the style is null. The
 * parse methods build a standalone helper from a string or bytes and install it.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.concurrent.atomic.AtomicReference;

public class SubtitlesView extends View {
    private static final String TAG = "SubtitlesView";
    private AtomicReference<SubtitleParserHelper> jniHelper = new AtomicReference<>();

    /**
     * The canvas and the bitmap are replaced together in updateSubtitlesBitmap, and the canvas
     * always draws into the current bitmap.
     */
    private Canvas subtitlesCanvas;
    private Bitmap subtitlesBitmap;
    private SubtitlesRenderContext subtitlesRenderContext;
    /**
     * When this is null, onDraw skips the helper's render and only draws the cleared bitmap.
     */
    private ImagePool imagePool = null;

    public SubtitlesView(@NonNull Context context, @Nullable IPlayerView playerView) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setWillNotDraw(false); // <--- otherwise onDraw() , is not called!

        subtitlesRenderContext = new SubtitlesRenderContext(context);

        // A default pool lets helpers installed through parse render before any renderer supplies
        // its own pool.
        setImagePool(new ImagePool());

        if (playerView != null) {
            playerView.getVideoView().addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    final Rect newVal = new Rect(left, top, right, bottom);
                    // The video view's laid-out size becomes the video size that the render
                    // context uses for its text scale ratio.
                    setMeasuredVideoDimensions(newVal.width(), newVal.height());
                }
            });
        }
    }

    public void setJNIHelper(SubtitleParserHelper jniHelper) {
        // The bitmap is sized before the helper is published, because onSizeChanged only sizes it
        // while a helper is present.
        updateSubtitlesBitmap(getWidth(), getHeight());
        this.jniHelper.set(jniHelper);
        // The last style is reapplied so a newly installed helper starts with the same render
        // settings as the old one.
        onStyleChange(subtitlesRenderContext.overrideStyle);
    }

    public void setImagePool(ImagePool imagePool) {
        this.imagePool = imagePool;
    }

    public void onStyleChange(@Nullable SubtitlesStyle style) {
        subtitlesRenderContext.onStyleChange(style);
        SubtitleParserHelper helper = this.jniHelper.get();
        if (helper != null) {
            if (style != null) {
                // Text auto-flow is enabled when the font scale differs from the default or an
                // explicit font size is given.
                boolean autoFlowText = (style.fontScale != SubtitlesStyle.DEFAULT_FONT_SCALE) || style.hasFontSize;
                helper.enableRenderAutoFlowText(autoFlowText);
                helper.enableRenderDrawOnCanvasArea(style.drawBeyondVideoArea);

                helper.setRenderFontScale(style.fontScale);
                helper.setRenderFontSize(style.fontSize, style.hasFontSize);

                helper.setRenderBottomMargin(style.bottomMargin);
                helper.setRenderTopMargin(style.topMargin);
                helper.setRenderLeftMargin(style.leftMargin);
                helper.setRenderRightMargin(style.rightMargin);

                helper.setRenderForegroundColor(style.foregroundColor, style.hasForegroundColor);
                helper.setRenderBackgroundColor(style.backgroundColor, style.hasBackgroundColor);
                helper.setRenderEdgeColor(style.edgeColor, style.hasEdgeColor);
                helper.setRenderWindowColor(style.windowColor, style.hasWindowColor);
                helper.setRenderRegionColor(style.regionColor, style.hasRegionColor);
                helper.setRenderEdgeType(style.edgeType);
                helper.setImageScalingMode(style.imageScalingMode);
            } else {
                // With no style, every setting goes back to the library defaults, and each
                // has-flag is false.
                helper.enableRenderAutoFlowText(false);
                helper.enableRenderDrawOnCanvasArea(SubtitlesStyle.DEFAULT_DRAW_BEYOND_VIDEO_AREA);

                helper.setRenderFontScale(SubtitlesStyle.DEFAULT_FONT_SCALE);
                helper.setRenderFontSize(0, false);

                helper.setRenderBottomMargin(SubtitlesStyle.DEFAULT_BOTTOM_MARGIN);
                helper.setRenderTopMargin(SubtitlesStyle.DEFAULT_TOP_MARGIN);
                helper.setRenderLeftMargin(SubtitlesStyle.DEFAULT_LEFT_MARGIN);
                helper.setRenderRightMargin(SubtitlesStyle.DEFAULT_RIGHT_MARGIN);

                helper.setRenderForegroundColor(SubtitlesStyle.DEFAULT_FOREGROUND_COLOR, false);
                helper.setRenderBackgroundColor(SubtitlesStyle.DEFAULT_BACKGROUND_COLOR, false);
                helper.setRenderEdgeColor(SubtitlesStyle.DEFAULT_EDGE_COLOR, false);
                helper.setRenderWindowColor(SubtitlesStyle.DEFAULT_WINDOW_COLOR, false);
                helper.setRenderRegionColor(SubtitlesStyle.DEFAULT_REGION_COLOR, false);
                helper.setRenderEdgeType(SubtitlesStyle.DEFAULT_EDGE_TYPE);
                helper.setImageScalingMode(0);
            }
        }
    }

    public void setDebugRendering(boolean debugRendering){
        SubtitleParserHelper helper = this.jniHelper.get();
        if (helper != null) {
            helper.enableDebugRendering(debugRendering);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SubtitleParserHelper helper = this.jniHelper.get();
        if (helper != null) {
            canvas.save(); // Save correct Context before applying "weird" translate

            canvas.translate(getPaddingLeft(), -(getPaddingTop() + getPaddingBottom()));

            // The bitmap is recreated if it was never made, for example while the size was 0, or
            // if it was recycled.
            if(subtitlesBitmap == null || subtitlesBitmap.isRecycled()) {
                updateSubtitlesBitmap(getWidth(), getHeight());
            }

            // It can still be missing here when the view has zero width or height; in that case
            // nothing is drawn this frame.
            if (subtitlesBitmap == null || subtitlesBitmap.isRecycled()) {
                canvas.restore();
                return;
            }

            // The bitmap is cleared to transparent so cues from the previous frame do not remain
            // under the new ones.
            subtitlesCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            subtitlesRenderContext.setCanvas(subtitlesCanvas);

            if (imagePool != null) {
                imagePool.setCanvas(subtitlesCanvas);
                helper.render(subtitlesRenderContext, imagePool);
            }

             if (this.subtitlesBitmap != null && !this.subtitlesBitmap.isRecycled())
                 canvas.drawBitmap(subtitlesBitmap, 0, 0, null);

            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        SubtitleParserHelper helper = this.jniHelper.get();
        if (helper != null) {
            // Without a helper the bitmap is not sized here; setJNIHelper sizes it when a helper
            // arrives.
            updateSubtitlesBitmap(w, h);
        }
    }

    protected void setMeasuredVideoDimensions(int width, int height) {
        subtitlesRenderContext.setMeasuredVideoDimensions(width, height);
    }

    /**
     * The bitmap is only reallocated when the size changes. For a zero width or height, the old
     * bitmap is recycled but stays referenced, and the isRecycled checks in onDraw then skip
     * drawing.
     */
    private void updateSubtitlesBitmap(int width, int height) {
        if (subtitlesBitmap == null ||
                subtitlesBitmap.getWidth() != width ||
                subtitlesBitmap.getHeight() != height) {
            if (subtitlesBitmap != null) {
                subtitlesBitmap.recycle();
            }

            if (width > 0 && height > 0) {
                subtitlesBitmap =
                        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                subtitlesCanvas = new Canvas(subtitlesBitmap);
            }
        }
    }

    /**
     * The helper uses the main looper and no handler, and it parses on the calling thread. The
     * type comes from the MIME type: TTML, "text/vtt" for WebVTT, and SRT for anything else. The
     * result replaces any current helper.
     */
    public void parse(String mimeType, String text, String language, long startTimeOffsetUs) throws Exception {
        SubtitleParserHelper job = new SubtitleParserHelper(Looper.getMainLooper(), null);
        if (MimeTypes.APPLICATION_TTML.equals(mimeType)) {
            job.setType(SubtitleParserHelper.TYPE_TTML);
            job.parseString(text, language, startTimeOffsetUs);
        } else {
            if ("text/vtt".equals(mimeType)) {
                job.setType(SubtitleParserHelper.TYPE_WEBVTT);
                job.parseString(text, language, startTimeOffsetUs);
            } else {
                job.setType(SubtitleParserHelper.TYPE_SRT);
                job.parseString(text, language, startTimeOffsetUs);
            }
        }
        setJNIHelper(job);
    }


    public void parse(String mimeType, byte[] data, String language, long startTimeOffsetUs) throws Exception {
        SubtitleParserHelper job = new SubtitleParserHelper(Looper.getMainLooper(), null);
        // Only CEA-608 data gets a type and is parsed. For any other MIME type, a helper with no
        // type or data is still installed.
        if (MimeTypes.APPLICATION_CEA608.equals(mimeType)) {
            job.setType(SubtitleParserHelper.TYPE_CEA608);
            job.parseByteArray(data, startTimeOffsetUs);
        }
        setJNIHelper(job);
    }

    public void update(long playerPositionUs) {
        SubtitleParserHelper helper = jniHelper.get();
        // postInvalidate is used instead of invalidate because it may be called from any thread,
        // including the renderer's.
        if (helper != null && helper.updateRenderModel(playerPositionUs)) {
             postInvalidate();
        }
    }
}
