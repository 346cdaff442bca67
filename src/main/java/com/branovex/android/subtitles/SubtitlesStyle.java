/*
 * Holds each setting of a subtitles style as a public mutable field and hands styles out through a
 * Builder. The Builder owns a private SubtitlesStyle that its setters change in place.
 * create(style) starts it from a copy of a style, and create(context, ...) starts it from the
 * defaults or the system caption settings. get() returns another copy, so the builder shares no
 * state with the source style or with any style it returned. copy() lists each field by hand, so a
 * new field needs a line there as well.
 */
package com.branovex.android.subtitles;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.accessibility.CaptioningManager;

/**
 * How subtitles are drawn. Colours are ARGB; a colour whose has-flag is set overrides the
 * colour the subtitle itself specifies. Edge types: 0 none, 1 outline, 2 drop shadow, 3 raised,
 * 4 depressed. Margins are in pixels. Build one with {@link Builder}.
 */
public class SubtitlesStyle {

    public static final int DEFAULT_FOREGROUND_COLOR = Color.WHITE;
    public static final int DEFAULT_BACKGROUND_COLOR = Color.BLACK;
    public static final int DEFAULT_EDGE_COLOR = Color.WHITE;
    public static final int DEFAULT_WINDOW_COLOR = Color.TRANSPARENT;
    public static final int DEFAULT_REGION_COLOR = Color.TRANSPARENT;
    /**
     * Edge type 0 draws no edge, and edgeType(..., false) falls back to it.
     */
    public static final int DEFAULT_EDGE_TYPE = 0;
    public static final float DEFAULT_FONT_SCALE = 1f;
    public static final int DEFAULT_TOP_MARGIN = 0;
    public static final int DEFAULT_BOTTOM_MARGIN = 0;
    public static final int DEFAULT_LEFT_MARGIN = 0;
    public static final int DEFAULT_RIGHT_MARGIN = 0;
    public static final boolean DEFAULT_DRAW_BEYOND_VIDEO_AREA = false;

    /**
     * The colours start at the defaults while every has-flag starts false, so a fresh style keeps
     * the subtitle's own colours until a setter or the system style sets a flag.
     */
    public int foregroundColor = DEFAULT_FOREGROUND_COLOR;
    public int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    public int edgeColor = DEFAULT_EDGE_COLOR;
    public int windowColor = DEFAULT_WINDOW_COLOR;
    public int regionColor = DEFAULT_REGION_COLOR;
    public boolean hasForegroundColor;
    public boolean hasBackgroundColor;
    public boolean hasEdgeColor;
    public boolean hasWindowColor;
    public boolean hasRegionColor;
    public int edgeType = DEFAULT_EDGE_TYPE;
    /**
     * Multiplies the renderer's default text size; 1 leaves it unchanged, and the system style
     * replaces it with the user's chosen scale.
     */
    public float fontScale = DEFAULT_FONT_SCALE;
    /**
     * A font size that replaces the subtitle's own, when hasFontSize is set.
     */
    public int fontSize;
    public boolean hasFontSize;
    @NonNull
    public Typeface typeface = Typeface.DEFAULT;
    public int imageScalingMode;
    public int topMargin = DEFAULT_TOP_MARGIN;
    public int bottomMargin = DEFAULT_BOTTOM_MARGIN;
    public int leftMargin = DEFAULT_LEFT_MARGIN;
    public int rightMargin = DEFAULT_RIGHT_MARGIN;
    public boolean drawBeyondVideoArea = DEFAULT_DRAW_BEYOND_VIDEO_AREA;

    /**
     * Instances come only from the Builder and copy().
     */
    private SubtitlesStyle() {
    }

    @NonNull
    private SubtitlesStyle copy() {
        // Copies field by field; the Typeface is shared by reference, not duplicated.
        SubtitlesStyle s = new SubtitlesStyle();
        s.foregroundColor = foregroundColor;
        s.backgroundColor = backgroundColor;
        s.edgeColor = edgeColor;
        s.windowColor = windowColor;
        s.regionColor = regionColor;
        s.hasForegroundColor = hasForegroundColor;
        s.hasBackgroundColor = hasBackgroundColor;
        s.hasEdgeColor = hasEdgeColor;
        s.hasWindowColor = hasWindowColor;
        s.hasRegionColor = hasRegionColor;
        s.edgeType = edgeType;
        s.fontScale = fontScale;
        s.fontSize = fontSize;
        s.hasFontSize = hasFontSize;
        s.typeface = typeface;
        s.imageScalingMode = imageScalingMode;
        s.topMargin = topMargin;
        s.bottomMargin = bottomMargin;
        s.leftMargin = leftMargin;
        s.rightMargin = rightMargin;
        s.drawBeyondVideoArea = drawBeyondVideoArea;
        return s;
    }

