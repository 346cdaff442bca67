/*
 * Holds the vertical stack of EPGPanelRow rows for the programme grid, with a foreground view over
 * it that serves as the panel-wide selection highlight. Row count, style and time interval are
 * pushed down to every row, and new rows copy the current style and interval, so callers set these
 * here rather than on rows. Item views are added to and removed from rows by index; indices at or
 * past the row count are ignored.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.BaseView;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

public class EPGPanelView extends BaseView {
    private final LinearLayout container;
    private final List<EPGPanelRow> rowList = new ArrayList<>();
    private @Nullable DateService.Interval timeInterval;
    private final View foreground;
    private final Context context;

    public EPGPanelView(Context context) {
        super(context);

        this.context = context;

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);

        // The foreground takes the panel's measured size, so its highlight covers the whole panel.
        // It is added after the container, so it draws on top.
        foreground = new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(EPGPanelView.this.getMeasuredWidth(), EPGPanelView.this.getMeasuredHeight());
            }
        };
        addView(foreground);
    }

    public void setRowCount(int rowCount) {
        // Shrinking empties and removes rows from the end; growing appends rows with the current
        // style, interval and row height. Example: going from 5 to 3 removes index 3 twice,
        // dropping the old rows 3 and 4.
        while (rowList.size() > rowCount) {
            FrameLayout layout = rowList.remove(rowCount);
            layout.removeAllViews();
            container.removeView(layout);
        }

        for (int i = rowList.size(); i < rowCount; i++) {
            EPGPanelRow row = new EPGPanelRow(context);
            row.setStyle(style.epg);
            if (timeInterval != null) {
                row.setRowTimeInterval(timeInterval);
            }
            container.addView(row);
            rowList.add(row);

            ViewService.changeViewSize(row, LayoutParams.WRAP_CONTENT, style.epg.rowHeight());
        }
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();

        for (EPGPanelRow row : rowList) {
            row.setStyle(style.epg);

            ViewService.changeViewSize(row, LayoutParams.WRAP_CONTENT, style.epg.rowHeight());
        }
    }

    public void setTimeInterval(@NonNull DateService.Interval interval) {
        timeInterval = interval;

        for (EPGPanelRow row : rowList) {
            row.setRowTimeInterval(interval);
        }
    }

    public void addViewToRow(View view, int rowIndex) {
        if (rowList.size() > rowIndex) {
            rowList.get(rowIndex).addView(view);
        }
    }

    public void removeViewFromRow(View view, int rowIndex) {
        if (rowList.size() > rowIndex) {
            rowList.get(rowIndex).removeView(view);
        }
    }

    public void setSelection(boolean visible) {
        // True shows the remote-control selection background over the whole panel; false clears
        // it.
        foreground.setBackground(visible ? RemoteDeviceService.selectionBackground(style) : null);
    }
}
