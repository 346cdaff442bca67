package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Time range of the EPG timeline and its scale: unitWidth pixels for every unitTimeSize of time.
 * Iterating yields the label times, one per unit from startTime up to the end of the range.
 */
public class TimeInfo implements Iterable<Long> {
    public long startTime;
    public long duration;
    private final long unitTimeSize;
    private final int unitWidth;

    public TimeInfo(long startTime, long duration, long unitTimeSize, int unitWidth) {
        this.startTime = startTime;
        this.duration = duration;
        this.unitTimeSize = unitTimeSize;
        this.unitWidth = unitWidth;
    }

    /**
     * Pixel width of the whole range.
     */
    public int getTimeWidth() {
        return getTimeWidth(duration);
    }

    /**
     * Pixel width of a duration, e.g. 45 minutes at 110 px per 15 minutes is 330 px.
     */
    public int getTimeWidth(long duration) {
        return (int) (duration * unitWidth / unitTimeSize);
    }

    /**
     * Pixel offset of a time from the start of the range.
     */
    public int getTimePosition(long time) {
        return getTimeWidth(time - startTime);
    }

    public boolean containsTime(long time) {
        return time >= startTime && time < startTime + duration;
    }

    @NonNull
    @Override
    public Iterator<Long> iterator() {
        return new Iterator<Long>() {
            private long time = startTime;

            @Override
            public boolean hasNext() {
                return time < startTime + duration;
            }

            @Override
            public Long next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                long value = time;
                time += unitTimeSize;
                return value;
            }
        };
    }
}
