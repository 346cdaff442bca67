package com.branovex.android.player;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Adds a component to every PlayerController: each controller asks every registered plugin for
 * one in its constructor.
 */
public interface PlayerControllerPlugin {

    Component create(PlayerController playerController);

    interface Component {
        /**
         * The key PlayerController.getComponent looks the component up by.
         */
        Class id();

        /**
         * Called with the raw bundle before PlayerController.open parses it.
         */
        void onOpenBundle(@NonNull PlayerController controller, @NonNull Bundle bundle);

        void onOpenState(@NonNull PlayerController controller, @NonNull PlaybackState state);

        void onDestroy(@NonNull PlayerController controller);
    }
}
