// Stand-in for Google Cast for the support library (not served by any registry): how the receiver draws text tracks.
package com.google.android.gms.cast;

public class TextTrackStyle {

    /**
     * Background, edge and window colors and font style can be set, but unlike the Cast library
     * they have no getters here.
     */
    private int backgroundColor;
    private int edgeColor;
    private int edgeType;
    private float fontScale = 1.0f;
    private int fontStyle;
    private int foregroundColor;
    private int windowColor;
    private String fontFamily;

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
    }

    public void setEdgeType(int edgeType) {
        this.edgeType = edgeType;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setWindowColor(int windowColor) {
        this.windowColor = windowColor;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getEdgeType() {
        return edgeType;
    }

    public float getFontScale() {
        return fontScale;
    }

    public String getFontFamily() {
        return fontFamily;
    }
}
