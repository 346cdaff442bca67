/*
 * Provides a lazily created subtitle view that renders one sample text, used for previewing
 * subtitle styles. Setting text or resizing the view wraps the text in a one-cue WebVTT document,
 * parses it with a fresh parser helper bound to the main looper, hands that helper to the view and
 * renders time zero. Style changes go straight to the view. Until getView is called, setText only
 * stores the text and style changes are dropped.
 */
package com.branovex.sdk.subtitles;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.branovex.android.subtitles.SubtitlesPreview;
import com.branovex.android.subtitles.SubtitlesStyle;

class BranovexSubtitlesPreview implements SubtitlesPreview {

    private static final String TAG = "SubtitlesPreview";

    /**
     * Created on the first getView call and null before it; setText, updateModel and onStyleChange
     * leave the view alone while it is null.
     */
    private SubtitlesView view;

    private String text;

    BranovexSubtitlesPreview() {
    }

    @NonNull
    @Override
    public View getView(@NonNull Context context) {
        if (view == null) {
            // The anonymous subclass reparses the preview whenever the view gets a size, so text
            // set before layout is drawn once dimensions are known.
            view = new SubtitlesView(context, null) {
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    setMeasuredVideoDimensions(w, h);
                    BranovexSubtitlesPreview.this.updateModel();
                    BranovexSubtitlesPreview.this.view.invalidate();
                }
            };
            view.setImagePool(new ImagePool());
        }
        return view;
    }

    @Override
    public void setText(@NonNull String text) {
        this.text = text;
        if (view != null) {
            updateModel();
            view.invalidate();
        }
    }


    private void updateModel() {
        if (view == null) {
            return;
        }
        try {
            // A new helper is built on every update, and parseString is called directly on this
            // thread rather than through the helper's message queue.
            SubtitleParserHelper parserHelper = new SubtitleParserHelper(Looper.getMainLooper(), null);
            parserHelper.setType(SubtitleParserHelper.TYPE_WEBVTT);
            parserHelper.parseString("WEBVTT\n" +
                    "\n" +
                    "1\n" +
                    "00:00:00.000 --> 00:00:1.000\n" +
                    text + "\n"
                    , "", 0);
            view.setJNIHelper(parserHelper);
            // Renders position 0, which is the start of the single cue.
            view.update(0);

        } catch (Exception e) {
            Log.e(TAG, "Error while parsing subtitle:" + e.getMessage(), e);
        }
    }

    @Override
    public void onStyleChange(@Nullable SubtitlesStyle style) {
        if (view != null) {
            view.onStyleChange(style);
            view.invalidate();
        }

    }
}
