/*
 * Abstract view that draws a row of HH:mm labels, one for each time produced by the TimeInfo from
 * info(). When the current clock time falls inside that TimeInfo, it also draws a highlighted
 * label for it. That label gets a cover behind it and a divider that runs down the rest of the
 * view. Subclasses supply the TimeInfo, the padding, the line height, the paint setup, and the
 * drawing of the cover and divider. The width follows the TimeInfo duration, and the height comes
 * from the parent.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

abstract public class BaseTimeLineView extends View {
    /**
     * SimpleDateFormat formats in the device's default time zone, so labels show local wall-clock
     * times.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * One Paint is shared by every label. Its centered text alignment is set in the three-argument
     * constructor, which the other two constructors chain into.
     */
    private final Paint paint = new Paint();

    public BaseTimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFilterTouchesWhenObscured(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public BaseTimeLineView(Context context) {
        this(context, null);
        setFilterTouchesWhenObscured(true);
    }

    public BaseTimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setFilterTouchesWhenObscured(true);
    }


    @NonNull
    abstract protected TimeInfo info();


    private long currentTime() {
        return new Date().getTime();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The width is the pixel span of the whole duration plus padding on both sides; a
        // 600-pixel span with 20 padding gives 640. The height is the size in the spec, taken
        // whatever the spec's mode.
        int width = info().getTimeWidth(info().duration) + (horizontalPadding() * 2);

        int height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        // The shared paint is restyled before each group is drawn. The current-time label
        // therefore gets its own look and lands on top of the regular labels, and the regular
        // style is reapplied on every pass.
        updatePaintForTimeMarker(paint);
        drawTimeLine(canvas);

        updatePaintForCurrentTimeMarker(paint);
        drawCurrentTime(canvas);
    }

    abstract protected int horizontalPadding();

    abstract protected int getLineHeight();

    abstract protected void updatePaintForTimeMarker(Paint paint);

    abstract protected void drawTimeDivider(Canvas canvas, Rect rect);

    abstract protected void drawTimeCover(Canvas canvas, Rect rect);

    abstract protected void updatePaintForCurrentTimeMarker(Paint paint);

    private void drawTimeLine(Canvas canvas) {
        for (Long time : info()) {
            Point point = getTimePosition(time);
            drawTime(canvas, time, point, false);
        }
    }

    private void drawCurrentTime(Canvas canvas) {
        long time = currentTime();
        // The current-time label and its divider appear only when containsTime accepts the clock
        // time.
        if (info().containsTime(time)) {
            Point point = getTimePosition(time);
            drawTime(canvas, time, point, true);
        }
    }

    /**
     * The x position is the padding plus the TimeInfo's pixel offset for the time. The y position
     * is half the line height, which centers labels vertically in the top line.
     */
    private Point getTimePosition(long time) {
        int x = horizontalPadding() + info().getTimePosition(time);
        int y = getLineHeight() / 2;
        return new Point(x, y);
    }

    private void drawTime(Canvas canvas, long time, Point point, boolean cover) {
        String timeString = timeFormat.format(new Date(time));

        Rect rect = new Rect();
        // The text bounds are shifted so their center lands on the point; a 40-pixel-wide label at
        // x 200 spans 180 to 220.
        paint.getTextBounds(timeString, 0, timeString.length(), rect);
        rect.offset(point.x - rect.centerX(), point.y - rect.centerY());

        if (cover) {
            // cover line
            drawTimeCover(canvas, new Rect(rect));

            // draw divider
            Rect dividerRect = new Rect(rect);
            // The divider keeps the label's horizontal span and runs from below the time line to
            // the bottom of the measured view.
            dividerRect.top = getLineHeight();
            dividerRect.bottom = getMeasuredHeight();

            drawTimeDivider(canvas, dividerRect);
        }

        // Because the paint is center-aligned, x is the label's center, and the text baseline sits
        // at the bottom of the shifted bounds.
        canvas.drawText(timeString, rect.centerX(), rect.bottom, paint);
    }
}
