/*
 * Chooses which video track in a group to play, and when to drop queued chunks, by combining a
 * pluggable ABR algorithm with buffer limits from the ABR configuration. The configuration,
 * bandwidth meter and load control come from a wrapper. The wrapper reads them live from the
 * player controller or, when there is none, uses local defaults. The constructor picks the
 * algorithm from the configured method, applies any manual format selection and makes the initial
 * choice. updateSelectedTrack then asks the algorithm for a new index and may veto the switch when
 * the buffer is too short to go up or long enough to avoid going down.
 */
package com.branovex.android.player;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branovex.android.SdkConsts;
import com.branovex.utils.StringUtils;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.util.List;
import java.util.concurrent.TimeUnit;

class VideoTrackSelection extends BaseTrackSelection {
    private static final String TAG = "VideoTrackSelection";

    /**
     * Strategies return a track index for the given buffer and clock, and expose the reason code
     * and text for that choice. The constructor passes nowMs as Long.MIN_VALUE for the initial
     * call.
     */
    private interface AbrAlgorithm {
        int updateSelectedTrack(long bufferedDurationUs, long nowMs, VideoTrackSelection selection);

        int reason();

        String reasonDescription();
    }

    /**
     * Every selection created here shares this factory's single wrapper, so all of them read the
     * same controller or the same fallback defaults.
     */
    public static final class Factory implements TrackSelection.Factory {

        @NonNull
        private final ConfigurationWrapper configurationWrapper;

        Factory() {
            this(null, null);
        }

        Factory(@Nullable PlayerController playerController, @Nullable Renderer renderer) {
            this.configurationWrapper = new ConfigurationWrapper(playerController, renderer);
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new VideoTrackSelection(group, tracks, configurationWrapper);
        }
    }

    private String switchDescription = "";
    private int reason;
    /**
     * Index into this selection's tracks; it is -1 only until the constructor makes its first
     * choice.
     */
    private int selectedIndex;
    private final AbrAlgorithm algorithm;

    @NonNull
    private final ConfigurationWrapper configurationWrapper;

    private static class ConfigurationWrapper {
        @Nullable
        private final PlayerController playerController;
        @Nullable
        private final Renderer renderer;

        // Fallback if we have no player
        @Nullable
        private final BandwidthMeter bandwidthMeter;
        @Nullable
        private final BranovexLoadControl loadControl;
        @Nullable
        private final AbrConfiguration abrConfiguration;

        /**
         * The local fallbacks are created only when no controller is given. With a controller, the
         * getters read it on every call, so its current settings are used.
         */
        private ConfigurationWrapper(@Nullable PlayerController playerController, @Nullable Renderer renderer) {

            this.playerController = playerController;
            this.renderer = renderer;
            if (playerController == null) {
                this.bandwidthMeter = new DefaultBandwidthMeter();
                this.loadControl = new BranovexLoadControl(new BufferConfiguration());
                this.abrConfiguration = new AbrConfiguration.Builder().get();
            } else {
                bandwidthMeter = null;
                loadControl = null;
                abrConfiguration = null;
            }
        }

        BandwidthMeter getBandwidthMeter() {
            return playerController != null ? playerController.getBandwidthMeter() : bandwidthMeter;
        }

        BranovexLoadControl getLoadControl() {
            return playerController != null ? playerController.getLoadControl() : loadControl;
        }

        AbrConfiguration getAbrConfiguration() {
            return playerController != null ? playerController.getAbrConfiguration() : abrConfiguration;
        }

        @Nullable
        Renderer getRenderer() {
            return renderer;
        }
    }

