package com.branovex.android.player;

import android.support.annotation.NonNull;

/**
 * Learns when a controller releases its player and when it is destroyed.
 */
public interface PlayerControllerListener {
    void onRelease(@NonNull PlayerController controller);

    void onDestroy(@NonNull PlayerController controller);
}
