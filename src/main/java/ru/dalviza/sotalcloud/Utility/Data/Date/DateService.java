package ru.dalviza.sotalcloud.Utility.Data.Date;

import android.content.Context;
import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.dalviza.sotalcloud.Utility.Data.JSON;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

/**
 * Time in milliseconds since the epoch, its intervals and the texts the covers show for them.
 * Texts use the device time zone and the words of the current app locale.
 */
public class DateService {
    public static final long Second = 1000L;
    public static final long Minute = 60 * Second;
    public static final long Hour = 60 * Minute;
    public static final long Day = 24 * Hour;

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    @NonNull
    public static Interval createInterval(long start, long duration) {
        return new Interval(start, duration);
    }

    /**
     * A v1 schedule item gives "start_time" and "duration" in seconds, as records do.
     */
    @NonNull
    public static Interval parseInterval(@NonNull JSON json) throws Exception {
        return createInterval(json.getLong("start_time") * Second, json.getLong("duration") * Second);
    }

    /**
     * Shifts a UTC wall-clock time that was read as local time to the same instant in local time.
     * Example: at UTC+4, 10:00 becomes 14:00.
     */
    @NonNull
    public static Date convertUtcTimeToLocal(@NonNull Date date) {
        return new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
    }

    //region Texts

    @NonNull
    public static String getDateValue(@NonNull Context context, @NonNull Interval interval) {
        return getDateValue(context, interval.start);
    }

    /**
     * The locale's word for today, yesterday or tomorrow, otherwise day.month, e.g. "07.03".
     */
    @NonNull
    public static String getDateValue(@NonNull Context context, long time) {
        long dayOffset = Math.round((dayStart(time) - dayStart(currentTime())) / (double) Day);
        if (dayOffset == 0) return LocaleService.getText(context, "today_keyword");
        if (dayOffset == -1) return LocaleService.getText(context, "yesterday_keyword");
        if (dayOffset == 1) return LocaleService.getText(context, "tomorrow_keyword");
        return new SimpleDateFormat("dd.MM", Locale.getDefault()).format(new Date(time));
    }

    /**
     * 24-hour time, e.g. "09:05".
     */
    @NonNull
    public static String getTimeValue(@NonNull Context context, long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Whole hours and minutes with the locale's units, e.g. "1 hr 30 min", "2 hr" or "45 min".
     */
    @NonNull
    public static String getDurationValue(@NonNull Context context, long duration) {
        long hours = duration / Hour;
        long minutes = (duration % Hour) / Minute;
        String result = "";
        if (hours > 0) {
            result = hours + " " + LocaleService.getText(context, "hour_keyword");
        }
        if (minutes > 0 || hours <= 0) {
            result += (result.isEmpty() ? "" : " ") + minutes + " " + LocaleService.getText(context, "minute_keyword");
        }
        return result;
    }

    private static long dayStart(long time) {
        return DateBuilder.create().setTime(time).setHour(0).setMinute(0).setSecond(0).setMillisecond(0).getDate().getTime();
    }

    //endregion

    /**
     * A time range of start and duration, compared by value.
     */
    public static class Interval {
        public final long start;
        public final long duration;

        public Interval(long start, long duration) {
            this.start = start;
            this.duration = duration;
        }

        /** The start is inside, the end is not. */
        public boolean contains(long time) {
            return start <= time && time < start + duration;
        }

        public boolean containsCurrentTime() {
            return contains(currentTime());
        }

        public boolean isStarted() {
            return currentTime() >= start;
        }

        public boolean isEnded() {
            return currentTime() >= start + duration;
        }

        @NonNull
        public Date startDate() {
            return new Date(start);
        }

        @NonNull
        public Date endDate() {
            return new Date(start + duration);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Interval)) return false;
            Interval other = (Interval) obj;
            return start == other.start && duration == other.duration;
        }

        @Override
        public int hashCode() {
            return (int) (start ^ (start >>> 32)) * 31 + (int) (duration ^ (duration >>> 32));
        }
    }
}
