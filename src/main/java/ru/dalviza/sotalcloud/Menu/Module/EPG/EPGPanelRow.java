/*
 * Lays out one channel's programme views on a horizontal time axis. Each EPGItemView child is
 * measured at exactly its duration's width. It is placed at half a screen width plus the width of
 * the time since the row's interval start, over the full row height. Other children are measured
 * but left unplaced by onLayout. Once a style and an interval are both set, the row is one screen
 * width wider than the interval; setting either requests a new layout.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;

public class EPGPanelRow extends FrameLayout {
    private @Nullable StyleService.EPG style;
    private @Nullable DateService.Interval rowTimeInterval;

    public EPGPanelRow(@NonNull Context context) {
        super(context);

        // Android drops touches that arrive while another window obscures this row.
        setFilterTouchesWhenObscured(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Programme items are measured at their time width; their real bounds are set in onLayout.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidthSpec = widthMeasureSpec;
            if (child instanceof EPGItemView) {
                DateService.Interval childInterval = ((EPGItemView) child).getTimeInterval();
                if (childInterval != null) {
                    LayoutInfo childLayoutInfo = getLayoutInfo(childInterval);
                    childWidthSpec = MeasureSpec.makeMeasureSpec(childLayoutInfo.right - childLayoutInfo.left, MeasureSpec.EXACTLY);
                }
            }
            child.measure(childWidthSpec, heightMeasureSpec);
        }

        // Until both the style and the interval are set, the row falls back to FrameLayout's own
        // measuring.
        if (rowTimeInterval == null || style == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Example: a screen of 1920 and an interval that maps to 6000 pixels give a row 7920 wide.
        // The height is taken from the spec's size as is.
        int width = Device.getWidth() + style.timeWidth(rowTimeInterval.duration);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof EPGItemView)) {
                continue;
            }

            DateService.Interval currentInterval = ((EPGItemView) child).getTimeInterval();
            if (currentInterval == null) {
                continue;
            }

            LayoutInfo layoutInfo = getLayoutInfo(currentInterval);
            child.layout(layoutInfo.left, 0, layoutInfo.right, bottom - top);
        }
    }

    public void setStyle(@NonNull StyleService.EPG style) {
        this.style = style;

        requestLayout();
    }

    public void setRowTimeInterval(@NonNull DateService.Interval rowTimeInterval) {
        this.rowTimeInterval = rowTimeInterval;

        requestLayout();
    }

    public class LayoutInfo {
        int left;
        int right;
    }

    @NonNull
    private LayoutInfo getLayoutInfo(@NonNull DateService.Interval currentInterval) {
        LayoutInfo layoutInfo = new LayoutInfo();

        // Without a style or an interval both edges stay 0, which gives a zero-width item.
        if (rowTimeInterval == null || style == null) {
            return layoutInfo;
        }

        // Example: on a 1920 screen, a programme whose start maps to 300 px and whose duration
        // maps to 120 px spans 1260 to 1380.
        layoutInfo.left = Device.getWidth() / 2 + style.timeWidth(currentInterval.start - rowTimeInterval.start);
        layoutInfo.right = layoutInfo.left + style.timeWidth(currentInterval.duration);

        return layoutInfo;
    }
}
