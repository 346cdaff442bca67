// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the one window a media source exposes.
package com.google.android.exoplayer2;

/**
 * Holds a single window (index 0) made of a single period.
 */
public final class Timeline {

    public static final Timeline EMPTY = new Timeline(C.TIME_UNSET, 0, C.TIME_UNSET, false, true);

    public static final class Window {
        /**
         * Wall-clock time of the window's start, or C.TIME_UNSET.
         */
        public long windowStartTimeMs;
        public boolean isDynamic;
        public long defaultPositionUs;
        /**
         * C.TIME_UNSET when unknown.
         */
        public long durationUs;

        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }

        public long getDurationUs() {
            return durationUs;
        }
    }

    private final long durationUs;
    private final long defaultPositionUs;
    private final long windowStartTimeMs;
    private final boolean isDynamic;
    private final boolean empty;

    /**
     * ExoPlayer's Timeline is abstract, and its subclasses describe windows and periods. This one
     * is built directly from the values of its one window.
     */
    public Timeline(long durationUs, long defaultPositionUs, long windowStartTimeMs, boolean isDynamic) {
        this(durationUs, defaultPositionUs, windowStartTimeMs, isDynamic, false);
    }

    private Timeline(long durationUs, long defaultPositionUs, long windowStartTimeMs, boolean isDynamic,
                     boolean empty) {
        this.durationUs = durationUs;
        this.defaultPositionUs = defaultPositionUs;
        this.windowStartTimeMs = windowStartTimeMs;
        this.isDynamic = isDynamic;
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public Window getWindow(int windowIndex, Window window) {
        if (empty || windowIndex != 0) {
            throw new IndexOutOfBoundsException("window " + windowIndex);
        }
        window.windowStartTimeMs = windowStartTimeMs;
        window.isDynamic = isDynamic;
        window.defaultPositionUs = defaultPositionUs;
        window.durationUs = durationUs;
        return window;
    }
}
