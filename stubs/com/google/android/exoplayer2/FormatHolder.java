// Stand-in for ExoPlayer 2.6.1 (not served by any registry): receives the format a renderer reads.
package com.google.android.exoplayer2;

public final class FormatHolder {

    public Format format;
}
