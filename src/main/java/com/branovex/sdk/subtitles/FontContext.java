package com.branovex.sdk.subtitles;

import android.graphics.Paint;
import android.text.TextPaint;

/**
 * How a text fragment is drawn. The native renderer creates one per fragment, sets the paint's
 * colour and size and fills in the edge fields.
 */
class FontContext {

    final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    int outlineThicknessPx;
    int outlineBlurRadiusPx;
    /**
     * One of the SubtitleParserHelper.EDGE_TYPE_* values.
     */
    int edgeType;
    int outlineColorARGB;
}
