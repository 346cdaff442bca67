package com.branovex.android.player;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.List;
import java.util.UUID;

/**
 * A license callback that learns from the license server which key ids its last response covers,
 * so that sessions can be shared by key id during key rotation.
 */
public interface ExtendedMediaDrmCallback extends MediaDrmCallback {

    @Nullable
    List<UUID> getSupportedKeyIdsForLastRequest();

    /**
     * Forgets what the previous requests returned.
     */
    void reset();
}
