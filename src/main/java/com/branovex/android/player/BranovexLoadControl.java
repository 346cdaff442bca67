/*
 * Decides for ExoPlayer when to keep loading media and when to start playback, using time
 * watermarks and a byte target copied once from a BufferConfiguration. shouldContinueLoading sorts
 * the buffered duration into below, between or above the watermarks. Between them it keeps the
 * previous fill or drain state, so loading switches with hysteresis instead of on every call. Each
 * switch adds or removes a playback priority on the PriorityTaskManager and is posted to the
 * optional EventListener. Lifecycle callbacks clear the state, and stop and release also reset the
 * allocator.
 */
package com.branovex.android.player;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.android.PlayerSDK;
import com.branovex.utils.StringUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

import java.util.concurrent.TimeUnit;

class BranovexLoadControl implements LoadControl {

    private static final String TAG = "LoadControl";

    /**
     * Results of getBufferTimeState; a duration exactly equal to either watermark counts as
     * between them.
     */
    private static final int ABOVE_HIGH_WATERMARK = 0;
    private static final int BETWEEN_WATERMARKS = 1;
    private static final int BELOW_LOW_WATERMARK = 2;

    @NonNull
    private final BufferConfiguration bufferConfiguration;
    @Nullable
    private final Handler eventHandler;
    @Nullable
    private final EventListener eventListener;

    @NonNull
    private final DefaultAllocator allocator;
    @NonNull
    private final PriorityTaskManager priorityTaskManager;

    private final int targetBufferSize;
    private final long minBufferUs;
    private final long maxBufferUs;
    private final long bufferForPlaybackUs;
    private final long bufferForPlaybackAfterRebufferUs;
    private final boolean prioritizeTimeOverSizeThresholds;
    private final boolean drainWhileCharging;

    private IntentFilter batteryChangedIntentFilter;

    private boolean isBuffering;

    BranovexLoadControl(@NonNull BufferConfiguration bufferConfiguration) {
        this(bufferConfiguration, null, null);
    }

    BranovexLoadControl(@NonNull BufferConfiguration bufferConfiguration, @Nullable Handler eventHandler,
                        @Nullable EventListener eventListener) {
        this.allocator = new DefaultAllocator(true, bufferConfiguration.bufferSegmentSize);
        this.bufferConfiguration = bufferConfiguration;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;

        priorityTaskManager = new PriorityTaskManager();

        // Don't change any of the settings after they are used in the response of the lifecycle
        // methods.
        targetBufferSize = bufferConfiguration.bufferSizeBytes;
        // The 1000L factor makes the product a long, so converting to microseconds cannot overflow
        // int arithmetic.
        minBufferUs = bufferConfiguration.lowMediaTimeMs * 1000L;
        maxBufferUs = bufferConfiguration.highMediaTimeMs * 1000L;
        bufferForPlaybackUs = bufferConfiguration.minPlaybackStartMs * 1000L;
        bufferForPlaybackAfterRebufferUs = bufferConfiguration.minRebufferStartMs * 1000L;
        prioritizeTimeOverSizeThresholds = bufferConfiguration.prioritizeTimeOverSizeThresholds;
        drainWhileCharging = bufferConfiguration.drainWhileCharging;
    }

    @Override
    public void onPrepared() {
        // Preparation clears the loading state but keeps the buffers already allocated.
        reset(/* resetAllocator= */ false);
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups,
                                 TrackSelectionArray trackSelections) {

        // Only the configured byte target is applied; the selected tracks do not change it.
        allocator.setTargetBufferSize(targetBufferSize);
    }

    @Override
    public void onStopped() {
        reset(/* resetAllocator= */ true);
    }