    private VideoTrackSelection(TrackGroup group, int[] tracks, @NonNull ConfigurationWrapper configurationWrapper) {
        super(group, tracks);

        this.configurationWrapper = configurationWrapper;

        @NonNull AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();

        selectedIndex = -1;
        // Selection reasons: 1 = initial, 2 = manual, 3 = adaptive
        reason = 3;
        switchDescription = "ABR";
        // Method 2 selects the iterating algorithm, 3 the flip algorithm, and any other value the
        // network based one.
        switch (abrConfiguration.method) {
            case 2:
                algorithm = new IteratingAdaptation();
                break;
            case 3:
                algorithm = new FlipAdaptation();
                break;
            default:
                algorithm = new NetworkBasedAdaptation();
                break;
        }

        // With a manual format configured, the reason becomes 2 even when no track matches.
        // updateSelectedTrack then keeps whatever index the constructor picked.
        if (abrConfiguration.manualSelection != null) {
            selectedIndex = findManuallySelectedTrack(abrConfiguration);
            reason = 2;
        }

        // The initial call passes no buffer and Long.MIN_VALUE as the clock, which makes the
        // network algorithm ignore blacklisting.
        if (selectedIndex < 0) {
            // No manual selection or not found
            selectedIndex = algorithm.updateSelectedTrack(0L, Long.MIN_VALUE, this);
        }
        // Keeping the initial selection only relabels the reason and description; the index chosen
        // above is unchanged.
        if (abrConfiguration.keepInitialSelection) {
            reason = 2;
            switchDescription = "Keep-Initial";
        }
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getSelectionReason() {
        return reason;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }

    /**
     * Runs the algorithm, then applies buffer hysteresis to any switch it proposes. Take tracks of
     * 5, 2.5 and 1 Mbps at index 2: a proposal of index 0 with 4 s buffered and a 10 s minimum for
     * increases is reverted to 2. Going from 0 down to 2 with 30 s buffered and a 20 s maximum for
     * decreases is also reverted.
     */
    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
        @NonNull AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();

        if (reason == 2 && abrConfiguration.manualSelection != null) {
            // Manual selection ignoring ABR and buffer tuning
            logFormatChange(bufferedDurationUs);
            return;
        }

        long nowMs = SystemClock.elapsedRealtime();
        int currentSelectedIndex = selectedIndex;

        // The algorithm's reason and description replace the current ones before the switch is
        // checked, so a vetoed switch still logs the algorithm's reason.
        selectedIndex = algorithm.updateSelectedTrack(bufferedDurationUs, nowMs, this);
        switchDescription = algorithm.reasonDescription();
        reason = algorithm.reason();
        boolean qualityChanged = selectedIndex != currentSelectedIndex;
        if (!qualityChanged) {
            // Nothing changed
            logFormatChange(bufferedDurationUs);
            return;
        }

        final Format oldFormat = getFormat(currentSelectedIndex);
        final Format newFormat = getFormat(selectedIndex);
        // Equal bitrates match neither branch, so such a switch is accepted.
        final boolean isQualityIncrease = newFormat.bitrate > oldFormat.bitrate;

        // Algorithm is asking for a change in quality, we must consult buffer timings
        if (isQualityIncrease) {
            // We need a minimum buffer to allow upswitching
            if (bufferedDurationUs < abrConfiguration.minDurationForQualityIncreaseUs) {
                switchDescription = "Unchanged because Buffer < Min-Duration-For-Quality-Increase";
                // Lock back to old quality
                selectedIndex = currentSelectedIndex;
            }
        } else if (newFormat.bitrate < oldFormat.bitrate) {
            if (bufferedDurationUs >= abrConfiguration.maxDurationForQualityDecreaseUs) {
                // We have enough buffer to avoid a downswitch
                switchDescription = "Unchanged because Buffer >= Max-Duration-For-Quality-Decrease";
                // Lock back to old quality
                selectedIndex = currentSelectedIndex;
            }
        }

        logFormatChange(bufferedDurationUs);
    }

    /**
     * Returns how many queued chunks to keep. It discards from the first chunk that starts far
     * enough ahead, has a lower bitrate and height than the ideal track, and has known dimensions
     * below 1280x720. With playback at 0, a 15 s retention minimum and 5 s chunks starting at 0,
     * 5, 10, 15 and 20, a 480p chunk at 15 s below an ideal 720p track gives 3.
     */
    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        if (queue.isEmpty()) {
            return 0;
        }
        @NonNull AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();

        int queueSize = queue.size();
        MediaChunk later = queue.get(queueSize - 1);
        long queueDurationUs = later.endTimeUs - playbackPositionUs;
        // If the whole queue ends closer than the retention minimum, nothing is discarded.
        if (queueDurationUs < abrConfiguration.minDurationToRetainAfterDiscardUs) {
            return queueSize;
        }

        long nowMs = SystemClock.elapsedRealtime();
        // Asking the algorithm here advances the flip and iterating counters and updates the
        // network algorithm's reason text, just as a real selection would.
        int idealSelectedIndex = algorithm.updateSelectedTrack(queueDurationUs, nowMs, this);

        Format idealFormat = getFormat(idealSelectedIndex);
        for (int i = 0; i < queueSize; i++) {
            MediaChunk chunk = queue.get(i);
            Format format = chunk.trackFormat;
            long durationBeforeThisChunkUs = chunk.startTimeUs - playbackPositionUs;
            if (durationBeforeThisChunkUs >= abrConfiguration.minDurationToRetainAfterDiscardUs
                    && format.bitrate < idealFormat.bitrate
                    && format.height != Format.NO_VALUE && format.height < 720
                    && format.width != Format.NO_VALUE && format.width < 1280
                    && format.height < idealFormat.height) {
                return i;
            }
        }

