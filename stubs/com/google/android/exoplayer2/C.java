// Stand-in for ExoPlayer 2.6.1 (not served by any registry): shared constants.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;

/**
 * Only a few of the library's constants are defined here; code that names any other does not
 * compile against this stub.
 */
public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int LENGTH_UNSET = -1;
    public static final int INDEX_UNSET = -1;

    public static final int RESULT_END_OF_INPUT = -1;
    public static final int RESULT_NOTHING_READ = -3;
    public static final int RESULT_BUFFER_READ = -4;
    public static final int RESULT_FORMAT_READ = -5;

    public static final int TRACK_TYPE_UNKNOWN = -1;
    public static final int TRACK_TYPE_DEFAULT = 0;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int TRACK_TYPE_METADATA = 4;

    public static final int DATA_TYPE_MANIFEST = 4;

    public static final int SELECTION_FLAG_DEFAULT = 1;

    public static final int SELECTION_REASON_UNKNOWN = 0;
    public static final int SELECTION_REASON_MANUAL = 2;

    public static final int PRIORITY_PLAYBACK = 0;

    private C() {
    }

    public static int generateAudioSessionIdV21(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
    }
}
