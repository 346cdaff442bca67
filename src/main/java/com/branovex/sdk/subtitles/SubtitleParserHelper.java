/*
 * Bridges player-side subtitle samples to a native parser instance created in the constructor. A
 * format must be set first: it picks a flavour from the sample MIME type and sets the native type.
 * After that, the producer dequeues a buffer, fills it and enqueues it. Format, sample, position,
 * flush and dispose requests are queued as messages on the looper given to the constructor, so
 * they are handled in call order on that thread. The flavour owns the input buffers: the common
 * flavour holds one buffer and the CEA-608 flavour pools ten. Render settings and rendering are
 * native calls made directly on the instance.
 */
package com.branovex.sdk.subtitles;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.PriorityQueue;

/*
 * JNI wrapper around the native subtitle parser. Format changes, samples, position updates,
 * flushes and disposal are posted to a dedicated parser thread through a Handler.
 * <code>dequeueInputBuffer</code> hands out reusable buffers to the producer thread and
 * <code>enqueueInputBuffer</code> sends filled buffers to the parser thread. For CEA-608,
 * samples are held in a priority queue and parsed once the player position reaches them.
 */
class SubtitleParserHelper implements Handler.Callback {

    /**
     * Values passed to the native setType; TYPE_UNKNOWN never reaches it, because handleFormat
     * calls setType only for a recognised type.
     */
    static final int TYPE_UNKNOWN = -1;
    static final int TYPE_WEBVTT = 0;
    static final int TYPE_SRT = 1;
    static final int TYPE_TTML = 2;
    static final int TYPE_CEA608 = 3;


    /**
     * Edge types are grouped by the EdgeType annotation below, and the IMAGE_SCALE values by
     * ScalingMode.
     */
    static final int EDGE_TYPE_NONE = 0;
    static final int EDGE_TYPE_OUTLINE = 0x01;
    static final int EDGE_TYPE_DROP_SHADOW = 0x02;
    static final int EDGE_TYPE_RAISED = 0x03;
    static final int EDGE_TYPE_DEPRESSED = 0x04;
    static final int IMAGE_SCALE_FILL = 0;
    static final int IMAGE_SCALE_WIDTH_BOTTOM = 1;
    static final int IMAGE_SCALE_WIDTH_TOP = 2;
    static final int IMAGE_SCALE_FIT = 3;

    private static final String TAG = "SubtitleParserHelper";

    /**
     * Message codes for parserHandler; handleMessage dispatches on them.
     */
    private static final int MSG_FORMAT = 0;
    private static final int MSG_SAMPLE = 1;
    private static final int MSG_DISPOSE = 2;
    private static final int MSG_POSITION = 3;
    private static final int MSG_FLUSH = 4;
    /**
     * Bound to the constructor's looper with this object as callback, so every message runs
     * handleMessage on that looper's thread.
     */
    private final Handler parserHandler;
    private final Handler rendererHandler;
    private final ImagePool imagePool;
    /**
     * Written by enqueueInputBuffer on the caller's thread and read by CommonFlavour when the
     * sample message is handled, so a sample is parsed with the base URL of the most recent
     * enqueue at that moment.
     */
    private String baseUrl;
    private long handle;

    /**
     * Replaced on every format message. It stays null until a recognised format arrives, or after
     * an unknown one; then dequeueInputBuffer returns null and samples, positions and flushes are
     * ignored.
     */
    @Nullable
    private HelperFlavour helperFlavour;

    static {
        // Runs once when the class loads, before any constructor calls createInstance.
        nativeInit();
    }

    public SubtitleParserHelper(@NonNull Looper looper, Handler rendererHandler) {
        this.rendererHandler = rendererHandler;
        this.parserHandler = new Handler(looper, this);
        this.imagePool = new ImagePool();
        // Called last, after the handler and image pool are assigned.
        createInstance();
    }

    ImagePool imagePool() {
        return imagePool;
    }

