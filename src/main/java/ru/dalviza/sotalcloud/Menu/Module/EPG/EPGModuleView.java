/*
 * Builds the programme guide screen from the module_epg layout: a filter bar, a time line, a
 * programme panel scroll and a channel column scroll. One pseudoScrollView is given both vertical
 * scroll views and the horizontal scroll view. Style updates size the filter bar and push both
 * scroll areas down below the time line. The scroll setters and updateContentSize work through
 * pseudoScrollView, while the getters read the real scroll views. Channel item views and schedule
 * item views are kept apart and merged into pseudoScrollView's touch list whenever either changes.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.CustomVerticalScrollView;
import ru.dalviza.sotalcloud.Utility.View.PseudoScrollView;

public class EPGModuleView extends BaseLayoutView {
    public final CustomVerticalScrollView epgPanelContainer;
    public final TimeLineView timeLine;
    public final ScrollView channelPanelContainer;

    private final @NonNull ViewGroup filterBar;

    /**
     * Drives scrolling for the screen: it gets the content size, the scroll offsets and the list
     * of touchable item views.
     */
    private final @NonNull PseudoScrollView pseudoScrollView;
    /**
     * Only appended to here; each call merges it with channelItemViewList into the touch list.
     */
    private final List<View> scheduleItemViewList = new ArrayList<>();
    private @Nullable List<View> channelItemViewList;

    public EPGModuleView(@NonNull Context context) {
        super(context, R.layout.module_epg);

        filterBar = findViewById(R.id.filter_bar);
        epgPanelContainer = findViewById(R.id.panel_scroll);
        timeLine = findViewById(R.id.time_line);
        channelPanelContainer = findViewById(R.id.channel_scroll);

        pseudoScrollView = findViewById(R.id.pseudo_scroll);
        // Registers the programme panel and the channel column as vertical scroll targets, and
        // hscroll as the only horizontal one.
        pseudoScrollView.verticalScrollList.add(epgPanelContainer);
        pseudoScrollView.verticalScrollList.add(channelPanelContainer);
        pseudoScrollView.horizontalScrollList.add(findViewById(R.id.hscroll));
    }

    public void addFilter(@NonNull View view) {
        filterBar.addView(view);
    }

    public void addPanel(@NonNull View view) {
        epgPanelContainer.addView(view);
    }

    public void addChannelPanel(@NonNull View view) {
        ViewGroup container = findViewById(R.id.channel_panel_container);
        container.addView(view);
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();

        ViewService.changeViewSize(filterBar, null, style.epg.barHeight());
        ViewService.changeViewMargins(filterBar, new Rect(0, 0, 0, style.epg.barBottomMargin()));

        ColorImageView genreFilterIcon = findViewById(R.id.genre_filter_icon);
        genreFilterIcon.setColor(style.general.activeColor());

        ColorImageView dateFilterIcon = findViewById(R.id.date_filter_icon);
        dateFilterIcon.setColor(style.general.activeColor());

        timeLine.setStyle(style.epg);

        // Both scroll areas start below the time line, at its height plus the margin under it.
        // Example: a margin of 10 and a line height of 40 give a top margin of 50.
        int scrollTop = style.epg.timelineBottomMargin() + timeLine.getLineHeight();
        ViewService.changeViewMargins(epgPanelContainer, new Rect(0, scrollTop, 0, 0));
        ViewService.changeViewMargins(channelPanelContainer, new Rect(0, scrollTop, 0, 0));
    }

    public void updateContentSize(int rowCount) {
        // Width adds one screen width to the time line's time width, the same extra space
        // EPGPanelRow gives each row. Height uses the time line offset from updateStyle. Example:
        // 20 rows of 60 plus an offset of 50 give 1250.
        int width = timeLine.info.getTimeWidth() + Device.getWidth();
        int height = rowCount * style.epg.rowHeight() + style.epg.timelineBottomMargin() + timeLine.getLineHeight();

        pseudoScrollView.setContentSize(width, height);
    }

    public void scrollToDefaultValue(@NonNull DateService.Interval interval) {
        int x = 0;
        if (interval.containsCurrentTime()) {
            long currentTime = DateService.currentTime();
            // When the current time falls inside the interval, x centres it on screen: its pixel
            // offset from the interval start plus the time line padding, less half the screen
            // width. Example: 3000 + 960 − 960 gives 3000. Otherwise scrolling starts at 0.
            x = style.epg.timeWidth(currentTime - interval.start) + timeLine.horizontalPadding() - Device.getWidth() / 2;
        }

        pseudoScrollView.setHorizontalScroll(x);
    }

    public void setChannelItemViewList(@Nullable List<View> viewList) {
        channelItemViewList = viewList;

        updateTouchViewList();
    }

    public void addScheduleItemView(@NonNull View view) {
        scheduleItemViewList.add(view);

        updateTouchViewList();
    }

    /**
     * Rebuilds the list from scratch, so a replaced channel list drops its old views. Channel
     * views go in before schedule views.
     */
    private void updateTouchViewList() {
        pseudoScrollView.touchViewList.clear();

        if (channelItemViewList != null) {
            pseudoScrollView.touchViewList.addAll(channelItemViewList);
        }

        pseudoScrollView.touchViewList.addAll(scheduleItemViewList);
    }

    /**
     * Reads the channel column's offset; this view is one of the vertical targets registered with
     * pseudoScrollView.
     */
    int getVerticalScroll() {
        return channelPanelContainer.getScrollY();
    }

    void setVerticalScroll(int value) {
        // Negative values are clamped to 0; no upper bound is applied here.
        if (value < 0) {
            pseudoScrollView.setScrollY(0);
        } else {
            pseudoScrollView.setScrollY(value);
        }
    }

    int getHorizontalScroll() {
        // The offset is read from hscroll itself, while setHorizontalScroll goes through
        // pseudoScrollView.
        HorizontalScrollView hScroll = findViewById(R.id.hscroll);
        return hScroll.getScrollX();
    }

    void setHorizontalScroll(int value) {
        if (value < 0) {
            pseudoScrollView.setScrollX(0);
        } else {
            pseudoScrollView.setScrollX(value);
        }
    }
}
