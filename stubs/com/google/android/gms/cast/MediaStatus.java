// Stand-in for Google Cast for the support library (not served by any registry): the receiver's player state and active tracks.
package com.google.android.gms.cast;

public class MediaStatus {

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final int playerState;
    private final long[] activeTrackIds;

    /** Made by the stand-in RemoteMediaClient. */
    public MediaStatus(int playerState, long[] activeTrackIds) {
        this.playerState = playerState;
        this.activeTrackIds = activeTrackIds;
    }

    public int getPlayerState() {
        return playerState;
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds;
    }
}
