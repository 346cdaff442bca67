// Stand-in for ExoPlayer 2.6.1 (not served by any registry): the player that takes media sources and renderer messages.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    final class ExoPlayerMessage {
        public final ExoPlayerComponent target;
        public final int messageType;
        public final Object message;

        public ExoPlayerMessage(ExoPlayerComponent target, int messageType, Object message) {
            this.target = target;
            this.messageType = messageType;
            this.message = message;
        }
    }

    void prepare(MediaSource mediaSource);

    /**
     * Delivered in order on the player's thread, after this call returns.
     */
    void sendMessages(ExoPlayerMessage... messages);

    /**
     * Returns once every message has been delivered.
     */
    void blockingSendMessages(ExoPlayerMessage... messages);
}
