// Stand-in for ExoPlayer 2.6.1 (not served by any registry): an HLS playlist.
package com.google.android.exoplayer2.source.hls.playlist;

public abstract class HlsPlaylist {

    /**
     * The URI the playlist was loaded from; relative URLs in it resolve against it.
     */
    public final String baseUri;

    protected HlsPlaylist(String baseUri) {
        this.baseUri = baseUri;
    }
}