    synchronized void disposeWhenReady() {
        // Disposal is queued behind pending messages, so samples enqueued earlier are handled
        // before the native instance is released.
        parserHandler.obtainMessage(MSG_DISPOSE).sendToTarget();
    }

    /**
     * Signals the helper that will start receiving new samples.
     */
    void flush() {
        parserHandler.obtainMessage(MSG_FLUSH).sendToTarget();
    }

    /**
     * Returns {@link SubtitleInputBuffer} if no one else is using it, returns it to caller,
     * then caller will fill data using returned buffer. Return null if buffer is acquired
     * by another producer thread.
     */
    @Nullable
    SubtitleInputBuffer dequeueInputBuffer() {
        // Reads the field once into a local so that a format change on the parser thread cannot
        // null it between the check and the call.
        HelperFlavour flavour = helperFlavour;
        return (flavour != null) ? flavour.dequeueInputBuffer() : null;
    }

    /**
     * Enqueue a {@link SubtitleInputBuffer} with its timestamp to be parsed.
     */
    void enqueueInputBuffer(@NonNull SubtitleInputBuffer buffer, @NonNull String baseUrl, boolean isSingleLineDecode) {
        this.baseUrl = baseUrl;
        // arg1 carries the flag as 1 or 0; handleMessage turns it back into a boolean.
        parserHandler.obtainMessage(MSG_SAMPLE, isSingleLineDecode ? 1 : 0, 0, buffer)
                .sendToTarget();
    }

    void setFormat(Format format) {
        parserHandler.obtainMessage(MSG_FORMAT, format).sendToTarget();
    }

