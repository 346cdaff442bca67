package com.branovex.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the player's last known state (keys such as "CL-Playback-URL") and its latest log lines,
 * so that a crash handler can attach them to a report.
 */
public class Crashlog {

    private static final int MAX_LINES = 100;
    private static final Map<String, String> values = new TreeMap<>();
    private static final ArrayDeque<String> lines = new ArrayDeque<>();

    private Crashlog() {
    }

    /**
     * A null value removes the key.
     */
    public static synchronized void set(@NonNull String key, @Nullable String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public static synchronized void log(@NonNull String tag, @NonNull String message) {
        Log.i(tag, message);
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(tag + ": " + message);
    }
}
