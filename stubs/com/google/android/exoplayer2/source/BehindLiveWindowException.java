// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the position fell out of a live window.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {

    public BehindLiveWindowException() {
        super();
    }
}