    void updatePlayerPosition(long playerPosition) {
        // The long is boxed into msg.obj and unboxed as Long in handleMessage.
        parserHandler.obtainMessage(MSG_POSITION, playerPosition).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FORMAT:
                handleFormat((Format) msg.obj);
                break;
            case MSG_SAMPLE:
                handleSample((SubtitleInputBuffer) msg.obj, msg.arg1 == 1);
                break;
            case MSG_POSITION:
                handlePosition((Long) msg.obj);
                break;
            case MSG_FLUSH:
                handleFlush();
                break;
            case MSG_DISPOSE:
                disposeInstance();
                break;
        }
        // Returns true for every message, including unknown what values, marking each one as
        // handled.
        return true;
    }

    private void handleFormat(Format format) {
        // Cleared first, so a null or unrecognised format leaves no flavour from the previous
        // track. For example, switching from text/vtt to an unknown MIME type logs an error,
        // leaves the field null and skips setType.
        helperFlavour = null;
        int type = TYPE_UNKNOWN;
        if (format != null) {
            if ("text/vtt".equals(format.sampleMimeType)) {
                type = TYPE_WEBVTT;
            } else if ("application/ttml+xml".equals(format.sampleMimeType)) {
                type = TYPE_TTML;
            } else if ("text/plain".equals(format.sampleMimeType)) {
                type = TYPE_SRT;
            } else if ("application/cea-608".equals(format.sampleMimeType)) {
                type = TYPE_CEA608;
            } else {
                Log.e(TAG, "Unknown mime type for subtitle track: " + format.sampleMimeType);
            }
        }
        if (type != TYPE_UNKNOWN) {
            if (type == TYPE_CEA608) {
                helperFlavour = new Cea608Flavour();
            } else {
                helperFlavour = new CommonFlavour(type);
            }

            setType(type);
        }
    }

    private void handleSample(SubtitleInputBuffer inputBuffer, boolean isSingleLineDecode) {
        if (helperFlavour != null) {
            helperFlavour.enqueueInputBuffer(inputBuffer, isSingleLineDecode);
        }
    }

    private void handlePosition(long positionUs) {
        if (helperFlavour != null) {
            helperFlavour.onPlayerPositionUpdated(positionUs);
        }
    }

    private void handleFlush() {
        if (helperFlavour != null) {
            helperFlavour.flush();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Also releases the native instance when the object is garbage collected.
        disposeInstance();
    }

    /**
     * This method creates native instance and then {@link #handle} will be updated, when
     * instance is disposed this value will be set to 0.
     */
    private native void createInstance();

    /**
     * This method disposes native instance, and resets {@link #handle}.
     */
    private native void disposeInstance();

    /**
     * Parse subtitles from an non UTF-8 encoded byte array, assuming that the array only supports CEA 608 subtitles.
     */
    native void parseByteArray(byte[] data, long presentationTimestampUs) throws Exception;

    /**
     * Parse subtitles from an UTF-8 encoded string
     */
    native void parseString(String data, String baseUrl, long presentationTimestampUs) throws Exception;

    native boolean updateRenderModel(long timeUs);

    native void setType(int type);

    native void setRenderFontScale(float scale);

    native void setRenderFontSize(int size, boolean relative);

    native void setRenderForegroundColor(int color, boolean override);

    native void setRenderEdgeType(int type);

    native void setRenderBackgroundColor(int color, boolean override);

    native void setRenderEdgeColor(int color, boolean override);

    native void setRenderWindowColor(int color, boolean override);

    native void setRenderRegionColor(int color, boolean override);

    native void setRenderBottomMargin(int margin);

    native void setRenderLeftMargin(int margin);

    native void setRenderRightMargin(int margin);

    native void setRenderTopMargin(int margin);

    native void render(SubtitlesRenderContext renderContext, ImagePool imagePool);

    native void setImageScalingMode(int mode);

    native void enableDebugRendering(boolean enable);

    native void enableRenderDrawOnCanvasArea(boolean enable);

    native void enableRenderAutoFlowText(boolean enable);

    native void clearPool();

    private static native void nativeInit();

    @IntDef({EDGE_TYPE_NONE, EDGE_TYPE_OUTLINE, EDGE_TYPE_DROP_SHADOW, EDGE_TYPE_RAISED, EDGE_TYPE_DEPRESSED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EdgeType {
    }

    @IntDef({IMAGE_SCALE_FILL, IMAGE_SCALE_WIDTH_BOTTOM, IMAGE_SCALE_WIDTH_TOP, IMAGE_SCALE_FIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScalingMode {
    }

    private interface HelperFlavour {
        @Nullable
        SubtitleInputBuffer dequeueInputBuffer();

        void flush();

        void enqueueInputBuffer(@NonNull SubtitleInputBuffer inputBuffer, boolean isSingleLineDecode);

        void onPlayerPositionUpdated(long positionUs);
    }

    /**
     * Single-buffer flavour: dequeueInputBuffer hands out the one buffer and then returns null
     * until enqueueInputBuffer gives it back, so at most one sample is in flight.
     */
    private class CommonFlavour implements HelperFlavour {
        private int type;

        @Nullable
        private SubtitleInputBuffer inputBuffer;

        CommonFlavour(int type) {
            this.inputBuffer = new SubtitleInputBuffer();
            this.type = type;
        }

        @Nullable
        @Override
        public synchronized SubtitleInputBuffer dequeueInputBuffer() {
            SubtitleInputBuffer ret = this.inputBuffer;
            this.inputBuffer = null;
            return ret;
        }

        @Override
        public void flush() {
            // Clears the native pool and re-applies this flavour's type.
            clearPool();
            setType(type);
        }

        @Override
        public void enqueueInputBuffer(@NonNull SubtitleInputBuffer inputBuffer, boolean isSingleLineDecode) {
            // Samples not flagged as single-line are handed back without being parsed.
            if (isSingleLineDecode) {
                // Uses subsampleOffsetUs unless it holds the Long.MAX_VALUE marker. For example,
                // timeUs 5000000 with offset Long.MAX_VALUE parses at 5000000.
                long timeUs = (inputBuffer.subsampleOffsetUs == Long.MAX_VALUE) ? inputBuffer.timeUs : inputBuffer.subsampleOffsetUs;
                try {
                    // Decodes bytes 0 up to the limit with the platform default charset.
                    parseString(new String(inputBuffer.data.array(), 0, inputBuffer.data.limit()), baseUrl, timeUs);
                } catch (Exception e) {
                    Log.w(TAG, "Failed to parse subtitle sample at " + timeUs, e);
                }
            }

            // The buffer is handed back even when parsing failed, so the producer can dequeue
            // again.
            synchronized (this) {
                this.inputBuffer = inputBuffer;
            }
        }

        /**
         * Samples are parsed as they arrive, so position updates need no action here.
         */
        @Override
        public void onPlayerPositionUpdated(long positionUs) {

        }
    }

    /**
     * Pools ten buffers. Parsable samples wait in a priority queue, using the ordering
     * SubtitleInputBuffer defines, and are parsed once the player position reaches their timeUs.
     */
    private class Cea608Flavour implements HelperFlavour {
        private static final int NUM_INPUT_BUFFERS = 10;

        private final LinkedList<SubtitleInputBuffer> availableInputBuffers = new LinkedList<>();
        private final PriorityQueue<SubtitleInputBuffer> queuedInputBuffers = new PriorityQueue<>();

        Cea608Flavour() {
            for (int i = 0; i < NUM_INPUT_BUFFERS; i++) {
                availableInputBuffers.add(new SubtitleInputBuffer());
            }
        }

        @Nullable
        @Override
        public synchronized SubtitleInputBuffer dequeueInputBuffer() {
            // Returns null once all ten buffers are out, which holds back the producer until
            // buffers are recycled.
            return availableInputBuffers.isEmpty() ? null : availableInputBuffers.pollFirst();
        }

        @Override
        public void flush() {
            synchronized (this) {
                // Queued but unparsed samples are dropped and their buffers returned to the
                // available list.
                while (!queuedInputBuffers.isEmpty()) {
                    SubtitleInputBuffer inputBuffer = queuedInputBuffers.poll();
                    availableInputBuffers.add(inputBuffer);
                }
                clearPool();
                setType(TYPE_CEA608);
            }
        }

        @Override
        public void enqueueInputBuffer(@NonNull SubtitleInputBuffer inputBuffer, boolean isSingleLineDecode) {
            // Decode-only and non-single-line samples are recycled at once without parsing; all
            // others wait for the player position.
            if (!isSingleLineDecode || inputBuffer.isDecodeOnly()) {
                synchronized (this) {
                    availableInputBuffers.add(inputBuffer);
                }
            } else {
                // The queue is touched only from parser-thread message handlers, so this add takes
                // no lock.
                queuedInputBuffers.add(inputBuffer);
            }
        }

        @Override
        public void onPlayerPositionUpdated(long positionUs) {
            // Drains every queued sample whose timeUs is at or before the position. For example,
            // with samples at 1s and 3s and a position of 2s, only the 1s sample is parsed.
            while (!queuedInputBuffers.isEmpty() && queuedInputBuffers.peek().timeUs <= positionUs) {
                SubtitleInputBuffer inputBuffer = queuedInputBuffers.poll();
                long timeUs = (inputBuffer.subsampleOffsetUs == Long.MAX_VALUE) ? inputBuffer.timeUs : inputBuffer.subsampleOffsetUs;
                try {
                    // Copies exactly limit bytes, so leftover data past the limit in the reused
                    // array is not parsed.
                    parseByteArray(Arrays.copyOf(inputBuffer.data.array(), inputBuffer.data.limit()), timeUs);
                } catch (Exception e) {
                    Log.w(TAG, "Failed to parse CEA-608 sample at " + timeUs, e);
                }
                // Recycled after parsing, even when parsing threw.
                synchronized (this) {
                    availableInputBuffers.add(inputBuffer);
                }
            }
        }
    }
}
