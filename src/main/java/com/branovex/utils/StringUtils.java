package com.branovex.utils;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the values in iteration order, e.g. ["a", "b"] with " " gives "a b".
     */
    @NonNull
    public static String join(@NonNull Collection<String> values, @NonNull String separator) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Formats a duration for logs with millisecond precision, e.g. 61500 ms gives "01:01.500".
     */
    @NonNull
    public static String stringForTime(long time, @NonNull TimeUnit unit) {
        long ms = unit.toMillis(time);
        String sign = ms < 0 ? "-" : "";
        ms = Math.abs(ms);
        return String.format(Locale.US, "%s%s.%03d", sign, stringForTime((int) (ms / 1000), false), ms % 1000);
    }

    /**
     * Formats seconds as "mm:ss", or "h:mm:ss" from one hour on. With forceHours the hours are
     * always shown.
     */
    @NonNull
    public static String stringForTime(int seconds, boolean forceHours) {
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;
        if (hours > 0 || forceHours) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * Formats a byte count with binary units, e.g. 1536 gives "1.50 KB".
     */
    @NonNull
    public static String stringForComputerSize(long bytes) {
        return scaled(bytes, 1024, "B", "KB", "MB", "GB");
    }

    /**
     * Formats bits per second with decimal units, e.g. 2500000 gives "2.50 Mbps".
     */
    @NonNull
    public static String stringForBitrate(long bitsPerSecond) {
        return scaled(bitsPerSecond, 1000, "bps", "kbps", "Mbps", "Gbps");
    }

    @NonNull
    private static String scaled(long value, int base, String... units) {
        if (Math.abs(value) < base) {
            return value + " " + units[0];
        }
        double scaled = value;
        int unit = 0;
        while (Math.abs(scaled) >= base && unit < units.length - 1) {
            scaled /= base;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", scaled, units[unit]);
    }
}
