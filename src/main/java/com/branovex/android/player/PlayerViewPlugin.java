package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Adds a component to every PlayerView, which learns when a controller is connected to it.
 */
public interface PlayerViewPlugin {

    @Nullable
    PlayerViewComponent create();

    interface PlayerViewComponent {
        /**
         * The key PlayerView.getComponent looks the component up by.
         */
        @Nullable
        Class id();

        void onPlayerControllerConnected(@NonNull IPlayerView playerView);

        void onPlayerControllerDisconnected(@NonNull IPlayerView playerView);
    }
}
