// Stand-in for ExoPlayer 2.6.1 (not served by any registry): a renderer of one track type.
package com.google.android.exoplayer2;

public interface Renderer extends ExoPlayer.ExoPlayerComponent {

    int STATE_DISABLED = 0;
    int STATE_ENABLED = 1;
    int STATE_STARTED = 2;

    int getTrackType();

    void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    boolean isReady();

    boolean isEnded();
}
