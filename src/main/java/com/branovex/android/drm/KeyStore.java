package com.branovex.android.drm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Keeps the key set ids of offline licences, by the offline id of their DrmConfiguration.
 */
public interface KeyStore {

    @Nullable
    byte[] get(@NonNull String id);

    void add(@NonNull String id, @NonNull byte[] keySetId);
}