    public static class Builder {

        @NonNull
        private final SubtitlesStyle style;

        /**
         * Keeps the given instance and changes it in place; both factories pass a fresh one that
         * no caller holds.
         */
        private Builder(@NonNull SubtitlesStyle style) {
            this.style = style;
        }

        /**
         * Starts from a copy of the given style.
         */
        @NonNull
        public static Builder create(@NonNull SubtitlesStyle style) {
            return new Builder(style.copy());
        }

        /**
         * Starts from the defaults or, with useSystemStyle, from the caption style the user chose
         * in the system settings (when captions are enabled there).
         */
        @NonNull
        public static Builder create(@NonNull Context context, boolean useSystemStyle) {
            SubtitlesStyle style = new SubtitlesStyle();
            // CaptioningManager and its user style need KitKat, so older platforms keep the
            // defaults.
            if (useSystemStyle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                applySystemStyle(context, style);
            }
            return new Builder(style);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private static void applySystemStyle(@NonNull Context context, @NonNull SubtitlesStyle style) {
            CaptioningManager captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            // With no captioning service, or with captions switched off in the system settings,
            // the style keeps its defaults untouched.
            if (captioningManager == null || !captioningManager.isEnabled()) {
                return;
            }
            CaptioningManager.CaptionStyle captionStyle = captioningManager.getUserStyle();
            style.foregroundColor = captionStyle.foregroundColor;
            style.backgroundColor = captionStyle.backgroundColor;
            style.edgeColor = captionStyle.edgeColor;
            style.edgeType = captionStyle.edgeType;
            // Colours taken from the system always override the subtitle's own, because these
            // flags are forced on.
            style.hasForegroundColor = true;
            style.hasBackgroundColor = true;
            style.hasEdgeColor = true;
            // CaptionStyle.windowColor needs Lollipop, so on KitKat the window keeps its
            // transparent default and its flag stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                style.windowColor = captionStyle.windowColor;
                style.hasWindowColor = true;
            }
            style.fontScale = captioningManager.getFontScale();
            // A user style without a custom typeface gives null here; the default is kept then, so
            // the non-null field never becomes null.
            if (captionStyle.getTypeface() != null) {
                style.typeface = captionStyle.getTypeface();
            }
        }

        @NonNull
        public Builder foregroundColor(int color, boolean override) {
            // The flag is stored apart from the colour: override false keeps the value but lets
            // the subtitle's own colour win.
            style.foregroundColor = color;
            style.hasForegroundColor = override;
            return this;
        }

        @NonNull
        public Builder backgroundColor(int color, boolean override) {
            style.backgroundColor = color;
            style.hasBackgroundColor = override;
            return this;
        }

        @NonNull
        public Builder edgeColor(int color, boolean override) {
            style.edgeColor = color;
            style.hasEdgeColor = override;
            return this;
        }

        @NonNull
        public Builder windowColor(int color, boolean override) {
            style.windowColor = color;
            style.hasWindowColor = override;
            return this;
        }

        /**
         * @param enabled false draws no edge, whatever the type
         */
        @NonNull
        public Builder edgeType(int edgeType, boolean enabled) {
            // For example, edgeType(2, false) stores 0 rather than 2, so no drop shadow is drawn.
            style.edgeType = enabled ? edgeType : DEFAULT_EDGE_TYPE;
            return this;
        }

        @NonNull
        public Builder fontScale(float fontScale) {
            style.fontScale = fontScale;
            return this;
        }

        @NonNull
        public Builder topMargin(int margin) {
            style.topMargin = margin;
            return this;
        }

        @NonNull
        public Builder bottomMargin(int margin) {
            style.bottomMargin = margin;
            return this;
        }

        @NonNull
        public Builder leftMargin(int margin) {
            style.leftMargin = margin;
            return this;
        }

        @NonNull
        public Builder rightMargin(int margin) {
            style.rightMargin = margin;
            return this;
        }

        /**
         * A new style each call, so the builder can go on.
         */
        @NonNull
        public SubtitlesStyle get() {
            return style.copy();
        }
    }
}
