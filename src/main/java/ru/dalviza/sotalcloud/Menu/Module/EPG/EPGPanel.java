/*
 * Runs the guide's programme grid: one row per channel, filled with EPGItem views for the chosen
 * time interval, plus remote-control navigation. Setting the channel list or the interval clears
 * the content, updates EPGPanelView and reloads. showRow takes a row's schedule from the channel's
 * cached list or requests it, builds the items on the main thread and records them in itemList;
 * freeRow removes them and hands them to freeView. Selection state is a row index, a selected
 * Schedule and a selectionTime, so moving between rows picks the programme nearest the same time.
 * A row with no matching item gets a full-width row highlight instead.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.KeyEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.MassiveContentPanel;
import ru.dalviza.sotalcloud.Menu.Panel.Base.SelectPanel;
import ru.dalviza.sotalcloud.Net.BaseListRequest;
import ru.dalviza.sotalcloud.Net.ChannelRequest;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

abstract public class EPGPanel extends MassiveContentPanel<EPGPanelView, EPGItem> {
    private @NonNull List<Channel> channelList = new ArrayList<>();
    private @Nullable DateService.Interval timeInterval;
    /**
     * Built items per row index: stored by showRow and removed by freeRow. An index missing here
     * has no item views in its row.
     */
    private volatile SparseArray<List<EPGItem>> itemList = new SparseArray<>();

    /**
     * Null means no row is selected.
     */
    private @Nullable Integer selectRowIndex;
    private @Nullable Schedule selection;
    /**
     * Time point that keeps the horizontal position across row changes: the midpoint of the last
     * selected programme, or a point in the interval taken from getHorizontalCenter.
     */
    private long selectionTime;

    /**
     * Highlight covering a whole row, used when the selected row has no programme item that can be
     * focused.
     */
    private final @NonNull SelectPanel rowSelection;

    protected EPGPanel(@NonNull Context context) {
        super(context, new EPGPanelView(context));

        rowSelection = new SelectPanel(context);
        addChild(rowSelection);
        view.addView(rowSelection.view);
    }

    public void setChannelList(@NonNull List<Channel> channelList) {
        clearContent();

        this.channelList = channelList;
        view.setRowCount(channelList.size());

        updateContent();
    }

    public void setTimeInterval(@NonNull DateService.Interval interval) {
        clearContent();

        timeInterval = interval;
        view.setTimeInterval(interval);

        updateContent();
    }

    @Override
    public void setStyle(@NonNull StyleService service) {
        super.setStyle(service);

        // Reapplies the current row selection, so a row highlight is resized with the new style's
        // row height.
        if (selectRowIndex != null) {
            selectRow(selectRowIndex);
        }

        setRowHeight(service.epg.rowHeight());
    }

    @Override
    protected @NonNull Completable showRow(final int index) {
        // With no interval, or an index outside the channel list, there is nothing to load, so the
        // row completes empty.
        if (timeInterval == null) {
            return Completable.complete();
        }

        if (index < 0 || index >= channelList.size()) {
            return Completable.complete();
        }

        final Channel channel = channelList.get(index);

        Single<List<Schedule>> requestSchedule;

        // The cached schedule is reused only if at least one programme starts inside the interval;
        // otherwise it is requested.
        if (!channelContainsShow(channel)) {
            // Loads the channel's programmes for the interval, keeps the single matching channel
            // from the result and takes its scheduleList.
            requestSchedule = ChannelRequest.update(channel).loadPrograms(timeInterval)
                    .getThreadRequest()
                    .map(BaseListRequest.<Channel>searchSingleValue("No channel"))
                    .map(new Function<Channel, List<Schedule>>() {
                        @Override
                        public List<Schedule> apply(@NonNull Channel channel) throws Exception {
                            return channel.scheduleList;
                        }
                    });
        } else {
            // The cached schedule is wrapped directly and then goes through the same main-thread
            // mapping as a requested one.
            requestSchedule = Single.just(channel.scheduleList).observeOn(Schedulers.io());
        }

        return requestSchedule.observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<Schedule>, List<EPGItem>>() {
                    @Override
                    public List<EPGItem> apply(@NonNull List<Schedule> scheduleList) throws Exception {
                        List<EPGItem> list = new ArrayList<>();

                        if (scheduleList != null) {
                            for (int i = 0; i < scheduleList.size(); i++) {
                                final Schedule schedule = scheduleList.get(i);

                                // Items come from getView. A null item is skipped, so the list can
                                // then hold fewer items than the schedule has entries.
                                EPGItem item = getView();
                                if (item != null) {
                                    item.setSchedule(schedule);

                                    list.add(item);
                                }
                            }
                        }

                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(new Function<List<EPGItem>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull List<EPGItem> list) throws Exception {
                        // Stored before the views are attached, so freeRow and the selection code
                        // can see this row's items.
                        itemList.put(index, list);

                        for (EPGItem item : list) {
                            view.addViewToRow(item.view, index);
                            addChild(item);
                        }

                        // If this is the selected row, the programme selection is cleared and
                        // picked again by selectionTime now that the items exist.
                        if (selectRowIndex != null && index == selectRowIndex) {
                            selection = null;
                            updateRowSelection();
                        }

                        return Completable.complete();
                    }
                });
    }

    /**
     * Reports whether the channel's cached schedule already covers the interval, using the rule
     * below. Returns false when there is no interval or no cached list.
     */
    private boolean channelContainsShow(@NonNull Channel channel) {
        if (timeInterval == null) {
            return false;
        }

        if (channel.scheduleList == null) {
            return false;
        }

        for (int i = 0; i < channel.scheduleList.size(); i++) {
            Schedule schedule = channel.scheduleList.get(i);

            // The schedule is the interval's when a programme starts inside it (open at the end).
            // Example: for interval 1000..2000, a programme at 900 lasting 200 does not count.
            if (schedule.range.start >= timeInterval.start && schedule.range.start < timeInterval.start + timeInterval.duration) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void freeRow(int index) {
        // Negative indices and rows that were never loaded are ignored.
        if (index < 0 || itemList.get(index) == null) {
            return;
        }

        List<EPGItem> list = itemList.get(index);
        itemList.remove(index);

        if (list != null) {
            for (EPGItem item : list) {
                // A focused item that is about to be freed loses focus first, so no freed item
                // stays selected.
                if (item == getTvSelection()) {
                    changeTVSelection(null);
                }

                view.removeViewFromRow(item.view, index);

                freeView(item);
            }
        }
    }

    @Override
    protected @NonNull EPGItem generateView() {
        return new EPGItem(context);
    }

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();

        // When focus arrives with no row selected, the first row is selected and the panel-wide
        // highlight is hidden.
        if (selectRowIndex == null) {
            selectRow(0);
            view.setSelection(false);
        }
    }

    @Override
    public void disableTVSelection() {
        super.disableTVSelection();

        view.setSelection(false);
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int model, KeyEvent event) {
        if (super.handleRemoteKey(key, model, event)) {
            return true;
        }

        switch (key) {
            case Center:
                // Center with nothing selected selects the first channel, if there is one;
                // otherwise it returns false.
                if (selectRowIndex == null && channelList.size() > 0) {
                    selectRow(0);
                    return true;
                }

                break;
            case Up:
                // Up and Down stop at the first and last channel and return false there, so the
                // key is left for the caller.
                if (selectRowIndex != null && selectRowIndex > 0) {
                    selectRow(selectRowIndex - 1);
                    return true;
                }

                break;
            case Down:
                if (selectRowIndex != null && selectRowIndex < channelList.size() - 1) {
                    selectRow(selectRowIndex + 1);
                    return true;
                }

                break;
            case Left:
                if (changeSelection(-1)) {
                    return true;
                }

                break;
            case Right:
                if (changeSelection(1)) {
                    return true;
                }

                break;
        }

        return false;
    }

    /**
     * Moves to another row while keeping a horizontal time: the midpoint of the selected
     * programme, or otherwise getHorizontalCenter's fraction of the interval. The programme
     * selection is then cleared, so updateRowSelection picks the programme nearest that time in
     * the new row, and the row is scrolled into view.
     */
    private void selectRow(int index) {
        selectRowIndex = index;

        view.setSelection(false);

        if (selection != null) {
            selectionTime = selection.range.start + selection.range.duration / 2;
        } else if (timeInterval == null) {
            selectionTime = 0;
        } else {
            // Example: a start of 1000, a duration of 3600 and a centre of 0.5 give 2800.
            selectionTime = timeInterval.start + (long) (timeInterval.duration * getHorizontalCenter());
        }

        selection = null;

        updateRowSelection();

        scrollToRow();
    }

    /**
     * Clears both the row and the programme selection and shows the panel's own highlight instead.
     */
    private void deselectRow() {
        selectRowIndex = null;
        selection = null;

        changeTVSelection(null);
        view.setSelection(true);
    }

    /**
     * Steps to the previous or next programme in the selected row. The schedule entry moves by
     * direction from indexOf of the current selection, and the item from indexOf of the focused
     * element. Returns false at either end or when nothing is selected, so the key can pass on.
     */
    private boolean changeSelection(int direction) {
        VisualElement oldElement = getTvSelection();

        if (selectRowIndex == null || selection == null || oldElement == null) {
            return false;
        }

        Channel channel = channelList.get(selectRowIndex);

        if (channel.scheduleList == null) {
            return false;
        }

        int index = channel.scheduleList.indexOf(selection) + direction;

        if (index < 0 || index >= channel.scheduleList.size()) {
            return false;
        }

        selection = channel.scheduleList.get(index);
        // selectionTime follows the new programme's midpoint, so a later row change lands near it.
        selectionTime = selection.range.start + selection.range.duration / 2;

        if (selectRowIndex >= 0 && itemList.get(selectRowIndex) != null) {
            List<EPGItem> itemsList = itemList.get(selectRowIndex);

            if (itemsList == null) {
                return false;
            }

            int itemIndex = itemsList.indexOf(oldElement) + direction;

            if (itemIndex >= 0 && itemsList.size() > itemIndex) {
                EPGItem item = itemsList.get(itemIndex);
                changeTVSelection(item);

                scrollToSchedule(selection, item);

                return true;
            }
        }

        return false;
    }

    private void scrollToRow() {
        if (selectRowIndex != null) {
            // The row top is index times row height. Example: row 3 at a height of 80 spans 240 to
            // 320.
            int top = selectRowIndex * style.epg.rowHeight();
            showVerticalRange(top, top + style.epg.rowHeight());
        }
    }

    private void scrollToSchedule(@NonNull Schedule schedule, @NonNull EPGItem view) {
        if (timeInterval == null) {
            return;
        }

        // Pixel edges follow EPGPanelRow's layout: half a screen width of padding plus the time
        // width from the interval start to the programme's start and to its end.
        showHorizontalRange(Device.getWidth() / 2 + style.epg.timeWidth(schedule.range.start - timeInterval.start),
                Device.getWidth() / 2 + style.epg.timeWidth(schedule.range.start + schedule.range.duration - timeInterval.start));
    }

    private void updateRowSelection() {
        // Does nothing while a programme is selected; selectRow and showRow clear the selection
        // before calling.
        if (selectRowIndex == null || selection != null) {
            return;
        }

        // With no nearest item, focus moves to the row highlight, which gets the panel's width and
        // one row height and is placed at the row's top.
        if (!selectNearestItem()) {
            changeTVSelection(rowSelection);

            rowSelection.view.width = view.getWidth();
            rowSelection.view.height = style.epg.rowHeight();

            ViewService.changeViewSize(rowSelection.view, view.getWidth(), style.epg.rowHeight());
            ViewService.changeViewMargins(rowSelection.view, new Rect(0, selectRowIndex * style.epg.rowHeight(), 0, 0));
        }
    }

    /**
     * Picks the programme whose midpoint is closest to selectionTime. On a tie the earlier one
     * wins, because only a strictly smaller difference replaces it. Example: at 1500, midpoints
     * 1200 and 1800 both differ by 300, so the first is kept.
     */
    private boolean selectNearestItem() {
        if (selectRowIndex == null || selectRowIndex < 0 || selectRowIndex >= channelList.size()) {
            return false;
        }

        Channel channel = channelList.get(selectRowIndex);

        if (channel.scheduleList == null || channel.scheduleList.isEmpty()) {
            return false;
        }

        long minDiff = 0;
        Schedule minDiffSchedule = null;
        int resultIndex = 0;

        for (int i = 0; i < channel.scheduleList.size(); i++) {
            final Schedule schedule = channel.scheduleList.get(i);

            long schedulerMid = schedule.range.start + schedule.range.duration / 2;
            long diff = Math.abs(schedulerMid - selectionTime);

            if (minDiffSchedule == null || diff < minDiff) {
                minDiff = diff;
                minDiffSchedule = schedule;
                resultIndex = i;
            }
        }

        if (minDiffSchedule == null) {
            return false;
        }

        selection = minDiffSchedule;

        // The schedule index is used as the item index, which relies on the items having been
        // built from the same list in the same order. If the row's items are not loaded yet, this
        // returns false with the selection already set. showRow later clears that selection and
        // picks again.
        if (selectRowIndex >= 0 && itemList.get(selectRowIndex) != null) {
            List<EPGItem> itemsList = itemList.get(selectRowIndex);

            if (itemsList == null) {
                return true;
            }

            if (resultIndex < 0 || itemsList.size() <= resultIndex) {
                return false;
            }

            EPGItem item = itemsList.get(resultIndex);
            changeTVSelection(item);

            scrollToSchedule(selection, item);

            return true;
        }

        return false;
    }

    /**
     * Fraction of the interval's duration that selectRow uses as the default selection time.
     */
    abstract float getHorizontalCenter();

    /**
     * The subclass scrolls so the given pixel range, in row coordinates, becomes visible.
     */
    abstract void showHorizontalRange(int startPosition, int endPosition);

    abstract void showVerticalRange(int startPosition, int endPosition);
}
