// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a source of time.
package com.google.android.exoplayer2.util;

import android.os.SystemClock;

public interface Clock {

    Clock DEFAULT = SystemClock::elapsedRealtime;

    long elapsedRealtime();
}
