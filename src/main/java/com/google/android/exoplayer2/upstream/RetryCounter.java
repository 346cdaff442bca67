/*
 * Computes randomized, exponentially growing retry delays with a limit on attempts. reset() sets
 * the first delay to baseDelayMs and restarts the count. Each attempt() then returns a jittered
 * delay capped at maxDelayMs, or NO_MORE_TRIES once the limit is reached. The shared DEFAULT_*
 * instances hold mutable progress, and copy() gives a fresh counter with the same settings.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Retry mechanism
 */
public class RetryCounter {
    public static final float DEFAULT_FUZZY_FACTOR = 0.5f;
    public static final float DEFAULT_BACKOFF_FACTOR_MS = 2.0f;
    public static final int DEFAULT_BASE_DELAY_MS = 1000;
    public static final int DEFAULT_MAX_DELAY_MS = 5000;
    public static final int NO_MORE_TRIES = -1;

    /**
     * Counting starts at 1 and hasMoreAttempts() needs currentAttempt < maxAttempts, so
     * maxAttempts 1 yields no delays, 3 yields two and 6 yields five.
     */
    public static final RetryCounter DEFAULT_NO_RETRIES = new RetryCounter(1, DEFAULT_BASE_DELAY_MS, DEFAULT_BACKOFF_FACTOR_MS, DEFAULT_FUZZY_FACTOR, DEFAULT_MAX_DELAY_MS);
    public static final RetryCounter DEFAULT_VOD = new RetryCounter(3, DEFAULT_BASE_DELAY_MS, DEFAULT_BACKOFF_FACTOR_MS, DEFAULT_FUZZY_FACTOR, DEFAULT_MAX_DELAY_MS);
    public static final RetryCounter DEFAULT_LIVE = new RetryCounter(6, DEFAULT_BASE_DELAY_MS, DEFAULT_BACKOFF_FACTOR_MS, DEFAULT_FUZZY_FACTOR, DEFAULT_MAX_DELAY_MS);

    public final int maxAttempts;
    public final long baseDelayMs; // The initial delay, in milliseconds.
    public final float backoffFactor; // The multiplication factor for the exponential backoff.
    public final float fuzzFactor; // The fraction the delay can vary (both ways).
    public final long maxDelayMs;

    private int currentAttempt = 1;
    /**
     * Stays 0 until reset() runs, so reset() comes before the first attempt().
     */
    private long nextUnfuzzedDelayMs;


    public RetryCounter(int maxAttempts, long baseDelayMs, float backoffFactor, float fuzzFactor, long maxDelayMs) {
        this.maxAttempts = maxAttempts;
        this.baseDelayMs = baseDelayMs;
        this.backoffFactor = backoffFactor;
        this.fuzzFactor = fuzzFactor;
        this.maxDelayMs = maxDelayMs;
    }

    public void reset() {
        currentAttempt = 1;
        nextUnfuzzedDelayMs = baseDelayMs;
    }

    public boolean hasMoreAttempts() {
        return (currentAttempt < maxAttempts);
    }

    public long attempt() {
        if (!hasMoreAttempts()) {
            return NO_MORE_TRIES;
        }
        // With the defaults after reset(), the first call returns 500 to 1500 ms and sets the next
        // base to 2000. The second returns 1000 to 3000, and the third returns 2000 to 6000,
        // clipped to 5000.
        long result = fuzz(nextUnfuzzedDelayMs);
        nextUnfuzzedDelayMs = (long) (nextUnfuzzedDelayMs * backoffFactor);
        currentAttempt++;
        return Math.min(result, maxDelayMs);
    }

    private long fuzz(long unfuzzedDelayMs) {
        // Math.random() is in [0, 1), so this spans [-1, 1) and the multiplier spans [1 -
        // fuzzFactor, 1 + fuzzFactor); the cast truncates toward zero.
        double randomPercentage = Math.random() * 2 - 1;
        double fuzzyDelay = unfuzzedDelayMs * (1 + randomPercentage * fuzzFactor);
        return (long) fuzzyDelay;
    }

    /**
     * Copies only the five settings; the copy starts at attempt 1 and needs reset() like any new
     * instance.
     */
    public static RetryCounter copy(RetryCounter retryCounter) {
        return new RetryCounter(retryCounter.maxAttempts, retryCounter.baseDelayMs, retryCounter.backoffFactor, retryCounter.fuzzFactor, retryCounter.maxDelayMs);
    }
}
