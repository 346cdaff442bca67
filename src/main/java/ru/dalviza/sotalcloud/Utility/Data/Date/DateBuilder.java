/*
 * Wraps one Calendar in the device's default time zone, started at the current time; each setter
 * changes a single field, and getDate reads the combined instant. DateService uses the
 * package-private setTime and then zeroes the hour, minute, second and millisecond to get the
 * start of a day.
 */
package ru.dalviza.sotalcloud.Utility.Data.Date;

import android.content.Context;
import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Builds a local date field by field, starting from now. Setters change this builder and return
 * it.
 */
public class DateBuilder {
    /**
     * Fields are never cleared, so any field not set keeps the value of the starting time, e.g.
     * its seconds and milliseconds.
     */
    private final Calendar calendar = Calendar.getInstance();

    @NonNull
    public static DateBuilder create() {
        return new DateBuilder();
    }

    @NonNull
    DateBuilder setTime(long time) {
        calendar.setTimeInMillis(time);
        return this;
    }

    @NonNull
    public DateBuilder setYear(int year) {
        calendar.set(Calendar.YEAR, year);
        return this;
    }

    /** Zero-based, January is 0. */
    @NonNull
    public DateBuilder setMonth(int month) {
        calendar.set(Calendar.MONTH, month);
        return this;
    }

    @NonNull
    public DateBuilder setMonthDay(int day) {
        // A default Calendar is lenient: an out-of-range day rolls over when the date is read, so
        // day 32 of January gives 1 February.
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return this;
    }

    /** 0 to 23. */
    @NonNull
    public DateBuilder setHour(int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return this;
    }

    @NonNull
    public DateBuilder setMinute(int minute) {
        calendar.set(Calendar.MINUTE, minute);
        return this;
    }

    @NonNull
    public DateBuilder setSecond(int second) {
        calendar.set(Calendar.SECOND, second);
        return this;
    }

    @NonNull
    public DateBuilder setMillisecond(int millisecond) {
        calendar.set(Calendar.MILLISECOND, millisecond);
        return this;
    }

    @NonNull
    public Date getDate() {
        return calendar.getTime();
    }

    /** The date in a SimpleDateFormat pattern, e.g. "dd.MM.yyyy". */
    @NonNull
    public String getFormattedDate(@NonNull Context context, @NonNull String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(getDate());
    }
}
