/*
 * Draws the EPG time ruler, covering one day from local midnight, by supplying the base timeline
 * class with its scale, padding, line height, paints and drawing hooks. The scale comes from a
 * TimeInfo built from the style's unit time and unit width, so it is rebuilt whenever the style
 * changes. One shared Paint is reused for the cover and divider drawing, so each hook sets its own
 * color and stroke before it draws.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import ru.dalviza.sotalcloud.Utility.Data.Date.DateBuilder;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;

public class TimeLineView extends BaseTimeLineView {
    @NonNull
    private StyleService.EPG style = StyleService.emptyStyle.epg;
    private final Paint paint = new Paint();
    @NonNull
    public TimeInfo info;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        // Clears hour, minute, second and millisecond from the current date to get today's start
        // as epoch milliseconds.
        long dayStartTime = DateBuilder.create().setHour(0).setMinute(0).setSecond(0).setMillisecond(0).getDate().getTime();
        this.info = new TimeInfo(dayStartTime, DateService.Day, style.unitTimeSize(), style.unitWidth());
    }

    public void setStyle(@NonNull StyleService.EPG style) {
        this.style = style;
        long dayStartTime = DateBuilder.create().setHour(0).setMinute(0).setSecond(0).setMillisecond(0).getDate().getTime();
        // TimeInfo depends on the style's unit size and width, so it has to be rebuilt here;
        // otherwise the ruler would keep the scale from the empty style.
        this.info = new TimeInfo(dayStartTime, DateService.Day, style.unitTimeSize(), style.unitWidth());
    }


    //--------------------------------------------------------------------------------------------
    // MARK: Implementation

    @Override
    @NonNull
    protected TimeInfo info() {
        return info;
    }

    @Override
    protected int horizontalPadding() {
        // Pads the timeline by half of the device width.
        return Device.getWidth() / 2;
    }

    @Override
    protected int getLineHeight() { return Math.round(Device.getScale() * 20); }

    @Override
    protected void updatePaintForTimeMarker(Paint paint) {
        preparePaint(paint, style.timelineTextInfo());
    }

    @Override
    protected void updatePaintForCurrentTimeMarker(Paint paint) {
        preparePaint(paint, style.timelineMarkerTextInfo());
    }

    private void preparePaint(Paint paint, StyleService.TextInfo textInfo) {
        paint.setColor(textInfo.fontColor.intValue());
        // Font size in the style is unscaled and is multiplied by the device scale; 12 at scale
        // 1.5 gives 18.
        paint.setTextSize(textInfo.fontSize.intValue() * Device.getScale());
        paint.setTypeface(textInfo.getTypeface(getContext()));
        paint.setUnderlineText(textInfo.isUnderline());
        paint.setAntiAlias(true);
    }

    @Override
    protected void drawTimeCover(Canvas canvas, Rect rect) {
        // The shared paint still carries whatever color the last draw left on it, so white is set
        // again before each fill.
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
    }

    @Override
    protected void drawTimeDivider(Canvas canvas, Rect rect) {
        paint.setColor(style.timelineMarkerUnderlineColor());
        paint.setStrokeWidth(style.timelineMarkerUnderlineThickness());
        // The underline runs along the top edge of the rect and extends 10 pixels past each side.
        canvas.drawLine(rect.left - 10, rect.top, rect.right + 10, rect.top, paint);

        paint.setColor(style.timelineMarkerDividerColor());
        paint.setStrokeWidth(style.timelineMarkerDividerThickness());
        // The vertical divider is drawn after the underline, through the horizontal center of the
        // rect from top to bottom.
        canvas.drawLine(rect.centerX(), rect.top, rect.centerX(), rect.bottom, paint);

    }
}
