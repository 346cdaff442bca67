/*
 * Bridges ExoPlayer's metadata output to the SDK. Each Metadata the renderer emits is fired
 * through the controller's PlayerListeners, which calls the metadata listeners on its handler's
 * thread, either at once or by posting.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;

/**
 * Hands the timed metadata of the metadata renderer to the controller's MetadataListeners.
 */
public class MetadataRendererOutput implements MetadataOutput {

    @NonNull
    private final PlayerController playerController;

    public MetadataRendererOutput(@NonNull PlayerController playerController) {
        this.playerController = playerController;
    }

    @Override
    public void onMetadata(Metadata metadata) {
        playerController.getPlayerListeners().fireMetadata(metadata);
    }
}