        return queueSize;
    }

    /**
     * Reports whether a manually selected track should be reset. Outside reason 2 it never should.
     * With reason 2 it always should, unless a format is given and renderMode is 2; then only when
     * that format differs from the selected one.
     */
    boolean resetTrackOnManualSelection(@Nullable Format format, int renderMode) {
        if (getSelectionReason() == 2) {
            if (format != null && renderMode == 2) {
                return !Util.areEqual(format, getSelectedFormat());
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first track whose format matches the manual selection, or -1 after logging when
     * none does.
     */
    private int findManuallySelectedTrack(AbrConfiguration abrConfiguration) {
        if (abrConfiguration.manualSelection == null) {
            return -1;
        }
        for (int i = 0; i < length; i++) {
            final Format format = getFormat(i);
            if (matches(abrConfiguration.manualSelection, format)) {
                return i;
            }
        }
        Log.w(TAG, "No format matches manual format selection: " + formatToString(abrConfiguration.manualSelection));
        return -1;
    }

    /**
     * Reason, description, buffer levels, buffer fill, bitrate estimate, both switching
     * thresholds, the index out of the track count and the selected format all go into one info
     * line.
     */
    private void logFormatChange(long bufferedDurationUs) {
        @NonNull AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();
        @Nullable BranovexLoadControl loadControl = configurationWrapper.getLoadControl();
        @Nullable BandwidthMeter bandwidthMeter = configurationWrapper.getBandwidthMeter();
        Log.i(TAG, String.format("Track selection [T: %s (%s)] [BT: %s] [BM: %s] [BE: %s] [SB: %s/%s] [I: %d/%d] [F: %s]",
                SdkConsts.selectionReasonToString(reason),
                switchDescription,
                bufferTimesToString(bufferedDurationUs, loadControl),
                loadControlToString(loadControl),
                bitrateToString(bandwidthMeter, abrConfiguration),
                StringUtils.stringForTime(abrConfiguration.minDurationForQualityIncreaseUs, TimeUnit.MICROSECONDS),
                StringUtils.stringForTime(abrConfiguration.maxDurationForQualityDecreaseUs, TimeUnit.MICROSECONDS),
                selectedIndex,
                tracks.length,
                formatToString(getSelectedFormat())));
    }

    /**
     * Formats match only when width, height, bitrate, codecs and frame rate are all equal. Codecs
     * may both be null, and frame rates are compared exactly.
     */
    static boolean matches(Format a1, Format a2) {
        return a1.width == a2.width
                && a1.height == a2.height && a1.bitrate == a2.bitrate
                && Util.areEqual(a1.codecs, a2.codecs) && a1.frameRate == a2.frameRate;
    }

    /**
     * Alternates between the last and first index: with three tracks, successive calls return 2,
     * 0, 2, 0. With one track it returns 0 every time.
     */
    private static class FlipAdaptation implements AbrAlgorithm {
        int last = -1;

        @Override
        public int updateSelectedTrack(long bufferedDurationUs, long nowMs, VideoTrackSelection selection) {
            int next = (last != -1 && last != 0) ? 0 : selection.length - 1;
            last = next;

            return next;
        }

        @Override
        public int reason() {
            return 3;
        }

        @Override
        public String reasonDescription() {
            return "Flip";
        }
    }

    /**
     * Steps down one index per call and wraps from 0 to the last index: with three tracks, the
     * calls return 2, 1, 0, 2.
     */
    private static class IteratingAdaptation implements AbrAlgorithm {
        int last = -1;

        @Override
        public int updateSelectedTrack(long bufferedDurationUs, long nowMs, VideoTrackSelection selection) {
            int next = last - 1;
            if (next < 0) {
                next = selection.tracks.length - 1;
            }

            last = next;

            return next;
        }

        @Override
        public int reason() {
            return 3;
        }

        @Override
        public String reasonDescription() {
            return "Iterating";
        }
    }


    private static class NetworkBasedAdaptation implements AbrAlgorithm {

        private String switchDescription = "ABR";
        private int reason = 3;

        @Override
        public int reason() {
            return reason;
        }

        @Override
        public String reasonDescription() {
            return switchDescription;
        }

        /**
         * Relies on tracks ordered from highest to lowest bitrate, and returns the first usable
         * track whose bitrate fits the effective bandwidth. That bandwidth is the estimate scaled
         * by the bandwidth fraction, or the maximum initial bitrate without an estimate. An
         * estimate of 4 Mbps with fraction 0.75 gives 3 Mbps, so tracks of 5, 2.5 and 1 Mbps yield
         * index 1.
         */
        @Override
        public int updateSelectedTrack(long bufferedDurationUs, long nowMs, VideoTrackSelection selection) {
            @NonNull AbrConfiguration abrConfiguration = selection.configurationWrapper.getAbrConfiguration();

            BandwidthMeter bandwidthMeter = selection.configurationWrapper.getBandwidthMeter();
            long currentBitrate = bandwidthMeter.getBitrateEstimate();

            long effectiveBitrate = currentBitrate == BandwidthMeter.NO_ESTIMATE
                    ? abrConfiguration.maxInitialBitrate
                    : (long) (currentBitrate * abrConfiguration.bandwidthFraction);

            // Assume adaptive
            reason = 3;

            // Check for initial selection
            if (currentBitrate == BandwidthMeter.NO_ESTIMATE) {
                reason = 1;
                if (abrConfiguration.initialTrackSelection == SdkConsts.VIDEO_QUALITY_LOWEST) {
                    switchDescription = "Manual initial Lowest Quality";
                    return selection.tracks.length - 1; // Tracks are ordered by quality. The lowest quality has the largest index
                } else if (abrConfiguration.initialTrackSelection == SdkConsts.VIDEO_QUALITY_HIGHEST) {
                    switchDescription = "Manual initial Highest Quality";
                    return 0; // Tracks are ordered by quality. The highest quality has the smallest index
                } else if (abrConfiguration.initialTrackSelection >= 0) {
                    switchDescription = "Manual initial Index " + abrConfiguration.initialTrackSelection;
                    return abrConfiguration.initialTrackSelection;
                }
            }
            switchDescription = "ABR";

            int lowestBitrateNonBlacklistedIndex = 0;//Not -1 to make sure we can still play even if we have no network and that rendition is most likely blacklisted
            // Blacklisting is ignored on the initial call; otherwise blacklisted tracks are
            // skipped. If none fits, the last usable one, the lowest bitrate, is returned.
            for (int i = 0; i < selection.length; i++) {
                if (nowMs == Long.MIN_VALUE || !selection.isBlacklisted(i, nowMs)) {
                    lowestBitrateNonBlacklistedIndex = i;

                    if (selection.getFormat(i).bitrate <= effectiveBitrate) {
                        return i;
                    }
                }
            }
            return lowestBitrateNonBlacklistedIndex;
        }
    }

    /**
     * The load control's min and max buffer are added to the current buffer only when a load
     * control is available.
     */
    @NonNull
    private static String bufferTimesToString(long bufferedDurationUs, @Nullable BranovexLoadControl loadControl) {
        if (loadControl != null) {
            long minBufferUs = loadControl.getMinBufferUs();
            long maxBufferUs = loadControl.getMaxBufferUs();
            return String.format("C:%s|Min:%s|Max:%s",
                    StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS),
                    StringUtils.stringForTime(minBufferUs, TimeUnit.MICROSECONDS),
                    StringUtils.stringForTime(maxBufferUs, TimeUnit.MICROSECONDS)
            );
        } else {
            return String.format("C:%s", StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS));
        }

    }

    /**
     * Shows allocated bytes as a percentage of the target buffer size. The division is done in
     * double, so a target of zero yields a non-finite percentage instead of an exception.
     */
    @NonNull
    private static String loadControlToString(BranovexLoadControl loadControl) {
        if (loadControl == null || loadControl.getAllocator() == null) {
            // No allocator available yet
            return "";
        }
        int targetBufferSize = loadControl.getTargetBufferSize();
        return String.format("%.2f%% C:%s|T:%s",
                100.0 * loadControl.getAllocator().getTotalBytesAllocated() / targetBufferSize,
                StringUtils.stringForComputerSize(loadControl.getAllocator().getTotalBytesAllocated()),
                StringUtils.stringForComputerSize(targetBufferSize));
    }

    private static String formatToString(Format format) {
        if (format == null) {
            return "Format{null}";
        }

        return String.format("%dx%d @ %s %s %.2f fps",
                format.width,
                format.height,
                StringUtils.stringForBitrate(format.bitrate),
                format.codecs,
                format.frameRate);
    }

    /**
     * A negative estimate is shown as the configured initial bitrate. Otherwise both the raw and
     * the fraction-scaled estimates are shown, and a missing meter gives UNKNOWN.
     */
    private static String bitrateToString(BandwidthMeter bandwidthMeter, AbrConfiguration abrConfiguration) {
        String currentBitrateS = "UNKNOWN";
        if (bandwidthMeter != null) {
            long bitrate = bandwidthMeter.getBitrateEstimate();
            if (bitrate < 0) {
                currentBitrateS = StringUtils.stringForBitrate(abrConfiguration.maxInitialBitrate) + " (Initial)";
            } else {
                final long realBitrate = (long) (bitrate * abrConfiguration.bandwidthFraction);
                currentBitrateS = String.format("%s (Effective: %s Fraction: %.2f)", StringUtils.stringForBitrate(bitrate), StringUtils.stringForBitrate(realBitrate), abrConfiguration.bandwidthFraction);
            }
        }
        return currentBitrateS;
    }
}
