/*
 * Filter bar for the program guide, with a genre spinner and a date panel. It feeds a Delegate two
 * results: the channel list narrowed to the chosen genre, and an interval built from midnight of
 * the chosen date. Both results are pushed again whenever their inputs change and whenever a
 * delegate is set, so a delegate attached late still gets the current state. The genre choices are
 * rebuilt in the view each time a channel list arrives. Left/Right keys move between the spinner
 * and the date panel.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.test.espresso.core.deps.guava.base.Predicate;
import android.support.test.espresso.core.deps.guava.collect.Collections2;
import android.view.KeyEvent;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Base.SpinnerPanel;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateBuilder;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class EPGFilter extends VisualElement<EPGFilterView> {
    @NonNull
    private final SpinnerPanel genreSpinner;
    @NonNull
    private final EPGFilterDatePanel datePanel;
    /**
     * Built on the first showDatePicker call. The Calendar date read there sets only its first
     * initial value, and later openings show the dialog's last state.
     */
    @Nullable
    private Dialog dateDialog;
    @NonNull
    private DateBuilder dateBuilder = new DateBuilder();
    /**
     * Null means no genre filtering; the channel list is passed through whole.
     */
    @Nullable
    private Genre genre;
    @Nullable
    private List<Channel> channelList;

    @Nullable
    private Delegate delegate;

    public EPGFilter(@NonNull Context context) {
        super(context, new EPGFilterView(context));

        genreSpinner = new SpinnerPanel(context, view.genreFilterLabel, view.genreFilterForeground);
        addChild(genreSpinner);

        datePanel = new EPGFilterDatePanel(context, view.dateFilter, view.dateFilterForeground);
        addChild(datePanel);

        view.setDateFilterAction(new Runnable() {
            @Override
            public void run() {
                showDatePicker();
            }
        });

        setDate(DateBuilder.create());
    }

    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // The dialog is created once and reused afterwards
        if (dateDialog == null) {
            dateDialog = new DatePickerDialog(context, R.style.DatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The picked date goes through setDate, which zeroes the time of day and
                    // pushes a new interval to the delegate.
                    DateBuilder builder = DateBuilder.create().setYear(year).setMonth(month).setMonthDay(day);
                    setDate(builder);
                }
            }, year, month, day);
        }

        dateDialog.show();
    }

    public void setDelegate(@Nullable Delegate delegate) {
        this.delegate = delegate;
        // Both results are pushed right away, and setting a null delegate pushes nothing.
        updateDelegateFilteredChannelList();
        updateDelegateTimeInterval();
    }

    public void setChannelList(@NonNull List<Channel> channelList) {
        this.channelList = channelList;

        view.updateGenreFilter(channelList, new EPGFilterView.GenreFilterHandler() {
            @Override
            public void changeGenreFilter(@Nullable Genre genre) {
                EPGFilter.this.genre = genre;
                // Each genre choice in the view re-runs the filter on the current channel list.
                updateDelegateFilteredChannelList();
            }
        });

        // The stored genre is not reset when a new list arrives, so the previous choice keeps
        // filtering until the view reports another.
        updateDelegateFilteredChannelList();
    }

    private void updateDelegateFilteredChannelList() {
        if (delegate != null) {
            List<Channel> result;

            // With no genre, or no channel list yet, the list goes out unfiltered and may be null.
            // Otherwise a channel stays when its genreList contains the genre by equals; of three
            // channels where one lists it, one remains.
            if (genre != null && channelList != null) {
                Predicate<Channel> predicate = new Predicate<Channel>() {
                    @Override
                    public boolean apply(@Nullable Channel channel) {
                        return channel != null && channel.genreList.contains(genre);
                    }
                };
                // Collections2.filter returns a live view, so copying it gives the delegate a list
                // that does not change with channelList.
                result = new ArrayList<>(Collections2.filter(channelList, predicate));
            } else {
                result = channelList;
            }

            delegate.changeFilteredChannelList(result);
        }
    }

    private void setDate(@NonNull DateBuilder dateBuilder) {
        // The time of day is zeroed, so the interval always starts at midnight of the chosen day.
        this.dateBuilder = dateBuilder.setHour(0).setMinute(0).setSecond(0).setMillisecond(0);
        view.setDateFilterValue(dateBuilder);
        updateDelegateTimeInterval();
    }

    private void updateDelegateTimeInterval() {
        if (delegate != null) {
            // The interval starts at the stored date in epoch milliseconds, with the length
            // DateService.Day.
            DateService.Interval interval = DateService.createInterval(dateBuilder.getDate().getTime(), DateService.Day);
            delegate.changeTimeInterval(interval);
        }
    }

    @Override
    @Nullable
    protected List<? extends VisualElement> selectionList() {
        List<VisualElement> list = new ArrayList<>();
        list.add(genreSpinner);
        list.add(datePanel);
        return list;
    }

    /**
     * This always returns true, so the check in handleRemoteKey consumes Center on the spinner
     * before the base class sees it.
     */
    boolean performClick() {
        view.genreFilterLabelTextView.performClick();
        return true;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        // Center on the spinner is taken here ahead of the base class, and other keys fall through
        // to it.
        if (key == RemoteDeviceService.Key.Center && getTvSelection() == genreSpinner && performClick())
            return true;

        if (super.handleRemoteKey(key, keyCode, event)) return true;

        switch (key) {
            case Left:
                return selectPrevious();
            case Right:
                return selectNext();
        }

        return false;
    }

    public interface Delegate {
        /**
         * The list may be null when no channel list has been set yet.
         */
        void changeFilteredChannelList(@Nullable List<Channel> channelList);

        void changeTimeInterval(@NonNull DateService.Interval interval);
    }
}