    @Override
    public void onReleased() {
        reset(/* resetAllocator= */ true);
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    int getTargetBufferSize() {
        return targetBufferSize;
    }

    public long getMinBufferUs() {
        return minBufferUs;
    }

    public long getMaxBufferUs() {
        return maxBufferUs;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, boolean rebuffering) {
        long minBufferDurationUs = rebuffering ? bufferForPlaybackAfterRebufferUs : bufferForPlaybackUs;
        // Playback starts when no minimum is set, when enough time is buffered, or, if bytes are
        // not secondary to time, when the byte target is filled. Example: with a 2,500 ms start
        // minimum and 1,000,000 us buffered, it returns false unless the allocator already holds
        // targetBufferSize bytes.
        return minBufferDurationUs <= 0
            || bufferedDurationUs >= minBufferDurationUs
            || (!prioritizeTimeOverSizeThresholds && allocator.getTotalBytesAllocated() >= targetBufferSize);
    }

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs) {
        int bufferTimeState = getBufferTimeState(bufferedDurationUs);
        boolean targetBufferSizeReached = allocator.getTotalBytesAllocated() >= targetBufferSize;
        // Previous result, compared after the update to detect a switch between fill and drain.
        boolean wasBuffering = isBuffering;

        // Keep filling between the watermarks while the device is charging.
        if(bufferTimeState == BETWEEN_WATERMARKS && !drainWhileCharging && isCharging()){
            isBuffering = true;
        }

        if (prioritizeTimeOverSizeThresholds) {
            // Time first: below the low mark it always fills and above the high mark it always
            // drains. Between them it fills only if it was already filling and the byte target is
            // not reached. Example with 15 s and 30 s marks: 10 s fills, 20 s keeps filling, 31 s
            // drains, and falling back to 20 s keeps draining until below 15 s.
            isBuffering = bufferTimeState == BELOW_LOW_WATERMARK
                || (bufferTimeState == BETWEEN_WATERMARKS
                && isBuffering
                && !targetBufferSizeReached);
        } else {
            // Bytes first: reaching the byte target stops loading at any duration, except that
            // loading always continues while less than bufferForPlaybackUs is buffered.
            isBuffering = (
                !targetBufferSizeReached && (
                    bufferTimeState == BELOW_LOW_WATERMARK
                        || (bufferTimeState == BETWEEN_WATERMARKS
                        && isBuffering
                    )
                )
            ) || bufferedDurationUs < bufferForPlaybackUs;
        }
        // The priority is added or removed only on a switch, so each add is matched by exactly one
        // remove here or in reset.
        if (isBuffering != wasBuffering) {
            if (isBuffering) {
                priorityTaskManager.add(C.PRIORITY_PLAYBACK);
            } else {
                priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
            }
        }

        if (isBuffering != wasBuffering) {
            Log.d(TAG, String.format("Loading state changed to '%s'. C:%s Low:%s High:%s",
                isBuffering ? "fill" : "drain",
                StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS),
                StringUtils.stringForTime(minBufferUs, TimeUnit.MICROSECONDS),
                StringUtils.stringForTime(maxBufferUs, TimeUnit.MICROSECONDS)
            ));
            // The second flag is true when the new state was reached below the low watermark.
            notifyLoadingChanged(isBuffering, bufferTimeState == BELOW_LOW_WATERMARK);
        }
        return isBuffering;
    }

    private boolean isCharging() {
        if (batteryChangedIntentFilter == null) {
            batteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        }
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the current sticky
        // battery intent without keeping a registration, so the status is read fresh on each call.
        Intent batteryStatus = PlayerSDK.getContext().registerReceiver(null, batteryChangedIntentFilter);

        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging; a missing status extra gives -1 and therefore
            // false.
            return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        }

        return false;
    }

    private int getBufferTimeState(long bufferedDurationUs) {
        return bufferedDurationUs > maxBufferUs ? ABOVE_HIGH_WATERMARK
            : (bufferedDurationUs < minBufferUs ? BELOW_LOW_WATERMARK : BETWEEN_WATERMARKS);
    }

    private void reset(boolean resetAllocator) {
        // The playback priority is dropped only if it is held, which keeps adds and removes
        // balanced.
        if (isBuffering) {
            priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
        }
        isBuffering = false;
        if (resetAllocator) {
            allocator.reset();
        }
    }

    private void notifyLoadingChanged(final boolean loading, final boolean belowTimeMarks) {
        if (eventHandler == null || eventListener == null) return;
        final int totalBytesAllocated = allocator.getTotalBytesAllocated();
        final float bufferLoad;
        // bufferLoad is the allocated share of the configured byte size; for example, 3 MiB of 6
        // MiB gives 0.5. A zero size reports 0 instead of dividing by zero.
        if (bufferConfiguration.bufferSizeBytes != 0) {
            // TODO This is a bit weird in terms of naming. It is 1 when targetBufferSize is reached
            // even if used time is below minBufferUs.
            bufferLoad = (float) totalBytesAllocated / bufferConfiguration.bufferSizeBytes;
        } else {
            bufferLoad = 0;
        }
        // Values are computed now on the calling thread and delivered later on the handler's
        // thread.
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onLoadingChanged(loading, belowTimeMarks, bufferLoad);
            }
        });
    }

    public interface EventListener {
        void onLoadingChanged(boolean isLoading, boolean isBelowTimeMark, float bufferLoad);
    }

}
